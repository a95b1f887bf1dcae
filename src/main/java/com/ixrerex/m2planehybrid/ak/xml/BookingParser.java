/*
 * Reads a reservation response into a list that always holds exactly one Booking. handleDocument
 * pulls the PNR and status from the reservation element, the name, email and mobile number from
 * contactPerson, and the airports, flight number and date from the flight reached by
 * getDepartureFlight. It takes the total from the pricing table row marked total="true". A
 * departure date that cannot be parsed is logged and stored as null.
 */
package com.ixrerex.m2planehybrid.ak.xml;

import com.ixrerex.m2planehybrid.core.exceptions.ParserException;
import com.ixrerex.m2planehybrid.core.model.Booking;
import com.ixrerex.m2planehybrid.core.utils.DateUtils;
import com.ixrerex.m2planehybrid.core.xml.BaseDomParser;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Node;

import roboguice.util.Ln;

public class BookingParser extends BaseDomParser<List<Booking>>
{
	private static final String RESERVATION ="reservation";
    private static final String BOOKING_STATUS = "status";
	private static final String PNR ="pnr";
	private static final String PRICING="pricing";
	private static final String TABLE ="table";
	private static final String ROW="row";
	private static final String TOTAL_ATTRIBUTE="total";
	private static final String VALUE="value";
	private static final String CURRENCY="currency";
	private static final String CONTACT_PERSON="contactPerson";
	private static final String NAME = "name";
	private static final String FIRST_NAME = "firstName";
	private static final String LAST_NAME = "lastName";
	private static final String EMAIL = "email";
	private static final String PHONE = "mobileNumber";
	private static final String AIR_COMPONENTS = "aircomponents";
	private static final String AIR_COMPONENT = "aircomponent";
	private static final String FLIGHTS = "flights";


	private static final String FLIGHT = "flight";
	private static final String DEPARTURE_AIRPORT = "departureAirportName";
	private static final String ARRIVAL_AIRPORT = "arrivalAirportName";
	private static final String DEPARTURE_DATE = "departureTime";	
	private static final String FLIGHT_NUMBER = "flightNumber";

	@Override
	public List<Booking> handleDocument(Node root) throws ParserException
	{
		List<Booking> bookings=new ArrayList<Booking>();

		// Every later lookup starts from this node or a descendant, so all fields must sit under
		// the reservation element.
		Node reservation=getNode(RESERVATION, root);
        String pnr=getNodeValue(PNR, reservation);
		String bookingStatus = getNodeValue(BOOKING_STATUS, reservation);

		Node contactPerson=getNode(CONTACT_PERSON, reservation);
		Node name=getNode(NAME, contactPerson);
		String firstName=getNodeValue(FIRST_NAME, name);
		String lastName=getNodeValue(LAST_NAME, name);
		
		String email=getNodeValue(EMAIL,contactPerson);
		String phone=getNodeValue(PHONE, contactPerson);
		
		// The departure airports, flight number and date all come from this single flight node.
		Node flight=getDepartureFlight(reservation);
		
		String departureAirport=getNodeValue(DEPARTURE_AIRPORT, flight);
		String arrivalAirport=getNodeValue(ARRIVAL_AIRPORT, flight);
		String flightNumber=getNodeValue(FLIGHT_NUMBER, flight);	
		Date departureDate=getDepartureDateNodeValue(flight);
		
		String total=getTotal(reservation);
		
		Booking booking=booking(firstName, lastName, departureAirport,
				arrivalAirport, departureDate, flightNumber, pnr, bookingStatus, email, phone, total);
		
		bookings.add(booking);
		
		return bookings;
	}
	private Date getDepartureDateNodeValue(Node flight)
	{
		String departureDateString=getNodeValue(DEPARTURE_DATE, flight);
		return getDepartureDate(departureDateString);
	}
	
	/**
	 * Walks aircomponents, aircomponent, flights and flight with the un-indexed getNode, so at
	 * each level only the node getNode picks is used, and that flight is taken as the departure.
	 */
	private Node getDepartureFlight(Node reservation)
	{
		Node aircomponents=getNode(AIR_COMPONENTS, reservation);
		Node departureAirComponent=getNode(AIR_COMPONENT, aircomponents);
		Node flights=getNode(FLIGHTS, departureAirComponent);
		return getNode(FLIGHT, flights);
	}
	private String getTotal(Node reservation)
	{
		Node totalPriceValue=getTotalPriceTableRowValue(reservation);
		String price = getNodeValue(totalPriceValue);		
		String currency=getAttribute(CURRENCY, totalPriceValue);
		
		// A value of "120.00" with a currency attribute "EUR" gives "120.00 EUR".
		return price + " " + currency;
	}
	private Node getTotalPriceTableRowValue(Node reservation)
	{
		Node pricing=getNode(PRICING, reservation);
		
		// This counts all child nodes of pricing, whitespace text included, and is used as the
		// upper bound for table indexes.
		int numberOfPricingChildren=pricing.getChildNodes().getLength();
		
		Node totalPriceTableRow=getTotalPriceTableRow(pricing,
				numberOfPricingChildren);
		
		return getNode(VALUE, totalPriceTableRow);
	}
	private Node getTotalPriceTableRow(Node pricing, int numberOfPricingChildren)
	{
		for (int i=0;i<numberOfPricingChildren;i++)
		{
			// The null check skips any index for which getNode finds no table.
			Node totalPriceTable=getNode(TABLE, pricing, i);
			if (totalPriceTable!=null)
			{
				for (int j=0;j<getNodeCount(ROW, totalPriceTable);j++)
				{
					Node priceTableRow=getNode(ROW, totalPriceTable, j);
					String total=getAttribute(TOTAL_ATTRIBUTE, priceTableRow);
					// Boolean.valueOf is true only for "true" in any case, so a row with no total
					// attribute or any other value is passed over. The first marked row across the
					// tables, in order, is returned.
					boolean isTotal=Boolean.valueOf(total);
					if (isTotal)
					{
						return priceTableRow;
					}
				}
			}
		}
		// Reached when no row in any table is marked as the total.
		return null;
	}

	private Date getDepartureDate(String departureDateString)
	{
		Date utcDate;
		try
		{
			// Same as BarcodeParser's date handling: a ParseException is logged and gives a null
			// date, and the Booking is still built.
			utcDate=DateUtils.getUTCDate(departureDateString);
		}
		catch (ParseException e)
		{
			Ln.w("Unable to parse date string: %s", e.getMessage());
			utcDate=null;
		}
		return utcDate;
	}

	private Booking booking(String firstName, String lastName, 			
			String departureAirport, String arrivalAirport, Date departureDate,
			String flightNumber, String pnr, String bookingStatus, String email, String phone, String total)
	{
		// The first and last names go to the builder separately, unlike BarcodeParser, which joins
		// them into one guest name.
		return new Booking.Builder()
		.withFirstName(firstName)
		.withLastName(lastName)
		.withDepartureAirport(departureAirport)
		.withArrivalAirport(arrivalAirport)
		.withDepartureDate(departureDate)
		.withDepartureFlightNumber(flightNumber)
	    .withPnr(pnr)
		.withBookingStatus(bookingStatus)
		.withEmail(email)
		.withMobileNumber(phone)
		.withTotal(total)
		.build();
	}

}
