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

/**
 * Builds one Barcode per "boardingPass" element under "boardingPasses", in document order.
 */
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
		
		Node barcodePasses=getNode(BOARDING_PASSES, root);
		
		// Children with any other name, including whitespace text, are skipped.
		for(int i=0;i<barcodePasses.getChildNodes().getLength();++i)
		{			
			Node barcodePassesChild=barcodePasses.getChildNodes().item(i);
			if (BOARDING_PASS.equals(barcodePassesChild.getNodeName()))
			{
				parserBarcode(barcodes, barcodePassesChild);
			}			
		}
		
		return barcodes;
	}

	private void parserBarcode(List<Barcode> barcodes, Node barcodePassesChild)
	{
		String guestName=getGuestName(barcodePassesChild);
		// PNR, cities, departure date and encryptedParameters are attributes of "boardingPass".
		// The name and the barcode image come from child elements.
		String pnr=getAttribute(PNR, barcodePassesChild);
		String departureAirport=getAttribute(DEPARTURE_AIRPORT, barcodePassesChild);
		String arrivalAirport=getAttribute(ARRIVAL_AIRPORT, barcodePassesChild);
		
		Date departureDate=getDepartureDateAttribute(barcodePassesChild);
		
		String encryptedParameters=getAttribute(ENCRYPTED_PARAMETERS, barcodePassesChild);
		String barcodeImageAsText=getNodeValue(BARCODE_IMAGE, barcodePassesChild);
		
		Barcode barcode=barcode(guestName, pnr, departureAirport, arrivalAirport,
				departureDate, encryptedParameters, barcodeImageAsText);
		
		barcodes.add(barcode);
	}

	private Date getDepartureDateAttribute(Node barcodePassesChild)
	{
		String departureDateString=getAttribute(DEPARTURE_DATE, barcodePassesChild);
		Date departureDate=getDepartureDate(departureDateString);
		return departureDate;
	}

	/**
	 * An unparseable date is logged and gives a null departure date. The pass is still added.
	 */
	private Date getDepartureDate(String departureDateString)
	{
		Date utcDate;
		try
		{
			utcDate=DateUtils.getUTCDate(departureDateString);
		}
		catch (ParseException e)
		{
			Ln.w("Unable to parse date string: %s", e.getMessage());
			utcDate=null;
		}
		return utcDate;
	}

	private String getGuestName(Node barcodePassesChild)
	{
		Node name=getNode(NAME, barcodePassesChild);
		String firstName=getNodeValue(FIRST_NAME, name);
		String lastName=getNodeValue(LAST_NAME, name);
		// The guest name is first and last name joined by one space, with no trimming. For
		// example, "Ann" and "Lee" give "Ann Lee".
		String guestName=firstName+" "+lastName;
		return guestName;
	}

	private Barcode barcode(String guestName, String pnr,
			String departureAirport, String arrivalAirport, Date departureDate,
			String encryptedParameters, String barcodeImageAsText)
	{
				Barcode barcode=new Barcode.Builder()
				.withGuestName(guestName)
				.withPnr(pnr)
				.withDepartureAirport(departureAirport)
				.withArrivalAirport(arrivalAirport)
				.withDepartureDate(departureDate)
				.withEncryptedParameters(encryptedParameters)
				.withBarcodeImageAsText(barcodeImageAsText)
				.build();
		return barcode;
	}

}
