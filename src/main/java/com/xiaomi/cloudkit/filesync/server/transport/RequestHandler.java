/*
 * Supplies the request for each attempt and consumes the parsed response. In AccountHttpClient's
 * loop retryCountDown is 2, 1 or 0, so a handler can vary the request per attempt.
 */
package com.xiaomi.cloudkit.filesync.server.transport;

import com.xiaomi.cloudkit.filesync.server.transport.exception.RequestBadResponseException;
import com.xiaomi.cloudkit.filesync.server.transport.exception.RequestServiceNotAvailableException;

public interface RequestHandler<TypeRequest, TypeResponse> {
    TypeRequest getRequest(int retryCountDown);

    void onResponse(int retryCountDown, TypeResponse response) throws RequestBadResponseException, RequestServiceNotAvailableException;
}
