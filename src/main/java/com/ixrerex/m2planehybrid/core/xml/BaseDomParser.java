package com.ixrerex.m2planehybrid.core.xml;

import com.ixrerex.m2planehybrid.core.exceptions.ParserException;
import com.ixrerex.m2planehybrid.core.utils.DomUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Parses the response into a DOM and hands its root element to handleDocument. The DOM is kept as
 * parsed: not namespace aware, whitespace text nodes included.
 * <p>
 * A root holding an errors element with error children, such as
 * {@code <response><errors><error key="KEY">Message.</error></errors></response>}, is the server
 * reporting an error: parse then throws a ParserException with the map key to message, in document
 * order, and handleDocument is not called.
 * <p>
 * The helpers look at direct element children only, match by node name, accept a null parent and
 * return null (or 0) when nothing matches.
 */
public abstract class BaseDomParser<T> implements Parser<T> {

    private static final String ERRORS = "errors";
    private static final String ERROR = "error";
    private static final String KEY = "key";

    /**
     * Reports problems only by throwing, instead of also printing them to stderr.
     */
    private static final ErrorHandler QUIET = new ErrorHandler() {
        @Override
        public void warning(SAXParseException exception) {
        }

        @Override
        public void error(SAXParseException exception) throws SAXException {
            throw exception;
        }

        @Override
        public void fatalError(SAXParseException exception) throws SAXException {
            throw exception;
        }
    };

    @Override
    public T parse(InputStream inputStream) throws Exception {
        Document document;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(false);
            factory.setIgnoringElementContentWhitespace(false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            builder.setErrorHandler(QUIET);
            document = builder.parse(inputStream);
        } catch (Exception e) {
            // Malformed or unreadable documents are shown as the general parsing error.
            throw new ParserException(e);
        } finally {
            close(inputStream);
        }

        Node root = document.getDocumentElement();
        Map<String, String> errors = getErrors(root);
        if (errors != null) {
            throw new ParserException(errors);
        }
        return handleDocument(root);
    }

    /**
     * @param root
     *            the document element, i.e. the response element.
     */
    public abstract T handleDocument(Node root) throws ParserException;

    /**
     * @return the first direct child named name, or null.
     */
    protected Node getNode(String name, Node parent) {
        return getNode(name, parent, 0);
    }

    /**
     * @return the index-th (from 0) direct child named name, counting only children with that
     *         name, or null when there are fewer.
     */
    protected Node getNode(String name, Node parent, int index) {
        if (parent == null || index < 0) {
            return null;
        }
        int found = 0;
        NodeList children = parent.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (isElementNamed(child, name)) {
                if (found == index) {
                    return child;
                }
                found++;
            }
        }
        return null;
    }

    /**
     * @return the number of direct children named name, 0 for a null parent.
     */
    protected int getNodeCount(String name, Node parent) {
        if (parent == null) {
            return 0;
        }
        int count = 0;
        NodeList children = parent.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            if (isElementNamed(children.item(i), name)) {
                count++;
            }
        }
        return count;
    }

    /**
     * @return the text of the first direct child named name, or null when it is missing.
     */
    protected String getNodeValue(String name, Node parent) {
        return getNodeValue(getNode(name, parent));
    }

    /**
     * @return the text content of node, or null for a null node.
     */
    protected String getNodeValue(Node node) {
        return node == null ? null : DomUtil.getTextContent(node);
    }

    /**
     * Unlike the DOM getAttribute, which gives an empty string, this returns null when the
     * attribute is absent.
     */
    protected String getAttribute(String name, Node node) {
        if (node == null || node.getAttributes() == null) {
            return null;
        }
        Node attribute = node.getAttributes().getNamedItem(name);
        return attribute == null ? null : attribute.getNodeValue();
    }

    /**
     * @return key to message for every error under the root's errors element, or null when there
     *         is no errors element or it holds no error.
     */
    private Map<String, String> getErrors(Node root) {
        Node errorsNode = getNode(ERRORS, root);
        int count = getNodeCount(ERROR, errorsNode);
        if (count == 0) {
            return null;
        }
        Map<String, String> errors = new LinkedHashMap<String, String>();
        for (int i = 0; i < count; i++) {
            Node error = getNode(ERROR, errorsNode, i);
            errors.put(getAttribute(KEY, error), getNodeValue(error));
        }
        return errors;
    }

    private static boolean isElementNamed(Node node, String name) {
        return node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals(name);
    }

    private static void close(InputStream inputStream) {
        if (inputStream == null) {
            return;
        }
        try {
            inputStream.close();
        } catch (IOException e) {
            // Nothing more to release.
        }
    }
}
