package com.ixrerex.m2planehybrid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrerex.m2planehybrid.ak.activities.AirportListActivity;
import com.ixrerex.m2planehybrid.ak.activities.HomeScreenActivity;
import com.ixrerex.m2planehybrid.ak.activities.WebWrapper;
import com.ixrerex.m2planehybrid.ak.configuration.MainApplication;
import com.ixrerex.m2planehybrid.core.common.Configuration;

import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.server.AirlineServer;

/**
 * Runs the airline server's stand-in for one test, on a free port, and points the running app at
 * it through its own endpoint setting.
 */
public class StandIn extends ExternalResource {

    private AirlineServer server;

    @Override
    protected void before() {
        server = AirlineServer.start(0);
        Configuration.get().setEndpoint(server.endpoint());
        // A new start of the app: nobody signed in yet.
        MainApplication.user = null;
    }

    @Override
    protected void after() {
        server.stop();
    }

    public AirlineServer server() {
        return server;
    }

    /**
     * Runs the main looper, where the app's requests report back, until the condition holds.
     */
    public static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The screen of this class that the app starts next, once it has started it, built and set up. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        await(type.getSimpleName(), () -> {
            Intent started = shadowOf(from).peekNextStartedActivity();
            return started != null && started.getComponent().getClassName().equals(type.getName());
        });
        return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /**
     * Taps the form row holding the text view, types into the airport list it opens, chooses the
     * one airport left and hands it back; waits until the text view shows its name. Gives the
     * intent that opened the list.
     */
    public static Intent pickAirport(Activity screen, int textId, String typed, String name) {
        ((View) screen.findViewById(textId).getParent()).performClick();
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(AirportListActivity.class.getName(), started.getComponent().getClassName());
        AirportListActivity list = Robolectric.buildActivity(AirportListActivity.class, started).setup().get();
        await("the airports", () -> list.getListAdapter() != null);
        list.getListView().setFilterText(typed);
        await("one airport matching " + typed, () -> list.getListAdapter().getCount() == 1);
        ShadowLooper.idleMainLooper();
        list.getListView().performItemClick(list.getListView().getChildAt(0), 0, 0);
        shadowOf(screen).receiveResult(started, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        await(name, () -> text(screen, textId).equals(name));
        return started;
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The message of the latest dialog. */
    public static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** The text of the latest toast, once one is shown, in the app's own toast layout. */
    public static String toastText() {
        await("a toast", () -> ShadowToast.shownToastCount() > 0);
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }

    /** The app's instance of the type, from its injector. */
    public static <T> T service(Class<T> type) {
        return ((MainApplication) RuntimeEnvironment.getApplication()).getInjector().getInstance(type);
    }

    /** Fills in the home screen's sign-in panel and taps its button. */
    public static void signIn(HomeScreenActivity home, String email, String password, boolean remember) {
        ((EditText) home.findViewById(R.id.login_email)).setText(email);
        ((EditText) home.findViewById(R.id.login_pass)).setText(password);
        ((CheckBox) home.findViewById(R.id.login_remember)).setChecked(remember);
        home.findViewById(R.id.login_button).performClick();
    }

    /** The WebView that a page shows. */
    public static WebView webView(WebWrapper page) {
        return (WebView) ((ViewGroup) page.findViewById(R.id.webview_layout)).getChildAt(0);
    }
}
