package net.sollatro.define.validator.schema;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.xml.XMLConstants;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.validation.SchemaFactory;

import net.sollatro.define.models.DefineMetadata;
import net.sollatro.define.validator.report.MessageTransformer;
import net.sollatro.define.validator.resources.Standard;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * Validates a define against the schema of its Define version and reads it in the same pass. The
 * parser's messages become diagnostics through {@link XercesResultTransformer}.
 */
public class SchemaValidator {

    private final DefineMetadata metadata;
    private final File define;
    private final Standard standard;
    private final MessageTransformer transformer;

    /**
     * @param standard the default standard, or null; a standard named OTHER reports no schema
     *                 messages
     */
    public SchemaValidator(DefineMetadata metadata, File define, Standard standard, MessageTransformer transformer) {
        this.metadata = metadata;
        this.define = define;
        this.standard = standard;
        this.transformer = transformer;
    }

    public SchemaResult validate() throws IOException {
        // The name is null when there is no default standard.
        XercesResultTransformer errorHandler = new XercesResultTransformer(transformer,
                standard == null ? null : standard.getStandardName());
        try {
            // The schema is a resource of the context class loader, which ClassLoaderScope sets.
            URL schema = Thread.currentThread().getContextClassLoader().getResource(metadata.getDefineSchemaResourcePath());
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // Namespace awareness is needed for the schema to match the define's namespaced
            // elements.
            factory.setNamespaceAware(true);
            // With the schema set on the factory, the parser validates while it reads, so one pass
            // gives both the document and the messages.
            factory.setSchema(SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(schema));

            SAXReader reader = new SAXReader(factory.newSAXParser().getXMLReader());
            // Set before read so every message, including one that stops the parse, reaches the
            // transformer.
            reader.setErrorHandler(errorHandler);
            Document document = reader.read(define);
            // A document can be read and still have fatal issues; the result keeps both.
            return new SchemaResult(document, errorHandler.isFatal());
        } catch (DocumentException exception) {
            // The error handler has reported why the document could not be read.
            return new SchemaResult(null, true);
        } catch (SAXException | ParserConfigurationException exception) {
            // A schema or parser that cannot be set up is a problem of the validator, not of the
            // define, so it is thrown instead of being reported as a diagnostic.
            throw new IOException("Failed to load the schema " + metadata.getDefineSchemaResourcePath(), exception);
        }
    }
}
