package com.ixrerex.m2planehybrid.core.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixrerex.m2planehybrid.R;

/**
 * A bar placed at the top of a layout: a home logo on the left and one button per action on the
 * right, in the order the actions were added.
 */
public class ActionBar extends RelativeLayout {

    private final LayoutInflater inflater;
    private final ImageView homeLogo;
    private final LinearLayout actions;

    public ActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.actionbar, this);
        homeLogo = (ImageView) findViewById(R.id.actionbar_home_logo);
        actions = (LinearLayout) findViewById(R.id.actionbar_actions);
    }

    /**
     * Shows the drawable as the home logo. The logo is hidden until this is called.
     */
    public void setHomeLogo(int resId) {
        homeLogo.setImageResource(resId);
        homeLogo.setVisibility(View.VISIBLE);
    }

    /**
     * Appends a button showing the action's drawable; a click on it performs the action.
     */
    public void addAction(final Action action) {
        View view = inflater.inflate(R.layout.actionbar_item, actions, false);
        ImageButton button = (ImageButton) view.findViewById(R.id.actionbar_item);
        button.setImageResource(action.getDrawable());
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                action.performAction(v);
            }
        });
        actions.addView(view);
    }

    /**
     * Something the user can do from the action bar.
     */
    public interface Action {
        /**
         * @return the drawable resource shown on the action's button.
         */
        int getDrawable();

        void performAction(View view);
    }

    /**
     * An action that starts an activity.
     */
    public static class IntentAction implements Action {
        private final Context context;
        private final Intent intent;
        private final int drawable;

        public IntentAction(Context context, Intent intent, int drawable) {
            this.context = context;
            this.intent = intent;
            this.drawable = drawable;
        }

        @Override
        public int getDrawable() {
            return drawable;
        }

        @Override
        public void performAction(View view) {
            context.startActivity(intent);
        }
    }
}
