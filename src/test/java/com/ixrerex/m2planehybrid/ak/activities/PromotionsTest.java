/*
 * Robolectric tests of the promotions flow: the promotion list, a promotion's airports, an
 * airport's fares in both directions, and the flight search that a fare starts. The helpers build
 * each screen from the intent the previous screen started and await its data, so a test chains
 * clickPromo, airports, clickAirport and fares. Expected dates come from day(), which gives a
 * local-midnight offset from today. The caching test ages files in the app's cache folder by name
 * prefix while the StandIn server is in maintenance, so a screen closes or an image hides only
 * when a real request is made. The last test calls the adapter's image callback directly.
 */
package com.ixrerex.m2planehybrid.ak.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrerex.m2planehybrid.R;
import com.ixrerex.m2planehybrid.StandIn;
import com.ixrerex.m2planehybrid.ak.ui.PromotionsAdapter;
import com.ixrerex.m2planehybrid.core.model.AirportInfo;
import com.ixrerex.m2planehybrid.core.model.Promotion;
import com.ixrerex.m2planehybrid.core.utils.DateUtils;

import java.io.File;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The promotions, from the home screen's item to the flight search of a promo fare. */
@RunWith(RobolectricTestRunner.class)
// a screen tall enough for every promotion's row
@Config(qualifiers = "h800dp")
public class PromotionsTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void homePromoItemListsThePromotionsWithTheirImagesAndOpensThoseWithAirports() {
        // Menu child 1 opens the promotions list; Robolectric does not launch the started intent,
        // so the list is built from it here.
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        ((ViewGroup) home.findViewById(R.id.menu)).getChildAt(1).performClick();
        PromotionsListActivity list = Robolectric.buildActivity(PromotionsListActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // Four icons that are visible and have a drawable mean that every row and its image have
        // loaded.
        StandIn.await("the promotions and their images", () -> imagesShown(list) == 4);

        assertEquals("Latest deals", text(list.findViewById(R.id.promotions_main_heading)));
        List<String> titles = new ArrayList<String>();
        List<Boolean> clickable = new ArrayList<Boolean>();
        // Titles and clickability are collected in row order; only rows the ListView has laid out
        // are counted as children.
        for (int i = 0; i < list.getListView().getChildCount(); i++) {
            titles.add(text(list.getListView().getChildAt(i).findViewById(android.R.id.title)));
            clickable.add(list.getListView().getChildAt(i).findViewById(R.id.promotion_row).isClickable());
        }
        assertEquals(Arrays.asList("City Break Sale", "Island Hopper", "New Jakarta Service", "Regional Explorer"), titles);
        // The third row, New Jakarta Service, is the only one that does not open; per the test
        // name, only promotions with airports open.
        assertEquals(Arrays.asList(true, true, false, true), clickable);
        View first = list.getListView().getChildAt(0);
        // The heading fills promotion_heading with the display dates of 7 days ago and 30 days
        // ahead, each at local midnight.
        assertEquals(list.getString(R.string.promotion_heading, DateUtils.getDisplayDate(day(-7)),
                DateUtils.getDisplayDate(day(30))), text(first.findViewById(android.R.id.text1)));
        assertEquals("Fares to Bangkok and Singapore from 59.40", text(first.findViewById(android.R.id.text2)));
        assertEquals(PromoAirportListActivity.class.getName(), clickPromo(list, 0).getComponent().getClassName());
    }

    @Test
    public void promotionAirportsShowTheTravelDatesAndTheAirportsByName() {
        PromoAirportListActivity airports = airports(clickPromo(promotions().get(), 0));

        // The title uses the travel dates, 14 and 120 days ahead in dd MMMM yyyy, which differ
        // from the sale dates in the list heading.
        assertEquals(airports.getString(R.string.promo_text, longDate(14), longDate(120)),
                text(airports.findViewById(R.id.promo_title)));
        // by code Phuket (HKT) would come before Kuala Lumpur (KUL)
        assertEquals(Arrays.asList("Bangkok", "Kuala Lumpur", "Phuket", "Singapore"), names(airports));
    }

