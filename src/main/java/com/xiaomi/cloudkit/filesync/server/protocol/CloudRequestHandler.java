/*
 * Builds account HTTP requests for one named action and checks each JSON reply for temporary
 * unavailability before storing it as the processed response. Headers set through setHeads apply
 * to requests built afterwards.
 */
package com.xiaomi.cloudkit.filesync.server.protocol;

import com.xiaomi.cloudkit.filesync.server.transport.AccountHttpClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CloudRequestHandler extends AbsRequestHandler<AccountHttpClient.HttpRequest, JSONObject, JSONObject> {

    private final String actionName;
    private final String url;
    private final Map baseParams;
    public Map<String, String> mHeads;

    public CloudRequestHandler(String actionName, String url, Map<String, String> baseParams) {
        this.actionName = actionName;
        this.url = url;
        this.baseParams = baseParams;
    }

    @Override
    protected AccountHttpClient.HttpRequest buildRequest(int retry) {
        String url = this.url;
        // Copies baseParams on every attempt, so the added retry count never lands in the caller's
        // map.
        Map params = new HashMap(baseParams);
        params.put("retry", String.valueOf(retry));
        return new AccountHttpClient.HttpRequest(url, params, mHeads);
    }

    @Override
    protected JSONObject processResponse(Object response) {
        JSONObject json = (JSONObject) response;
        try {
            CheckResponse.checkServiceAvailable(actionName, json);
            return json;
        } catch (Throwable e) {
            // The checked exceptions from checkServiceAvailable leave unchanged through
            // rethrowException, which lets this method skip a throws clause; onResponse declares
            // them.
            throw rethrowException(e);
        }
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrowException(Throwable e) throws T {
        throw (T) e;
    }

    public void setHeads(Map<String, String> heads) {
        this.mHeads = heads;
    }
}
