/*
 * Provides a login form that slides down over the home screen's menu, plus a toggle bar that opens
 * and closes it or, once a user is logged in, shows a welcome text with account and logout links.
 * init must run before anything else. It finds the views, restores the stored email and the stored
 * encrypted password from Configuration, and attaches the click listeners the activity supplies.
 * Login state lives in the static MainApplication user: signIn sets it, logout clears it, and
 * updateToggleBar redraws the bar for whichever state holds. The isAnimating flag makes toggle
 * ignore taps while a slide sequence runs, and a nested enum picks the welcome text's width and
 * truncation by language code.
 */
package com.ixrerex.m2planehybrid.ak.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.inject.internal.Maps;
import com.ixrerex.m2planehybrid.R;
import com.ixrerex.m2planehybrid.ak.activities.HomeScreenActivity;
import com.ixrerex.m2planehybrid.ak.configuration.MainApplication;
import com.ixrerex.m2planehybrid.core.common.Configuration;
import com.ixrerex.m2planehybrid.core.model.Auth;
import com.ixrerex.m2planehybrid.core.ui.LP;
import com.ixrerex.m2planehybrid.core.utils.CryptoUtils;
import com.ixrerex.m2planehybrid.core.utils.LanguageSetting;
import com.ixrerex.m2planehybrid.core.utils.StringUtils;
import com.ixrerex.m2planehybrid.core.widget.SlidingPanel;

import java.util.Map;

public class LoginPanel extends SlidingPanel {
    public static final String LOGIN_EXTRA = "login";
    /**
     * One interpolator instance shared by every animation built in showForm and hideForm, so all
     * of them ease in and out the same way.
     */
    private static final AccelerateDecelerateInterpolator ACCELERATE_DECELERATE_INTERPOLATOR = new AccelerateDecelerateInterpolator();

    /**
     * The activity's menu, which slides up and is hidden while the form is open, then slides back
     * and is shown again when the form closes.
     */
    private ViewGroup menu;
    private HomeScreenActivity homeScreenActivity;
    private InputMethodManager imm;

    /**
     * Key string from resources passed to CryptoUtils both to decrypt the stored password in
     * initFieldValues and to encrypt it in signIn, so it must be read before either runs.
     */
    private String seed;

    private EditText emailField;
    private EditText passwordField;
    private CheckBox rememberMe;
    private TextView myAccountText;
    private TextView notRegistered;
    private TextView registerHere;
    private RelativeLayout toggleBar;
    private Button loginButton;
    private Button logoutButton;
    private ImageView toggleButtonArrow;
    private TextView loginToggleText;

    private TranslateAnimation slideDown;
    private TranslateAnimation slideUp;

    /**
     * Checked by toggle to drop taps that arrive while a slide sequence is still running.
     */
    private boolean isAnimating;

    /**
     * Taps on the bar open or close the form only while nobody is logged in; once a user is set,
     * the bar only shows the welcome text.
     */
    private View.OnClickListener toggleBarListener = new OnClickListener() {

        public void onClick(View v) {
            if(!MainApplication.isUserLoggedIn()) {
                LoginPanel.this.toggle();
            }
        }
    };

    /**
     * Constructor used for layout inflation; the panel has no views or listeners wired until init
     * is called.
     */
    public LoginPanel(Context ctxt, AttributeSet attrs) {
        super(ctxt, attrs);
    }

    /**
     * The order of the calls below matters: seed is read before initFieldValues decrypts with it,
     * initForm and initFields must run before initFieldValues writes into rememberMe and the edit
     * texts, and initToggleBar runs last because its initViews call touches myAccountText from
     * initForm. duration and isOpen are not declared here, so they are inherited from
     * SlidingPanel.
     */
    public void init(HomeScreenActivity homeScreenActivity,
            View.OnClickListener loginListener,
            View.OnClickListener logoutListener,
            View.OnClickListener myAccountListener,
            View.OnClickListener registerListener) {
        this.homeScreenActivity = homeScreenActivity;
        imm = (InputMethodManager) homeScreenActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        menu = (ViewGroup) homeScreenActivity.findViewById(R.id.menu);
        // The panel starts hidden; showFormListener makes it visible when the form's slide-in
        // begins.
        setVisibility(View.GONE);
        duration = 500;
        seed = homeScreenActivity.getString(R.string.seed);

        initAnimations(homeScreenActivity);
        initForm(homeScreenActivity, myAccountListener, registerListener);
        initFields();
        initFieldValues();
        initToggleBar(homeScreenActivity, loginListener, logoutListener);
    }

