/*
 * Turns an availability response DOM into an Availability holding a list of journeys and a note.
 * handleDocument finds each "aircomponents" child of the root and turns every "aircomponent"
 * inside it into a Journey through handleAirComponent. handleAirComponent passes each flight
 * element to extractFlightInformation and each fare element to extractFare, then feeds the results
 * to a Journey.JourneyBuilder. Both extractors return null instead of throwing when a date or
 * number cannot be parsed, and that null goes to the builder unchanged. The note is read
 * separately from the root and defaults to StringUtils.EMPTY.
 */
package com.ixrerex.m2planehybrid.ak.xml;

import android.util.Log;

import com.ixrerex.m2planehybrid.core.exceptions.ParserException;
import com.ixrerex.m2planehybrid.core.model.Availability;
import com.ixrerex.m2planehybrid.core.model.Fare;
import com.ixrerex.m2planehybrid.core.model.Flight;
import com.ixrerex.m2planehybrid.core.model.Journey;
import com.ixrerex.m2planehybrid.core.model.Price;
import com.ixrerex.m2planehybrid.core.utils.DateUtils;
import com.ixrerex.m2planehybrid.core.utils.DomUtil;
import com.ixrerex.m2planehybrid.core.utils.StringUtils;
import com.ixrerex.m2planehybrid.core.xml.BaseDomParser;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

import roboguice.util.Ln;

public class AvailabilityParser extends BaseDomParser<Availability>
{

	/* Root element */
	private static final String AIR_COMPONENTS_ELEMENT = "aircomponents";
	/**
	 * Each element with this name becomes one Journey, in document order.
	 */
	private static final String AIR_COMPONENT_ELEMENT = "aircomponent";

	/* Journey element */
	private static final String FLIGHTS_ELEMENT = "flights";
	private static final String FARES_ELEMENT = "fares";

	/* Flight element */
	private static final String FLIGHT_ELEMENT = "flight";
	/**
	 * Names of the child elements of a flight element; children with any other name are ignored.
	 */
	private static final String FLIGHT_KEY = "flightKey";
	private static final String ARR_TIME = "arrivalTime";
	private static final String DEP_TIME = "departureTime";
	private static final String DEP_NAME = "departureAirportName";
	private static final String DEP_IATA = "departureAirportIata";
	private static final String ARR_NAME = "arrivalAirportName";
	private static final String ARR_IATA = "arrivalAirportIata";
	private static final String CARRIER_CODE = "carrierCode";
	private static final String FLIGHT_NUM = "flightNumber";

	/* Fare element */
	private static final String FARE_ELEMENT = "fare";
	/**
	 * Names of the child elements of a fare element. CURRENCY_CODE is the exception: it names an
	 * attribute on the baseAmount element.
	 */
	private static final String FARE_CODE = "fareBasisCode";
	private static final String FARE_NAME = "fareName";
	private static final String FARE_LEVEL = "keyLevel";
	private static final String SOLD_OUT = "soldOut";
	private static final String PRICE = "baseAmount";
	private static final String CURRENCY_CODE = "currency";

	/**
	 * Looked up from the document root by getNodeValue, apart from the aircomponents walk.
	 */
	private static final String NOTE = "note";

