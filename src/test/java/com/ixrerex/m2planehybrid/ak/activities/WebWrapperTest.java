/*
 * Robolectric tests of WebWrapper's JavaScript bridge, registered under the name Android, and of
 * its WebViewClient: which links stay in the WebView, which start other activities, and when the
 * home link signs the user out. Each test takes the client and the bridge from the WebView's
 * shadow and calls onPageStarted itself, because what the bridge does depends on the page last
 * started. Started activities are read from the page, or from the application after idling the
 * main looper.
 */
package com.ixrerex.m2planehybrid.ak.activities;

import static com.ixrerex.m2planehybrid.StandIn.signIn;
import static com.ixrerex.m2planehybrid.StandIn.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixrerex.m2planehybrid.R;
import com.ixrerex.m2planehybrid.StandIn;
import com.ixrerex.m2planehybrid.ak.configuration.MainApplication;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WebWrapperTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void thePageGoesToMyAccountOrHomeAndTheHomeUrlSignsOutOnTheWayHome() {
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        signIn(home, "john.smith@example.com", "secret123", false);
        StandIn.await("the sign-in", () -> MainApplication.user != null);
        home.onOptionsItemSelected(new RoboMenuItem(R.id.footer_menu_contact_us));
        // The contact item starts a WebWrapper, which is built from that intent.
        WebWrapper page = Robolectric.buildActivity(WebWrapper.class, shadowOf(home).getNextStartedActivity()).setup().get();
        WebView web = webView(page);
        WebWrapper.AirAsiaJavascriptInterface android = (WebWrapper.AirAsiaJavascriptInterface) shadowOf(web).getJavascriptInterface("Android");
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Reports the loaded site page as started, which the bridge calls below depend on.
        client.onPageStarted(web, shadowOf(web).getLastLoadedUrl(), null);

        android.goToMyAccountPage();
        assertEquals(MyAccountActivity.class.getName(), nextStarted());
        android.goToHomePage();
        assertEquals(HomeScreenActivity.class.getName(), nextStarted());
        // Going home through the bridge keeps the user signed in; only the page's home link signs
        // out.
        assertNotNull(MainApplication.user);

        // The page's home link, as the WebView hands it to the app and then starts loading it.
        String endpoint = standIn.server().endpoint();
        assertNotNull(CookieManager.getInstance().getCookie(endpoint));
        // Returns true: the app takes /web/home itself, and the sign-out happens once that page
        // starts.
        assertTrue(client.shouldOverrideUrlLoading(web, endpoint + "/web/home"));
        client.onPageStarted(web, shadowOf(web).getLastLoadedUrl(), null);
        assertEquals(HomeScreenActivity.class.getName(), nextStarted());
        assertNull(MainApplication.user);
        assertNull(CookieManager.getInstance().getCookie(endpoint));
    }

    @Test
    public void onlyTheSitesOwnLinksStayInTheWebViewAndOnlyItsPagesUseTheBridge() {
        String endpoint = standIn.server().endpoint();
        // The intent names only the path, and the screen adds the endpoint.
        ActivityController<WebWrapper> screen = Robolectric.buildActivity(WebWrapper.class,
                new Intent().putExtra(WebWrapper.PATH_EXTRA, "/web/contact")).setup();
        WebWrapper page = screen.get();
        WebView web = webView(page);
        WebViewClient client = shadowOf(web).getWebViewClient();
        WebWrapper.AirAsiaJavascriptInterface android = (WebWrapper.AirAsiaJavascriptInterface) shadowOf(web).getJavascriptInterface("Android");

        // A link of the site opens in the WebView, which keeps it when the user comes back.
        assertTrue(client.shouldOverrideUrlLoading(web, endpoint + "/web/terms"));
        String terms = shadowOf(web).getLastLoadedUrl();
        // The screen appends query parameters, so only the prefix is checked.
        assertTrue(terms.startsWith(endpoint + "/web/terms?"));
        // A full stop and restart must keep the terms page rather than reload /web/contact.
        screen.pause().stop().restart().start().resume();
        assertEquals(terms, shadowOf(web).getLastLoadedUrl());

        // A link elsewhere opens outside, even when it names the site.
        String share = "http://share.example.com/?u=" + endpoint + "/web/terms";
        assertTrue(client.shouldOverrideUrlLoading(web, share));
        // The outside link becomes the data of a started intent, and the WebView keeps the terms
        // page.
        assertEquals(share, shadowOf(page).getNextStartedActivity().getDataString());
        assertEquals(terms, shadowOf(web).getLastLoadedUrl());

        // The site's page may open a link through the bridge; a page from elsewhere may not.
        client.onPageStarted(web, terms, null);
        android.openLink("http://maps.example.com/");
        assertEquals("http://maps.example.com/", shadowOf(page).getNextStartedActivity().getDataString());
        // Once a page from another site starts, neither openLink nor goToHomePage starts anything,
        // on the page or on the application.
        client.onPageStarted(web, page.getString(R.string.ask_airasia_url), null);
        android.openLink("http://maps.example.com/");
        android.goToHomePage();
        // Any start posted to the looper would have happened before the null checks.
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertNull(shadowOf(page).getNextStartedActivity());

        // A link that no app on the device opens leaves the page as it is.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:+60300000000"));
        assertEquals(terms, shadowOf(web).getLastLoadedUrl());
    }

    private static String nextStarted() {
        // The bridge's start may be posted to the main looper, so the looper is idled before the
        // application's next started intent is read.
        ShadowLooper.idleMainLooper();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }
}
