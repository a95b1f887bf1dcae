package com.ixrerex.m2planehybrid.core.ui;

import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A link that runs app code instead of opening a URL. The TextView needs LinkMovementMethod to
 * pass clicks on to it.
 */
public class InternalUrlSpan extends ClickableSpan {

    private final View.OnClickListener listener;

    public InternalUrlSpan(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        listener.onClick(widget);
    }
}
