/*
 * Records a user's pick for one journey: the fare group, fare code, fare class level and the
 * journey's index. All four are fixed by the constructor, with no setters. toString lists them for
 * logging.
 */
package com.ixrerex.m2planehybrid.core.model;

import com.google.inject.internal.ToStringBuilder;

public class JourneySelection {

    private int fareGroup;
    private String fareCode;
    private int fareClassLevel;
    private int journeyIndex;

    /**
     * Nothing is range-checked, so a negative journeyIndex or a null fareCode is stored as given.
     */
    public JourneySelection(int fareGroup, String fareCode, int fareClassLevel, int journeyIndex) {
        super();
        this.fareGroup = fareGroup;
        this.fareCode = fareCode;
        this.fareClassLevel = fareClassLevel;
        this.journeyIndex = journeyIndex;
    }

    /**
     * @return the fareGroup
     */
    public int getFareGroup() {
        return fareGroup;
    }

    /**
     * @return the fareCode
     */
    public String getFareCode() {
        return fareCode;
    }

    /**
     * @return the fareClassLevel
     */
    public int getFareClassLevel() {
        return fareClassLevel;
    }

    /**
     * @return the journeyIndex
     */
    public int getJourneyIndex() {
        return journeyIndex;
    }

    @Override
    public String toString() {

        return new ToStringBuilder(JourneySelection.class).
                add("fareGroup", this.fareGroup).
                add("fareCode", this.fareCode).
                add("fareClassLevel", this.fareClassLevel).
                add("journeyIndex", this.journeyIndex).
                toString();
    }

}
