/*
 * Fetches a raw response stream by passing its url and its parameters map to
 * ConnectionHandler.get, and marks itself as a background request.
 */
package com.ixrerex.m2planehybrid.core.network;

import com.google.inject.Inject;

import java.io.InputStream;

public class GetRequest extends Request<InputStream> {

    private final String url;

    @Inject
    private ConnectionHandler handler;

    public GetRequest(String url, ConnectionHandler handler) {
        this.url = url;
        this.handler = handler;
        backgroundRequest = true;
    }

    @Override
    public InputStream execute() throws Exception {
        // handler.get adds default parameters into this same map, so the map changes on each
        // execution.
        return handler.get(url, parameters);
    }
}
