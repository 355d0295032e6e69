package com.miui.cloudservice.alipay.provision;

/**
 * Receives an integer progress value during a key update.
 */
public interface ProgressCallback {
    void onProgress(int progress);
}
