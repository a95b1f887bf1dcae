package com.ixrerex.m2planehybrid;

import com.ixrerex.m2planehybrid.ak.configuration.MainApplication;
import com.ixrerex.m2planehybrid.core.common.Configuration;

import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowLooper;

import standin.server.AirlineServer;

/**
 * Runs the airline server's stand-in for one test, on a free port, and points the running app at
 * it through its own endpoint setting.
 */
public class StandIn extends ExternalResource {

    private AirlineServer server;

    @Override
    protected void before() {
        server = AirlineServer.start(0);
        Configuration.get().setEndpoint(server.endpoint());
        // A new start of the app: nobody signed in yet.
        MainApplication.user = null;
    }

    @Override
    protected void after() {
        server.stop();
    }

    public AirlineServer server() {
        return server;
    }

    /**
     * Runs the main looper, where the app's requests report back, until the condition holds.
     */
    public static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
