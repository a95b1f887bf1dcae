/*
 * Bundles a list of Promotion objects with a heading and subheading for showing them together. Its
 * Builder gathers the three values, and build copies them into a new instance that exposes them
 * only through getters. It is Serializable, so the list and each Promotion are serialised with it.
 */
package com.ixrerex.m2planehybrid.core.model;

import com.google.inject.internal.ToStringBuilder;

import java.io.Serializable;
import java.util.List;

public class Promotions implements Serializable {
    private static final long serialVersionUID = -6638757710708178450L;
    private List<Promotion> promos;
    private String promoHeading;
    private String promoSubHeading;

    /**
     * Stores the builder's list reference, so the list is shared rather than copied.
     */
    private Promotions(Builder builder) {
        this.promos = builder.promos;
        this.promoHeading = builder.promoHeading;
        this.promoSubHeading = builder.promoSubHeading;
    }

    /**
     * @return the promoHeading
     */
    public String getPromoHeading() {
        return promoHeading;
    }

    /**
     * @return the promos
     */
    public List<Promotion> getPromos() {
        // Returns the stored list itself, which is null when the builder's withPromos was never
        // called.
        return promos;
    }

    /**
     * @return the promoSubHeading
     */
    public String getPromoSubHeading() {
        return promoSubHeading;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(Promotions.class).add("promos", this.promos).add("promoHeading", this.promoHeading)
                .add("promoSubHeading", this.promoSubHeading).toString();
    }

    public static class Builder {

        /**
         * Unlike the lists in FlightStatusOptions, this starts null rather than empty.
         */
        private List<Promotion> promos;
        private String promoHeading;
        private String promoSubHeading;

        public Builder withPromos(List<Promotion> promos) {
            this.promos = promos;
            return this;
        }

        public Builder withPromoHeading(String promoHeading) {
            this.promoHeading = promoHeading;
            return this;
        }

        public Builder withPromoSubHeading(String promoSubHeading) {
            this.promoSubHeading = promoSubHeading;
            return this;
        }

        /**
         * Each call builds a new Promotions object, but objects from one builder share the same
         * promo list.
         */
        public Promotions build() {
            return new Promotions(this);
        }
    }
}
