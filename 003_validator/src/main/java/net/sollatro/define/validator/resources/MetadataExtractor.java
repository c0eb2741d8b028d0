package net.sollatro.define.validator.resources;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;

import net.sollatro.define.models.DefineMetadata;
import net.sollatro.define.models.Standard;
import net.sollatro.define.parsers.xml.XPathEvaluator;
import net.sollatro.parsing.xml.XmlUtils;

import org.apache.commons.io.IOUtils;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;
import org.dom4j.io.DOMReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

/**
 * <p>A helper class that extracts the metadata from the Define.xml document.</p>
 */
public final class MetadataExtractor {
    private static final Logger LOGGER = LoggerFactory.getLogger(MetadataExtractor.class);

    /**
     * Returns the metadata about the Define document.
     *
     * @param defineFile a file that points to the define document
     * @return a {@code DefineMetadata} instance containing the metadata
     * @throws IOException if the metadata could not be extracted from the document
     */
    public static DefineMetadata getDefineMetadata(final File defineFile) throws IOException {
        // The stream is closed after the version is read, even if parsing throws.
        try (final InputStream inputStream = IOUtils.buffer(new FileInputStream(defineFile))) {
            return DefineMetadata.parseVersion(inputStream);
        }
    }

    /**
     * Returns the collection of the standards from the Define document.
     *
     * @param defineFile a file that points to the define document
     * @return a collection of {@code Standard} instances
     * @throws IOException if the standard could not be extracted from the document
     */
    public static Collection<Standard> getStandards(final File defineFile) throws IOException {
        // The file is read twice: once to detect the version, then again to parse the full
        // document.
        final DefineMetadata metadata = getDefineMetadata(defineFile);

        return getStandards(defineFile, metadata);
    }

    /**
     * Returns the collection of the standards from the Define document.
     *
     * @param defineFile a file that points to the define document
     * @param metadata   the metadata about the Define document
     * @return a collection of {@code Standard} instances
     * @throws IOException if the standard could not be extracted from the document
     */
    public static Collection<Standard> getStandards(final File defineFile, final DefineMetadata metadata)
            throws IOException {
        try {
            // The document builder comes from XmlUtils instead of a default factory, so all
            // parsing goes through its configuration.
            final DocumentBuilder parser = XmlUtils.newSafeDocumentBuilder();
            final org.w3c.dom.Document rawDocument = parser.parse(defineFile);

            // Normalizing merges adjacent text nodes before the DOM is converted to dom4j, so
            // XPath text matches see whole values.
            rawDocument.normalizeDocument();

            final Document document = new DOMReader().read(rawDocument);

            return getStandards(metadata, document);
        } catch (SAXException | ParserConfigurationException | IOException exception) {
            LOGGER.error("Failed to extract the standard from the define document.", exception);

            throw new IOException("Failed to extract the standards from the define document.", exception);
        }
    }

    static Collection<Standard> getStandards(final DefineMetadata metadata, final Document document) {
        // Define documents whose version has no multiple-standards support yield an empty list
        // without parsing the standards element, so callers get an empty collection rather than
        // null.
        if (!metadata.supportsMultipleStandards()) {
            return Collections.emptyList();
        }

        final XPathEvaluator xpath = XPathEvaluator.newInstance(document, metadata);
        final Element standardsElement = xpath.selectSingleElement("/ODM/odm:Study/odm:MetaDataVersion/def:Standards");
        // A document without def:Standards gives an empty list, not an error.
        final List<Element> standardElements = standardsElement == null ?
                Collections.emptyList() : xpath.selectElements(standardsElement, "./def:Standard");
        final List<Standard> standards = new ArrayList<>();

        for (final Element standardElement : standardElements) {
            final Standard standard = new Standard();

            // Missing attributes come back as null from dom4j and are stored as null on the
            // Standard.
            standard.setOid(standardElement.attributeValue("OID"));
            standard.setName(standardElement.attributeValue("Name"));
            standard.setType(standardElement.attributeValue("Type"));
            standard.setPublishingSet(standardElement.attributeValue("PublishingSet"));
            standard.setVersion(standardElement.attributeValue("Version"));
            standard.setStatus(standardElement.attributeValue("Status"));

            // CommentOID sits in the def namespace, so it is read by qualified name; the plain
            // attribute names above are read without a namespace. The namespace comes from the
            // metadata because the def URI varies with the Define version.
            final Namespace defNamespace = new Namespace(metadata.getNamespaces().defPrefix(), metadata.getNamespaces().defURI());
            final QName commentName = new QName("CommentOID", defNamespace);

            standard.setCommentOid(standardElement.attributeValue(commentName));

            standards.add(standard);
        }

        return standards;
    }
}
