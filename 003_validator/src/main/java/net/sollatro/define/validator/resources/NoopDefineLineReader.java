package net.sollatro.define.validator.resources;

import java.io.IOException;

/**
 * No-op implementation of the {@link DefineLineReader} interface that returns empty lines.
 */
public class NoopDefineLineReader implements DefineLineReader {

    @Override
    public String getLine(int lineNumber) {
        // An empty string rather than null, so callers can use the result without a null check.
        return "";
    }

    @Override
    public void close() throws IOException {
        // Do nothing
    }

}
