/*
 * Pairs a monetary amount with a currency code, fixed at construction and read through getters.
 * toString prints both for logging.
 */
package com.ixrerex.m2planehybrid.core.model;

import com.google.inject.internal.ToStringBuilder;

public class Price {

    /**
     * A float, so decimal amounts such as 0.1 are held only approximately.
     */
    private float amount;
    private String currencyCode;
    
    public Price(float amount, String currencyCode) {
        this.amount = amount;
        this.currencyCode = currencyCode;
    }

    /**
     * @return the amount
     */
    public float getAmount() {
        return amount;
    }

    /**
     * @return the currencyCode
     */
    public String getCurrencyCode() {
        return currencyCode;
    }
    
    @Override
    public String toString() {
        // Prints the currency before the amount, unlike the constructor's argument order.
        return new ToStringBuilder(Price.class)
            .add("currencyCode", currencyCode)
            .add("amount", amount)
            .toString();
    }
}
