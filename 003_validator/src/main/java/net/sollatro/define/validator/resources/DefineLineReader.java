package net.sollatro.define.validator.resources;

import java.io.Closeable;

/**
 * Gives the text of a line of the define being validated, for the diagnostics.
 */
public interface DefineLineReader extends Closeable {

    /**
     * MessageTransformer asks for lines numbered above 0 only.
     */
    String getLine(int lineNumber);
}
