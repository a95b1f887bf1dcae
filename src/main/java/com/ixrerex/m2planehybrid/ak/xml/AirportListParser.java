package com.ixrerex.m2planehybrid.ak.xml;

import android.util.Log;

import com.ixrerex.m2planehybrid.core.exceptions.ParserException;
import com.ixrerex.m2planehybrid.core.model.AirportInfo;
import com.ixrerex.m2planehybrid.core.model.AirportModel;
import com.ixrerex.m2planehybrid.core.utils.DomUtil;
import com.ixrerex.m2planehybrid.core.xml.BaseDomParser;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Builds an AirportModel from a root holding an "airports" element whose children are "airport"
 * elements.
 */
public class AirportListParser extends BaseDomParser<AirportModel>
{

	private static final String AIRPORTS_NODE = "airports";
	private static final String AIRPORT_NODE = "airport";
	private static final String IATA_NODE = "iata";
	private static final String NAME_NODE = "name";
	private static final String COUNTRY_NODE = "country";
	private static final String CONNECTIONS_NODE = "connectionPoints";

	@Override
	public AirportModel handleDocument(Node root)throws ParserException
	{
		List<AirportInfo> airports=new ArrayList<AirportInfo>();
		NodeList rootChildren=root.getChildNodes();
		
		// A root with no children, or with no "airports" element, gives a model with an empty list
		// rather than an error.
		if (rootChildren.getLength()>0)
		{
			NodeList allAirports=null;
			/* Start by finding the "airports" element */
			for (int i=0;i<rootChildren.getLength();i++)
			{
				Node currentNode=rootChildren.item(i);
				// Whitespace text nodes are skipped. Only the first "airports" element is read,
				// because the loop breaks there.
				if ((!(currentNode instanceof Text) && (AIRPORTS_NODE.equals(currentNode.getNodeName()))))
				{
					allAirports=currentNode.getChildNodes();
					break;
				}
			}
			
			if (allAirports!=null)
			{
				for (int i=0;i<allAirports.getLength();i++)
				{
					Node currentNode=allAirports.item(i);
					
					/* If the current node is not a space (text), we expect it to be an airport element */
					if (!(currentNode instanceof Text))
					{
						// One bad airport element fails the whole parse. The error is logged and
						// rethrown as ParserException, so no partial list is returned.
						try
						{
							/* Parse the airport element */
							AirportInfo airport=parseAirportNode(currentNode);
							airports.add(airport);
						} 
						catch (Exception e)
						{
							Log.e("Airport List Parser", "Invalid airport element found in airport list XML", e);
							throw new ParserException(e);
						}
					}
				}
			}
		}
		
		return new AirportModel(airports);
	}
	
	/**
	 * Parses the given node (assumed to be airport node) that contains the airport information
	 * @param airport			The node containing the airport information that we need to parse
	 * @return					An AirportInfo object populated with the data obtained from parsing the node
	 * @throws Exception		If any exception occurs while parsing the node (including if the node is not valid)
	 */
	private AirportInfo parseAirportNode(Node airport) throws Exception
	{
		String iata=null;
		String name=null;
		String country=null;
		List<String> connections=new ArrayList<String>();
		
		// Null, childless or non-"airport" nodes are rejected here, and the caller turns the
		// exception into a ParserException.
		if (airport==null || !airport.hasChildNodes() || !AIRPORT_NODE.equals(airport.getNodeName()))
		{
			throw new IllegalArgumentException("Invalid airport node");
		}

		/* Start parsing all the elements of the airport node */
		NodeList airportChildren=airport.getChildNodes();
		// Unknown children are ignored. A repeated field keeps its last value, a missing field
		// stays null, and connections stays an empty list when there is no "connectionPoints"
		// element.
		for (int i=0;i<airportChildren.getLength();i++)
		{
			Node currentNode=airportChildren.item(i);
			if (IATA_NODE.equals(currentNode.getNodeName()))
			{
				iata=DomUtil.getTextContent(currentNode);
			}
			else if (NAME_NODE.equals(currentNode.getNodeName()))
			{
				name=DomUtil.getTextContent(currentNode);
			}
			else if (COUNTRY_NODE.equals(currentNode.getNodeName()))
			{
				country=DomUtil.getTextContent(currentNode);
			}
			else if (CONNECTIONS_NODE.equals(currentNode.getNodeName()))
			{
				NodeList connectionNodes=currentNode.getChildNodes();
				for (int j=0;j<connectionNodes.getLength();j++)
				{
					Node currentConnection=connectionNodes.item(j);
					// Only "iata" children of "connectionPoints" are kept, in document order.
					if (IATA_NODE.equals(currentConnection.getNodeName()))
					{
						connections.add(DomUtil.getTextContent(currentConnection));
					}
				}
			}
		}
		
		return new AirportInfo(iata, name, country, connections);

	}

}
