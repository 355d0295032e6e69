package com.miui.cloudservice.alipay.provision;

/**
 * One key provider as the key screens use it: its identity, status, version and a key update that
 * reports progress.
 */
public interface KeyInfo {
    String getName();

    int getNameResId();

    long getUpdateTime();

    int getVersion();

    boolean isAvailable();

    boolean isFidoSupported();

    boolean isPrimary();

    long updateKey(int retryCount, ProgressCallback progressCallback);
}
