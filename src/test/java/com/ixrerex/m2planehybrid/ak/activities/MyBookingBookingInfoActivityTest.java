/*
 * Robolectric tests of the booking lookup screen, which takes a booking number, an email, a
 * departure airport and a date, and is opened from the home screen's menu. Each test starts from
 * openFromHome, which keeps the home screen's controller in a field so that a later step can hand
 * that screen a new intent. The tests click views and use the StandIn rule's static helpers and
 * server to drive the screen's checks, the server's answer, and the page and session cookie passed
 * on to the WebWrapper.
 */
package com.ixrerex.m2planehybrid.ak.activities;

import static com.ixrerex.m2planehybrid.StandIn.dialogMessage;
import static com.ixrerex.m2planehybrid.StandIn.next;
import static com.ixrerex.m2planehybrid.StandIn.pickAirport;
import static com.ixrerex.m2planehybrid.StandIn.service;
import static com.ixrerex.m2planehybrid.StandIn.signIn;
import static com.ixrerex.m2planehybrid.StandIn.text;
import static com.ixrerex.m2planehybrid.StandIn.toastText;
import static com.ixrerex.m2planehybrid.StandIn.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.TextView;

import com.ixrerex.m2planehybrid.R;
import com.ixrerex.m2planehybrid.StandIn;
import com.ixrerex.m2planehybrid.ak.configuration.MainApplication;
import com.ixrerex.m2planehybrid.ak.ui.LoginPanel;
import com.ixrerex.m2planehybrid.core.model.VersionInformation;
import com.ixrerex.m2planehybrid.core.network.ConnectionHandler;
import com.ixrerex.m2planehybrid.core.widget.CalendarActivity.CalendarData;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MyBookingBookingInfoActivityTest {

    /**
     * The rule is kept as a field so that tests can read standIn.server().endpoint(), the prefix
     * of every asserted URL and cookie.
     */
    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * Kept so the sign-in test can give the home screen's return intent to this same instance, or
     * replace it with a newly built one.
     */
    private ActivityController<HomeScreenActivity> home;

    /** Home once the version answer is in (it sets the date range), then its My bookings item. */
    private MyBookingBookingInfoActivity openFromHome() {
        // The version answer is detected as a change of the static reference, so the value before
        // setup is captured first; the comparison is by reference, so an equal answer in a new
        // object still counts.
        final VersionInformation before = MainApplication.versionInformation;
        home = Robolectric.buildActivity(HomeScreenActivity.class).setup();
        StandIn.await("the version answer", () -> MainApplication.versionInformation != before);
        ((ViewGroup) home.get().findViewById(R.id.menu)).getChildAt(2).performClick();
        return next(home.get(), MyBookingBookingInfoActivity.class);
    }

    /**
     * Sets both fields before each click, so every check sees exactly this pair; the airport and
     * date are left as last chosen.
     */
    private static void continueWith(MyBookingBookingInfoActivity screen, String pnr, String email) {
        ((TextView) screen.findViewById(R.id.my_booking_booking_number)).setText(pnr);
        ((TextView) screen.findViewById(R.id.my_booking_email)).setText(email);
        screen.findViewById(R.id.continue_button).performClick();
    }

    @Test
    public void aMatchingBookingOpensItsPageWithTheSessionAndNoMatchShowsTheServersMessage() {
        MyBookingBookingInfoActivity screen = openFromHome();
        pickAirport(screen, R.id.my_booking_departure_airport, "kua", "Kuala Lumpur");
        screen.findViewById(R.id.my_booking_departure_date_row).performClick();
        // The date row starts the calendar screen, whose intent carries the allowed range as a
        // CalendarData extra named input.
        Intent calendar = shadowOf(screen).getNextStartedActivity();
        CalendarData range = (CalendarData) calendar.getSerializableExtra("input");
        // The span is turned into whole days: milliseconds divided by 86400000 and then rounded,
        // so a daylight-saving hour does not change the count; 330 days is 28512000000 ms.
        assertEquals(330, Math.round((range.getMaxDate().getTimeInMillis() - range.getMinDate().getTimeInMillis()) / 86400000.0));
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        // The calendar's result is passed back by hand as a one-element Calendar array under
        // selected, set to tomorrow so that it lies inside the range.
        shadowOf(screen).receiveResult(calendar, Activity.RESULT_OK, new Intent().putExtra("selected", new Calendar[] {tomorrow}));

        continueWith(screen, "ABC123", "ann.lee@example.com");
        // A non-matching email gets the server's message as a toast, not as a dialog.
        assertEquals("No booking matches this booking number, email address, departure airport and date.", toastText());

        continueWith(screen, "ABC123", "john.smith@example.com");
        // Edits made while the answer is on its way do not reach the page.
        ((TextView) screen.findViewById(R.id.my_booking_booking_number)).setText("XYZ789");
        ((TextView) screen.findViewById(R.id.my_booking_email)).setText("ann.lee@example.com");
        // The page opens only after the answer arrives, and its URL still carries the values read
        // at the click, not the later edits.
        WebWrapper page = next(screen, WebWrapper.class);
        String endpoint = standIn.server().endpoint();
        // The URL encodes @ as %40, gives the date as ddMMyy of the chosen day, and gives the
        // airport as its code KUL rather than the typed name; any parameters after dep are left
        // unchecked.
        assertTrue(shadowOf(webView(page)).getLastLoadedUrl().startsWith(endpoint + "/web/mybookings/view?email=john.smith%40example.com&pnr=ABC123&date="
                + new SimpleDateFormat("ddMMyy").format(tomorrow.getTime()) + "&dep=KUL&"));
        // The session held by the ConnectionHandler is copied into the WebView's CookieManager for
        // the endpoint, so the page shares that session.
        String session = service(ConnectionHandler.class).getCookies().get(0).getValue();
        assertEquals("JSESSIONID=" + session, CookieManager.getInstance().getCookie(endpoint));
    }

    @Test
    public void continueChecksAirportBookingNumberAndEmailInThatOrder() {
        // Each continueWith shows only the first failing check, as a dialog; the first of these is
        // the missing airport.
        MyBookingBookingInfoActivity screen = openFromHome();
        continueWith(screen, "", "");
        assertEquals(screen.getString(R.string.my_booking_booking_info_select_departure_airport), dialogMessage());
        pickAirport(screen, R.id.my_booking_departure_airport, "kua", "Kuala Lumpur");
        // A five-character number is reported as invalid while the email is still empty, so the
        // number is checked before the email.
        continueWith(screen, "ABC12", "");
        assertEquals(screen.getString(R.string.my_booking_booking_info_booking_no_invalid), dialogMessage());
        // An empty number is reported as mandatory even though the email is malformed.
        continueWith(screen, "", "john.smith@example");
        assertEquals(screen.getString(R.string.my_booking_booking_info_booking_no_mandatory), dialogMessage());
        continueWith(screen, "ABC123", "john.smith@example");
        assertEquals(screen.getString(R.string.my_booking_booking_info_email_invalid), dialogMessage());
        continueWith(screen, "ABC123", "");
        assertEquals(screen.getString(R.string.my_booking_booking_info_email_mandatory), dialogMessage());
    }

    @Test
    public void signInLinkOpensHomesLoginPanelAndSignedInTheBookingsPageLinkOpensTheScreenWithTheEmail() throws Exception {
        MyBookingBookingInfoActivity screen = openFromHome();
        // The details section is visible before sign-in; at the end, reached while signed in, it
        // is GONE.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.my_booking_booking_info_details).getVisibility());
        TextView instructions = (TextView) screen.findViewById(R.id.my_booking_booking_info_instructions);
        Spanned text = (Spanned) instructions.getText();
        // The first clickable span in the instructions is the sign-in link, and its onClick is
        // called directly.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(instructions);

        // What the system does with it: a running home screen that is singleTop gets it as a new
        // intent; otherwise CLEAR_TOP finishes it and starts a new one.
        Intent back = shadowOf(screen).getNextStartedActivity();
        // The launch mode is read from the manifest through the package manager.
        ActivityInfo info = screen.getPackageManager().getActivityInfo(back.getComponent(), 0);
        if (info.launchMode != ActivityInfo.LAUNCH_MULTIPLE || (back.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
            home.pause().newIntent(back).resume();
        } else {
            // The rebuilt controller replaces home, so the lines below read the new instance.
            home = Robolectric.buildActivity(HomeScreenActivity.class, back).setup();
        }
        HomeScreenActivity main = home.get();
        assertTrue(((LoginPanel) main.findViewById(R.id.login_form)).isOpen());

        signIn(main, "john.smith@example.com", "secret123", true);
        StandIn.await("the sign-in", () -> MainApplication.isUserLoggedIn());
        main.findViewById(R.id.login_my_account_text).performClick();
        MyAccountActivity account = next(main, MyAccountActivity.class);
        account.findViewById(R.id.my_bookings_button).performClick();
        WebWrapper page = next(account, WebWrapper.class);
        // The bypass URL is handed to the page's WebViewClient as if the page had linked to it,
        // and the client starts the booking lookup screen.
        shadowOf(webView(page)).getWebViewClient().shouldOverrideUrlLoading(webView(page),
                standIn.server().endpoint() + page.getString(R.string.my_bookings_search_page_bypass_url));
        screen = next(page, MyBookingBookingInfoActivity.class);
        // Signed in, the screen fills in the user's email and hides the details section.
        assertEquals("john.smith@example.com", text(screen, R.id.my_booking_email));
        assertEquals(View.GONE, screen.findViewById(R.id.my_booking_booking_info_details).getVisibility());
    }
}
