/*
 * Holds an injected ConnectionHandler and RequestHandler in protected fields for subclasses to use
 * in their asynchronous service calls.
 */
package com.ixrerex.m2planehybrid.core.service;

import com.google.inject.Inject;
import com.ixrerex.m2planehybrid.core.network.ConnectionHandler;
import com.ixrerex.m2planehybrid.core.network.RequestHandler;

/**
 * Base class for asynchronous services.
 * 
 */
public class AbstractAsyncService {

	@Inject
	protected ConnectionHandler handler;

	@Inject
	protected RequestHandler requestHandler;
	
	
	
}