	@Override
	public Availability handleDocument(Node root) throws ParserException
	{
		List<Journey> journeys = new ArrayList<Journey>();
		NodeList responseChildren = root.getChildNodes();
		/* Find the "aircomponents" root element */
		for (int i = 0; i < responseChildren.getLength(); i++)
		{
			Node currentNode = responseChildren.item(i);
			// The loop does not stop at the first match, so when several "aircomponents" elements
			// sit directly under the root, the journeys of all of them are collected into one
			// list.
			if ((AIR_COMPONENTS_ELEMENT.equals(currentNode.getNodeName())))
			{
				/*
				 * This is the root element that packages all the information
				 * that we need
				 */
				/* Parse all aircomponent elements */
				NodeList airComponents = currentNode.getChildNodes();
				for (int j = 0; j < airComponents.getLength(); j++)
				{
					Node airComponentNode = airComponents.item(j);
					/*
					 * If the current node is not a space (text), we expect it
					 * to be an airComponent element
					 */
					if (!(airComponentNode instanceof Text))
					{
						// Element children with any other name are skipped without error.
						if (AIR_COMPONENT_ELEMENT.equals(airComponentNode.getNodeName()))
						{
							/* Parse the element */
							Journey journey = handleAirComponent(airComponentNode);
							journeys.add(journey);
						}
					}
				}
			}
		}
		
		Availability availability=new Availability();
		availability.journeys=journeys;
		availability.note=getNote(root);
		
		return availability;
	}

	private String getNote(Node root) {	
		// getNodeValue's result goes through getStringOrDefault with StringUtils.EMPTY as the
		// default.
		return StringUtils.getStringOrDefault(getNodeValue(NOTE, root), StringUtils.EMPTY);
	}
	
	/**
	 * The flights and fares elements may come in any order and may repeat; each one found adds its
	 * children to the same builder.
	 */
	private Journey handleAirComponent(Node node)
	{
		/* Set up our journey builder for this journey, fares, flights, etc */
		Journey.JourneyBuilder builder = new Journey.JourneyBuilder();
		/* Get all the flights and fares as lists of elements */
		NodeList journeyNodes = node.getChildNodes();
		for (int i = 0; i < journeyNodes.getLength(); i++)
		{
			Node currentNode = journeyNodes.item(i);
			if (!(currentNode instanceof Text))
			{
				if (FLIGHTS_ELEMENT.equals(currentNode.getNodeName()))
				{
					NodeList flightChildren = currentNode.getChildNodes();
					for (int j = 0; j < flightChildren.getLength(); j++)
					{
						Node currentFlight = flightChildren.item(j);
						// Whitespace text nodes have the DOM node name "#text", so this name check
						// skips them without an instanceof test.
						if (FLIGHT_ELEMENT.equals(currentFlight.getNodeName()))
						{
							Flight flight = extractFlightInformation(currentFlight);
							builder.addFlight(flight);
						}
					}
				}
				else if (FARES_ELEMENT.equals(currentNode.getNodeName()))
				{
					NodeList fareChildren = currentNode.getChildNodes();
					for (int j = 0; j < fareChildren.getLength(); j++)
					{
						Node currentFare = fareChildren.item(j);
						if (FARE_ELEMENT.equals(currentFare.getNodeName()))
						{
							Fare fare = extractFare(currentFare);
							builder.addFare(fare);
						}
					}
				}
			}
		}
		/* Create the model's journey object from our builder object */
		return builder.build();
	}

