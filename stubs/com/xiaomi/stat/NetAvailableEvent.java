// Stand-in for the stats SDK's network-request event.
package com.xiaomi.stat;

public class NetAvailableEvent {
    public final String flag;
    public final long requestStartTime;
    public final int responseCode;
    public final int resultType;
    public final int retryCount;

    private NetAvailableEvent(Builder b) {
        flag = b.flag;
        requestStartTime = b.requestStartTime;
        responseCode = b.responseCode;
        resultType = b.resultType;
        retryCount = b.retryCount;
    }

    public static class Builder {
        private String flag;
        private long requestStartTime;
        private int responseCode;
        private int resultType;
        private int retryCount;

        public Builder flag(String flag) {
            this.flag = flag;
            return this;
        }

        public Builder requestStartTime(long time) {
            this.requestStartTime = time;
            return this;
        }

        public Builder responseCode(int code) {
            this.responseCode = code;
            return this;
        }

        public Builder resultType(int type) {
            this.resultType = type;
            return this;
        }

        public Builder retryCount(int count) {
            this.retryCount = count;
            return this;
        }

        public NetAvailableEvent build() {
            return new NetAvailableEvent(this);
        }
    }
}
