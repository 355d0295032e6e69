// Stand-in for the open SDK's com.xiaomi.opensdk.pdc.FetchRecordOperation: the record found by its unique key, if any.
package com.xiaomi.opensdk.pdc;

public class FetchRecordOperation {
    public static class Result {
        private final SyncRecord record;

        public Result(SyncRecord record) {
            this.record = record;
        }

        public SyncRecord getRecord() {
            return record;
        }
    }
}
