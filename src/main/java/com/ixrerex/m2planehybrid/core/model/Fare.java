/*
 * Holds one fare option: its code, name, level, sold-out flag and Price. All values are set once
 * by the constructor and read back through getters, and there are no setters. toString prints
 * every field, with the nested Price shown through its own toString.
 */
package com.ixrerex.m2planehybrid.core.model;

import com.google.inject.internal.ToStringBuilder;

public class Fare {
    private String code;
    private String name;
    private int level;
    private boolean soldOut;
    private Price price;
    
    /**
     * No argument is checked, so a null code, name or price is stored as given and appears as null
     * in toString.
     */
    public Fare(String code, String name, int level, boolean soldOut, Price price) {
        this.code = code;
        this.name = name;
        this.level = level;
        this.soldOut = soldOut;
        this.price = price;
    }

    /**
     * @return the code
     */
    public String getCode() {
        return code;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @return the level
     */
    public int getLevel() {
        return level;
    }

    /**
     * @return the soldOut
     */
    public boolean isSoldOut() {
        return soldOut;
    }

    /**
     * @return the price
     */
    public Price getPrice() {
        return price;
    }
    
    @Override
    public String toString() {
        return new ToStringBuilder(Fare.class)
            .add("code", code)
            .add("name", name)
            .add("level", level)
            .add("soldOut", soldOut)
            .add("price", price)
            .toString();
    }
}
