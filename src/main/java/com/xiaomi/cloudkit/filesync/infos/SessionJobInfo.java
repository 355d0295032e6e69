/*
 * Mutable record of one transfer job: the file info, its status, add and last-update times,
 * progress, and free-network-only and auto-sync flags. Status is carried as lowercase text.
 * SessionJobStatus.get maps that text back to a constant, and toString maps a constant to its
 * text, so the two must stay in step.
 */
package com.xiaomi.cloudkit.filesync.infos;

import android.text.TextUtils;

public class SessionJobInfo {

    public TransferFileBaseInfo transferInfo;
    public SessionJobInfo.SessionJobStatus status;
    public long addTimeMills;
    public long lastUpdateTimeMills;
    public long progress;
    public boolean freeNetworkOnly;
    public boolean syncAuto;

    public SessionJobInfo(TransferFileBaseInfo transferInfo,
                          SessionJobStatus status, long addTimeMills, long lastUpdateTimeMills, long progress, boolean freeNetworkOnly, boolean syncAuto) {

        this.transferInfo = transferInfo;
        this.status = status;
        this.addTimeMills = addTimeMills;
        this.lastUpdateTimeMills = lastUpdateTimeMills;
        this.progress = progress;
        this.freeNetworkOnly = freeNetworkOnly;
        this.syncAuto = syncAuto;

    }


    /**
     * Each constant carries the lowercase text used for storage or transport, and toString returns
     * that text rather than the constant name, so PAUSE prints as "pause".
     */
    public enum SessionJobStatus {

        ONGOING("ongoing"), PAUSE("pause"), SUCCESS("success"), FAIL("fail"), REMOVE("remove"),

        ;

        private final String value;

        SessionJobStatus(String value) {
            this.value = value;
        }

        /**
         * Uses TextUtils.equals, so a null value matches no constant and reaches the exception.
         * Matching is case sensitive, so "Pause" is rejected.
         */
        public static SessionJobStatus get(String value) {
            if (TextUtils.equals(ONGOING.value, value)) {
                return ONGOING;
            }
            if (TextUtils.equals(PAUSE.value, value)) {
                return PAUSE;
            }
            if (TextUtils.equals(SUCCESS.value, value)) {
                return SUCCESS;
            }
            if (TextUtils.equals(FAIL.value, value)) {
                return FAIL;
            }
            if (TextUtils.equals(REMOVE.value, value)) {
                return REMOVE;
            }
            // Any text other than the five known values ends here, including null and the empty
            // string.
            throw new IllegalArgumentException("unknown status name. ");
        }

        @Override
        public String toString() {
            return value;
        }
    }

    @Override
    public String toString() {
        return "SessionJobInfo{" +
                "transferInfo=" + transferInfo +
                ", status=" + status +
                ", addTimeMills=" + addTimeMills +
                ", lastUpdateTimeMills=" + lastUpdateTimeMills +
                ", progress=" + progress +
                ", freeNetworkOnly=" + freeNetworkOnly +
                ", syncAuto=" + syncAuto +
                '}';
    }


}
