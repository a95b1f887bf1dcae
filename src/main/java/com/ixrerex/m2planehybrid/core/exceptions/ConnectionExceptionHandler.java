package com.ixrerex.m2planehybrid.core.exceptions;

import android.app.Activity;

import com.ixrerex.m2planehybrid.R;
import com.ixrerex.m2planehybrid.core.common.Notifications;

import java.io.IOException;
import java.net.SocketException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.apache.http.conn.HttpHostConnectException;

/**
 * Handles connection related exceptions (unknown hosts, socket, SSL and I/O failures, connection timeouts) by
 * displaying a "No Connection" error notification to indicate the request could not be made.
 * 
 */
public class ConnectionExceptionHandler implements ExceptionHandler {

    @Override
    public boolean matches(Throwable e) {
        // Every IOException subtype already matches through the IOException test, including the
        // socket, host and SSL types listed. ConnectionTimeoutException is unchecked, so it needs
        // its own test.
        return e instanceof HttpHostConnectException
                || e instanceof SocketException
                || e instanceof UnknownHostException
                || e instanceof SSLPeerUnverifiedException
                || e instanceof IOException
                || e instanceof ConnectionTimeoutException;
    }

    @Override
    public void handle(Throwable e, Activity activity) {
        // The same fixed message is shown for every matched exception. Nothing from e reaches the
        // user.
        String message = activity.getString(R.string.no_connection_message);
        Notifications.show(message, Notifications.Style.ERROR, true);
    }

}
