/*
 * Drives the flight-booking screens under Robolectric against the server behind the StandIn rule.
 * The path runs from the search form, through one or two availability lists, to the booking web
 * page. Helpers tap a form row and take the intent it started, then answer that intent either
 * through the real calendar or with a ready result. Because Robolectric does not hand results back
 * by itself, each picker step is a tap, an open or answer, then a receiveResult on the form.
 * Availability loads are asynchronous, so list rows are read only after a wait and a run of the
 * main looper. Other tests check the fare parser, passenger limits, date order and the
 * recent-search list.
 */
package com.ixrerex.m2planehybrid.ak.activities;

import static com.ixrerex.m2planehybrid.StandIn.dialogMessage;
import static com.ixrerex.m2planehybrid.StandIn.next;
import static com.ixrerex.m2planehybrid.StandIn.pickAirport;
import static com.ixrerex.m2planehybrid.StandIn.service;
import static com.ixrerex.m2planehybrid.StandIn.text;
import static com.ixrerex.m2planehybrid.StandIn.webView;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrerex.m2planehybrid.R;
import com.ixrerex.m2planehybrid.StandIn;
import com.ixrerex.m2planehybrid.ak.configuration.MainApplication;
import com.ixrerex.m2planehybrid.ak.xml.AvailabilityParser;
import com.ixrerex.m2planehybrid.core.model.Availability;
import com.ixrerex.m2planehybrid.core.model.Fare;
import com.ixrerex.m2planehybrid.core.model.SearchCriteria;
import com.ixrerex.m2planehybrid.core.model.VersionInformation;
import com.ixrerex.m2planehybrid.core.network.ConnectionHandler;
import com.ixrerex.m2planehybrid.core.service.AvailabilityService;
import com.ixrerex.m2planehybrid.core.utils.DateUtils;
import com.ixrerex.m2planehybrid.core.widget.CalendarActivity.CalendarData;

import java.io.ByteArrayInputStream;
import java.util.Calendar;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Book a flight: the search form, its pickers, the availability screens and the booking page. */
@RunWith(RobolectricTestRunner.class)
public class BookFlightTest {

    /**
     * Gives each test its server; the tests read its endpoint to check booking page addresses and
     * the session cookie.
     */
    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * setup() takes the activity from create through resume and makes it visible, so its views can
     * be found and clicked at once.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Moves the current moment by whole days and keeps the time of day. Calendar.add carries into
     * the next month or year, so ten days from the 25th of a 30-day month lands on the 5th of the
     * next month.
     */
    private static Calendar daysAhead(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        return day;
    }

    /**
     * Expected date texts are built with the app's own formatter rather than a fixed pattern, so
     * they match whatever the screens print.
     */
    private static String shown(Calendar day) {
        return DateUtils.getDisplayDateWithDayOfWeek(day.getTime());
    }

    /** Taps the form row holding the text view (the picker it opens is answered by the caller). */
    private static Intent tapRow(SearchCriteriaActivity search, int textId) {
        ((View) search.findViewById(textId).getParent()).performClick();
        // getNextStartedActivityForResult takes the intent off Robolectric's queue of started
        // activities, so each tap must start a new one. If the tap started nothing it returns
        // null, and reading .intent then fails.
        return shadowOf(search).getNextStartedActivityForResult().intent;
    }

    /** The calendar's cell for the day, as the calendar draws it now. */
    private static TextView cell(CustomCalendarActivity calendar, CalendarData range, Calendar day) {
        ListView months = (ListView) calendar.findViewById(R.id.calendarList);
        // This is the index of the day's month in the list, counted from the range's first month.
        // Calendar months run 0 to 11. With a minimum in November (10) and a day in February (1)
        // of the next year, the index is 1 * 12 + 1 - 10 = 3, the fourth month.
        int month = (day.get(Calendar.YEAR) - range.getMinDate().get(Calendar.YEAR)) * 12
                + day.get(Calendar.MONTH) - range.getMinDate().get(Calendar.MONTH);
        // The adapter builds a fresh view for that month instead of one the list has laid out. The
        // cell therefore reflects the calendar's state at the moment of the call, and a cell read
        // before a tap must be fetched again to see the change.
        ViewGroup grid = (ViewGroup) months.getAdapter().getView(month, null, months);
        // Row 0 is skipped and each later row is read as seven cells. The first cell whose text
        // equals the day of the month is returned.
        for (int row = 1; row < grid.getChildCount(); row++) {
            for (int column = 0; column < 7; column++) {
                TextView cell = (TextView) ((ViewGroup) grid.getChildAt(row)).getChildAt(column);
                if (cell.getText().toString().equals(String.valueOf(day.get(Calendar.DAY_OF_MONTH)))) {
                    return cell;
                }
            }
        }
        throw new AssertionError("no cell for " + shown(day));
    }

