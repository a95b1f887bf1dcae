/*
 * Extends the core action bar with a home logo and, on the first init call, a home button that
 * returns to the home screen. The constructor sets the logo. init adds the home action once, and
 * only when the given activity is not the home screen itself.
 */
package com.ixrerex.m2planehybrid.ak.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import com.ixrerex.m2planehybrid.R;
import com.ixrerex.m2planehybrid.ak.activities.HomeScreenActivity;
import com.ixrerex.m2planehybrid.core.common.Notifications;
import com.ixrerex.m2planehybrid.core.widget.ActionBar;

public class AirAsiaActionBar extends ActionBar {

    /**
     * Set after the first init, so repeated calls do not add a second home action.
     */
    private boolean hasInit;

    public AirAsiaActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        setHomeLogo(R.drawable.aa_logo_home);
    }

    public void init(Activity activity) {
        if (!hasInit) {
            if (!HomeScreenActivity.class.equals(activity.getClass())) {
                Intent intent = new Intent(activity, HomeScreenActivity.class);
                // CLEAR_TOP finishes any activities above an existing home screen instead of
                // stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                addAction(new IntentAction(activity, intent, R.drawable.ic_menu_hometop));
            }

            hasInit = true;
        }
    }

    class ToastAction implements ActionBar.Action {
        private int iconResId;

        public ToastAction(int iconResId) {
            this.iconResId = iconResId;
        }

        @Override
        public int getDrawable() {
            return iconResId;
        }

        @Override
        public void performAction(View view) {
            Notifications.show("test");
        }
    }
}
