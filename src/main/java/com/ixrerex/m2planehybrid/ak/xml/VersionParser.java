/*
 * Reads the app's version and feature settings from the versionInformation element: version codes
 * and names, an upgrade link, promo and flight-schedule switches, promo airports and texts, info
 * and upgrade messages, the native-app flag and the search window in days. Integers go through
 * getInt, which falls back to 0 on bad input, and flags go through Boolean.valueOf, which falls
 * back to false. A malformed number or flag therefore yields a default rather than an exception
 * from these conversions. All values are then passed by position to buildVersionInformation.
 */
package com.ixrerex.m2planehybrid.ak.xml;

import android.util.Log;

import com.ixrerex.m2planehybrid.core.exceptions.ParserException;
import com.ixrerex.m2planehybrid.core.model.VersionInformation;
import com.ixrerex.m2planehybrid.core.xml.BaseDomParser;

import org.w3c.dom.Node;

public class VersionParser extends BaseDomParser<VersionInformation> {

  private static final String LATEST_VERSION = "latestVersion";
  private static final String LATEST_VERSION_NAME = "latestVersionName";
  private static final String MAXIMUM_DAYS_AHEAD_TO_SEARCH = "maximumDaysAheadToSearch";
  private static final String MIN_VERSION = "minimumVersion";
  private static final String MINIMUM_VERSION_NAME = "minimumVersionName";
  private static final String UPGRADE_URL = "upgradeUrl";
  private static final String PROMO_ENABLED = "promoEnabled";
  private static final String IS_NATIVE_APP = "nativeApp";
  private static final String FLIGHTS_SCHEDULE_ENABLED = "flightScheduleEnabled";
  private static final String PROMO_AIRPORTS = "promoairports";
  private static final String PROMO_TEXT = "promotext";
  private static final String PROMO_TRAVEL_START = "promoTravelStart";
  private static final String PROMO_TRAVEL_END = "promoTravelEnd";
  private static final String INFO_MESSAGE = "infoMessage";
  private static final String REQUIRED_UPGRADE_DISPLAY_TEXT = "requiredUpgradeDisplayText";
  private static final String SUGGESTED_UPGRADE_DISPLAY_TEXT = "suggestedUpgradeDisplayText";
  private static final String VERSION_INFORMATION = "versionInformation";

  private static final String TAG = VersionParser.class.getSimpleName();

  @Override
  public VersionInformation handleDocument(Node response) throws ParserException {
    return parseVersionInformation(response);
  }

  /**
   * Every setting is read from the single versionInformation child of the response, one
   * getNodeValue lookup per setting.
   */
  private VersionInformation parseVersionInformation(Node response) {
    Node versionInformation = getNode(VERSION_INFORMATION, response);

    int latestVersionCode = getInt(versionInformation, LATEST_VERSION);
    String latestVersionName = getNodeValue(LATEST_VERSION_NAME, versionInformation);

    int minVersionCode = getInt(versionInformation, MIN_VERSION);
    String minVersionName = getNodeValue(MINIMUM_VERSION_NAME, versionInformation);
    String upgradeUrl = getNodeValue(UPGRADE_URL, versionInformation);

    // Boolean.valueOf is true only for "true" in any letter case, so a null, empty or misspelled
    // switch leaves the feature off.
    Boolean promoEnabled = Boolean.valueOf(getNodeValue(PROMO_ENABLED, versionInformation));
    Boolean flightScheduleEnabled = Boolean.valueOf(getNodeValue(FLIGHTS_SCHEDULE_ENABLED, versionInformation));
    // Airports are split on commas but, unlike in the promotions parse, not sorted, so the array
    // keeps the response order.
    String[] promoAirports = parseAirports(getNodeValue(PROMO_AIRPORTS, versionInformation));
    String promoText = getNodeValue(PROMO_TEXT, versionInformation);
    String promoTravelStart = getNodeValue(PROMO_TRAVEL_START, versionInformation);
    String promoTravelEnd = getNodeValue(PROMO_TRAVEL_END, versionInformation);

    String infoMessage = getNodeValue(INFO_MESSAGE, versionInformation);

    String requiredUpgradeDisplayText =
        getNodeValue(REQUIRED_UPGRADE_DISPLAY_TEXT, versionInformation);
    String suggestedUpgradeDisplayText =
        getNodeValue(SUGGESTED_UPGRADE_DISPLAY_TEXT, versionInformation);

    Boolean isNativeApp = Boolean.valueOf(getNodeValue(IS_NATIVE_APP, versionInformation));

    // A null or non-numeric maximumDaysAheadToSearch comes back from getInt as 0.
    int maximumDaysAheadToSearch = getInt(versionInformation, MAXIMUM_DAYS_AHEAD_TO_SEARCH);

    // The argument order must match buildVersionInformation's parameter list, where
    // flightScheduleEnabled comes before promoEnabled; swapping two arguments of the same type
    // would still compile.
    return buildVersionInformation(latestVersionCode, latestVersionName, minVersionCode, minVersionName,
            upgradeUrl, flightScheduleEnabled, promoEnabled, promoAirports, promoText,
            promoTravelStart, promoTravelEnd, infoMessage, requiredUpgradeDisplayText,
            suggestedUpgradeDisplayText, isNativeApp, maximumDaysAheadToSearch);
  }

