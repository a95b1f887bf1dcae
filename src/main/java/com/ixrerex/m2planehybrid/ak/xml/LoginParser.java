/*
 * Reads the signed-in user's title, first name and last name from the name element under
 * passengers and passenger, and returns them as an Auth. A null first or last name fails the parse
 * with a ParserException, while a null title is passed through as it is.
 */
package com.ixrerex.m2planehybrid.ak.xml;

import com.ixrerex.m2planehybrid.core.exceptions.ParserException;
import com.ixrerex.m2planehybrid.core.model.Auth;
import com.ixrerex.m2planehybrid.core.xml.BaseDomParser;

import org.w3c.dom.Node;

public class LoginParser extends BaseDomParser<Auth> {

    private static final String NAME_NODE = "name";

    private static final String PASSENGERS_NODE = "passengers";

    private static final String PASSENGER_NODE = "passenger";

    private static final String TITLE = "title";

    private static final String FIRST_NAME = "firstName";

    private static final String LAST_NAME = "lastName";

    @Override
    public Auth handleDocument(Node response) throws ParserException {

        Node name = getName(response);

        String title = getNodeValue(TITLE, name);
        String firstName = getNodeValue(FIRST_NAME, name);
        String lastName = getNodeValue(LAST_NAME, name);

        // If either name is null, the parse stops with ParserException instead of building an Auth
        // with a partial name.
        if ((firstName == null) || (lastName == null)) {
            throw new ParserException("firstName and/or lastName null");
        }

        return user(title, firstName, lastName);
    }

    private Auth user(String title, String firstName, String lastName) {
        return new Auth.Builder()
                .withTitle(title)
                .withFirstName(firstName)
                .withLastName(lastName)
                .build();
    }

    /**
     * Walks from the response to passengers, then passenger, then name, one getNode call per
     * level, with no index on the passenger lookup.
     */
    private Node getName(Node response) {
        Node passengers = getNode(PASSENGERS_NODE, response);
        Node passenger = getNode(PASSENGER_NODE, passengers);
        return getNode(NAME_NODE, passenger);
    }

}