    /**
     * Triggers a login from the restored credentials by simulating a tap on the login button, so
     * the loginListener given to init does the real work. Nothing happens if a user is already
     * logged in or no email was restored.
     */
    public void autoLogin() {
        if (canAutoLogin()) {
            loginToggleText.setText(homeScreenActivity.getString(R.string.login_signing_in));
            loginButton.performClick();
        }
    }

    /**
     * Only the email is tested, not the password. For example, a stored email of "" leaves the
     * field empty, so this returns false and autoLogin does nothing.
     */
    private boolean canAutoLogin() {
        boolean canLogin;
        if (!MainApplication.isUserLoggedIn()) {
            String email = emailField.getText().toString();
            canLogin = email.length() > 0;
        } else {
            canLogin = false;
        }
        return canLogin;
    }

    private void initAnimations(HomeScreenActivity homeScreenActivity) {
        // The casts need the slidedown and slideup resources to load as plain translate
        // animations; any other type fails with a ClassCastException here.
        slideDown = (TranslateAnimation) AnimationUtils.loadAnimation(homeScreenActivity, R.anim.slidedown);
        slideUp = (TranslateAnimation) AnimationUtils.loadAnimation(homeScreenActivity, R.anim.slideup);
    }

    private void initForm(HomeScreenActivity homeScreenActivity,
            View.OnClickListener myAccountListener,
            View.OnClickListener registerListener) {
        rememberMe = (CheckBox) homeScreenActivity.findViewById(R.id.login_remember);
        myAccountText = (TextView) homeScreenActivity.findViewById(R.id.login_my_account_text);
        // Both links get underlined text here. initTexts later sets plain resource strings on
        // myAccountText and registerHere when the bar is refreshed.
        myAccountText.setText(StringUtils.getUnderlineText(homeScreenActivity, R.string.login_my_account));
        notRegistered = (TextView) homeScreenActivity.findViewById(R.id.login_not_registered);
        registerHere = (TextView) homeScreenActivity.findViewById(R.id.login_registered_here);
        registerHere.setText(StringUtils.getUnderlineText(homeScreenActivity, R.string.login_registered_here));

        myAccountText.setOnClickListener(myAccountListener);
        registerHere.setOnClickListener(registerListener);
    }

    private void initToggleBar(HomeScreenActivity homeScreenActivity,
            View.OnClickListener loginListener,
            View.OnClickListener logoutListener) {
        toggleBar = (RelativeLayout) homeScreenActivity.findViewById(R.id.login_toggle);
        toggleButtonArrow = (ImageView) homeScreenActivity.findViewById(R.id.login_toggle_arrow);
        // The login button and the two edit texts are looked up inside this panel. The other views
        // are looked up across the whole activity.
        loginButton = (Button) LoginPanel.this.findViewById(R.id.login_button);
        logoutButton = (Button) homeScreenActivity.findViewById(R.id.logout_button);
        loginToggleText = (TextView) homeScreenActivity.findViewById(R.id.login_toggle_text);

        // This covers a user who was already logged in before the panel was built. In that case
        // the bar shows the welcome text with the user's toString from the start.
        if(MainApplication.isUserLoggedIn()) {
            loginToggleText.setText(homeScreenActivity.getString(R.string.login_welcome, MainApplication.user.toString()));
        }

        toggleBar.setOnClickListener(toggleBarListener);
        loginButton.setOnClickListener(loginListener);
        logoutButton.setOnClickListener(logoutListener);

        // Sets only which views are visible for the current login state. Texts and widths are left
        // as they are until updateToggleBar runs initTexts.
        initViews();
    }

    private void initFields() {
        emailField = (EditText) LoginPanel.this.findViewById(R.id.login_email);
        passwordField = (EditText) LoginPanel.this.findViewById(R.id.login_pass);
    }

