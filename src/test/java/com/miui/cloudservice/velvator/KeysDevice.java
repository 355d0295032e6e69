package com.miui.cloudservice.velvator;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Application;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.BooleanSupplier;

import com.miui.cloudservice.SignIn;

import localkeystore.AndroidKeyStoreProvider;
import localserver.CloudServer;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

/**
 * The device of the keys tests (a JUnit rule): a fresh key store, the local cloud server, a
 * signed-in account.
 */
public final class KeysDevice extends ExternalResource {
    /** Past the users other tests sign in (1001, 1002), whose key clients may still be cached. */
    private static int users = 5000;

    public final Application app = RuntimeEnvironment.getApplication();
    public CloudServer server;
    /** A new user each test: the key clients of a user outlive a test in this process. */
    public final String user = String.valueOf(++users);
    public Account account;

    @Override
    protected void before() throws Exception {
        AndroidKeyStoreProvider.install();
        server = CloudServer.start();
        account = SignIn.as(server, user);
    }

    /** Stops the server and takes the key store away again (providers outlive a test). */
    @Override
    protected void after() {
        server.stop();
        java.security.Security.removeProvider(AndroidKeyStoreProvider.NAME);
    }

    /** Runs work off the main thread (the key calls refuse the main looper) and waits for it. */
    public static <T> T background(Callable<T> work) throws Exception {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            Future<T> future = executor.submit(work);
            return future.get();
        } finally {
            executor.shutdown();
        }
    }

    /** Idles the main looper until done holds (background tasks post their results there). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
