/*
 * Builds RelativeLayout and LinearLayout parameters through static factories and chainable
 * setters, converting dp to pixels with a screen density read once when the class loads. Factories
 * choose FILL_PARENT or WRAP_CONTENT per axis, or take explicit dp sizes. Rules, margins and
 * weight are then added by chaining calls on the returned object.
 */
package com.ixrerex.m2planehybrid.core.ui;

import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixrerex.m2planehybrid.core.common.AppContext;

public class LP {

    /**
     * Read during class initialization, so AppContext must already be set up before LP is first
     * touched.
     */
    static float density = AppContext.getContext().getResources().getDisplayMetrics().density;

    /**
     * Truncates and never returns less than 1, except that dpi(0) is 0. At density 1.5, dpi(3) is
     * 4 (from 4.5), and any negative value gives 1.
     */
    public static int dpi(final int dp) {
        int result = (int) (density * dp);
        return result > 0 || dp == 0 ? result : 1;
    }

    /**
     * Clamps the truncated pixel value to min and max, which are in pixels; at density 2, dpi(30,
     * 10, 50) gives 60, clamped to 50.
     */
    public static int dpi(final int dp, final int min, final int max) {
        int result = (int) (density * dp);
        return result < min ? min : (result > max ? max : result);
    }


    //Relative
    public static Relative relative() {
        return relative(false, false);
    }

    public static Relative relative(final boolean fillX, final boolean fillY) {
        return new Relative(fillX ? ViewGroup.LayoutParams.FILL_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT, fillY ? ViewGroup.LayoutParams.FILL_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public static Relative left() {
        // Adds ALIGN_PARENT_LEFT and CENTER_HORIZONTAL to the same params; right() does the same
        // with ALIGN_PARENT_RIGHT.
        return relative().rule(RelativeLayout.ALIGN_PARENT_LEFT).rule(RelativeLayout.CENTER_HORIZONTAL);
    }

    public static Relative right() {
        return relative().rule(RelativeLayout.ALIGN_PARENT_RIGHT).rule(RelativeLayout.CENTER_HORIZONTAL);
    }

    public static class Relative extends RelativeLayout.LayoutParams {

        private Relative(final android.view.ViewGroup.LayoutParams layoutParams) {
            super(layoutParams);
        }

        /**
         * Takes raw pixels or the LayoutParams constants; no dp conversion happens here.
         */
        public Relative(final int w, final int h) {
            super(w, h);
        }

        public Relative rule(final int verb) {
            addRule(verb);
            return this;
        }

        public Relative rule(final int verb, final int subject) {
            addRule(verb, subject);
            return this;
        }

        public Relative margins(int all) {
            return margins(all, all, all, all);
        }

        /**
         * Margins take dp; a negative margin becomes 1 pixel through dpi.
         */
        public Relative margins(int l, int t, int r, int b) {
            // Each margin goes through dpi, so a 0 margin stays 0 pixels.
            setMargins(dpi(l), dpi(t), dpi(r), dpi(b));
            return this;
        }

    }


    //Linear
    public static Linear linear() {
        return linear(false, false);
    }

    /**
     * Takes dp sizes only: a constant like WRAP_CONTENT (-2) would pass through dpi and come out
     * as 1 pixel.
     */
    public static Linear linear(final int w, final int h) {
        return new Linear(dpi(w), dpi(h));
    }

    /**
     * Fills width only; vertical() fills height only and fill() both.
     */
    public static Linear horizontal() {
        return linear(true, false);
    }

    public static Linear fill() {
        return linear(true, true);
    }

    public static Linear vertical() {
        return linear(false, true);
    }

    public static Linear linear(final boolean fillX, final boolean fillY) {
        return new Linear(fillX ? ViewGroup.LayoutParams.FILL_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT, fillY ? ViewGroup.LayoutParams.FILL_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public static class Linear extends LinearLayout.LayoutParams {

        public Linear(final int w, final int h) {
            super(w, h);
        }

        public Linear margins(int all) {
            return margins(all, all, all, all);
        }

        /**
         * Margins take dp and go through dpi, so 0 stays 0 and a negative value becomes 1 pixel.
         */
        public Linear margins(int l, int t, int r, int b) {
            setMargins(dpi(l), dpi(t), dpi(r), dpi(b));
            return this;
        }

        /**
         * Sets the public weight field directly and returns this for chaining.
         */
        public Linear weight(final float weight) {
            this.weight = weight;
            return this;
        }
    }


}