    /**
     * Refills the form from Configuration. The password is decrypted only when the stored value is
     * non-empty, so CryptoUtils never receives an empty ciphertext. Remember-me is checked exactly
     * when a stored email exists. Both getters are dereferenced, so Configuration must return
     * non-null strings. logout also calls this to restore the fields that signIn may have cleared.
     */
    private void initFieldValues() {
        Configuration configuration = Configuration.get();
        String email = configuration.getEmail();
        emailField.setText(email);
        String encryptedPassword = configuration.getPassword();
        if (encryptedPassword.length() > 0) {
            String password = CryptoUtils.decrypt(seed, encryptedPassword);
            passwordField.setText(password);
        }
        rememberMe.setChecked(email.length() > 0);
    }

    /**
     * Reports the target state, not the visible one, because showForm and hideForm flip isOpen as
     * soon as their animations are started.
     */
    public boolean isOpen() {
        return isOpen;
    }

    public void toggle() {
        if (!isAnimating) {
            if (isOpen) {
                hideForm();
            } else {
                showForm();
            }
        }
    }

    /**
     * Opens the form in two 500 ms stages. First the menu slides from 0 to minus its own height,
     * for example to -120 px for a 120 px menu. When that ends, the menu is hidden, and the panel
     * and toggle bar both slide from -400 px to their resting place. The full opening therefore
     * takes about 1000 ms.
     */
    private void showForm() {
        final TranslateAnimation animForm = new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, -400f, Animation.ABSOLUTE, 0f);
        final TranslateAnimation animToggleBar = new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, -400f, Animation.ABSOLUTE, 0f);
        final TranslateAnimation animMenu = new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, -menu.getHeight());

        // Only the form animation carries showFormListener. Its start makes the panel visible, and
        // its end sets the cancel text and the up chevron and clears isAnimating.
        animForm.setAnimationListener(showFormListener);
        animForm.setDuration(duration);
        animForm.setInterpolator(ACCELERATE_DECELERATE_INTERPOLATOR);

        animToggleBar.setDuration(duration);
        animToggleBar.setInterpolator(ACCELERATE_DECELERATE_INTERPOLATOR);

        animMenu.setDuration(duration);
        animMenu.setInterpolator(ACCELERATE_DECELERATE_INTERPOLATOR);
        animMenu.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(Animation animation) {
                isAnimating = true;
            }

            public void onAnimationRepeat(Animation animation) {
            }

            // The menu goes GONE before the second stage so the form can take its place in the
            // layout.
            public void onAnimationEnd(Animation animation) {
                menu.setVisibility(View.GONE);
                LoginPanel.this.startAnimation(animForm);
                toggleBar.startAnimation(animToggleBar);
            }
        });
        menu.startAnimation(animMenu);
        isOpen = true;
    }

    /**
     * Closes the form in one stage. The panel, the toggle bar and the menu all start together, and
     * the menu slides in from minus the panel's height. The panel and the bar are given the same
     * preloaded slideUp object, so the listener, duration and interpolator set on it apply to
     * both. The listener is set again on every close.
     */
    private void hideForm() {
        final TranslateAnimation animForm = slideUp;
        final TranslateAnimation animToggleBar = slideUp;
        final TranslateAnimation animMenu = new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, -this.getHeight(), Animation.ABSOLUTE, 0f);

        animForm.setAnimationListener(hideFormListener);
        animForm.setDuration(duration);
        animForm.setInterpolator(ACCELERATE_DECELERATE_INTERPOLATOR);
        animToggleBar.setDuration(duration);
        animToggleBar.setInterpolator(ACCELERATE_DECELERATE_INTERPOLATOR);
        animMenu.setDuration(duration);
        animMenu.setInterpolator(ACCELERATE_DECELERATE_INTERPOLATOR);
        animMenu.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                // isAnimating is cleared by the menu's animation ending, while hideFormListener's
                // end hides the panel and shows the menu.
                isAnimating = false;
            }
        });
        LoginPanel.this.startAnimation(animForm);
        toggleBar.startAnimation(animToggleBar);
        menu.startAnimation(animMenu);
        isOpen = false;
    }

    /**
     * Records the logged-in user, then saves credentials only if remember-me is checked: the
     * trimmed email, and the trimmed password encrypted with seed. If it is unchecked, empty
     * strings are saved, which erases any stored credentials, and the form is cleared.
     */
    public void signIn(Auth user) {
        MainApplication.user = user;
        String email = StringUtils.EMPTY;
        String encryptedPassword = StringUtils.EMPTY;

        if(rememberMe.isChecked()) {
            email = emailField.getText().toString().trim();
            String password = passwordField.getText().toString().trim();
            encryptedPassword = CryptoUtils.encrypt(seed, password);
        }
        Configuration configuration = Configuration.get();
        configuration.setCredentials(email, encryptedPassword);
        // Any view in the window can supply the token for hiding the soft keyboard; the toggle bar
        // is used here.
        hideSoftInput();
        // Credentials were not remembered, so the form must not keep them
        if (configuration.getEmail().length() == 0) {
            clearForm();
        }

        // When the form is open, hideForm's start listener already calls updateToggleBar. Only the
        // closed case needs the direct call.
        if(isOpen) {
            hideForm();
        } else {
            updateToggleBar();
        }
    }

    private void hideSoftInput() {
        imm.hideSoftInputFromWindow(toggleBar.getWindowToken(), 0);
    }

    private void clearForm() {
        emailField.setText("");
        passwordField.setText("");
    }

    /**
     * A false result changes nothing. On success the user is cleared, the bar switches to the
     * logged-out look, and the form is refilled from the stored credentials.
     */
    public void logout(boolean result) {
        if (result) {
            MainApplication.user = null;
            updateToggleBar();
            initFieldValues();
        }
    }

    /**
     * Redraws the bar for the current login state, first visibility and then texts, with the texts
     * re-read from string resources each time.
     */
    public void updateToggleBar() {
        initViews();
        initTexts();
    }

    /**
     * When logged out, the arrow is reset to the down chevron because showFormListener switches it
     * to the up chevron while the form is open.
     */
    private void initViews() {
        if(MainApplication.isUserLoggedIn()) {
            myAccountText.setVisibility(View.VISIBLE);
            logoutButton.setVisibility(View.VISIBLE);
            toggleButtonArrow.setVisibility(View.GONE);
        } else {
            myAccountText.setVisibility(View.GONE);
            logoutButton.setVisibility(View.GONE);
            toggleButtonArrow.setVisibility(View.VISIBLE);
            toggleButtonArrow.setBackgroundResource(R.drawable.chevron_down);
        }
    }

    /**
     * When logged in, the width and truncation of the welcome text follow the current language
     * code. When logged out, the prompt always uses the DEFAULT properties, whatever the language.
     */
    private void initTexts() {
        if(MainApplication.isUserLoggedIn()) {
            // For example, the code "ko" selects KOREAN, which truncates the welcome text in the
            // middle so both of its ends stay visible.
            LoginToggleTextProperties properties = LoginToggleTextProperties.get(LanguageSetting.get().getLanguage());

            loginToggleText.setLayoutParams(properties.getLayoutParams(loginToggleText));
            loginToggleText.setEllipsize(properties.getEllipsize());
            loginToggleText.setText(homeScreenActivity.getString(R.string.login_welcome, MainApplication.user.toString()));
            myAccountText.setText(homeScreenActivity.getString(R.string.login_my_account));
            logoutButton.setText(homeScreenActivity.getString(R.string.login_logout_button));
        } else {
            LoginToggleTextProperties properties = LoginToggleTextProperties.get("default");

            loginToggleText.setLayoutParams(properties.getLayoutParams(loginToggleText));
            loginToggleText.setEllipsize(properties.getEllipsize());
            loginToggleText.setText(homeScreenActivity.getString(R.string.login_or_register));
            emailField.setHint(homeScreenActivity.getString(R.string.login_email_hint));
            passwordField.setHint(homeScreenActivity.getString(R.string.login_pass_hint));
            rememberMe.setText(homeScreenActivity.getString(R.string.login_remember_me));
            notRegistered.setText(homeScreenActivity.getString(R.string.login_not_registered));
            registerHere.setText(homeScreenActivity.getString(R.string.login_registered_here));
            loginButton.setText(homeScreenActivity.getString(R.string.login_sign_in_button));
        }
    }

    public boolean isAnimating() {
        return isAnimating;
    }

    private Animation.AnimationListener showFormListener = new Animation.AnimationListener() {

        public void onAnimationStart(Animation animation) {
            LoginPanel.this.setVisibility(View.VISIBLE);
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationEnd(Animation animation) {
            loginToggleText.setText(homeScreenActivity.getString(R.string.login_cancel));
            toggleButtonArrow.setBackgroundResource(R.drawable.chevron_up);
            isAnimating = false;
        }
    };

    /**
     * Refreshing the bar when the close starts replaces the cancel text with the login prompt or
     * the welcome text while the form is still sliding up.
     */
    private Animation.AnimationListener hideFormListener = new Animation.AnimationListener() {

        public void onAnimationStart(Animation animation) {
            isAnimating = true;
            updateToggleBar();
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationEnd(Animation animation) {
            LoginPanel.this.setVisibility(View.GONE);
            menu.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Per-language settings for the toggle text. Each constant sets the text view's width from
     * LP.dpi with its own number and picks a truncation mode; only KOREAN truncates in the middle.
     */
    public static enum LoginToggleTextProperties {
        DEFAULT() {
            @Override public ViewGroup.LayoutParams getLayoutParams(TextView textView) {
                // Changes and returns the view's existing layout params object, so the view must
                // already have params. initTexts passes the result back through setLayoutParams so
                // the new width takes effect.
                ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
                layoutParams.width = LP.dpi(180);
                return layoutParams;
            }

            @Override public TextUtils.TruncateAt getEllipsize() {
                return TextUtils.TruncateAt.END;
            }
        },
        JAPANESE() {
            @Override public ViewGroup.LayoutParams getLayoutParams(TextView textView) {
                ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
                layoutParams.width = LP.dpi(140);
                return layoutParams;
            }

            @Override public TextUtils.TruncateAt getEllipsize() {
                return TextUtils.TruncateAt.END;
            }
        },
        KOREAN() {
            @Override public ViewGroup.LayoutParams getLayoutParams(TextView textView) {
                ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
                layoutParams.width = LP.dpi(205);
                return layoutParams;
            }

            @Override public TextUtils.TruncateAt getEllipsize() {
                return TextUtils.TruncateAt.MIDDLE;
            }
        },
        MALAYSIAN() {
            @Override public ViewGroup.LayoutParams getLayoutParams(TextView textView) {
                ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
                layoutParams.width = LP.dpi(150);
                return layoutParams;
            }

            @Override public TextUtils.TruncateAt getEllipsize() {
                return TextUtils.TruncateAt.END;
            }
        },
        THAI() {
            @Override public ViewGroup.LayoutParams getLayoutParams(TextView textView) {
                ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
                layoutParams.width = LP.dpi(160);
                return layoutParams;
            }

            @Override public TextUtils.TruncateAt getEllipsize() {
                return TextUtils.TruncateAt.END;
            }
        },
        CHINESE() {
            @Override public ViewGroup.LayoutParams getLayoutParams(TextView textView) {
                ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
                layoutParams.width = LP.dpi(200);
                return layoutParams;
            }

            @Override public TextUtils.TruncateAt getEllipsize() {
                return TextUtils.TruncateAt.END;
            }
        };

        /**
         * Keys are language codes; DEFAULT has no entry and is reached only through the fallback
         * in get.
         */
        private static final Map<String, LoginToggleTextProperties> lookup = Maps.newHashMap();
        static {
            lookup.put("ja", JAPANESE);
            lookup.put("ko", KOREAN);
            lookup.put("ms", MALAYSIAN);
            lookup.put("th", THAI);
            lookup.put("zh", CHINESE);
        }

        public abstract ViewGroup.LayoutParams getLayoutParams(TextView textView);
        public abstract TextUtils.TruncateAt getEllipsize();

        public static LoginToggleTextProperties get(String language) {
            // Any code not in the map gets DEFAULT. For example, "zh" returns CHINESE, while "fr"
            // and the literal "default" used by initTexts both return DEFAULT.
            return lookup.containsKey(language) ? lookup.get(language) : DEFAULT;
        }
    }
}
