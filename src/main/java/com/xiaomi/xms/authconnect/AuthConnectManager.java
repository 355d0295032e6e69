/*
 * Routes authorization requests to a bound IAuthService and connects on demand through the
 * subclass hooks connect, disconnect and isBound. While no service is ready, calls to auth are
 * queued in pendingRequests. onConnectSuccess replays that queue and onConnectError fails it. Once
 * the service is ready, each callback is stored in callbacks until authCallback matches the
 * service's reply to it. authSyncWithTimeout runs syncAuth on a new thread, and that thread blocks
 * on connectLatch for up to 2000 ms until a connect callback releases it.
 */
package com.xiaomi.xms.authconnect;

import android.app.Application;
import android.os.Bundle;
import android.util.Pair;

import com.xiaomi.xms.auth.IAuthService;
import com.xiaomi.xms.auth.IAuthServiceCallback;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

abstract class AuthConnectManager {
    private IAuthService service;
    /**
     * Exists only while syncAuthInternal waits for a connection; onConnectSuccess and
     * onConnectError count it down to wake that waiter.
     */
    private CountDownLatch connectLatch;
    /**
     * Pair entries of AuthParams and AuthCallback, held until a connect result arrives; the
     * copy-on-write list lets the connect callbacks remove entries while iterating.
     */
    private final List pendingRequests = new CopyOnWriteArrayList<>();
    /**
     * Maps AuthParams to AuthCallback for requests sent to the service; authCallback removes an
     * entry when its result arrives.
     */
    private final Map callbacks = new java.util.concurrent.ConcurrentHashMap<>();
    /**
     * Detail of the last connect failure, passed into error results; cleared on success and after
     * each authSyncWithTimeout call.
     */
    private Bundle errorBundle;

    /**
     * Holder is loaded on the first call, so the single instance is created lazily.
     */
    public static AuthConnectManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * synchronized so that only one sync call at a time owns connectLatch and waits for a
     * connection.
     */
    private synchronized AuthResult syncAuthInternal(AuthParams params) {
        AuthResult result;
        try {
            if (!isServiceReady()) {
                connectLatch = new CountDownLatch(1);
                connect();
                boolean connectResult = connectLatch.await(
                        2000L,
                        TimeUnit.MILLISECONDS);
                // Cleared before checking the outcome so later connect callbacks do not count down
                // a stale latch.
                connectLatch = null;
                if (!connectResult) {
                    LogUtils.info("AuthConnectManager", "Sync connect timed out!");
                    return AuthResult.timeout(
                            "Sync connect timed out!",
                            params.toBundle());
                }
                // The latch also opens on onConnectError, which nulls service, so a released latch
                // alone does not prove success.
                if (!isServiceReady()) {
                    LogUtils.info("AuthConnectManager", "Sync connect error.");
                    return AuthResult.error(
                            "Sync connect error.",
                            errorBundle,
                            params.toBundle());
                }
            }
            Bundle authResultBundle = service.syncAuth(params.toBundle());
            LogUtils.info(
                    "AuthConnectManager",
                    "Sync auth result: " + bundleToString(authResultBundle));
            result = AuthResult.fromBundle(authResultBundle);
        } catch (Exception exp) {
            LogUtils.error("AuthConnectManager", "Sync auth error", exp);
            result = AuthResult.error(
                    "Sync auth error, " + exp.getMessage(),
                    null, params.toBundle());
        }
        return result;
    }

    private AuthResult syncAuth(AuthParams params) {
        return syncAuthInternal(params);
    }

    void auth(AuthParams params, AuthCallback callback) {
        // A null callback has nowhere to deliver a result, so the request is dropped silently.
        if (callback == null) {
            return;
        }
        if (params == null) {
            LogUtils.info("AuthConnectManager", "Auth params are unavailable.");
            callback.onResult(AuthResult.error(
                    "Auth params are unavailable.",
                    null, null));
            return;
        }
        try {
            if (!isServiceReady()) {
                LogUtils.info("AuthConnectManager", "Auth connect.");
                // Queued before connect() so that a connect callback arriving at once still finds
                // this request.
                pendingRequests.add(new Pair<>(params, callback));
                connect();
            } else {
                callbacks.put(params, callback);
                service.auth(params.toBundle(), authCallback);
            }
        } catch (Exception exp) {
            LogUtils.error("AuthConnectManager", "auth error", exp);
            callback.onResult(AuthResult.error(
                    "Auth error, " + exp.getMessage(),
                    null, params.toBundle()));
            // Undoes the put above if service.auth threw, so no stale callback stays in the map.
            callbacks.remove(params);
        }
    }

    boolean isServiceReady() {
        // Both a service reference and a live binding are required; onConnectError nulls service
        // even when the binding persists.
        return service != null && isBound();
    }

    void initialize(Application application) {
        onInit(application);
    }

    abstract boolean isBound();

    abstract void connect();

    abstract void disconnect();

