package com.xiaomi.snslib;

/**
 * Callbacks fire only once an access token exists; the success and fail calls run on the
 * activity's UI thread.
 */
public interface ShareCallback {

    /**
     * Be called at the beginning of sharing
     */
    public void onShareStart();

    /**
     * Be called in the case of sharing success
     */
    public void onShareSuccess();

    /**
     * Be called in the case of sharing fail
     */
    public void onShareFail();
}
