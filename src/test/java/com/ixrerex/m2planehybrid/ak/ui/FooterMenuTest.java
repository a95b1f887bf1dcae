/*
 * Builds activities with Robolectric under the StandIn rule and fills a RoboMenu the way Android
 * does, through menuOf. It then selects items and reads the intents Robolectric records, to see
 * which screen or web path each item starts. The home test waits until the home screen's version
 * request has replaced MainApplication.versionInformation before it reads the menu. The second
 * test compares another screen's item ids, checks that its home item clears the back stack, and
 * checks that a WebWrapper page offers no menu.
 */
package com.ixrerex.m2planehybrid.ak.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;

import com.ixrerex.m2planehybrid.R;
import com.ixrerex.m2planehybrid.StandIn;
import com.ixrerex.m2planehybrid.ak.activities.HomeScreenActivity;
import com.ixrerex.m2planehybrid.ak.activities.MyAccountActivity;
import com.ixrerex.m2planehybrid.ak.activities.WebWrapper;
import com.ixrerex.m2planehybrid.ak.configuration.MainApplication;
import com.ixrerex.m2planehybrid.core.model.VersionInformation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

/** The footer (options) menu of the home screen and of the other screens. */
@RunWith(RobolectricTestRunner.class)
public class FooterMenuTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void homeMenuHoldsEveryItemButHomeAndEachOpensItsScreenOrPage() {
        // Kept only to compare by reference: await ends once the field holds any other object,
        // even one with equal contents.
        final VersionInformation before = MainApplication.versionInformation;
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        StandIn.await("the version answer", () -> MainApplication.versionInformation != before);

        Menu menu = menuOf(home);
        List<String> opened = new ArrayList<String>();
        for (int i = 0; i < menu.size(); i++) {
            // onOptionsItemSelected must return true for every item, meaning the activity handled
            // it.
            assertTrue(home.onOptionsItemSelected(menu.getItem(i)));
            // getNextStartedActivity removes the intent it returns, so each pass reads the intent
            // its own item started. An item that started nothing would give null here.
            Intent intent = shadowOf(home).getNextStartedActivity();
            String page = intent.getStringExtra(WebWrapper.PATH_EXTRA);
            // An entry is the class name relative to the app package, plus a space and the page
            // path when the intent carries one. For example: ".ak.activities.WebWrapper
            // /web/terms".
            opened.add(intent.getComponent().getShortClassName() + (page == null ? "" : " " + page));
        }
        // Seven entries in menu order, none of them the home screen. The ask entry's path is read
        // from the string resource, so the check follows whatever that resource holds.
        assertEquals(Arrays.asList(".ak.activities.StoredBookingListActivity", ".ak.activities.BarcodeListActivity",
                ".ak.activities.WebWrapper " + home.getString(R.string.ask_airasia_url), ".ak.activities.WebWrapper /web/schedules",
                ".ak.activities.SettingsPreferenceActivity", ".ak.activities.WebWrapper /web/contact",
                ".ak.activities.WebWrapper /web/terms"), opened);
    }

    @Test
    public void otherScreensGetTheMenuWithoutSettingsAndTermsAndWebPagesGetNone() {
        MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        Menu menu = menuOf(account);
        List<Integer> ids = new ArrayList<Integer>();
        for (int i = 0; i < menu.size(); i++) {
            ids.add(menu.getItem(i).getItemId());
        }
        // Six ids with home first; settings and terms do not appear.
        assertEquals(Arrays.asList(R.id.footer_menu_home, R.id.footer_menu_stored_bookings, R.id.footer_menu_barcode,
                R.id.footer_menu_ask_airasia, R.id.footer_menu_flight_schedules, R.id.footer_menu_contact_us), ids);
        assertTrue(account.onOptionsItemSelected(menu.findItem(R.id.footer_menu_home)));
        Intent home = shadowOf(account).getNextStartedActivity();
        assertEquals(HomeScreenActivity.class.getName(), home.getComponent().getClassName());
        // Masking with the flag checks only that CLEAR_TOP is set, whatever other flags the intent
        // carries.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Opens a WebWrapper page on a path so that its own options menu can be requested.
        Intent page = new Intent(account, WebWrapper.class).putExtra(WebWrapper.PATH_EXTRA, "/web/contact");
        WebWrapper web = Robolectric.buildActivity(WebWrapper.class, page).setup().get();
        // A false return from onCreateOptionsMenu tells Android not to show the menu.
        assertFalse(web.onCreateOptionsMenu(new RoboMenu(web)));
    }

    /** The menu as the activity creates and prepares it. */
    private static Menu menuOf(Activity activity) {
        // Creates and then prepares the menu, the order Android uses, so items that
        // onPrepareOptionsMenu hides or changes are seen as the user would see them. Both return
        // values are ignored.
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        return menu;
    }
}
