/*
 * Carries the single ProceedState outcome that FindDeviceGuideOperation computes in
 * doInBackground.
 */
package com.miui.cloudservice.finddevice;

public class FindDeviceGuideTaskResult {
    public ProceedState Id;

    public enum ProceedState {
        GUIDE_MILOUD, FINISH_SUCCESS, FINISH_FAIL_NET, FINISH_FAIL_TIMEOUT;
    }
}
