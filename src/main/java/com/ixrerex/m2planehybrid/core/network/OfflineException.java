/*
 * An unchecked exception that carries no message or data beyond its type.
 */
package com.ixrerex.m2planehybrid.core.network;

public class OfflineException extends RuntimeException {

    private static final long serialVersionUID = 2503089263058720784L;
}
