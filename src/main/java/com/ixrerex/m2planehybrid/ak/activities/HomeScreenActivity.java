/*
 * Runs the app's home screen. On creation it builds five slide-in menu buttons (book, promotions,
 * my bookings, check-in, flight status), sets up the login panel and asks the version service for
 * version information. The version callback stores the result in the static
 * MainApplication.versionInformation, which the upgrade and info dialogs then read. Login and
 * logout go through AuthService, with callbacks that update the login panel. The menu handlers
 * open other activities or, for flight status, fetch options first. onNewIntent records an error
 * code and a login request, and onResume acts on both, rebuilding the menu without animation on
 * every resume after the first.
 */
package com.ixrerex.m2planehybrid.ak.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.inject.Inject;
import com.ixrerex.m2planehybrid.R;
import com.ixrerex.m2planehybrid.ak.configuration.MainApplication;
import com.ixrerex.m2planehybrid.ak.ui.DialogFactory;
import com.ixrerex.m2planehybrid.ak.ui.HomeScreenOptionsMenuBehavior;
import com.ixrerex.m2planehybrid.ak.ui.LoginPanel;
import com.ixrerex.m2planehybrid.ak.ui.OptionsMenuHandler;
import com.ixrerex.m2planehybrid.core.common.Configuration;
import com.ixrerex.m2planehybrid.core.common.Notifications;
import com.ixrerex.m2planehybrid.core.model.Auth;
import com.ixrerex.m2planehybrid.core.model.FlightStatusOptions;
import com.ixrerex.m2planehybrid.core.model.VersionInformation;
import com.ixrerex.m2planehybrid.core.network.AsyncCallback;
import com.ixrerex.m2planehybrid.core.network.AsyncCallbackAdapter;
import com.ixrerex.m2planehybrid.core.service.AuthService;
import com.ixrerex.m2planehybrid.core.service.FlightStatusService;
import com.ixrerex.m2planehybrid.core.service.VersionService;
import com.ixrerex.m2planehybrid.core.utils.LanguageSetting;
import com.ixrerex.m2planehybrid.core.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;
import roboguice.util.Ln;

/**
 * Also listens to the default shared preferences, so a change to the language setting refreshes
 * the language while this screen exists; the listener is registered in onCreate and removed in
 * onDestroy.
 */
