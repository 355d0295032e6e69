// Stand-in for the open SDK's com.xiaomi.opensdk.pdc.Constants: the personal-data-cloud record states and upload outcomes.
package com.xiaomi.opensdk.pdc;

public class Constants {
    public enum RecordStatus { NORMAL, DELETED }

    /** ETAG: the server holds a newer version; UNIQUE_KEY: another record has the unique key. */
    public enum ConflictType { ETAG, UNIQUE_KEY }

    public enum ErrorType { INVALID_RECORD }
}
