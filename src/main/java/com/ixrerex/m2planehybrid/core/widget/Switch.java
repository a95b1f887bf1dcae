package com.ixrerex.m2planehybrid.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * A checkable button declared in layouts, keeping the label set there. It does not make itself
 * exclusive with other switches; the screen that uses a pair keeps them apart.
 */
public class Switch extends CompoundButton {

    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
