/*
 * Holds version and feature settings: minimum and latest version codes and names, upgradeUrl, the
 * upgrade display texts, promotion airports, text and travel window, a flight schedule flag, a
 * native app flag, an info message and a search horizon in days. An object comes from one of two
 * places. The two-int constructor keeps this class's field initializers. Builder.build copies all
 * sixteen builder fields, so the builder's values replace those initializers. Only the promotion
 * fields and the native app flag can change after construction, and toString prints every field.
 */
package com.ixrerex.m2planehybrid.core.model;

import com.google.inject.internal.ToStringBuilder;

public class VersionInformation {

    /**
     * Both flags start true, but only objects from the two-int constructor keep that value.
     * Builder.build overwrites them with the builder's values, which are false unless
     * withPromoEnabled or withIsNativeApp was called.
     */
    private boolean promoEnabled=true;
    private boolean isNativeApp=true;

    /**
     * The value 400 survives only the two-int constructor. An object built without
     * withMaximumDaysAheadToSearch holds 0, the default of the builder's int field.
     */
    private int maximumDaysAheadToSearch = 400;

    /**
     * Nothing here checks that latestVersionCode is at least minVersionCode; both are stored as
     * given.
     */
    private int latestVersionCode;

    private int minVersionCode;

    private String latestVersionName;

    private String minVersionName;

    private String upgradeUrl;

    private boolean flightScheduleEnabled;

    /**
     * The getter, the setter and the builder all store or return the same array reference, so a
     * change a caller makes to the array shows up in this object, and the other way round.
     */
    private String[] promoAirports;

    private String promoText;

    private String promoTravelStart;

    private String promoTravelEnd;

    private String requiredUpgradeDisplayText;

    private String suggestedUpgradeDisplayText;

    private String infoMessage;


    /**
     * Sets only the two version codes. Every String and the array stay null and
     * flightScheduleEnabled stays false, while the promotion and native app flags and the 400-day
     * horizon keep their initializers.
     */
    public VersionInformation(int minVersion, int latestVersion) {
    	this.minVersionCode = minVersion;
        this.latestVersionCode = latestVersion;
    }

    /**
     * Reached only through Builder.build. It copies each builder field, including ones never set,
     * so unset builder values (0, false, null) replace this class's initializers.
     */
    private VersionInformation(Builder builder){
        this.latestVersionCode = builder.latestVersionCode;
        this.latestVersionName = builder.latestVersionName;

        this.minVersionCode = builder.minVersionCode;
        this.minVersionName = builder.minVersionName;
        this.upgradeUrl = builder.upgradeUrl;
        this.promoEnabled = builder.promoEnabled;
        this.flightScheduleEnabled = builder.flightScheduleEnabled;
        this.promoAirports = builder.promoAirports;
        this.promoText = builder.promoText;
        this.promoTravelStart = builder.promoTravelStart;
        this.promoTravelEnd = builder.promoTravelEnd;
        this.requiredUpgradeDisplayText = builder.requiredUpgradeDisplayText;
        this.suggestedUpgradeDisplayText = builder.suggestedUpgradeDisplayText;
        this.infoMessage = builder.infoMessage;
        this.isNativeApp = builder.isNativeApp;
        this.maximumDaysAheadToSearch = builder.maximumDaysAheadToSearch;
    }

    public int getLatestVersionCode() {
        return latestVersionCode;
    }

    /**
     * Required minimum version to use the application.
     */
    public int getMinVersionCode() {
        return minVersionCode;
    }

    public String[] getPromoAirports() {
        return promoAirports;
    }

    public boolean getPromoEnabled() {
        return promoEnabled;
    }

    public String getPromoText() {
        return promoText;
    }

    public String getPromoTravelEnd() {
        return promoTravelEnd;
    }

    public String getPromoTravelStart() {
        return promoTravelStart;
    }

    public String getLatestVersionName() {
        return latestVersionName;
    }

    public String getMinVersionName() {
        return minVersionName;
    }

    public String getUpgradeUrl() {
        return upgradeUrl;
    }

    public boolean getFlightScheduleEnabled() {
        return flightScheduleEnabled;
    }

    public String getRequiredUpgradeDisplayText() {
        return requiredUpgradeDisplayText;
    }

    public String getSuggestedUpgradeDisplayText() {
        return suggestedUpgradeDisplayText;
    }

    public String getInfoMessage(){
        return infoMessage;
    }

    public boolean isNativeApp() {
        return isNativeApp;
    }

    public int getMaximumDaysAheadToSearch() {
        return maximumDaysAheadToSearch;
    }

    public void setPromoAirports(String[] promoAirports) {
        this.promoAirports = promoAirports;
    }

