/*
 * Holds a list of journeys and a note in public fields, which toString prints by name.
 */
package com.ixrerex.m2planehybrid.core.model;

import com.google.inject.internal.ToStringBuilder;

import java.util.List;

public class Availability {

    public List<Journey> journeys;
    
    public String note;

    @Override
    public String toString() {
        return new ToStringBuilder(Availability.class)
                .add("journeys", journeys)
                .add("note", note)
                .toString();
    }
}
