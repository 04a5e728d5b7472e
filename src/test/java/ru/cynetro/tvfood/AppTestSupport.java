package ru.cynetro.tvfood;

import android.os.Looper;

import java.util.concurrent.Callable;

import ru.cynetro.tvfood.stub.RecipeServerStub;
import ru.cynetro.tvfood.utils.billing.IabHelper;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests and the launcher share: one recipe server stand-in for the JVM, reached through
 * the HTTP proxy settings, and a wait that runs the main looper while background work finishes.
 */
public final class AppTestSupport {

    private static RecipeServerStub server;

    private AppTestSupport() {
    }

    /** Starts the stand-in once, answering normally, with no recorded purchase. */
    public static synchronized RecipeServerStub server() throws Exception {
        if (server == null) {
            server = new RecipeServerStub();
            server.start();
            RecipeServerStub.setHttpProxy(server.getPort(), server.getTunnelPort());
        }
        server.setFailing(false);
        IabHelper.clearPurchasesForTest();
        return server;
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in time");
            }
            Thread.sleep(20);
        }
    }

    /** Runs the main looper for the given time, for work that leaves nothing to wait for. */
    public static void settle(long millis) throws Exception {
        final long end = System.currentTimeMillis() + millis;
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.currentTimeMillis() >= end;
            }
        });
    }
}