    /**
     * The Boolean is unboxed on assignment, so passing null throws NullPointerException and the
     * field keeps its old value.
     */
    public void setPromoEnabled(Boolean promoEnabled) {
        this.promoEnabled = promoEnabled;
    }

    public void setPromoText(String promoText) {
        this.promoText = promoText;
    }

    public void setPromoTravelEnd(String promoTravelEnd) {
        this.promoTravelEnd = promoTravelEnd;
    }

    public void setPromoTravelStart(String promoTravelStart) {
        this.promoTravelStart = promoTravelStart;
    }

    public void setNativeApp(boolean isNativeApp){
        this.isNativeApp = isNativeApp;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(VersionInformation.class)
                .add("flightScheduleEnabled", flightScheduleEnabled)
                .add("latestVersionCode", latestVersionCode)
                .add("minVersionCode", minVersionCode)
                .add("latestVersionName", latestVersionName)
                .add("minVersionName", minVersionName)
                .add("promoEnabled", promoEnabled)
                .add("promoAirports", promoAirports)
                .add("promoText", promoText)
                .add("promoTravelStart", promoTravelStart)
                .add("promoTravelEnd", promoTravelEnd)
                .add("upgradeUrl", upgradeUrl)
                .add("requiredUpgradeDisplayText", requiredUpgradeDisplayText)
                .add("suggestedUpgradeDisplayText", suggestedUpgradeDisplayText)
                .add("infoMessage", infoMessage)
                .add("isNativeApp", isNativeApp)
                .add("maximumDaysAheadToSearch", maximumDaysAheadToSearch)
                .toString();
    }

    /**
     * Each with method sets one field and returns the same builder, so calls chain and a later
     * call for the same field wins. build can be called more than once, and every result shares
     * the builder's promoAirports array.
     */
    public static class Builder {
        private int latestVersionCode;
        private String latestVersionName;
        private int minVersionCode;
        private String minVersionName;
        private String upgradeUrl;
        public boolean flightScheduleEnabled;
        private boolean promoEnabled;
        private String[] promoAirports;
        private String promoText;
        private String promoTravelStart;
        private String promoTravelEnd;
        private String requiredUpgradeDisplayText;
        private String suggestedUpgradeDisplayText;
        private String infoMessage;
        private boolean isNativeApp;
        private int maximumDaysAheadToSearch;

        public Builder withLatestVersionCode(int latestVersion){
            this.latestVersionCode = latestVersion;
            return this;
        }

        public Builder withLatestVersionName(String latestVersionName){
            this.latestVersionName = latestVersionName;
            return this;
        }

        public Builder withMinVersionCode(int minVersion){
            this.minVersionCode = minVersion;
            return this;
        }

        public Builder withMinVersionName(String minVersionName){
            this.minVersionName = minVersionName;
            return this;
        }

        public Builder withUpgradeUrl(String upgradeUrl){
            this.upgradeUrl = upgradeUrl;
            return this;
        }

        /**
         * The Boolean is unboxed on assignment, so null throws NullPointerException;
         * withPromoEnabled behaves the same way.
         */
        public Builder withFlightScheduleEnabled(Boolean flightScheduleEnabled){
            this.flightScheduleEnabled = flightScheduleEnabled;
            return this;
        }

        public Builder withPromoEnabled(Boolean promoEnabled){
            this.promoEnabled = promoEnabled;
            return this;
        }

        public Builder withPromoAirports(String[] promoAirports){
            this.promoAirports = promoAirports;
            return this;
        }
        public Builder withPromoText(String promoText){
            this.promoText = promoText;
            return this;
        }
        public Builder withPromoTravelStart(String promoTravelStart){
            this.promoTravelStart = promoTravelStart;
            return this;
        }
        public Builder withPromoTravelEnd(String promoTravelEnd){
            this.promoTravelEnd = promoTravelEnd;
            return this;
        }
        public Builder withRequiredUpgradeDisplayText(String requiredUpgradeDisplayText){
            this.requiredUpgradeDisplayText = requiredUpgradeDisplayText;
            return this;
        }
        public Builder withSuggestedUpgradeDisplayText(String suggestedUpgradeDisplayText){
            this.suggestedUpgradeDisplayText = suggestedUpgradeDisplayText;
            return this;
        }

        public Builder withInfoMessage(String infoMessage){
            this.infoMessage = infoMessage;
            return this;
        }

        public Builder withIsNativeApp(boolean isNativeApp){
            this.isNativeApp=isNativeApp;
            return this;
        }

        public Builder withMaximumDaysAheadToSearch(int maximumDaysAheadToSearch){
            this.maximumDaysAheadToSearch=maximumDaysAheadToSearch;
            return this;
        }

        /**
         * Performs no checks, so any mix of set and unset fields yields an object.
         */
        public VersionInformation build(){
            return new VersionInformation(this);
        }
    }
}
