package com.ixrerex.m2planehybrid.ak.activities;

import static com.ixrerex.m2planehybrid.StandIn.signIn;
import static com.ixrerex.m2planehybrid.StandIn.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
        WebWrapper page = Robolectric.buildActivity(WebWrapper.class, shadowOf(home).getNextStartedActivity()).setup().get();
        WebView web = webView(page);
        WebWrapper.AirAsiaJavascriptInterface android = (WebWrapper.AirAsiaJavascriptInterface) shadowOf(web).getJavascriptInterface("Android");

        android.goToMyAccountPage();
        assertEquals(MyAccountActivity.class.getName(), nextStarted());
        android.goToHomePage();
        assertEquals(HomeScreenActivity.class.getName(), nextStarted());
        assertNotNull(MainApplication.user);

        // The page's home link, as the WebView hands it to the app and then starts loading it.
        String endpoint = standIn.server().endpoint();
        assertNotNull(CookieManager.getInstance().getCookie(endpoint));
        WebViewClient client = shadowOf(web).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(web, endpoint + "/web/home"));
        client.onPageStarted(web, shadowOf(web).getLastLoadedUrl(), null);
        assertEquals(HomeScreenActivity.class.getName(), nextStarted());
        assertNull(MainApplication.user);
        assertNull(CookieManager.getInstance().getCookie(endpoint));
    }

    private static String nextStarted() {
        ShadowLooper.idleMainLooper();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }
}
