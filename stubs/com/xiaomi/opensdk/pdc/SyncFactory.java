// Stand-in for the open SDK's com.xiaomi.opensdk.pdc.SyncFactory: single-record requests to a personal data cloud namespace.
package com.xiaomi.opensdk.pdc;

import com.xiaomi.micloudsdk.pdc.Pdc4SyncServerAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncFactory {
    private final Pdc4SyncServerAdapter server;

    public SyncFactory(Pdc4SyncServerAdapter server) {
        this.server = server;
    }

    /** The record with the unique key; a result without record when there is none. */
    public FetchRecordOperation.Result fetchRecord(String uniqueKey) throws SyncException {
        JSONObject answer = server.get("/record", Pdc4SyncServerAdapter.params("uniqueKey", uniqueKey));
        try {
            if (answer.getInt("code") != 0) {
                throw new SyncException("fetch failed, code " + answer.getInt("code"), null);
            }
            JSONObject record = answer.optJSONObject("data");
            return new FetchRecordOperation.Result(record == null ? null : SyncRecord.fromJson(record));
        } catch (JSONException e) {
            throw new SyncException("bad record", e);
        }
    }
}
