/*
 * Holds one airport's IATA code, name, country and list of destination IATA codes, refusing null
 * for any of them, and orders airports by country.
 */
package com.ixrerex.m2planehybrid.core.model;

import java.io.Serializable;
import java.util.List;

/**
 * Information about an airport.
 * 
 */
public class AirportInfo implements Comparable<AirportInfo>, Serializable{

    private static final long serialVersionUID = 929957064953632146L;

    /** IATA code */
    private String iata;

    /** Airport name */
    private String name;

    /** Country the airport is located in */
    private String country;

    /** List of IATA codes for airports the airport is connected to. */
    private List<String> destinations;

    /**
     * Checks in the order iata, name, country, destinations and throws NullPointerException naming
     * the first null it meets; the destinations list reference is stored as passed.
     */
    public AirportInfo(String iata, String name, String country, List<String> destinations) {
        if (iata == null){
            throw new NullPointerException("Airport cannot have a null IATA");
        }
        if (name == null){
            throw new NullPointerException("Airport cannot have a null name");
        }
        if (country == null){
            throw new NullPointerException("Airport cannot have a null country");
        }
        if (destinations == null){
            throw new NullPointerException("Airport cannot have a null connection point list");
        }
        this.iata = iata;
        this.name = name;
        this.country = country;
        this.destinations = destinations;
    }

    public String getIata() {
        return iata;
    }

    public String getName() {
        return name;
    }

    public String getCountry() {
        return country;
    }

    public List<String> getDestinations() {
        return destinations;
    }

    @Override
    public int compareTo(AirportInfo another) {
        // Compares countries only, so two airports in the same country compare as 0 whatever their
        // codes or names; e.g. "France" sorts before "Spain".
        return country.compareTo(another.getCountry());
    }

}
