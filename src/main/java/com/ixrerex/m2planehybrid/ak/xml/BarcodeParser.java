/*
 * Builds a list of Barcode objects from a boarding pass response, one for each "boardingPass"
 * element directly under the "boardingPasses" node. For each pass, parseBarcode reads the guest
 * name from a nested name element and the PNR, cities, departure date and encrypted parameters
 * from attributes. It reads the barcode image from a child element's value and appends the built
 * Barcode to the shared list. A departure date that cannot be parsed becomes null instead of
 * failing the parse.
 */
package com.ixrerex.m2planehybrid.ak.xml;

import com.ixrerex.m2planehybrid.core.exceptions.ParserException;
import com.ixrerex.m2planehybrid.core.model.Barcode;
import com.ixrerex.m2planehybrid.core.utils.DateUtils;
import com.ixrerex.m2planehybrid.core.xml.BaseDomParser;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Node;

import roboguice.util.Ln;

public class BarcodeParser extends BaseDomParser<List<Barcode>>
{
	private static final String BOARDING_PASSES = "boardingPasses";
	private static final String BOARDING_PASS = "boardingPass";
	private static final String NAME = "name";
	private static final String FIRST_NAME = "firstName";
	private static final String LAST_NAME = "lastName";
	private static final String PNR = "pnr";
	private static final String DEPARTURE_AIRPORT = "departureCity";
	private static final String ARRIVAL_AIRPORT = "arrivalCity";	
	private static final String DEPARTURE_DATE = "departureDate";
	private static final String ENCRYPTED_PARAMETERS = "encryptedParameters";
	private static final String BARCODE_IMAGE = "barcodeImage";

	@Override
	public List<Barcode> handleDocument(Node root) throws ParserException
	{
		List<Barcode> barcodes=new ArrayList<Barcode>();
		
		Node boardingPasses=getNode(BOARDING_PASSES, root);
		
		// Children with other names, including whitespace text nodes, are skipped, so the list
		// holds only boarding passes, in document order.
		for(int i=0;i<boardingPasses.getChildNodes().getLength();++i)
		{			
			Node boardingPass=boardingPasses.getChildNodes().item(i);
			if (BOARDING_PASS.equals(boardingPass.getNodeName()))
			{
				parseBarcode(barcodes, boardingPass);
			}			
		}
		
		return barcodes;
	}

	/**
	 * Adds to the list handleDocument owns instead of returning a value, so the order of calls
	 * sets the order of the result.
	 */
	private void parseBarcode(List<Barcode> barcodes, Node boardingPass)
	{
		String guestName=getGuestName(boardingPass);
		String pnr=getAttribute(PNR, boardingPass);
		String departureAirport=getAttribute(DEPARTURE_AIRPORT, boardingPass);
		String arrivalAirport=getAttribute(ARRIVAL_AIRPORT, boardingPass);
		
		Date departureDate=getDepartureDateAttribute(boardingPass);
		
		String encryptedParameters=getAttribute(ENCRYPTED_PARAMETERS, boardingPass);
		// Unlike the other fields, the image is the value of a child element, not an attribute.
		String barcodeImageAsText=getNodeValue(BARCODE_IMAGE, boardingPass);
		
		Barcode barcode=barcode(guestName, pnr, departureAirport, arrivalAirport,
				departureDate, encryptedParameters, barcodeImageAsText);
		
		barcodes.add(barcode);
	}

	private Date getDepartureDateAttribute(Node boardingPass)
	{
		String departureDateString=getAttribute(DEPARTURE_DATE, boardingPass);
		return getDepartureDate(departureDateString);
	}

	private Date getDepartureDate(String departureDateString)
	{
		Date utcDate;
		try
		{
			// On a ParseException the date is logged and left null, and the Barcode is still built
			// and added.
			utcDate=DateUtils.getUTCDate(departureDateString);
		}
		catch (ParseException e)
		{
			Ln.w("Unable to parse date string: %s", e.getMessage());
			utcDate=null;
		}
		return utcDate;
	}

	private String getGuestName(Node boardingPass)
	{
		Node name=getNode(NAME, boardingPass);
		String firstName=getNodeValue(FIRST_NAME, name);
		String lastName=getNodeValue(LAST_NAME, name);
		// With "Ana" and "Lee" this gives "Ana Lee". By Java string concatenation, a null part
		// appears as the text "null".
		return firstName+" "+lastName;
	}

	private Barcode barcode(String guestName, String pnr,
			String departureAirport, String arrivalAirport, Date departureDate,
			String encryptedParameters, String barcodeImageAsText)
	{
		return new Barcode.Builder()
				.withGuestName(guestName)
				.withPnr(pnr)
				.withDepartureAirport(departureAirport)
				.withArrivalAirport(arrivalAirport)
				.withDepartureDate(departureDate)
				.withEncryptedParameters(encryptedParameters)
				.withBarcodeImageAsText(barcodeImageAsText)
				.build();
	}

}
