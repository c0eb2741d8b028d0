package net.sollatro.define.validator.resources;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

import org.apache.commons.io.input.BOMInputStream;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides lines from the specified define.xml.
 */
public class DefaultDefineLineReader implements DefineLineReader {

    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultDefineLineReader.class);

    private final File define;
    /**
     * Opened lazily on the first request and reopened when an earlier line is asked for.
     */
    private LineNumberReader reader;

    /**
     * Cached so that asking for the current line again does not read past it.
     */
    private String lastLine;

    public DefaultDefineLineReader(File define) {
        this.define = define;
    }

    /**
     * Obtains the text of the specified line number in the current document if
     * the line number is within range, otherwise null.
     * <p>
     * NOTE: This method removes excess white space and returns the raw text of the line.
     *
     * @param lineNumber the line number to find the line
     * @return the text for the line
     */
    @Override
    public String getLine(int lineNumber) {
        try {
            // When provided a line number which is less than the current one, re-initialize the reader
            if (reader == null || reader.getLineNumber() > lineNumber) {
                if (reader != null) { // Close previous reader if it exists
                    reader.close();
                }
                // The byte order mark is dropped so the first line does not begin with a stray
                // character.
                reader = new LineNumberReader(new InputStreamReader(BOMInputStream.builder()
                        .setFile(define)
                        .get()));
            }

            String line = lastLine;
            // Reads until the reader's line count reaches the target; past the end of file the
            // result is null.
            if (reader.getLineNumber() != lineNumber) {
                do {
                    line = reader.readLine();
                } while (line != null && reader.getLineNumber() < lineNumber);

                if (line != null) {
                    line = line.trim();
                }
                // A null at end of file is cached too, so later calls for the same line also
                // return null.
                lastLine = line;
            }
            return line;
        }
        catch (IOException ex) {
            // Read failures are logged and give null, so a missing line never stops validation.
            LOGGER.error("Unexpected exception while reading '{}'. The line we were trying to get was '{}'",
                    define, lineNumber, ex);
            return null;
        }
    }

    @Override
    public void close() throws IOException {
        if (reader != null) {
            reader.close();
        }
    }

}
