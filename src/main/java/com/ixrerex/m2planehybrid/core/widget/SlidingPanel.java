/*
 * Slides itself up into place when toggled open and back down when toggled closed, becoming GONE
 * once the closing slide ends.
 */
package com.ixrerex.m2planehybrid.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

public class SlidingPanel extends LinearLayout {
	protected int duration = 300;
	protected boolean isOpen = false;

	public SlidingPanel(Context ctxt, AttributeSet attr) {
		super(ctxt, attr);
	}

	public void toggle() {
		isOpen = !isOpen;
		TranslateAnimation anim;
		if (isOpen) {
			setVisibility(VISIBLE);
			// Starts one panel height below its place and moves up; visibility is set first so the
			// slide can be seen.
			anim = new TranslateAnimation(0, 0, getHeight(), 0);
		} else {
			anim = new TranslateAnimation(0, 0, 0, getHeight());
			// Only the closing slide hides the panel, and only after it finishes, so the content
			// stays visible while moving.
			anim.setAnimationListener(collapseListener);
		}
		anim.setDuration(duration);
		anim.setInterpolator(new AccelerateInterpolator(1));
		startAnimation(anim);
	}

	Animation.AnimationListener collapseListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationEnd(Animation animation) {
			setVisibility(GONE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	};

}
