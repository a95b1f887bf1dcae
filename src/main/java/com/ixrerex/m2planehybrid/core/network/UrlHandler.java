/*
 * Contract: report whether a path matches, then handle that path.
 */
package com.ixrerex.m2planehybrid.core.network;

/**
 * Urls
 *
 */
public interface UrlHandler {
	void handle(String path);
	boolean matches(String path);
}
