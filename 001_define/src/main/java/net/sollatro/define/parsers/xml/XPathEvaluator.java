package net.sollatro.define.parsers.xml;

import java.util.List;
import java.util.Map;

import net.sollatro.define.models.DefineMetadata;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.XPath;

/**
 * Evaluates XPath expressions on a define document with the prefixes of its Define version
 * (odm, def, xlink, ...). The unprefixed root step, as in "/ODM/odm:Study", matches the root
 * element of the document's ODM namespace.
 */
public final class XPathEvaluator {

    private final Document document;
    private final Map<String, String> namespaces;

    private XPathEvaluator(Document document, Map<String, String> namespaces) {
        this.document = document;
        this.namespaces = namespaces;
    }

    public static XPathEvaluator newInstance(Document document, DefineMetadata metadata) {
        return new XPathEvaluator(document, metadata.getNamespaces().xpathNamespaces());
    }

    /**
     * Returns null when nothing matches or the first match is not an element.
     */
    public Element selectSingleElement(String xpath) {
        Node node = selectSingleNode(document, xpath);

        return node instanceof Element ? (Element) node : null;
    }

    public List<Element> selectElements(Element context, String xpath) {
        return selectElements((Node) context, xpath);
    }

    public Node selectSingleNode(Element context, String xpath) {
        return selectSingleNode((Node) context, xpath);
    }

    private Node selectSingleNode(Node context, String xpath) {
        return compile(xpath).selectSingleNode(context);
    }

    private List<Element> selectElements(Node context, String xpath) {
        return compile(xpath).selectNodes(context).stream()
                .filter(Element.class::isInstance)
                .map(Element.class::cast)
                .toList();
    }

    private XPath compile(String xpath) {
        XPath compiled = document.createXPath(xpath);
        compiled.setNamespaceURIs(namespaces);

        return compiled;
    }
}
