package com.ixrerex.m2planehybrid.core.network;

/**
 * Request handler
 * 
 */
public interface RequestHandler {

    /**
     * Executes the given request.
     */
    <T> void execute( Request<T> request, AsyncCallback<T> callback );

}
