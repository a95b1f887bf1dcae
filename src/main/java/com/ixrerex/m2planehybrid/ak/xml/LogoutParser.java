/*
 * Counts a logout as successful only when the result element reads exactly SUCCESS; any other
 * text, a different letter case or a null value gives false.
 */
package com.ixrerex.m2planehybrid.ak.xml;

import com.ixrerex.m2planehybrid.core.exceptions.ParserException;
import com.ixrerex.m2planehybrid.core.xml.BaseDomParser;

import org.w3c.dom.Node;

public class LogoutParser extends BaseDomParser<Boolean> {

    private String SUCCESS = "SUCCESS";

    @Override
    public Boolean handleDocument(Node response) throws ParserException {

        String result = getNodeValue("result", response);

        return SUCCESS.equals(result);
    }

}
