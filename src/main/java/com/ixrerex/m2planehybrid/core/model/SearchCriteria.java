/*
 * Holds the inputs of a flight search: route IATA codes, departure date, optional return date, and
 * counts of adults, children and infants. CriteriaBuilder fills one instance in place and returns
 * it from build. Setters for the two dates allow changes afterwards. Whether a trip is one-way is
 * worked out from the return date, not stored.
 */
package com.ixrerex.m2planehybrid.core.model;

import java.io.Serializable;
import java.util.Date;

public class SearchCriteria implements Serializable {

    private static final long serialVersionUID = -5411624159026508267L;

    public static final int ONE_WAY = 1;
    public static final int RETURN = 2;
    
    private String departureIata;
    private String arrivalIata;
    private Date departureDate;
    private Date returnDate;
    /**
     * All three counts start at 0, so unset categories add nothing to the passenger total.
     */
    private int numChildren = 0;
    private int numAdults = 0;
    private int numInfants = 0;

    private SearchCriteria() {

    }

    /**
     * @return the departureIata
     */
    public String getDepartureIata() {
        return departureIata;
    }

    /**
     * @return the arrivalIata
     */
    public String getArrivalIata() {
        return arrivalIata;
    }

    /**
     * @return the departureDate
     */
    public Date getDepartureDate() {
        return departureDate;
    }

    /**
     * @return the returnDate
     */
    public Date getReturnDate() {
        return returnDate;
    }

    
    /**
     * @return whether this is a one way search
     */
    public boolean isOneWay() {
        // A null return date means one-way. For example, a builder without returnDate gives true,
        // and setting returnDate(null) later also turns a return search into one-way.
        return returnDate == null;
    }

    /**
     * @return the number of passengers
     */
    public int getNumPassengers() {
        // Sums the three counts with no checks, so 2 adults, 1 child and 1 infant give 4. A
        // negative count lowers the total.
        return numAdults + numChildren + numInfants;
    }

    /**
     * @return the number of children
     */
    public int getNumChildren() {
        return numChildren;
    }

    /**
     * @return the number of infants
     */
    public int getNumInfants() {
        return numInfants;
    }

    /**
     * @return the number of adults
     */
    public int getNumAdults() {
        return numAdults;
    }

    /**
     * Changes the stored date after build. Because the builder shares its instance, this also
     * affects any reference the builder still returns.
     */
    public void setDepartureDate(Date departure) {
        this.departureDate = departure;
    }

    public void setReturnDate(Date returnDate) {
        this.returnDate = returnDate;
    }

    /**
     * Writes straight into one SearchCriteria, so build returns that same object each time, and
     * builder calls after build still change it.
     */
    public static class CriteriaBuilder {

        private SearchCriteria criteria;

        /**
         * Sets the route and departure date, which a search always needs. The return date and
         * counts stay at their defaults until set.
         */
        public CriteriaBuilder(String departureIata, String arrivalIata, Date departureDate) {
            this.criteria = new SearchCriteria();
            this.criteria.departureIata = departureIata;
            this.criteria.departureDate = departureDate;
            this.criteria.arrivalIata = arrivalIata;
        }

        public SearchCriteria build() {
            return criteria;
        }

        public CriteriaBuilder returnDate(Date returnDate) {
            this.criteria.returnDate = returnDate;
            return this;
        }

        /**
         * The value is stored as given, with no lower bound.
         */
        public CriteriaBuilder numChildren(int numChildren) {
            this.criteria.numChildren = numChildren;
            return this;
        }

        public CriteriaBuilder numAdults(int numAdults) {
            this.criteria.numAdults = numAdults;
            return this;
        }

        public CriteriaBuilder numInfants(int numInfants) {
            this.criteria.numInfants = numInfants;
            return this;
        }
    }
}
