/*
 * Declares a single no-argument callback, execute, for an action to run.
 */
package com.ixrerex.m2planehybrid.ak.ui;

public interface Action {
    public void execute();
}