public class HomeScreenActivity extends AirAsiaBaseActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Intent extra key read in onNewIntent; the value "sessionexpired" makes the next onResume log
     * the user out and show the timeout dialog.
     */
    public static final String ERROR_EXTRA = "error";
	/**
	 * Ids under which the menu buttons are stored in menuItemsMap.
	 */
	private static final String BOOK = "BOOK";
	private static final String PROMO = "PROMO";
	private static final String MYB = "MYB";
	private static final String CHECK_IN = "CHECK-IN";
    private static final String FLIGHT_STATUS = "FLIGHT_STATUS";

    @Inject
    private AuthService authService;
    @Inject
    private FlightStatusService flightStatusService;
    @Inject
    private VersionService versionService;
    @Inject
    private OptionsMenuHandler optionsMenuHandler;
    @InjectView(R.id.menu)
    private ViewGroup menu;
    @InjectResource(R.string.error_title)
    private String errorTitle;
    @InjectView(R.id.login_form)
    private LoginPanel loginForm;
    @Inject
    private LayoutInflater layoutInflater;
    @Inject
    private WindowManager windowManager;
    /**
     * Menu buttons keyed by MItem id, cleared and refilled on every menu build.
     */
    private Map<String, RelativeLayout> menuItemsMap;
    /**
     * False until the first onResume; onCreate has already built the menu by then, so only later
     * resumes rebuild it.
     */
    private boolean hasStarted;
    /**
     * Set by onNewIntent and consumed by the next onResume.
     */
    private String errorCode;
    private boolean openLoginForm;

    /**
     * Handles the lookup started by checkVersion: on success it publishes the result app-wide,
     * passes the flight schedule flag to the options menu handler, then decides on an upgrade
     * prompt before showing any info message.
     */
    AsyncCallbackAdapter<VersionInformation> callbackOnGetVersionInformation = new AsyncCallbackAdapter<VersionInformation>() {

        @Override
        public void onError(Throwable e) {
            handleException(e);
        }

        @Override
        public void onSuccess(VersionInformation versionInformation) {

            // Stored before the notify methods run, because they and upgradeListener read it from
            // here rather than from the argument.
            MainApplication.versionInformation = versionInformation;

            HomeScreenActivity.this.optionsMenuHandler.setFlightScheduleFlag(versionInformation.getFlightScheduleEnabled());

            notifyUserOfApplicationUpdates();
            notifyUserOfInfoMessage();
        }
    };

    /**
     * Shared by both upgrade dialogs: opens the server's upgrade URL, or the app default when none
     * is given, through an ACTION_VIEW intent, then finishes this activity.
     */
    private DialogInterface.OnClickListener upgradeListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {

            VersionInformation versionInformation = MainApplication.versionInformation;
            String upgradeUrl = StringUtils.getStringOrDefault(versionInformation.getUpgradeUrl(), MainApplication.getDefaultUpgradeUrl());

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(upgradeUrl));
            startActivity(intent);
            finish();
        }
    };

    /**
     * Exit button of the forced upgrade dialog; it only finishes this activity.
     */
    private DialogInterface.OnClickListener closeAppListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            finish();
        }
    };

    /**
     * Reads both fields from the login panel and trims them, so leading or trailing spaces in the
     * email or password are not sent; the result arrives in callbackOnLogin.
     */
    private View.OnClickListener loginListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            EditText email = (EditText) loginForm.findViewById(R.id.login_email);
            String emailText = email.getText().toString().trim();
            EditText pass = (EditText) loginForm.findViewById(R.id.login_pass);
            String passText = pass.getText().toString().trim();
            authService.login(callbackOnLogin, emailText, passText);

        }
    };

    private View.OnClickListener logoutListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            authService.logout(callbackOnLogout);
        }
    };

    /**
     * Opens the account screen only when a user is logged in; otherwise the tap does nothing.
     */
    private View.OnClickListener myAccountListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            if (MainApplication.isUserLoggedIn()) {
                Intent myAccountIntent = new Intent(HomeScreenActivity.this, MyAccountActivity.class);
                startActivity(myAccountIntent);
            }
        }

    };

    /**
     * The reverse guard: registration opens only while no one is logged in.
     */
    private View.OnClickListener registerListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            if (!MainApplication.isUserLoggedIn()) {
                akWebService.loadRegistrationWebView(HomeScreenActivity.this);
            }
        }
    };

    /**
     * Success hands the user to the login panel; on error or cancel only the panel's toggle bar is
     * refreshed, after the error is handled.
     */
    private AsyncCallbackAdapter<Auth> callbackOnLogin = new AsyncCallbackAdapter<Auth>() {

        @Override
        public void onSuccess(final Auth user) {
            loginForm.signIn(user);
        }

        @Override
        public void onError(final Throwable e) {
            handleException(e);
            loginForm.updateToggleBar();
        }

        @Override
        public void onCancel() {
            loginForm.updateToggleBar();
        }
    };

    /**
     * Success passes the server's Boolean to logout, which calls AuthService.onLogout only when it
     * is true.
     */
    private AsyncCallbackAdapter<Boolean> callbackOnLogout = new AsyncCallbackAdapter<Boolean>() {

        @Override
        public void onSuccess(Boolean result) {
            logout(result);
        }

        @Override
        public void onError(Throwable e) {
            handleException(e);
            loginForm.updateToggleBar();
        }

        @Override
        public void onCancel() {
            loginForm.updateToggleBar();
        }
    };

    /**
     * Flight status needs options from the server before its screen opens; they travel in the
     * "options" extra. Errors are handled and also logged as warnings.
     */
    private AsyncCallback<FlightStatusOptions> onRetrieveFlightStatusOptions = new AsyncCallbackAdapter<FlightStatusOptions>() {
        @Override
        public void onSuccess(FlightStatusOptions result) {
            Intent intent = new Intent(HomeScreenActivity.this, FlightStatusBookingInfoActivity.class);
            intent.putExtra("options", result);
            startActivity(intent);
        }

        @Override
        public void onError(Throwable e) {
            handleException(e);
            Ln.w(e);
        }
    };

    /**
     * Description of one main menu button: its map key, title, subtitle, icon and click handler.
     */
    private static class MItem {

        private String id;
        private String linkTitle;
        private String explanatoryText;
        private Drawable image;
        private View.OnClickListener handler;

        MItem(String id, String linkTitle, String explanatoryText, Drawable image, View.OnClickListener handler) {
            this.id = id;
            this.linkTitle = linkTitle;
            this.explanatoryText = explanatoryText;
            this.image = image;
            this.handler = handler;
        }
    }

    /**
     * Order matters: the layout must be set before initMainMenuItems and loginForm.init, because
     * both use views injected from it. The menu is built with animation only here.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);

        // The language is refreshed before the layout is inflated.
        final LanguageSetting languageSetting = LanguageSetting.get();
        languageSetting.refreshLanguage();

        setContentView(R.layout.home_screen);

        initMainMenuItems(true);

        // The behaviour object is created with new, so the injector has to fill its injected
        // members explicitly.
        optionsMenuBehavior = new HomeScreenOptionsMenuBehavior();
        getInjector().injectMembers(optionsMenuBehavior);

        loginForm.init(this, this.loginListener, this.logoutListener, this.myAccountListener, this.registerListener);

        versionService.setAppVersionSupported(true);
        if (versionService.isAppVersionSupported()) {
            // The version lookup is asynchronous; its outcome, including any forced upgrade, is
            // handled in callbackOnGetVersionInformation.
            checkVersion();
        } else {
            showForceUpgradeDialog();
        }
    }

    /**
     * Back closes the login panel when it is open and consumes the key; any other key, or back
     * with the panel closed, gets the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;

        // Keyboard back button pressed
        if (keyCode == KeyEvent.KEYCODE_BACK && loginForm.isOpen()) {
            loginForm.toggle();
            result = true;

        } else {
            result = super.onKeyDown(keyCode, event);

        }

        return result;
    }

    /**
     * Opens the options menu as soon as the window exists; the end of the last menu slide-in
     * animation closes it again.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        openOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        return optionsMenuBehavior.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        return optionsMenuBehavior.onPrepareOptionsMenu(menu);
    }

    /**
     * Only records the extras; onResume, which Android calls after this for a running activity,
     * acts on them. A missing "login" extra counts as false.
     */
    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        errorCode = intent.getStringExtra(ERROR_EXTRA);
        openLoginForm = intent.getBooleanExtra("login", false);
    }

    @Override
    protected void onDestroy() {
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    /**
     * The first resume after onCreate skips the rebuild, since the animated menu was just built;
     * later resumes rebuild it without animation and show any pending error.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (hasStarted) {
            menu.removeAllViews();
            initMainMenuItems(false);
            loginForm.updateToggleBar();
            displayErrorMessageIfThereIsAny();
        }
        hasStarted = true;

        // A pending login request opens the panel once, when nobody is logged in and it is closed,
        // and the flag is cleared; in every other case an open panel is closed, so the screen
        // returns with the panel shut.
        if (openLoginForm && !MainApplication.isUserLoggedIn() && !loginForm.isOpen()) {
            openLoginForm = false;
            loginForm.toggle();

        } else {
            if (loginForm.isOpen()) {
                loginForm.toggle();
            }
        }

        // Tried on every resume; it is also called when the animated menu sequence ends.
        loginForm.autoLogin();
    }

    /**
     * Only "sessionexpired" is acted on; any other code is dropped. Clearing errorCode keeps the
     * dialog from showing again on the next resume.
     */
    private void displayErrorMessageIfThereIsAny() {
        if (errorCode != null) {
            if ("sessionexpired".equals(errorCode)) {
                // logout(true) updates the panel and calls authService.onLogout before the user
                // sees the timeout message.
                logout(true);
                displaySessionTimeoutError();
            }
            errorCode = null;
        }
    }

    /**
     * The OK button text is passed into the message string so the message can name the button.
     */
    private void displaySessionTimeoutError() {
        String okButtonText = getString(R.string.basic_dialogue_ok);
        String errorMessage = getString(R.string.timeout_dialog_message, okButtonText);
        String timeoutTitle = getString(R.string.timeout_dialog_title);
        AlertDialog dialog = dialogFactory.createSimpleAlertDialogue(this, timeoutTitle, errorMessage);
        dialog.show();
    }

    private void makeBooking() {
        Intent searchCriteria = new Intent(this, SearchCriteriaActivity.class);
        startActivity(searchCriteria);
    }

    private void promo() {
        Intent intent = new Intent(this, PromotionsListActivity.class);
        startActivity(intent);
    }

    private void checkIn() {
        Intent intent = new Intent(this, CheckInSplashActivity.class);
        startActivity(intent);
    }

    /**
     * Does not open a screen directly; onRetrieveFlightStatusOptions does so when the options
     * arrive.
     */
    private void flightStatus() {
        flightStatusService.retrieveFlightStatusOptions(onRetrieveFlightStatusOptions);
    }

    /**
     * Builds the five buttons in display order; each handler ignores taps while the login panel is
     * animating. animate is true only when called from onCreate.
     */
    private void initMainMenuItems(boolean animate) {

        Resources res = getResources();

        createMainMenuItems(new MItem[] { new MItem(BOOK, res.getString(R.string.mainmenu_book_flight),
                res.getString(R.string.mainmenu_book_flight_subtext), res.getDrawable(R.drawable.book_a_flight_glass), new View.OnClickListener() {

                    @Override
                    public void onClick(final View v) {
                        if (!loginForm.isAnimating()) {
                            makeBooking();
                        }
                    }
                }), new MItem(PROMO, res.getString(R.string.mainmenu_promo), res.getString(R.string.mainmenu_promo_subtext),
                res.getDrawable(R.drawable.promo_glass), new View.OnClickListener() {

                    @Override
                    public void onClick(final View v) {
                        if (!loginForm.isAnimating()) {
                            promo();
                        }
                    }
                }), new MItem(MYB, res.getString(R.string.mainmenu_my_bookings), res.getString(R.string.mainmenu_my_bookings_subtext),
                res.getDrawable(R.drawable.my_bookings_glass), new View.OnClickListener() {

                    @Override
                    public void onClick(final View v) {
                        if (!loginForm.isAnimating()) {
                            myBookings();
                        }
                    }
                }), new MItem(CHECK_IN, res.getString(R.string.mainmenu_mobile_checkin), res.getString(R.string.mainmenu_mobile_checkin_subtext),
                res.getDrawable(R.drawable.mobile_checkin_glass), new View.OnClickListener() {

                    @Override
                    public void onClick(final View v) {
                        if (!loginForm.isAnimating()) {
                            checkIn();
                        }
                    }
                }), new MItem(FLIGHT_STATUS, res.getString(R.string.mainmenu_flight_status), res.getString(R.string.mainmenu_flight_status_subtext),
                res.getDrawable(R.drawable.flight_status_glass), new View.OnClickListener() {

                    @Override
                    public void onClick(final View v) {
                        if (!loginForm.isAnimating()) {
                            flightStatus();
                        }
                    }
                })

        }, R.layout.menubutton, menu, animate);
    }

    /**
     * Inflates one button per item into container and records it in menuItemsMap. With animate,
     * each button stays invisible until its own slide-in starts: it moves from one window width to
     * the right back to its place over 1000 ms, starting 300 ms after the previous one. For five
     * items the starts are at 0, 300, 600, 900 and 1200 ms, so the last ends about 2200 ms after
     * the build.
     */
    private void createMainMenuItems(final MItem[] items, final int layout, final ViewGroup container, final boolean animate) {
        if (menuItemsMap == null) {
            menuItemsMap = new HashMap<String, RelativeLayout>();
        }
        menuItemsMap.clear();

        int i = 0;

        int windowWidth = windowManager.getDefaultDisplay().getWidth();
        for (final MItem item : items) {
            // Inflating with attachToRoot false gives the button the container's layout params
            // without adding it; addView then adds it explicitly.
            final RelativeLayout menuButton = (RelativeLayout) layoutInflater.inflate(layout, container, false);
            container.addView(menuButton);

            menuItemsMap.put(item.id, menuButton);
            final TextView mainTextView = (TextView) menuButton.findViewById(R.id.menuitem_main_text);
            final TextView subTextView = (TextView) menuButton.findViewById(R.id.menuitem_sub_text);
            final ImageView iconImageView = (ImageView) menuButton.findViewById(R.id.menuitem_icon);
            mainTextView.setText(item.linkTitle);
            subTextView.setText(item.explanatoryText);
            iconImageView.setImageDrawable(item.image);

            // Items without a handler get a button that does not react to taps.
            if (item.handler != null) {
                menuButton.setOnClickListener(item.handler);
            }

            if (animate) {
                menuButton.setVisibility(View.INVISIBLE);
                TranslateAnimation anim = new TranslateAnimation(windowWidth, 0f, 0f, 0f);
                anim.setDuration(1000);
                // i++ supplies the old value to the delay, so the first button starts at once, and
                // only then is i incremented.
                anim.setStartTime(AnimationUtils.currentAnimationTimeMillis() + i++ * 300);

                // Copied after the increment, so positions run from 1 to items.length and only the
                // last button's position equals items.length.
                final int itemPosition = i;
                anim.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        menuButton.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // When the last button finishes, the options menu opened in
                        // onAttachedToWindow is closed and auto login is tried.
                        if (itemPosition == items.length) {
                            closeOptionsMenu();
                            loginForm.autoLogin();
                        }
                    }
                });

                menuButton.setAnimation(anim);
            }
        }
    }

    private void checkVersion() {
        versionService.getVersionInformation(callbackOnGetVersionInformation);
    }

    /**
     * Shows the server's info message in a dialog titled with the app name, only when the message
     * has text.
     */
    private void notifyUserOfInfoMessage() {

        VersionInformation versionInformation = MainApplication.versionInformation;

        if (StringUtils.hasText(versionInformation.getInfoMessage())) {
            AlertDialog dialog = dialogFactory.createSimpleAlertDialogue(this, getString(R.string.app_name), versionInformation.getInfoMessage());
            dialog.setIcon(getResources().getDrawable(R.drawable.progress_dialog_icon));
            dialog.show();
        }

    }

    /**
     * Strict comparisons against the server's codes. With app code 10: a minimum of 12 forces an
     * upgrade and stores 12 as the required minimum; a minimum of 8 and a latest of 11 offers an
     * optional upgrade; a latest of 10 or lower only leads to the version notification.
     */
    private void notifyUserOfApplicationUpdates() {
        int appVersionCode = MainApplication.getAppVersionCode();
        VersionInformation versionInformation = MainApplication.versionInformation;

        if (appVersionCode < versionInformation.getMinVersionCode()) {
            versionService.setAppMinVersion(versionInformation.getMinVersionCode());
            showForceUpgradeDialog();

        } else if (appVersionCode < versionInformation.getLatestVersionCode()) {
            showUpgradeDialog();

        } else {
            showNewVersionNotification();
        }
    }

    /**
     * Shown only when the configuration enables debug toasts; a missing latest version name is
     * replaced by the unavailable message.
     */
    private void showNewVersionNotification() {
        if (Configuration.get().showDebugToasts()) {
            VersionInformation versionInformation = MainApplication.versionInformation;
            String latestVersionName = StringUtils.getStringOrDefault(versionInformation.getLatestVersionName(),
                    getString(R.string.info_unavailable_message));
            String msg = getString(R.string.version_info_message, MainApplication.getAppVersionName(), latestVersionName);

            Notifications.show(msg, Notifications.Style.INFO, true);
        }
    }

    /**
     * Update opens the upgrade URL and Exit finishes the activity. The server's required upgrade
     * text is used when given, otherwise a local message naming the Update button.
     */
    private void showForceUpgradeDialog() {
        String updateButtonText = getString(R.string.basic_dialogue_update);
        String cancelButtonText = getString(R.string.basic_dialogue_exit);
        String title = getString(R.string.error_title);
        VersionInformation versionInformation = MainApplication.versionInformation;
        String message = StringUtils.getStringOrDefault(versionInformation.getRequiredUpgradeDisplayText(),
                getString(R.string.force_update_message, updateButtonText));
        AlertDialog dialog = dialogFactory.createAlertDialogue(this, upgradeListener, closeAppListener, title, message, updateButtonText, cancelButtonText, true);
        dialog.show();
    }

    /**
     * Optional counterpart: Cancel uses DialogFactory.NO_OP instead of closing the app, and the
     * server's suggested upgrade text replaces the local message when given.
     */
    private void showUpgradeDialog() {
        String updateButtonText = getString(R.string.basic_dialogue_update);
        String cancelButtonText = getString(R.string.basic_dialogue_cancel);
        String title = getString(R.string.version_update_title);
        VersionInformation versionInformation = MainApplication.versionInformation;
        String message = StringUtils.getStringOrDefault(versionInformation.getSuggestedUpgradeDisplayText(),
                getString(R.string.update_message, updateButtonText));
        AlertDialog dialog = dialogFactory.createAlertDialogue(this, upgradeListener, DialogFactory.NO_OP, title, message, updateButtonText, cancelButtonText, true);
        dialog.show();
    }

    protected void myBookings() {
        Intent intent = new Intent(this, MyBookingBookingInfoActivity.class);
        startActivity(intent);
    }

    /**
     * Reacts only to the "language" key; other preference changes are ignored.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if ("language".equals(key)) {
            final LanguageSetting languageSetting = LanguageSetting.get();
            languageSetting.refreshLanguage();
        }
    }

    /**
     * The panel is always told the result, but AuthService.onLogout runs only when result is true.
     */
    private void logout(Boolean result) {
        loginForm.logout(result);

        if (result) {
            authService.onLogout();
        }
    }
}
