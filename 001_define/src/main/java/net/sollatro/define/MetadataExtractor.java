/*
 * Reads a define document file to get its version metadata and, when that metadata allows it, the
 * list of standard entries. The one-argument getStandards reads the version first and then parses
 * the same file again. The two-argument overload builds a W3C DOM, normalizes it, converts it to
 * dom4j and wraps it in an XPathEvaluator. The metadata-and-evaluator overload then turns each
 * def:Standard element into a Standard. Parse and I/O failures are logged and rethrown as
 * IOException.
 */
package net.sollatro.define;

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
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;
import org.dom4j.io.DOMReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public final class MetadataExtractor
{
	private static final Logger LOGGER = LoggerFactory.getLogger(MetadataExtractor.class);

	/**
	 * Try-with-resources closes the buffered stream even when parseVersion throws.
	 */
	public static DefineMetadata getDefineMetadata(File file) throws IOException
	{
        try (InputStream bis = IOUtils.buffer(new FileInputStream(file))) {
    		return DefineMetadata.parseVersion(bis);
    	}
	}


	/**
	 * The file is opened twice: once for the version metadata and once for the full XML parse.
	 */
	public static Collection<Standard> getStandards(File defineXml) throws IOException
	{
		DefineMetadata metadata = getDefineMetadata(defineXml);
		return getStandards(defineXml, metadata);
	}


	/**
	 * The metadata should describe this same file, since it selects the evaluator setup and the
	 * namespace used for CommentOID.
	 */
	public static Collection<Standard> getStandards(File defineXml, DefineMetadata metadata) throws IOException
	{
		try
		{
			DocumentBuilder db = XmlUtils.newSafeDocumentBuilder();
			Document w3cDocument = db.parse(defineXml);
			// Normalizing merges adjacent text nodes before the DOM is converted to dom4j.
			w3cDocument.normalizeDocument();

			DOMReader reader = new DOMReader();
			org.dom4j.Document document = reader.read(w3cDocument);

			XPathEvaluator eval = XPathEvaluator.newInstance(document, metadata);
			return getStandards(metadata, eval);
		}
		catch (SAXException | ParserConfigurationException | IOException exception)
		{
			// The cause is both logged here and kept in the rethrown IOException.
			LOGGER.error("Failed to extract the standard from the define document.", exception);
			throw new IOException("Failed to extract the standards from the define document.", exception);
		}
	}


	public static Collection<Standard> getStandards(DefineMetadata metadata, XPathEvaluator eval)
	{
		// If there can be multiple standards, search for the "Standards" element
		if (!metadata.supportsMultipleStandards())
		{
			// This empty list is immutable, unlike the ArrayList returned below, so callers that
			// add to the result fail on this path.
			return Collections.emptyList();
		}

		// A missing Standards element yields an empty, mutable list rather than null.
		Element standardsRoot = eval.selectSingleElement("/ODM/odm:Study/odm:MetaDataVersion/def:Standards");
		List<Element> standardElements = standardsRoot == null
				? Collections.<Element> emptyList()
				: eval.selectElements(standardsRoot, "./def:Standard");
		List<Standard> standards = new ArrayList<Standard>();

		for (Element standardElement : standardElements)
		{
			Standard standard = new Standard();
			// These attributes have no prefix, so a plain name lookup works; an absent attribute
			// gives null.
			standard.setOid(standardElement.attributeValue("OID"));
			standard.setName(standardElement.attributeValue("Name"));
			standard.setType(standardElement.attributeValue("Type"));
			standard.setPublishingSet(standardElement.attributeValue("PublishingSet"));
			standard.setVersion(standardElement.attributeValue("Version"));
			standard.setStatus(standardElement.attributeValue("Status"));

			// CommentOID sits in the def namespace, so it must be looked up by qualified name; a
			// plain "CommentOID" lookup would not match it.
			Namespace defNS = new Namespace(metadata.getNamespaces().defPrefix(), metadata.getNamespaces().defURI());
			QName q = new QName("CommentOID", defNS);
			standard.setCommentOid(standardElement.attributeValue(q));

			standards.add(standard);
		}

		return standards;
	}
}
