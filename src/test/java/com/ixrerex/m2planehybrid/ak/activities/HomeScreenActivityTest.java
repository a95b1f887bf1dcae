/*
 * Starts HomeScreenActivity under Robolectric against the StandIn rule's server. The tests cover
 * the menu, the version check answer, maintenance, the login panel, remember-me and the intent
 * extras. Server settings are made before the activity is built, because the answer to the startup
 * request decides what the screen shows. Those answers arrive asynchronously, so each test calls
 * StandIn.await on a condition until the effect appears. Conditions include a new
 * MainApplication.versionInformation object, a non-null MainApplication.user, or a newer toast or
 * dialog. ShadowLooper idling then runs the work posted to the main thread by clicks and panel
 * changes.
 */
package com.ixrerex.m2planehybrid.ak.activities;

import static com.ixrerex.m2planehybrid.StandIn.signIn;
import static com.ixrerex.m2planehybrid.StandIn.text;
import static com.ixrerex.m2planehybrid.StandIn.toastText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrerex.m2planehybrid.R;
import com.ixrerex.m2planehybrid.StandIn;
import com.ixrerex.m2planehybrid.ak.configuration.MainApplication;
import com.ixrerex.m2planehybrid.ak.ui.LoginPanel;
import com.ixrerex.m2planehybrid.core.common.Configuration;
import com.ixrerex.m2planehybrid.core.model.VersionInformation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenActivityTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void homeScreenShowsTheFiveMainMenuItems() {
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();

        ViewGroup menu = (ViewGroup) home.findViewById(R.id.menu);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < menu.getChildCount(); i++) {
            titles.add(((TextView) menu.getChildAt(i).findViewById(R.id.menuitem_main_text)).getText().toString());
        }
        // The order matters: the flight status screen's test clicks child 4 of this menu, which is
        // expected to be the flight status item.
        assertEquals(Arrays.asList(home.getString(R.string.mainmenu_book_flight), home.getString(R.string.mainmenu_promo),
                home.getString(R.string.mainmenu_my_bookings), home.getString(R.string.mainmenu_mobile_checkin),
                home.getString(R.string.mainmenu_flight_status)), titles);
    }

    @Test
    public void versionCheckKeepsTheAnswerWhoseFlagTurnsFlightSchedulesOff() {
        standIn.server().setVersionSetting("flightScheduleEnabled", "false");
        // The reference captured here lets the await below detect a newly stored answer rather
        // than one left over from earlier.
        final VersionInformation before = MainApplication.versionInformation;
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        StandIn.await("the version answer", () -> MainApplication.versionInformation != before);

        // The stored answer is the one carrying the false flag, and it also carries the server's
        // 330-day search limit.
        assertEquals(330, MainApplication.versionInformation.getMaximumDaysAheadToSearch());
        // With no info message and no newer version, the answer opens no dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // When schedules are off, the menu item returns false, shows a toast and starts nothing.
        assertFalse(home.onOptionsItemSelected(new RoboMenuItem(R.id.footer_menu_flight_schedules)));
        assertEquals(home.getString(R.string.flight_schedule_not_available), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void versionAnswerShowsTheInfoMessageTheOptionalUpgradeAndTheForcedOne() {
        standIn.server().setVersionSetting("infoMessage", "Check-in now opens 48 hours before departure.");
        startWithADialog();
        assertEquals("Check-in now opens 48 hours before departure.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // The info message is cleared so that the next start shows the upgrade dialog instead of
        // the info one.
        standIn.server().setVersionSetting("infoMessage", "");
        standIn.server().setVersionSetting("latestVersion", "2");
        HomeScreenActivity home = startWithADialog();
        AlertDialog optional = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.version_update_title), shadowOf(optional).getTitle());
        // The negative button on the optional upgrade dismisses it. The looper must be idled
        // before checking that the home screen is still open.
        optional.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(home.isFinishing());

        // latestVersion is still 2, so raising minimumVersion to 2 turns the same upgrade into a
        // forced one with a different message.
        standIn.server().setVersionSetting("minimumVersion", "2");
        home = startWithADialog();
        AlertDialog forced = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("This version is no longer supported. Please update the app.", shadowOf(forced).getMessage());
        forced.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent upgrade = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, upgrade.getAction());
        // Accepting the forced upgrade opens the store listing for the app's package and closes
        // the home screen.
        assertEquals("market://details?id=com.ixrerex.m2planehybrid", upgrade.getDataString());
        assertTrue(home.isFinishing());

        home = startWithADialog();
        // Declining the forced upgrade also closes the home screen, but opens nothing.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(home).getNextStartedActivity());
        assertTrue(home.isFinishing());
    }

    @Test
    public void maintenanceIsToldAndTheHomeScreenStays() {
        standIn.server().setMaintenance(true);
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        // The maintenance reply is reported only as a toast, so the test waits for the first toast
        // to appear.
        StandIn.await("the maintenance message", () -> ShadowToast.getLatestToast() != null);

        assertEquals(home.getString(R.string.server_maintenance_message), toastText());
        assertFalse(home.isFinishing());
    }

    @Test
    public void theBarOpensThePanelSignInWelcomesByNameAndLogoutResetsIt() {
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        home.findViewById(R.id.login_toggle).performClick();
        // Idling one second of main-looper time lets the delayed panel opening finish before
        // isShown is checked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(((LoginPanel) home.findViewById(R.id.login_form)).isShown());

        signIn(home, "john.smith@example.com", "secret123", false);
        StandIn.await("the sign-in", () -> MainApplication.user != null);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // After sign-in the bar greets the user with the title and name from the account, here "MR
        // John Smith".
        assertEquals(home.getString(R.string.login_welcome, "MR John Smith"), text(home, R.id.login_toggle_text));
        assertEquals(View.VISIBLE, home.findViewById(R.id.login_my_account_text).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.logout_button).getVisibility());
        // A successful sign-in empties the email field of the panel.
        assertEquals("", text(home, R.id.login_email));

        home.findViewById(R.id.logout_button).performClick();
        StandIn.await("the sign-out", () -> MainApplication.user == null);
        // Once the user is null, the bar text, the account link and the logout button all return
        // to their signed-out state.
        assertEquals(home.getString(R.string.login_or_register), text(home, R.id.login_toggle_text));
        assertEquals(View.GONE, home.findViewById(R.id.login_my_account_text).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.logout_button).getVisibility());
    }

    @Test
    public void aRefusedSignInShowsTheServersMessageAndThePanelStaysUsable() {
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        home.findViewById(R.id.login_toggle).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        signIn(home, "john.smith@example.com", "secret", false);
        StandIn.await("the refusal", () -> ShadowToast.getLatestToast() != null);
        assertEquals("The email address or password is not correct.", toastText());
        // The wrong password leaves no user and keeps the panel open.
        assertNull(MainApplication.user);
        assertTrue(((LoginPanel) home.findViewById(R.id.login_form)).isOpen());

        signIn(home, "john.smith@example.com", "secret123", false);
        // Signing in again through the same panel succeeds, which shows the refusal did not leave
        // the panel in a stuck state.
        StandIn.await("the second try", () -> MainApplication.user != null);
    }

    @Test
    public void rememberMeKeepsTheCredentialsEncryptedAndTheNextStartSignsInByItself() {
        ActivityController<HomeScreenActivity> first = Robolectric.buildActivity(HomeScreenActivity.class).setup();
        // The last argument, true, ticks remember-me, so the credentials are written to
        // Configuration.
        signIn(first.get(), "ann.lee@example.com", "open sesame", true);
        StandIn.await("the sign-in", () -> MainApplication.user != null);
        assertEquals("ann.lee@example.com", Configuration.get().getEmail());
        // The email is stored as typed, while the stored password differs from the clear text.
        assertNotEquals("open sesame", Configuration.get().getPassword());
        first.pause().stop().destroy();

        // The next start of the app: nobody is signed in, only the preferences are kept.
        MainApplication.user = null;
        HomeScreenActivity next = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        StandIn.await("the sign-in by itself", () -> MainApplication.user != null);
        // The second start signs in by itself from the stored credentials and greets "MS Ann Lee".
        assertEquals(next.getString(R.string.login_welcome, "MS Ann Lee"), text(next, R.id.login_toggle_text));
    }

    @Test
    public void theLoginExtraOpensThePanelAndSessionExpiredSignsOutWithADialog() {
        ActivityController<HomeScreenActivity> controller = Robolectric.buildActivity(HomeScreenActivity.class).setup();
        HomeScreenActivity home = controller.get();
        // The controller pauses before delivering the new intent and resumes after it, following
        // the lifecycle order of a running activity that receives an intent.
        controller.pause().newIntent(new Intent(home, HomeScreenActivity.class).putExtra(LoginPanel.LOGIN_EXTRA, true)).resume();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(((LoginPanel) home.findViewById(R.id.login_form)).isShown());

        signIn(home, "john.smith@example.com", "secret123", false);
        StandIn.await("the sign-in", () -> MainApplication.user != null);
        controller.pause().newIntent(new Intent(home, HomeScreenActivity.class).putExtra(HomeScreenActivity.ERROR_EXTRA, "sessionexpired")).resume();
        // This is checked right after resume, without await, so the sign-out caused by the error
        // extra must already have happened.
        assertNull(MainApplication.user);
        assertEquals(home.getString(R.string.timeout_dialog_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    /** Starts the home screen and waits for the dialog it opens. */
    private static HomeScreenActivity startWithADialog() {
        // Capturing the previous dialog matters because the version test starts the home screen
        // several times. Without it, await would return at once on the dialog left by the previous
        // start.
        final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        StandIn.await("a dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return home;
    }
}
