package net.sollatro.define.models;

/**
 * A term of a code list: its coded value and, where given, its decode.
 */
public class CodeListItem {
    private String codedValue;
    private String decodedValue;

    public String getCodedValue() {
        return codedValue;
    }

    public CodeListItem setCodedValue(String codedValue) {
        this.codedValue = codedValue;

        return this;
    }

    public String getDecodedValue() {
        return decodedValue;
    }

    public CodeListItem setDecodedValue(String decodedValue) {
        this.decodedValue = decodedValue;

        return this;
    }
}