	/**
	 * Each recognised child overwrites its variable, so when an element repeats, the last
	 * occurrence wins. An absent element leaves its value null.
	 */
	private Flight extractFlightInformation(Node node)
	{
		String flightKey = null;
		String departureIata = null;
		String arrivalIata = null;
		String departureName = null;
		String arrivalName = null;
		String carrierCode = null;
		String flightNumber = null;
		String departureDate = null;
		String arrivalDate = null;

		NodeList elements = node.getChildNodes();
		for (int i = 0; i < elements.getLength(); i++)
		{
			Node currentNode = elements.item(i);
			String currentName = currentNode.getNodeName();
			// Text content is read for every child, including whitespace and unknown elements, and
			// is used only when the name matches.
			String currentValue = DomUtil.getTextContent(currentNode);

			if (FLIGHT_KEY.equals(currentName))
			{
				flightKey = currentValue;
			}
			else if (DEP_IATA.equals(currentName))
			{
				departureIata = currentValue;
			}
			else if (ARR_IATA.equals(currentName))
			{
				arrivalIata = currentValue;
			}
			else if (DEP_NAME.equals(currentName))
			{
				departureName = currentValue;
			}
			else if (ARR_NAME.equals(currentName))
			{
				arrivalName = currentValue;
			}
			else if (CARRIER_CODE.equals(currentName))
			{
				carrierCode = currentValue;
			}
			else if (FLIGHT_NUM.equals(currentName))
			{
				flightNumber = currentValue;
			}
			else if (DEP_TIME.equals(currentName))
			{
				departureDate = currentValue;
			}
			else if (ARR_TIME.equals(currentName))
			{
				arrivalDate = currentValue;
			}
		}

		// The departure and arrival IATA codes go to the builder's constructor; the other fields
		// are set through chained calls.
		Flight.FlightBuilder builder = new Flight.FlightBuilder(departureIata, arrivalIata);

		try
		{
			// Both dates are parsed inside one try, so a bad departure or arrival time discards
			// the whole flight.
			builder.flightKey(flightKey).carrierCode(carrierCode).flightNumber(flightNumber)
					.departureDate(DateUtils.getUTCDate(departureDate)).arrivalDate(DateUtils.getUTCDate(arrivalDate)).arrivalAirport(arrivalName)
					.departureAirport(departureName);
		}
		catch (ParseException e)
		{
			Log.w("Availability parser", "Unable to parse flight, invalid UTC date");
			// The null flight is passed to JourneyBuilder.addFlight by handleAirComponent.
			return null;
		}

		return builder.build();
	}

	private Fare extractFare(Node node)
	{

		String fareCode = null;
		String fareName = null;
		String fareLevel = null;
		String soldOut = null;
		String basePrice = null;
		String currencyCode = null;

		NodeList elements = node.getChildNodes();
		for (int i = 0; i < elements.getLength(); i++)
		{
			Node currentNode = elements.item(i);
			String currentName = currentNode.getNodeName();
			String currentValue = DomUtil.getTextContent(currentNode);

			if (FARE_CODE.equals(currentName))
			{
				fareCode = currentValue;
			}
			else if (FARE_NAME.equals(currentName))
			{
				fareName = currentValue;
			}
			else if (FARE_LEVEL.equals(currentName))
			{
				fareLevel = currentValue;
			}
			else if (SOLD_OUT.equals(currentName))
			{
				soldOut = currentValue;
			}
			else if (PRICE.equals(currentName))
			{
				// The value is normalised by toEnglishFormatNumber and its commas are then
				// stripped, so a normalised "1,234.50" becomes "1234.50" before Float.parseFloat
				// reads it.
				basePrice = StringUtils.toEnglishFormatNumber(currentValue);
				
				if (basePrice!=null)
				{
					basePrice=basePrice.replaceAll(",", "");
				}
				// The currency is taken from an attribute of the baseAmount element. If the
				// attribute is missing, currencyCode stays null and the fare is still built.
				Node currencyAttr = currentNode.getAttributes().getNamedItem(CURRENCY_CODE);
				if (currencyAttr != null)
					currencyCode = currencyAttr.getNodeValue();
			}
		}

		// Stays null when construction throws, and handleAirComponent passes that null to
		// JourneyBuilder.addFare.
		Fare newFare = null;
		
		try
		{
			// A missing or non-numeric keyLevel, or a missing or non-numeric price, throws
			// NumberFormatException (NullPointerException for a missing price), which is logged
			// and gives a null fare. Boolean.parseBoolean is true only for "true" in any case, so a
			// missing soldOut means false.
			newFare = new Fare(fareCode, fareName,
					Integer.parseInt(fareLevel), Boolean.parseBoolean(soldOut),
					new Price(Float.parseFloat(basePrice), currencyCode));
		}
		catch (NumberFormatException | NullPointerException e)
		{
			Ln.w("An error occurred while parsing a fare: "+e.getMessage());
		}
		
		return newFare;
	}
}
