/*
 * Reports whether a response carries content: the result is true only when the root has more than
 * one child node, so a root with zero or one child gives false.
 */
package com.ixrerex.m2planehybrid.ak.xml;

import com.ixrerex.m2planehybrid.core.exceptions.ParserException;
import com.ixrerex.m2planehybrid.core.xml.BaseDomParser;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EmptyResponseParser extends BaseDomParser<Boolean> {

    @Override
    public Boolean handleDocument(Node root) throws ParserException {
        NodeList children = root.getChildNodes();
        return Boolean.valueOf(children.getLength() > 1);
    }

}