    @Test
    public void promoFaresShowBothDirectionsByAirportNameAndATapBooksThatDirection() {
        // The chain is promotion 0, then its airports, then the Bangkok row, then the fares screen
        // for Bangkok.
        PromoFareListActivity fares = fares(clickAirport(airports(clickPromo(promotions().get(), 0)), "Bangkok"));

        assertEquals("Bangkok", text(fares.findViewById(R.id.promo_selected_aiport)));
        assertEquals("Seats are limited. Fares are one way.", text(fares.findViewById(R.id.promo_terms_and_conditions_details)));
        // Bangkok to Kuala Lumpur costs less than the way back
        assertEquals(Arrays.asList("Kuala Lumpur 95.40 MYR", "Phuket 870.00 THB"), rows(fares, R.id.outbound_promo_fare_list));
        // The inbound list shows the fares back to Bangkok, so the Kuala Lumpur price differs from
        // the outbound one, 101.40 against 95.40.
        assertEquals(Arrays.asList("Kuala Lumpur 101.40 MYR", "Phuket 870.00 THB"), rows(fares, R.id.inbound_promo_fare_list));

        ((ViewGroup) fares.findViewById(R.id.inbound_promo_fare_list)).getChildAt(0).performClick();
        // An inbound tap starts a search from the listed airport to the selected one: dep KUL, arr
        // BKK.
        Intent inbound = shadowOf(fares).getNextStartedActivity();
        assertEquals(Arrays.asList("KUL", "BKK"), Arrays.asList(inbound.getStringExtra("dep"), inbound.getStringExtra("arr")));
        ((ViewGroup) fares.findViewById(R.id.outbound_promo_fare_list)).getChildAt(0).performClick();
        SearchCriteriaActivity search = Robolectric.buildActivity(SearchCriteriaActivity.class,
                shadowOf(fares).getNextStartedActivity()).setup().get();
        // The test awaits the arrival name and then asserts the departure name without waiting.
        StandIn.await("the airport names", () -> text(search.findViewById(R.id.avl_arrival_airport)).equals("Kuala Lumpur"));
        assertEquals("Bangkok", text(search.findViewById(R.id.avl_departure_airport)));
        // The departure date is the first travel day, 14 days ahead.
        assertEquals(DateUtils.getDisplayDateWithDayOfWeek(day(14)), text(search.findViewById(R.id.avl_departure_date)));
    }

    @Test
    public void unknownAirportsAreLeftOutAndADirectionWithoutFaresKeepsItsPlaceholder() {
        // Row 3 is the fourth promotion, Regional Explorer.
        PromoAirportListActivity airports = airports(clickPromo(promotions().get(), 3));
        // DPS is not in the airport list
        assertEquals(Arrays.asList("Jakarta", "Penang", "Phuket", "Singapore"), names(airports));

        // Singapore to Jakarta is one way only
        PromoFareListActivity fares = fares(clickAirport(airports, "Jakarta"));
        // A direction without fares keeps one placeholder row; it has no text1 view, so rows()
        // reports its whole text.
        assertEquals(Arrays.asList("No fares available"), rows(fares, R.id.outbound_promo_fare_list));
        assertEquals(Arrays.asList("Singapore 104.30 SGD"), rows(fares, R.id.inbound_promo_fare_list));
    }

    @Test
    public void promotionsImagesAndFaresAreCachedForFifteenMinutesAndAirportsForSevenDays() {
        // All three screens are loaded once while the server works, so that their cache files
        // exist.
        ActivityController<PromotionsListActivity> list = promotions();
        Intent airportsIntent = clickPromo(list.get(), 0);
        Intent faresIntent = clickAirport(airports(airportsIntent), "Bangkok");
        fares(faresIntent);
        // From here on a request fails: its screen closes, an image hides.
        standIn.server().setMaintenance(true);

        // An empty prefix ages every file to 14 minutes, still inside 15, so resuming the list and
        // rebuilding the fares screen use the cache and nothing closes.
        age("", TimeUnit.MINUTES.toMillis(14));
        list.pause().resume();
        assertEquals(4, imagesShown(list.get()));
        assertFalse(list.get().isFinishing());
        assertFalse(fares(faresIntent).isFinishing());

        // Only the image files pass 15 minutes, so the list data stays cached and the list stays
        // open while each image request fails and its icon hides.
        age("promotion-image-", TimeUnit.MINUTES.toMillis(16));
        list.pause().resume();
        StandIn.await("the images to hide", () -> imagesShown(list.get()) == 0);
        assertFalse(list.get().isFinishing());

        // Every file is now 16 minutes old: the airports are kept for seven days and still open
        // from the cache, while the fares screen has to ask and closes.
        age("", TimeUnit.MINUTES.toMillis(16));
        assertFalse(airports(airportsIntent).isFinishing());
        assertTrue(fares(faresIntent).isFinishing());
        list.pause().resume();
        // The promotions request made on resume fails and the list closes later, so the test
        // awaits it.
        StandIn.await("the promotions request", () -> list.get().isFinishing());

        // Only the airports files go one minute past seven days, so their request is made, fails,
        // and closes that screen.
        age("airports-", TimeUnit.DAYS.toMillis(7) + TimeUnit.MINUTES.toMillis(1));
        assertTrue(airports(airportsIntent).isFinishing());
    }