    abstract void onInit(Application application);

    void onConnectError(int errorCode, String errorMessage, Bundle errorBundle) {
        LogUtils.debug(
                "AuthConnectManager",
                "onConnectError errorCode: " + errorCode +
                        ", errorMessage: " + errorMessage +
                        ", errorBundle: " + errorBundle
        );
        this.errorBundle = errorBundle;
        if (this.errorBundle != null) {
            // Records the raw failure code and message in the same bundle that is passed to the
            // failed requests below.
            this.errorBundle.putInt("auth_bundle_origin_code", errorCode);
            this.errorBundle.putString("auth_bundle_origin_message", errorMessage);
        }
        this.service = null;
        // Copied to a local because syncAuthInternal may null the field concurrently.
        CountDownLatch latch = connectLatch;
        if (latch != null) {
            latch.countDown();
        }
        // Each queued request is removed before its callback fires, so a callback that re-enters
        // auth does not see it again.
        for (Pair pair : (List<Pair>) pendingRequests) {
            pendingRequests.remove(pair);
            AuthParams params = (AuthParams) pair.first;
            ((AuthCallback) pair.second).onResult(AuthResult.error(
                    "Connection failed.",
                    this.errorBundle,
                    params.toBundle()));
        }
        // Releases the binding after every waiter has been notified.
        disconnect();
    }

    void onConnectSuccess(IAuthService iAuthService) {
        LogUtils.debug(
                "AuthConnectManager",
                "onConnectSuccess service: " + iAuthService);
        this.errorBundle = null;
        this.service = iAuthService;
        CountDownLatch latch = connectLatch;
        if (latch != null) {
            latch.countDown();
        }
        for (Pair pair : (List<Pair>) pendingRequests) {
            pendingRequests.remove(pair);
            // Re-enters auth, which now sends to the service if isServiceReady holds, or otherwise
            // queues the request and connects again.
            auth((AuthParams) pair.first, (AuthCallback) pair.second);
        }
    }

    AuthResult authSyncWithTimeout(AuthParams params) {
        if (params == null) {
            LogUtils.info("AuthConnectManager", "Sync auth params are unavailable.");
            return AuthResult.error("Sync auth params are unavailable.",
                    null, null);
        }
        java.util.concurrent.FutureTask<AuthResult> future = new java.util.concurrent.FutureTask<>(() -> syncAuth(params));
        new Thread(future).start();
        AuthResult result;
        try {
            // A positive timeout, for example 500, waits at most 500 ms; zero or a negative value
            // waits until syncAuth finishes.
            result = params.timeout > 0 ?
                    future.get(params.timeout, TimeUnit.MILLISECONDS) :
                    future.get();
        } catch (java.util.concurrent.TimeoutException e) {
            result = AuthResult.timeout("Sync auth timed out!",
                    params.toBundle());
        } catch (Exception exp) {
            LogUtils.error("AuthConnectManager", "Sync auth error.", exp);
            result = AuthResult.error("Sync auth error, " + exp.getMessage(),
                    null, params.toBundle());
        }
        // Interrupts the worker if it is still running, such as after a timeout, so it stops
        // waiting for a connection.
        future.cancel(true);
        this.errorBundle = null;
        return result;
    }

    /**
     * Renders nested bundles recursively in keySet order, for example Bundle{a=1, b=Bundle{c=x}};
     * null gives an empty string.
     */
    private String bundleToString(Bundle bundle) {
        if (bundle == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("Bundle{");
        boolean firstKey = true;
        for (String key : bundle.keySet()) {
            if (!firstKey) {
                sb.append(", ");
            }
            sb.append(key)
                    .append("=");
            Object value = bundle.get(key);
            if (value instanceof Bundle) {
                sb.append(bundleToString((Bundle) value));
            } else {
                sb.append(value);
            }
            firstKey = false;
        }
        sb.append("}");
        return sb.toString();
    }

    private final IAuthServiceCallback.Stub authCallback = new IAuthServiceCallback.Stub() {
        @Override
        public void onAuthResult(Bundle bundle) {
            LogUtils.info(
                    "AuthConnectManager",
                    "auth result: " + bundleToString(bundle));
            AuthResult result = AuthResult.fromBundle(bundle);
            // Rebuilds a key from the reply's packageName and scope, so the lookup succeeds only
            // when AuthParams equality matches the key stored in auth.
            AuthParams params = new AuthParams();
            params.packageName = result.getPackageName();
            params.scope = result.getScope();
            AuthCallback callback = (AuthCallback) callbacks.remove(params);
            if (callback != null) {
                callback.onResult(result);
            } else {
                LogUtils.warn(
                        "AuthConnectManager",
                        "auth callback not found!");
            }
        }
    };

    private static class Holder {
        /**
         * Created once, when Holder is first loaded by getInstance.
         */
        private static final AuthConnectManager INSTANCE = new RealAuthConnectManager();
    }
}