  /**
   * Parses the named setting as a decimal int. Integer.parseInt throws NumberFormatException for
   * null, empty or non-numeric text such as "12a"; that is logged at debug level with the raw
   * value, and the result stays 0. nodeValue is declared outside the try so the log message can
   * show it.
   */
  private int getInt(Node versionInformation, String paramName) {
    int intValue = 0;
    String nodeValue = null;
    try {
      nodeValue = getNodeValue(paramName, versionInformation);
      intValue = Integer.parseInt(nodeValue);
    } catch (NumberFormatException e) {
      Log.d(this.getClass().getSimpleName(), paramName + "=" + nodeValue + " must be an integer.", e);
    }
    return intValue;
  }

  /**
   * Copies each argument into the matching builder call. isNativeApp arrives as a Boolean and is
   * unboxed into the boolean parameter; Boolean.valueOf never returns null, so the unboxing cannot
   * fail.
   */
  private VersionInformation buildVersionInformation(int latestVersionCode, String latestVersionName, int minVersionCode,
                                                     String minVersionName, String upgradeUrl, Boolean flightScheduleEnabled, Boolean promoEnabled,
                                                     String[] promoAirports, String promoText, String promoTravelStart, String promoTravelEnd,
                                                     String infoMessage, String requiredUpgradeDisplayText, String suggestedUpgradeDisplayText,
                                                     boolean isNativeApp, int maximumDaysAheadToSearch) {
    return new VersionInformation.Builder()
        .withLatestVersionCode(latestVersionCode)
        .withLatestVersionName(latestVersionName)
        .withMinVersionCode(minVersionCode)
        .withMinVersionName(minVersionName)
        .withUpgradeUrl(upgradeUrl)
        .withFlightScheduleEnabled(flightScheduleEnabled)
        .withPromoAirports(promoAirports)
        .withPromoEnabled(promoEnabled)
        .withPromoText(promoText)
        .withPromoTravelEnd(promoTravelEnd)
        .withPromoTravelStart(promoTravelStart)
        .withInfoMessage(infoMessage)
        .withRequiredUpgradeDisplayText(requiredUpgradeDisplayText)
        .withSuggestedUpgradeDisplayText(suggestedUpgradeDisplayText)
        .withIsNativeApp(isNativeApp)
        .withMaximumDaysAheadToSearch(maximumDaysAheadToSearch)
        .build();
  }

  /**
   * Returns a new empty array when the text is null. Otherwise it splits on commas with no
   * trimming, so "AMS, BCN" yields "AMS" and " BCN", and split drops trailing empty entries, so
   * "AMS,BCN," gives two.
   */
  private String[] parseAirports(String listOfAirports) {
    return (null != listOfAirports) ? listOfAirports.split(",") : new String[]{};
  }

}
