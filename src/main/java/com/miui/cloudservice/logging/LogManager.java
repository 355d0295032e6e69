package com.miui.cloudservice.logging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.UserManager;

import java.util.ArrayList;
import java.util.List;

import miui.cloud.common.XLogger;

/**
 * The app's log sender: passes every line to the dump writer. Until the user unlocks the device
 * the dump folder (credential-protected storage) can't be written, so lines are kept in memory and
 * written out on unlock, or when a flush is asked for with ACTION_FLUSH.
 */
public class LogManager implements XLogger.LogSender {
    public static final String ACTION_FLUSH = "com.miui.cloudservice.action.FLUSH_LOG";
    private static final int MAX_PENDING = 500;

    interface Listener {
        void onFlush(Context context);
    }

    /**
     * The wait for the user unlock; its receiver is dropped once the unlock came.
     */
    static class Registration {
        final LogManager manager;
        BroadcastReceiver receiver;

        Registration(LogManager manager) {
            this.manager = manager;
        }

        void onRetry(Context context) {
            manager.unlocked = true;
            new Handler(Looper.getMainLooper()).post(new UnregisterReceiverTask(this, context));
            manager.flush();
        }
    }

    private final XLogger.LogSender logger;
    private final Registration registration = new Registration(this);
    private final List<Object[]> pending = new ArrayList<>();
    private volatile boolean unlocked = true;

    public LogManager(XLogger.LogSender logger) {
        this.logger = logger;
    }

    public void start(Context context) {
        Context appContext = context.getApplicationContext();
        appContext.registerReceiver(new FlushReceiver(c -> flush()), new IntentFilter(ACTION_FLUSH),
                Context.RECEIVER_NOT_EXPORTED);
        UserManager userManager = appContext.getSystemService(UserManager.class);
        if (userManager != null && !userManager.isUserUnlocked()) {
            unlocked = false;
            registration.receiver = new RetryReceiver(registration, appContext);
            appContext.registerReceiver(registration.receiver, new IntentFilter(Intent.ACTION_USER_UNLOCKED));
        }
    }

    @Override
    public void sendLog(int priority, String tag, String msg) {
        if (unlocked) {
            logger.sendLog(priority, tag, msg);
            return;
        }
        synchronized (pending) {
            if (pending.size() >= MAX_PENDING) {
                pending.remove(0);
            }
            pending.add(new Object[]{priority, tag, msg});
        }
    }

    private void flush() {
        List<Object[]> lines;
        synchronized (pending) {
            lines = new ArrayList<>(pending);
            pending.clear();
        }
        for (Object[] line : lines) {
            logger.sendLog((Integer) line[0], (String) line[1], (String) line[2]);
        }
    }
}
