package net.sollatro.define.validator.content.rules;

/**
 * Value object holding a coded value and its decoded value.
 */
public final class CodedDecodedValue {

    private final String codedValue;
    private final String decodedValue;

    /**
     * Either value may be null; nothing is checked here.
     */
    public CodedDecodedValue(String codedValue, String decodedValue) {
        this.codedValue = codedValue;
        this.decodedValue = decodedValue;
    }

    public String getCodedValue() {
        return codedValue;
    }

    public String getDecodedValue() {
        return decodedValue;
    }
}
