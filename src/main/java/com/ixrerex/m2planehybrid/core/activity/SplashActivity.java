/*
 * Empty activity that inherits all behaviour from BaseActivity unchanged.
 */
package com.ixrerex.m2planehybrid.core.activity;

public class SplashActivity extends BaseActivity {}
