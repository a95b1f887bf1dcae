/*
 * Feeds small in-memory XML documents to the app's login, check-in search and logout parsers to
 * exercise BaseDomParser through them. The cases cover element lookups along a path of direct
 * children, indexed lookups among same-named children, an absent element, an errors block and a
 * malformed document. Failures surface as ParserException. Its getErrors holds the errors block's
 * key/text pairs, or null when the document itself cannot be read as expected.
 */
package com.ixrerex.m2planehybrid.core.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.ixrerex.m2planehybrid.ak.xml.CheckInSearchResultParser;
import com.ixrerex.m2planehybrid.ak.xml.LoginParser;
import com.ixrerex.m2planehybrid.ak.xml.LogoutParser;
import com.ixrerex.m2planehybrid.core.exceptions.ParserException;
import com.ixrerex.m2planehybrid.core.model.CheckInFlightOption;
import com.ixrerex.m2planehybrid.core.model.CheckInSearchResult;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * BaseDomParser's lookups and error document, through the app's own parsers.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseDomParserTest {

    /**
     * getBytes uses the platform's default charset, which does not matter for these ASCII-only
     * documents.
     */
    private static InputStream xml(String text) {
        return new ByteArrayInputStream(text.getBytes());
    }

    /**
     * LoginParser's result prints title, first name and last name joined by spaces, as "MR John
     * Smith".
     */
    private static final String NAME = "<name><title>MR</title><firstName>John</firstName><lastName>Smith</lastName></name>";

    @Test
    public void lookupsFollowDirectChildrenOnly() throws Exception {
        // Here the name sits at response/passengers/passenger/name.
        assertEquals("MR John Smith", new LoginParser().parse(
                xml("<response><passengers><passenger>" + NAME + "</passenger></passengers></response>")).toString());
        try {
            // The name is there, but not under passengers/passenger.
            new LoginParser().parse(xml("<response><passengers>" + NAME + "</passengers></response>"));
            // Reached only if parse returned without throwing.
            fail();
        } catch (ParserException e) {
            // A name missing from its expected path gives a ParserException whose errors map is
            // null.
            assertNull(e.getErrors());
        }
    }

    @Test
    public void indexCountsOnlyChildrenOfThatName() throws Exception {
        // Each template takes one value through %s: the flight number here, and the first name in
        // the passenger template below.
        String flight = "<flight><flightNumber>%s</flightNumber><departureTime>2024-06-01 10:00:00</departureTime><arrivalTime>2024-06-01 11:00:00</arrivalTime></flight>";
        String passenger = "<passenger><name><firstName>%s</firstName><lastName>Smith</lastName></name><isCheckedIn>true</isCheckedIn></passenger>";
        // One option whose children are two flights followed by two passengers.
        CheckInSearchResult result = new CheckInSearchResultParser().parse(xml("<response><options pnr=\"ABC123\"><option>"
                + String.format(flight, "100") + String.format(flight, "103") + String.format(passenger, "John")
                + String.format(passenger, "Mary") + "</option></options></response>"));

        assertEquals("ABC123", result.getPnr());
        CheckInFlightOption option = result.getOptions().get(0);
        // Index 1 among the flight children is the second flight, 103, so the passenger elements
        // under the same option are not counted.
        assertEquals("103", option.getFlights().get(1).getFlightNumber());
        assertEquals(2, option.getPassengers().size());
        assertEquals("John", option.getPassengers().get(0).getFirstName());
        assertEquals("Mary", option.getPassengers().get(1).getFirstName());
        // Both passengers are already checked in, so no passenger is left to check in.
        assertFalse(result.isHasPassengerToCheckIn());
    }

    @Test
    public void missingElementGivesNull() throws Exception {
        // The document has a status but no result element, and parse gives false.
        assertFalse(new LogoutParser().parse(xml("<response><status>OK</status></response>")));
    }

    @Test
    public void errorsDocumentBecomesTheExceptionsMap() throws Exception {
        try {
            // The result is SUCCESS, yet the errors block still turns the parse into a
            // ParserException.
            new LogoutParser().parse(xml("<response><errors><error key=\"a\">First.</error>"
                    + "<error key=\"b\">Second.</error></errors><result>SUCCESS</result></response>"));
            fail();
        } catch (ParserException e) {
            Map<String, String> expected = new LinkedHashMap<String, String>();
            expected.put("a", "First.");
            expected.put("b", "Second.");
            // Each error's key attribute maps to its text. Map.equals ignores order, so the
            // LinkedHashMap pins down only the expected contents.
            assertEquals(expected, e.getErrors());
        }
    }

    @Test
    public void malformedDocumentIsAParserExceptionWithoutErrors() throws Exception {
        try {
            // The result element is never closed, so the XML itself cannot be parsed.
            new LogoutParser().parse(xml("<response><result>SUCCESS</response>"));
            fail();
        } catch (ParserException e) {
            // Unlike an errors block, unreadable XML leaves the exception without an errors map.
            assertNull(e.getErrors());
        }
    }
}
