/*
 * Collects promotional fares into a map with two keys, inbound and outbound, each holding a map
 * from airport IATA code to a string of amount and currency. parseFares scans the root's children
 * for inbound and outbound elements, and parseAndAddFares scans those for promofare elements.
 * parsePromoFare then reads the iata attribute and the baseAmount child. Both inner maps are
 * TreeMaps, so their entries iterate in IATA code order.
 */
package com.ixrerex.m2planehybrid.ak.xml;

import com.ixrerex.m2planehybrid.core.exceptions.ParserException;
import com.ixrerex.m2planehybrid.core.xml.BaseDomParser;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PromoFareParser extends BaseDomParser<Map<String, Map<String, String>>> {

    private static final String IATA = "iata";
    private static final String PROMO_FARE = "promofare";
    private static final String CURRENCY = "currency";
    private static final String INBOUND = "inbound";
    private static final String OUTBOUND = "outbound";
    private static final String BASE_AMOUNT = "baseAmount";

    @Override
    public Map<String, Map<String, String>> handleDocument(Node response) throws ParserException {
        // Both keys are always present; when the response has no fares in one direction, that
        // inner map is empty.
        Map<String, Map<String, String>> promoFares = new HashMap<String, Map<String, String>>();
        Map<String, String> inboundFares = new TreeMap<String, String>();
        Map<String, String> outboundFares = new TreeMap<String, String>();

        parseFares(response, inboundFares, outboundFares);

        promoFares.put(INBOUND, inboundFares);
        promoFares.put(OUTBOUND, outboundFares);

        return promoFares;
    }

    private void parseFares(Node response, Map<String, String> inboundFares, Map<String, String> outboundFares) {

        NodeList children = response.getChildNodes();
        // Children with other names, including text nodes, are skipped by the name check rather
        // than by node type.
        for (int i = 0; i < children.getLength(); i++) {

            Node fareType = children.item(i);

            if (INBOUND.equals(fareType.getNodeName())) {
                parseAndAddFares(inboundFares, fareType);
            }

            if (OUTBOUND.equals(fareType.getNodeName())) {
                parseAndAddFares(outboundFares, fareType);
            }
        }
    }

    private void parseAndAddFares(Map<String, String> fares, Node fareType) {
        NodeList promoFareNodes = fareType.getChildNodes();
        for (int j = 0; j < promoFareNodes.getLength(); j++) {
            Node promoFareNode = promoFareNodes.item(j);

            if (PROMO_FARE.equals(promoFareNode.getNodeName())) {
                parsePromoFare(promoFareNode, fares);
            }
        }
    }

    private void parsePromoFare(Node promoFareNode, Map<String, String> fares) {
        // The cast relies on only nodes named promofare reaching this method.
        Element promoFare = (Element) promoFareNode;
        String iata = promoFare.getAttribute(IATA);
        NodeList childNodes = promoFareNode.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++) {
            Node childNode = childNodes.item(i);

            // Every baseAmount child writes to the same iata key, so the last one wins; a repeated
            // iata across promofare elements likewise overwrites the earlier fare.
            if (BASE_AMOUNT.equals(childNode.getNodeName())) {
                parseBaseFare(childNode, fares, iata);
            }
        }
    }

    private void parseBaseFare(Node baseFareNode, Map<String, String> fares, String iata) {
        String allInFare = getAllInFare(baseFareNode);
        fares.put(iata, allInFare);
    }

    private String getAllInFare(Node baseFareAmountNode) {
        // Amount text, a space, then the currency attribute: a baseAmount of 49.99 with currency
        // EUR becomes "49.99 EUR".
        return farePrice(baseFareAmountNode) + " " + currency(baseFareAmountNode);
    }

    private String farePrice(Node baseFareAmountNode) {
        // The amount is the value of the element's first child, which must be its text node.
        return baseFareAmountNode.getFirstChild().getNodeValue();
    }

    private String currency(Node baseFareAmountNode) {
        return getAttribute(CURRENCY, baseFareAmountNode);
    }
}
