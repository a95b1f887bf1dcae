/*
 * Builds Promotions from the response. Each promo element under promotions becomes a Promotion
 * with its id, four yyyy-MM-dd dates, locale texts and a sorted airport list, and the heading and
 * subheading come from a separate text element. Dates that do not parse become null with a
 * warning, while a non-numeric promoId or promoLocaleId throws NumberFormatException out of
 * handleDocument. Text fields pass through StringUtils.toStringOrEmpty before they reach the
 * builder.
 */
package com.ixrerex.m2planehybrid.ak.xml;

import com.google.inject.internal.Lists;
import com.ixrerex.m2planehybrid.core.exceptions.ParserException;
import com.ixrerex.m2planehybrid.core.model.Promotion;
import com.ixrerex.m2planehybrid.core.model.Promotions;
import com.ixrerex.m2planehybrid.core.utils.DateUtils;
import com.ixrerex.m2planehybrid.core.utils.StringUtils;
import com.ixrerex.m2planehybrid.core.xml.BaseDomParser;

import java.text.ParseException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Node;

import roboguice.util.Ln;

public class PromotionsParser extends BaseDomParser<Promotions> {

    private static final String PROMOTIONS = "promotions";
    private static final String PROMO_ID = "promoId";
    private static final String PROMO_START_DATE = "promoStartDate";
    private static final String PROMO_END_DATE = "promoEndDate";
    private static final String TRAVEL_START_DATE = "travelStartDate";
    private static final String TRAVEL_END_DATE = "travelEndDate";
    private static final String PROMO_LOCALE = "promoLocale";
    private static final String PROMO_LOCALE_ID = "promoLocaleId";
    private static final String PROMO_TITLE = "promoTitle";
    /**
     * Hyphenated names, unlike the camelCase promo fields; they are read from the text element,
     * not from a promo.
     */
    private static final String PROMO_SECTION_HEADING = "promo-section-heading";
    private static final String PROMO_SECTION_SUBHEADING = "promo-section-subheading";
    
    private static final String TITLE = "title";
    
    private static final String SHORT_PROMO_DESCRIPTION = "shortPromoDescription";
    private static final String TERMS_AND_CONDITIONS = "termsAndConditions";
    private static final String PROMO_AIRPORTS = "promoAirports";
    private static final String TEXT = "text";

    private static final String PROMOTION = "promo";

    private static final String DATE_FORMAT = "yyyy-MM-dd";
    /**
     * One shared zero-length array is returned for every promo that has no airports, so callers
     * get an empty array rather than null.
     */
    private static final String[] EMPTY_AIRPORT_ARRAY = new String[]{};

    @Override
    public Promotions handleDocument(Node response) throws ParserException {
        List<Promotion> promos = Lists.newArrayList();
        Node promotions = getNode(PROMOTIONS, response);
        // The loop bound is the raw child-node count of promotions, and each index is looked up as
        // a promo element.
        int numberOfPromotions = promotions.getChildNodes().getLength();

        for (int i = 0; i < numberOfPromotions; i++) {
            Node promo = getNode(PROMOTION, promotions, i);

            // Integer.valueOf throws NumberFormatException on null or non-numeric text; nothing
            // here catches it, so the whole parse aborts.
            int promoId = Integer.valueOf(getNodeValue(PROMO_ID, promo));
            Date promoStartDate = getDate(PROMO_START_DATE, promo);
            Date promoEndDate = getDate(PROMO_END_DATE, promo);
            Date travelStartDate = getDate(TRAVEL_START_DATE, promo);
            Date travelEndDate = getDate(TRAVEL_END_DATE, promo);

            Node promoLocale = getNode(PROMO_LOCALE, promo);
            // The title is read from the promo element itself, while promoTitle and the other
            // texts come from the nested promoLocale.
            String title = getNodeValue(TITLE, promo);
            int promoLocaleId = Integer.valueOf(getNodeValue(PROMO_LOCALE_ID, promoLocale));
            String promoTitle = getNodeValue(PROMO_TITLE, promoLocale);
            String shortPromoDescription = getNodeValue(SHORT_PROMO_DESCRIPTION, promoLocale);
            String termsAndConditions = getNodeValue(TERMS_AND_CONDITIONS, promoLocale);

            String[] airports = getAirports(promo);

            promos.add(new Promotion.Builder().withPromoId(promoId)
                    .withPromoLocaleId(promoLocaleId)
                    .withPromoStartDate(promoStartDate)
                    .withPromoEndDate(promoEndDate)
                    .withTravelStartDate(travelStartDate)
                    .withTravelEndDate(travelEndDate)
                    .withTitle(StringUtils.toStringOrEmpty(title))
                    .withPromoTitle(StringUtils.toStringOrEmpty(promoTitle))
                    .withShortPromoDescription(StringUtils.toStringOrEmpty(shortPromoDescription))
                    .withTermsAndConditions(StringUtils.toStringOrEmpty(termsAndConditions))
                    .withAirports(airports)
                    .build());
        }
        
        // Read after the loop, from the response root, not from the promotions element.
        Node text = getNode(TEXT, response);
        String promoHeading = getNodeValue(PROMO_SECTION_HEADING, text);
        String promoSubHeading = getNodeValue(PROMO_SECTION_SUBHEADING, text);

        return new Promotions.Builder()
                .withPromos(promos)
                .withPromoHeading(promoHeading)
                .withPromoSubHeading(promoSubHeading)
                .build();
    }

    /**
     * Splits the comma-separated promoAirports text and sorts it alphabetically, so "LHR,AMS,BCN"
     * becomes AMS, BCN, LHR. Spaces after commas are kept and affect the order.
     */
    private String[] getAirports(Node promo) {
        String airportsText = getNodeValue(PROMO_AIRPORTS, promo);

        String[] airports;
        if (airportsText != null) {
            airports = airportsText.split(",");
            Arrays.sort(airports);
        } else {
            airports = EMPTY_AIRPORT_ARRAY;
        }
        return airports;
    }

    /**
     * Reads the named child of parentNode and parses it with the yyyy-MM-dd pattern; a
     * ParseException is logged and turned into null, so one bad date does not stop the promo from
     * being built.
     */
    private Date getDate(String nodeName, Node parentNode) {
        String nodeValue = getNodeValue(nodeName, parentNode);

        Date date;
        try {
            date = DateUtils.getDate(nodeValue, DATE_FORMAT);
        } catch (ParseException e) {
            Ln.w("Unable to parse date string: " + e.getMessage());
            date = null;
        }
        return date;
    }
}
