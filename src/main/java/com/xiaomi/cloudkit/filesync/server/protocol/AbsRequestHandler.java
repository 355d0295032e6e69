/*
 * Adapts RequestHandler to two abstract hooks: subclasses build the request for each retry and
 * turn the raw response into a processed value. onResponse stores that value in a field, and
 * getProcessedResponse returns the latest one, so it yields null until a response has arrived.
 */
package com.xiaomi.cloudkit.filesync.server.protocol;

import com.xiaomi.cloudkit.filesync.server.transport.RequestHandler;
import com.xiaomi.cloudkit.filesync.server.transport.exception.RequestBadResponseException;
import com.xiaomi.cloudkit.filesync.server.transport.exception.RequestServiceNotAvailableException;

public abstract class AbsRequestHandler<TypeRequest, TypeResponse, TypeProcessedResponse> implements RequestHandler<TypeRequest, TypeResponse> {

    private Object response;

    @Override
    public TypeRequest getRequest(int retry) {
        return (TypeRequest) buildRequest(retry);
    }

    protected abstract Object buildRequest(int retry);

    @Override
    public void onResponse(int retry, TypeResponse response) throws RequestBadResponseException, RequestServiceNotAvailableException {
        this.response = processResponse(response);
    }

    protected abstract Object processResponse(Object response);

    public TypeProcessedResponse getProcessedResponse() {
        return (TypeProcessedResponse) response;
    }
}
