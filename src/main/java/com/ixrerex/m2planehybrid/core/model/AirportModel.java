package com.ixrerex.m2planehybrid.core.model;

import com.google.inject.internal.ImmutableSet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * A model class that encapsulates a list of airports and adds the capability to query this in various ways.
 * 
 */
public class AirportModel implements Serializable {

    /**
     * Serialisation version indicator.
     */
    private static final long serialVersionUID = 4913579403559779038L;

    // Map of airport IATA code to airport object
    private Map<String, AirportInfo> airports = new HashMap<String, AirportInfo>();

    /**
     * A null list gives an empty model. If two airports share an IATA code, the later one in the
     * list replaces the earlier.
     */
    public AirportModel(List<AirportInfo> airportList) {
        if (airportList != null) {
            AirportInfo currentAirport;
            for (Iterator<AirportInfo> airportIter = airportList.iterator(); airportIter.hasNext();) {
                currentAirport = airportIter.next();
                airports.put(currentAirport.getIata(), currentAirport);
            }
        }
    }

    /**
     * Returns a list of airports currently held in the system.
     * 
     * @param sort
     *            whether to return the airports in a sorted order suitable for display to the user.
     * @return set of airports in the system.
     */
    public Set<AirportInfo> getAirportList(final boolean sort) {
        return getAirportList(sort, null);
    }

    /**
     * Returns a list of airports currently held in the system for possible destinations, optionally limited by only
     * those that have a connection to a specified airport.
     * 
     * @param sort
     *            whether to return the airports in a sorted order suitable for display to the user.
     * @param connectionsForIata
     *            the 3 character IATA code of an airport to allow only connecting airports into. Or null to return all
     *            airports.
     * @return list of AirportInfo for possible departure airports.
     */
    public Set<AirportInfo> getAirportList(final boolean sort, final String connectionsForIata) {
        // ImmutableSet keeps insertion order, so the name sort applied below survives into the
        // returned set. Duplicates are dropped.
        ImmutableSet.Builder<AirportInfo> airportSetBuilder = new ImmutableSet.Builder<AirportInfo>();

        List<AirportInfo> airportList = new ArrayList<AirportInfo>();
        AirportInfo currentAirport;
        Iterator<Map.Entry<String, AirportInfo>> airportIter = airports.entrySet().iterator();

        // get the actual airport list we are going to loop through from the master list.
        if (connectionsForIata != null) {

            // We have a req for just a certain sub list of the set in terms of airports.
            AirportInfo filterAirport = getAirportForIata(connectionsForIata);
            // An unknown filter code throws, rather than returning an empty set.
            if (filterAirport == null) {
                throw new IllegalArgumentException("Invalid IATA code specified as filter");
            }

            // retrieve the allowed connections again from top level map of airports.
            List<String> allowedConnections = filterAirport.getDestinations();
            // Destination codes with no airport in the model are skipped silently. The filter
            // airport itself appears only if it lists itself. For example, destinations [DUB, XXX,
            // DUB] with only DUB known give a set holding DUB once.
            for (String iata : allowedConnections) {
                currentAirport = getAirportForIata(iata);
                if (currentAirport != null) {
                    airportList.add(currentAirport);
                }
            }
        } else {
            // just add them all
            while (airportIter.hasNext()) {
                Map.Entry<String, AirportInfo> currentAirportEntry = airportIter.next();
                airportList.add(currentAirportEntry.getValue());
            }
        }

        // Without sorting, the order follows the HashMap when unfiltered, or the destination list
        // when filtered.
        if (sort) {
            Collections.sort(airportList, new SerializableAirportComparator());
        }
        airportSetBuilder.addAll(airportList);
        return airportSetBuilder.build();
    }

    /**
     * Gets the airport details for the given iata code value.
     * 
     * @param iata
     *            the 3 character IATA code that identifies an airport to obtain data for.
     * @return the AirportInfo for the iata code or null, if it is not recognised.
     */
    public AirportInfo getAirportForIata(final String iata) {
        // Returns null for an unknown code and for a null code.
        return airports.get(iata);
    }

    /**
     * Returns a freshly created map of airports in the system, hashed based on their country of origin.
     * 
     * @param sort
     *            whether to return the airports in a sorted order suitable for display to the user.
     * 
     * @return a map of AirportInfo lists, hashed based on their country of origin.
     */
    public Map<String, List<AirportInfo>> getAirportsByCountry(boolean sort) {
        return getAirportsByCountry(sort, null);
    }

    /**
     * Returns a freshly created map of airports for possible destinations, allowing for optional filtering on connecting
     * airports. Each airport is hashed by their country of origin.
     * 
     * @param sort
     *            whether to return the airports in a sorted order suitable for display to the user.
     * @param connectionsForIata
     *            the 3 character IATA code of an airport to allow only connecting airports into. Or null to return all
     *            airports.
     * 
     * @return a map of AirportInfo lists, hashed based on their country of origin.
     */
    public Map<String, List<AirportInfo>> getAirportsByCountry(boolean sort, String connectionsForIata) {
        Map<String, List<AirportInfo>> countryAirportMap;

        // setup map to use general or sorted hash.
        if (!sort) {
            countryAirportMap = new HashMap<String, List<AirportInfo>>();
        } else {
            // TreeMap orders the country keys alphabetically. Airports are sorted by name before
            // grouping, so each country's list is in name order as well. For example, Cork/IE,
            // Athens/GR and Berlin/DE give DE=[Berlin], GR=[Athens], IE=[Cork].
            countryAirportMap = new TreeMap<String, List<AirportInfo>>();
        }

        // fetch the airport list we are going to put in the map.
        Set<AirportInfo> airportsToProcess = getAirportList(sort, connectionsForIata);

        for (AirportInfo currentAirport : airportsToProcess) {

            // for each airport, extract their country of origin and add them in under the correct key's list.
            List<AirportInfo> countryAirports = countryAirportMap.get(currentAirport.getCountry());
            // The first airport seen for a country creates that country's list. Later airports in
            // the same country append to it.
            if (countryAirports == null) {
                List<AirportInfo> newCountryAirports = new ArrayList<AirportInfo>();
                newCountryAirports.add(currentAirport);
                countryAirportMap.put(currentAirport.getCountry(), newCountryAirports);
            } else {
                countryAirports.add(currentAirport);
            }

        }
        // A new map and new lists are built on every call, so callers may change them without
        // affecting the model.
        return countryAirportMap;
    }

    class SerializableAirportComparator implements Serializable, Comparator<AirportInfo> {
        /**
         * Serialization version indicator.
         */
        private static final long serialVersionUID = 7577729012343827847L;

        @Override
        public int compare(AirportInfo airport1, AirportInfo airport2) {
            // String.compareTo is case-sensitive, so every upper-case initial sorts before any
            // lower-case one. For example, "Zurich" comes before "athens".
            return airport1.getName().compareTo(airport2.getName());
        }
    }

}
