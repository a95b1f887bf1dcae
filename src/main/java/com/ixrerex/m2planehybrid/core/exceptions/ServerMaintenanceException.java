package com.ixrerex.m2planehybrid.core.exceptions;

/**
 * Used to signal that a backend server is undergoing maintenance work to an android application.
 * 
 */
public class ServerMaintenanceException extends RuntimeException {
    
}
