/*
 * Gathers the text of a DOM node recursively, in the manner of DOM getTextContent. Text-like nodes
 * return their own value. Container nodes concatenate their children's text but skip child
 * comments and processing instructions. Document, doctype and notation nodes give null.
 */
package com.ixrerex.m2planehybrid.core.utils;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DomUtil {

    public static String getTextContent(Node node) {
        short nodeType = node.getNodeType();
        StringBuilder buffer = new StringBuilder();
        final String textContent;
        if (isNodeTypeMeta(nodeType)) {
            // document, document type and notation nodes don't have textual representation directly
            textContent = null;
        } else if (isNodeTypeText(nodeType)) {
            textContent = node.getNodeValue();
        } else {
            // Node types that are neither text-like nor containers, such as entity nodes, reach
            // here and return an empty string. For example, <a>x<!--c-->y</a> gives "xy".
            if (isNodeTypeContainer(nodeType)) {
                NodeList nodeList = node.getChildNodes();
                for (int i = 0; i < nodeList.getLength(); i++) {
                    final Node child = nodeList.item(i);
                    short childType = child.getNodeType();
                    // A comment or processing instruction passed in directly returns its own
                    // value. As a child it adds nothing.
                    if (Node.COMMENT_NODE != childType && Node.PROCESSING_INSTRUCTION_NODE != childType) {
                        buffer.append(getTextContent(child));
                    }

                }

            }
            textContent = buffer.toString();
        }
        return textContent;
    }

    private static boolean isNodeTypeText(short nodeType) {
        return Node.TEXT_NODE == nodeType || Node.CDATA_SECTION_NODE == nodeType || Node.COMMENT_NODE == nodeType
                || Node.PROCESSING_INSTRUCTION_NODE == nodeType;
    }

    private static boolean isNodeTypeContainer(short nodeType) {
        return Node.ELEMENT_NODE == nodeType || Node.ATTRIBUTE_NODE == nodeType || Node.ENTITY_REFERENCE_NODE == nodeType
                || Node.DOCUMENT_FRAGMENT_NODE == nodeType;
    }

    private static boolean isNodeTypeMeta(short nodeType) {
        return Node.DOCUMENT_NODE == nodeType || Node.DOCUMENT_TYPE_NODE == nodeType || Node.NOTATION_NODE == nodeType;
    }

}
