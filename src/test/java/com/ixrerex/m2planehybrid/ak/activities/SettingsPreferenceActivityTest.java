/*
 * Robolectric tests of the settings screen: the order of its preference keys, its cache and about
 * entries, and how a language, campaign or endpoint choice changes the app's state and ends the
 * signed-in session. Preferences are clicked by key through the ListView, and their dialogs are
 * answered through the latest AlertDialog. signedInSettings signs in on a new home screen first,
 * so assertSessionDropped can then expect no user and no ConnectionHandler cookies.
 */
package com.ixrerex.m2planehybrid.ak.activities;

import static com.ixrerex.m2planehybrid.StandIn.service;
import static com.ixrerex.m2planehybrid.StandIn.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrerex.m2planehybrid.R;
import com.ixrerex.m2planehybrid.StandIn;
import com.ixrerex.m2planehybrid.ak.configuration.MainApplication;
import com.ixrerex.m2planehybrid.core.common.Configuration;
import com.ixrerex.m2planehybrid.core.network.ConnectionHandler;
import com.ixrerex.m2planehybrid.core.utils.LanguageSetting;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SettingsPreferenceActivityTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void theDebugSettingsOpenClearCacheEmptiesTheCacheFolderAndAboutShowsItsText() throws Exception {
        SettingsPreferenceActivity settings = Robolectric.buildActivity(SettingsPreferenceActivity.class).setup().get();
        List<String> keys = new ArrayList<String>();
        for (int i = 0; i < settings.getListView().getCount(); i++) {
            keys.add(((Preference) settings.getListView().getItemAtPosition(i)).getKey());
        }
        // Five preferences in this exact order; adding or moving one breaks this list.
        assertEquals(Arrays.asList("language", "endpoint", "campaign", "cache", "about"), keys);

        // A file is created first, so an empty folder afterwards shows that the clear removed
        // something.
        assertTrue(new File(settings.getCacheDir(), "airports-en").createNewFile());
        click(settings, "cache");
        File cache = settings.getCacheDir();
        assertEquals(0, cache.list().length);

        click(settings, "about");
        // About starts AboutActivity, which is built here from the intent the settings screen
        // started.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        assertEquals(about.getString(R.string.about_us_page), ((TextView) about.findViewById(R.id.about_us_page)).getText().toString());
    }

    @Test
    public void choosingALanguageSwitchesTheAppsLanguageAndDropsTheSession() {
        // The test host keeps the language setting an earlier test's app made: this app makes its own,
        // as at a start of the app, and the earlier one is put back afterwards.
        LanguageSetting kept = ReflectionHelpers.getStaticField(LanguageSetting.class, "instance");
        ReflectionHelpers.setStaticField(LanguageSetting.class, "instance", null);
        LanguageSetting.init(RuntimeEnvironment.getApplication());
        try {
            SettingsPreferenceActivity settings = signedInSettings();
            click(settings, "language");
            choose(1);
            // Entry 1 of the language list sets zh, both in the stored setting and in the locale
            // of the screen's resources.
            assertEquals("zh", LanguageSetting.get().getLanguage());
            assertEquals("zh", settings.getResources().getConfiguration().locale.getLanguage());
            assertSessionDropped(settings);
        } finally {
            ReflectionHelpers.setStaticField(LanguageSetting.class, "instance", kept);
        }
    }

    @Test
    public void choosingACampaignOrAnEndpointBecomesItsSummaryAndDropsTheSession() {
        SettingsPreferenceActivity settings = signedInSettings();
        click(settings, "campaign");
        choose(1);
        // Entry 1 of the campaign list sets 331, and the preference shows it as its summary.
        assertEquals("331", Configuration.get().getCampaign());
        assertEquals("331", settings.findPreference("campaign").getSummary());
        assertSessionDropped(settings);

        // The user signs in again because the campaign change dropped the session.
        settings = signedInSettings();
        click(settings, "endpoint");
        ((EditTextPreference) settings.findPreference("endpoint")).getEditText().setText("http://localhost:8080");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the confirm posted to the main looper before the checks.
        ShadowLooper.idleMainLooper();
        assertEquals("http://localhost:8080", Configuration.get().getEndpoint());
        assertEquals("http://localhost:8080", settings.findPreference("endpoint").getSummary());
        assertSessionDropped(settings);
    }

    /** Signs in on the home screen, then opens the settings. */
    private static SettingsPreferenceActivity signedInSettings() {
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        signIn(home, "john.smith@example.com", "secret123", false);
        // Waiting for MainApplication.user to be set means assertSessionDropped's null check
        // proves a real sign-out.
        StandIn.await("the sign-in", () -> MainApplication.user != null);
        return Robolectric.buildActivity(SettingsPreferenceActivity.class).setup().get();
    }

    private static void click(SettingsPreferenceActivity settings, String key) {
        ListView list = settings.getListView();
        // Every row with a matching key is clicked; an unknown key clicks nothing.
        for (int i = 0; i < list.getCount(); i++) {
            if (key.equals(((Preference) list.getItemAtPosition(i)).getKey())) {
                shadowOf(list).performItemClick(i);
            }
        }
    }

    /** Picks an entry of the open list dialog. */
    private static void choose(int entry) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView entries = dialog.getListView();
        // No view is passed; only the position and id reach the list's listener.
        entries.performItemClick(null, entry, entry);
        // The list preference then dismisses its dialog from a task posted to the dialog's window,
        // which the host does not run: this is that dismissal.
        dialog.dismiss();
        ShadowLooper.idleMainLooper();
    }

    private static void assertSessionDropped(SettingsPreferenceActivity settings) {
        assertNull(MainApplication.user);
        assertEquals(0, service(ConnectionHandler.class).getCookies().size());
    }
}