    /** Opens the calendar from the departure date row and taps the day, then Done. */
    private static CalendarData pickDepartureDate(SearchCriteriaActivity search, Calendar day) {
        // The row click starts the calendar for a result. The allowed range travels in that intent
        // under "input", and the calendar is then opened on the same intent.
        Intent started = tapRow(search, R.id.avl_departure_date);
        CalendarData range = (CalendarData) started.getSerializableExtra("input");
        CustomCalendarActivity calendar = open(CustomCalendarActivity.class, started);
        cell(calendar, range, day).performClick();
        // Done makes the calendar set its result code and intent. These are passed back to the
        // form with receiveResult on the intent that started the calendar.
        calendar.findViewById(R.id.submit_button_right).performClick();
        shadowOf(search).receiveResult(started, shadowOf(calendar).getResultCode(), shadowOf(calendar).getResultIntent());
        return range;
    }

    /** Answers the calendar that the date row opens with the day; gives the range it was opened with. */
    private static CalendarData answerDate(SearchCriteriaActivity search, int textId, Calendar day) {
        Intent started = tapRow(search, textId);
        // Skips the calendar altogether. The form gets RESULT_OK with a one-element "selected"
        // array, and the range is still read from the intent the row started.
        shadowOf(search).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("selected", new Calendar[] {day}));
        return (CalendarData) started.getSerializableExtra("input");
    }

    private static AvailabilityActivity flights(AvailabilityActivity flights) {
        // The list fills after a network load, so the wait is for at least one journey. The main
        // looper is then run so that posted work lays out the rows that getChildAt reads.
        StandIn.await("the flights", () -> flights.getListAdapter().getCount() > 0);
        ShadowLooper.idleMainLooper();
        return flights;
    }

    private static ViewGroup fares(AvailabilityActivity flights, int journey) {
        // Takes the list row at position journey, then its fare container, whose children are the
        // fare choices in order.
        return (ViewGroup) flights.getListView().getChildAt(journey).findViewById(R.id.avl_flight_fares);
    }

    private static void turnDay(final AvailabilityActivity flights, int arrow) {
        // The note is read before the tap, and the wait ends only once it has changed, so the old
        // day's list is not taken for the new one. A new day whose note came out the same would
        // keep the wait from ending.
        final String note = text(flights, R.id.availability_note);
        flights.findViewById(arrow).performClick();
        StandIn.await("the other day's flights", () -> !text(flights, R.id.availability_note).equals(note));
        ShadowLooper.idleMainLooper();
    }

    private static String bookingPage(WebWrapper page) {
        // Gives the address last loaded into the wrapper's WebView.
        return shadowOf(webView(page)).getLastLoadedUrl();
    }

    @Test
    public void oneWayFromTheHomeScreenToTheBookingPage() {
        // The reference is kept before the home screen opens. The wait compares identity, so it
        // ends once the version check has stored any new object, even an equal one.
        final VersionInformation before = MainApplication.versionInformation;
        HomeScreenActivity home = open(HomeScreenActivity.class, null);
        StandIn.await("the version check", () -> MainApplication.versionInformation != before);
        ((ViewGroup) home.findViewById(R.id.menu)).getChildAt(0).performClick();
        SearchCriteriaActivity search = next(home, SearchCriteriaActivity.class);

        // The departure is picked by typing kua and choosing Kuala Lumpur; the arrival list shown
        // next depends on it.
        pickAirport(search, R.id.avl_departure_airport, "kua", "Kuala Lumpur");
        // Phuket also starts with P, but only Kuala Lumpur's connections are listed.
        pickAirport(search, R.id.avl_arrival_airport, "p", "Penang");
        Calendar day = daysAhead(10);
        CalendarData range = pickDepartureDate(search, day);
        // The calendar spans 330 days from its first day. The millisecond span is divided by
        // 86400000, the length of a day, and rounded, which absorbs an hour gained or lost to a
        // clock change inside the range.
        assertEquals(330, Math.round((range.getMaxDate().getTimeInMillis() - range.getMinDate().getTimeInMillis()) / 86400000.0));
        assertEquals(shown(day), text(search, R.id.avl_departure_date));
        search.findViewById(R.id.avl_type_one_way).performClick();
        // Choosing one way hides the return date row.
        assertEquals(View.GONE, search.findViewById(R.id.avl_return_date_row).getVisibility());
        search.findViewById(R.id.avl_submit).performClick();

        AvailabilityActivity flights = flights(next(search, AvailabilityActivity.class));
        assertEquals("Kuala Lumpur to Penang", text(flights, R.id.txt_flight_details));
        assertEquals(shown(day), text(flights, R.id.txt_availability_date));
        assertTrue(text(flights, R.id.availability_note).startsWith("Kuala Lumpur to Penang on"));
        // The first list row is the first journey; its text joins the flight number with the
        // departure and arrival times.
        assertEquals("EX 300 09:00 - 09:55", ((TextView) flights.getListView().getChildAt(0).findViewById(R.id.avl_result_flight)).getText().toString());
        ViewGroup fares = fares(flights, 0);
        // Fare 0 is the low fare and fare 2 the flexi fare. Only the name and currency are fixed;
        // the amount may be any run of digits, dots and commas.
        assertTrue(((TextView) fares.getChildAt(0).findViewById(R.id.avl_flight_single_fare)).getText().toString().matches("[0-9.,]+ MYR Low fare"));
        assertTrue(((TextView) fares.getChildAt(2).findViewById(R.id.avl_flight_single_fare)).getText().toString().matches("[0-9.,]+ MYR Flexi fare"));
        fares.getChildAt(0).performClick();

        String endpoint = standIn.server().endpoint();
        // Tapping a fare opens the web wrapper on the itinerary page of the same server.
        assertTrue(bookingPage(next(flights, WebWrapper.class)).startsWith(endpoint + "/web/itinerary?"));
        // The web view shares the app's session: the cookie store holds JSESSIONID set to the
        // connection handler's session id for the endpoint.
        assertEquals("JSESSIONID=" + service(ConnectionHandler.class).getSessionId(), CookieManager.getInstance().getCookie(endpoint));
    }

    @Test
    public void roundTripFromABookNowLinkToTheBookingPage() {
        Calendar out = daysAhead(1);
        Calendar back = daysAhead(5);
        String endpoint = standIn.server().endpoint();
        WebWrapper page = open(WebWrapper.class, new Intent().putExtra(WebWrapper.PATH_EXTRA, "/web/schedules"));
        WebView view = webView(page);
        // The web view client is asked about a booknow link as if the page had followed it. It
        // must claim the link and, instead of loading it, open the search form filled from dep,
        // arr and depdate.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view,
                endpoint + "/web/booknow?dep=KUL&arr=BKK&depdate=" + DateUtils.getShortDate(out.getTime())));
        final SearchCriteriaActivity search = next(page, SearchCriteriaActivity.class);
        // The airport names arrive after the form opens, so the wait is on the arrival name. The
        // date is already set from depdate.
        StandIn.await("the link's airports", () -> text(search, R.id.avl_arrival_airport).equals("Bangkok"));
        assertEquals("Kuala Lumpur", text(search, R.id.avl_departure_airport));
        assertEquals(shown(out), text(search, R.id.avl_departure_date));

        // Choosing return shows the return row; the return date is then answered directly, four
        // days after the outbound day.
        search.findViewById(R.id.avl_type_return).performClick();
        assertEquals(View.VISIBLE, search.findViewById(R.id.avl_return_date_row).getVisibility());
        answerDate(search, R.id.avl_return_date, back);
        search.findViewById(R.id.avl_submit).performClick();

        AvailabilityActivity outbound = flights(next(search, AvailabilityActivity.class));
        // The outbound day is tomorrow, so the previous-day arrow shows. One turn back reaches
        // today, where the arrow becomes INVISIBLE, and one turn forward returns to tomorrow.
        assertEquals(View.VISIBLE, outbound.findViewById(R.id.avl_previous_day).getVisibility());
        turnDay(outbound, R.id.avl_previous_day);
        assertEquals(shown(Calendar.getInstance()), text(outbound, R.id.txt_availability_date));
        assertEquals(View.INVISIBLE, outbound.findViewById(R.id.avl_previous_day).getVisibility());
        turnDay(outbound, R.id.avl_next_day);
        assertEquals(shown(out), text(outbound, R.id.txt_availability_date));
        // Choosing the first outbound fare opens a second list, for the return day and in the
        // other direction.
        fares(outbound, 0).getChildAt(0).performClick();

        AvailabilityActivity inbound = flights(next(outbound, AvailabilityActivity.class));
        assertEquals("Bangkok to Kuala Lumpur", text(inbound, R.id.txt_flight_details));
        assertEquals(shown(back), text(inbound, R.id.txt_availability_date));
        fares(inbound, 0).getChildAt(0).performClick();
        assertTrue(bookingPage(next(inbound, WebWrapper.class)).startsWith(endpoint + "/web/itinerary?"));

        // The next search starts from this one: its airports and the return trip.
        final SearchCriteriaActivity again = open(SearchCriteriaActivity.class, new Intent());
        // The form was opened with an empty intent, so these values can only come from the last
        // search.
        StandIn.await("the last search", () -> text(again, R.id.avl_arrival_airport).equals("Bangkok"));
        assertEquals("Kuala Lumpur", text(again, R.id.avl_departure_airport));
        assertEquals(View.VISIBLE, again.findViewById(R.id.avl_return_date_row).getVisibility());
    }

    @Test
    public void theDayCanBeTurnedBeforeTheAirportNamesArrive() {
        // Builds criteria for tomorrow with one adult and opens the availability screen directly,
        // with no airport names loaded yet.
        SearchCriteria criteria = new SearchCriteria.CriteriaBuilder("KUL", "BKK", daysAhead(1).getTime()).numAdults(1).build();
        AvailabilityActivity flights = open(AvailabilityActivity.class, new Intent().putExtra(AvailabilityActivity.SEARCH_CRITERIA_EXTRA, criteria));
        // The next-day tap changes the shown date at once to two days ahead, without waiting for
        // names or flights.
        flights.findViewById(R.id.avl_next_day).performClick();
        assertEquals(shown(daysAhead(2)), text(flights, R.id.txt_availability_date));
        StandIn.await("the airport names", () -> text(flights, R.id.txt_flight_details).equals("Kuala Lumpur to Bangkok"));
    }

    @Test
    public void aFareWithoutAPriceIsLeftOutAndTheOthersStay() throws Exception {
        // Each fare gets a code and optional extra markup. Z1 gets none and so has no baseAmount;
        // Z2 gets a price of 99.00 MYR.
        String fare = "<fare><fareBasisCode>%s</fareBasisCode><fareName>Low fare</fareName><keyLevel>1</keyLevel>%s</fare>";
        Availability availability = new AvailabilityParser().parse(new ByteArrayInputStream(("<response><aircomponents><aircomponent><fares>"
                + String.format(fare, "Z1", "") + String.format(fare, "Z2", "<baseAmount currency=\"MYR\">99.00</baseAmount>")
                + "</fares></aircomponent></aircomponents></response>").getBytes()));
        // Only Z2 is left among the first journey's available fares: the fare without a price is
        // dropped and the priced one stays.
        List<Fare> fares = availability.journeys.get(0).getAvailableFares();
        assertEquals(1, fares.size());
        assertEquals("Z2", fares.get(0).getCode());
    }

    @Test
    public void theCalendarShowsTheFormsDateAsPickedAndATapTakesItOff() {
        SearchCriteriaActivity search = open(SearchCriteriaActivity.class, new Intent());
        // The form starts 12 hours from now, at another time of day than the calendar's first day.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.HOUR, 12);
        assertEquals(shown(day), text(search, R.id.avl_departure_date));
        // The calendar is opened from the form's date without anything picked, so its picked day
        // can only come from the form.
        Intent started = tapRow(search, R.id.avl_departure_date);
        CalendarData range = (CalendarData) started.getSerializableExtra("input");
        CustomCalendarActivity calendar = open(CustomCalendarActivity.class, started);
        Calendar nextDay = (Calendar) day.clone();
        nextDay.add(Calendar.DAY_OF_MONTH, 1);
        // The day after the form's date is not picked, so its background serves as the unpicked
        // look. The form's date must then carry a different drawable object.
        Drawable unpicked = cell(calendar, range, nextDay).getBackground();
        assertNotSame(unpicked, cell(calendar, range, day).getBackground());
        // A tap on the picked day unpicks it, after which its cell holds the very same drawable
        // object as an unpicked day. The cell is fetched anew because cell() builds a fresh view
        // each time.
        cell(calendar, range, day).performClick();
        assertSame(unpicked, cell(calendar, range, day).getBackground());
    }

    @Test
    public void theArrivalRowAndSubmitRefuseAMissingAirport() {
        final SearchCriteriaActivity search = open(SearchCriteriaActivity.class, new Intent());
        ((View) search.findViewById(R.id.avl_arrival_airport).getParent()).performClick();
        // With no departure set, tapping the arrival row shows a dialog asking for the departure
        // first and starts no activity.
        assertEquals(search.getString(R.string.avl_select_dep_airport_first), dialogMessage());
        assertNull(shadowOf(search).getNextStartedActivityForResult());

        search.findViewById(R.id.avl_submit).performClick();
        // Submit checks the departure before anything else.
        assertEquals(search.getString(R.string.avl_error_dep_airport), dialogMessage());
        Intent started = tapRow(search, R.id.avl_departure_airport);
        // The airport list answers with a code under AIRPORT_RESULT_KEY. The form turns KUL into
        // its name only after a load, hence the wait.
        shadowOf(search).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra(AirportListActivity.AIRPORT_RESULT_KEY, "KUL"));
        StandIn.await("the departure", () -> text(search, R.id.avl_departure_airport).equals("Kuala Lumpur"));
        search.findViewById(R.id.avl_submit).performClick();
        // With the departure set, submit now fails on the arrival instead.
        assertEquals(search.getString(R.string.avl_error_arr_airport), dialogMessage());
        // peekNextStartedActivity reads the next started activity without removing it, and only
        // its class name is compared.
        assertEquals(AirportListActivity.class.getName(), shadowOf(search).peekNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void infantsNeverOutnumberAdults() {
        SearchCriteriaActivity search = open(SearchCriteriaActivity.class, new Intent());
        View adults = search.findViewById(R.id.avl_passenger_adult);
        View infants = search.findViewById(R.id.avl_passenger_infant);
        // Trace: infants start at 0 and the second tap is refused, leaving 1, so infants are
        // capped at the number of adults. One more adult lets a second infant in, and taking that
        // adult away takes an infant with it, back to 1.
        infants.findViewById(R.id.number_picker_increment_button).performClick();
        infants.findViewById(R.id.number_picker_increment_button).performClick();
        assertEquals("1", ((TextView) infants.findViewById(R.id.number_picker_display)).getText().toString());
        adults.findViewById(R.id.number_picker_increment_button).performClick();
        infants.findViewById(R.id.number_picker_increment_button).performClick();
        assertEquals("2", ((TextView) infants.findViewById(R.id.number_picker_display)).getText().toString());
        adults.findViewById(R.id.number_picker_decrement_button).performClick();
        assertEquals("1", ((TextView) infants.findViewById(R.id.number_picker_display)).getText().toString());
    }

    @Test
    public void theReturnDateNeverStaysBeforeTheDeparture() {
        SearchCriteriaActivity search = open(SearchCriteriaActivity.class, new Intent());
        search.findViewById(R.id.avl_type_return).performClick();
        // The return is set two days ahead, then the departure five days ahead; the later
        // departure pulls the return date up to match it.
        answerDate(search, R.id.avl_return_date, daysAhead(2));
        Calendar departure = daysAhead(5);
        answerDate(search, R.id.avl_departure_date, departure);
        assertEquals(shown(departure), text(search, R.id.avl_return_date));

        // The return calendar now starts at the departure. Answering it with three days ahead,
        // before that start, leaves the return on the departure day.
        CalendarData range = answerDate(search, R.id.avl_return_date, daysAhead(3));
        assertEquals(departure.getTime(), range.getMinDate().getTime());
        assertEquals(shown(departure), text(search, R.id.avl_return_date));
    }

    @Test
    public void recentSearchesKeepTheLastThreeNewestFirst() {
        // Runs four searches from KUL, each to a loaded list so that it is recorded. With room for
        // three, BKK, the oldest, drops out, and the rest read newest first as CGK, PEN, SIN.
        for (String arrival : new String[] {"BKK", "SIN", "PEN", "CGK"}) {
            SearchCriteria criteria = new SearchCriteria.CriteriaBuilder("KUL", arrival, daysAhead(1).getTime()).numAdults(1).build();
            flights(open(AvailabilityActivity.class, new Intent().putExtra(AvailabilityActivity.SEARCH_CRITERIA_EXTRA, criteria)));
        }
        assertArrayEquals(new String[][] {{"KUL", "CGK"}, {"KUL", "PEN"}, {"KUL", "SIN"}},
                service(AvailabilityService.class).getRecentSearches());
    }
}