    /**
     * Builds the list from an explicit intent and returns the controller, so the cache test can
     * pause and resume the same instance.
     */
    private static ActivityController<PromotionsListActivity> promotions() {
        ActivityController<PromotionsListActivity> list = Robolectric.buildActivity(PromotionsListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PromotionsListActivity.class)).setup();
        StandIn.await("the promotions and their images", () -> imagesShown(list.get()) == 4);
        return list;
    }

    @Test
    public void aRecycledRowAsksOnlyForTheImageOfThePromotionItNowShows() {
        List<Integer> asked = new ArrayList<Integer>();
        PromotionsAdapter adapter = new PromotionsAdapter(RuntimeEnvironment.getApplication(), R.layout.promotion_entry, null,
                (promoId, imageView) -> asked.add(promoId));
        for (int id : new int[] {101, 102}) {
            adapter.add(new Promotion.Builder().withPromoLocaleId(id).withPromoStartDate(new Date())
                    .withPromoEndDate(new Date()).withAirports(new String[0]).build());
        }
        ListView parent = new ListView(RuntimeEnvironment.getApplication());
        // Row 1 is built by reusing row 0's view, so a single view is bound first to 101 and then
        // to 102.
        adapter.getView(1, adapter.getView(0, null, parent), parent);
        // Clears the requests made while binding, leaving only those caused by the data change.
        asked.clear();
        adapter.notifyDataSetChanged();
        // After the change, only 102 is asked for, so the reused view is tracked under the
        // promotion it now shows.
        assertEquals(Arrays.asList(102), asked);
    }

    private static int imagesShown(PromotionsListActivity list) {
        int shown = 0;
        for (int i = 0; i < list.getListView().getChildCount(); i++) {
            ImageView image = (ImageView) list.getListView().getChildAt(i).findViewById(R.id.promotion_icon);
            // An icon counts only when it is both visible and has a drawable, so both awaits, for
            // 4 and for 0, read this count.
            shown += image.getVisibility() == View.VISIBLE && image.getDrawable() != null ? 1 : 0;
        }
        return shown;
    }

    private static Intent clickPromo(PromotionsListActivity list, int row) {
        // The click goes to the row's promotion_row view, which is not clickable for promotions
        // without airports.
        list.getListView().getChildAt(row).findViewById(R.id.promotion_row).performClick();
        return shadowOf(list).getNextStartedActivity();
    }

    private static PromoAirportListActivity airports(Intent intent) {
        PromoAirportListActivity airports = Robolectric.buildActivity(PromoAirportListActivity.class, intent).setup().get();
        // The wait also ends when the screen finishes after a failed request, which the cache test
        // relies on.
        StandIn.await("the airports", () -> airports.isFinishing() || airports.getListAdapter().getCount() > 0);
        return airports;
    }

    private static List<String> names(PromoAirportListActivity airports) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < airports.getListAdapter().getCount(); i++) {
            names.add(((AirportInfo) airports.getListAdapter().getItem(i)).getName());
        }
        return names;
    }

    private static Intent clickAirport(PromoAirportListActivity airports, String name) {
        // The adapter position is also used as the child index; the two match while the list shows
        // from its first row.
        int position = names(airports).indexOf(name);
        ListView list = airports.getListView();
        list.performItemClick(list.getChildAt(position), position, position);
        return shadowOf(airports).getNextStartedActivity();
    }

    private static PromoFareListActivity fares(Intent intent) {
        // mapOfPromoFares is static and outlives each screen; without clearing it, the await would
        // pass at once on an earlier screen's fares.
        PromoFareListActivity.mapOfPromoFares = null;
        PromoFareListActivity fares = Robolectric.buildActivity(PromoFareListActivity.class, intent).setup().get();
        StandIn.await("the promo fares", () -> fares.isFinishing() || PromoFareListActivity.mapOfPromoFares != null);
        return fares;
    }

    /** Each row of a fare list as "airport price", or the placeholder's text. */
    private static List<String> rows(Activity fares, int listId) {
        ViewGroup list = (ViewGroup) fares.findViewById(listId);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            View airport = row.findViewById(android.R.id.text1);
            // A fare row has text1 for the airport and text2 for the price and currency; any other
            // row is taken as the placeholder TextView.
            rows.add(airport == null ? text(row) : text(airport) + " " + text(row.findViewById(android.R.id.text2)));
        }
        return rows;
    }

    /** Sets the stored time of the app's cache files whose names start with prefix to age ago. */
    private static void age(String prefix, long age) {
        for (File file : RuntimeEnvironment.getApplication().getCacheDir().listFiles()) {
            if (file.getName().startsWith(prefix)) {
                // The timestamp change is asserted so the cache test cannot pass with files that
                // were never aged.
                assertTrue(file.setLastModified(System.currentTimeMillis() - age));
            }
        }
    }

    private static Date day(int fromToday) {
        // Local midnight of today plus the offset in the system zone, so day(14) is 00:00 fourteen
        // days ahead.
        return Date.from(LocalDate.now().plusDays(fromToday).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    private static String longDate(int fromToday) {
        return DateUtils.getDateString(day(fromToday), "dd MMMM yyyy");
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
