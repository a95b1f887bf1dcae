/*
 * Signs in through the home screen and checks the account pages end to end. The register link and
 * each My Account button are matched to the web path they pass to WebWrapper, in button order. The
 * profile page is then opened to confirm two things: its loaded URL is the StandIn endpoint plus
 * that path, with exactly Configuration's default web parameters as its query. The web view's
 * cookie for the endpoint is exactly the JSESSIONID that ConnectionHandler received at sign-in.
 */
package com.ixrerex.m2planehybrid.ak.activities;

import static com.ixrerex.m2planehybrid.StandIn.service;
import static com.ixrerex.m2planehybrid.StandIn.signIn;
import static com.ixrerex.m2planehybrid.StandIn.webView;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.CookieManager;

import com.ixrerex.m2planehybrid.R;
import com.ixrerex.m2planehybrid.StandIn;
import com.ixrerex.m2planehybrid.ak.configuration.MainApplication;
import com.ixrerex.m2planehybrid.core.common.Configuration;
import com.ixrerex.m2planehybrid.core.network.ConnectionHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyAccountActivityTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void registerOpensItsPageAndMyAccountOpensTheAccountPagesInTheSignedInSession() {
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        home.findViewById(R.id.login_registered_here).performClick();
        // The register link works while signed out, and only the path extra it passes is checked.
        assertEquals("/web/register", shadowOf(home).getNextStartedActivity().getStringExtra(WebWrapper.PATH_EXTRA));

        signIn(home, "john.smith@example.com", "secret123", false);
        StandIn.await("the sign-in", () -> MainApplication.user != null);
        home.findViewById(R.id.login_my_account_text).performClick();
        // The account screen is built from the intent that the home screen started, so it runs in
        // the signed-in session.
        MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();

        List<Intent> pages = new ArrayList<Intent>();
        List<String> paths = new ArrayList<String>();
        // Each click's started intent is collected in click order, which is the order of the
        // expected path list.
        for (int button : new int[] {R.id.my_profile_button, R.id.friends_and_family_button, R.id.credit_card_button, R.id.my_bookings_button}) {
            account.findViewById(button).performClick();
            pages.add(shadowOf(account).getNextStartedActivity());
            paths.add(pages.get(pages.size() - 1).getStringExtra(WebWrapper.PATH_EXTRA));
        }
        assertEquals(Arrays.asList("/web/profile", "/web/buddies", "/web/cards", "/web/mybookings"), paths);

        WebWrapper profile = Robolectric.buildActivity(WebWrapper.class, pages.get(0)).setup().get();
        String url = shadowOf(webView(profile)).getLastLoadedUrl();
        // The URL is split at its first '?', so the prefix must equal the endpoint plus the
        // profile path.
        assertEquals(standIn.server().endpoint() + "/web/profile", url.substring(0, url.indexOf('?')));
        Map<String, String> query = new HashMap<String, String>();
        for (String pair : url.substring(url.indexOf('?') + 1).split("&")) {
            // Each pair is split at its first '=', so a value containing '=' stays whole. A
            // repeated key keeps its last value, and values are compared undecoded.
            query.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
        }
        // Map equality means the query holds the default parameters and no others.
        assertEquals(Configuration.get().getDefaultWebParameters(), query);
        String session = service(ConnectionHandler.class).getCookies().get(0).getValue();
        // The web view must hold exactly one cookie for the endpoint: the session cookie
        // ConnectionHandler got at sign-in, under the name JSESSIONID.
        assertEquals("JSESSIONID=" + session, CookieManager.getInstance().getCookie(standIn.server().endpoint()));
    }
}
