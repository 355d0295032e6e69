/*
 * Holds the outcome of MlKitManager.getExactNerResult: the detected type, the status code, the SDK
 * version string that was sent and the service version that came back. Fields are private and have
 * no setters.
 */
package com.xiaomi.aicr.nlp;

public class NerResult {
    private int exactType;
    private int statusCode;
    private String sdkVersion;
    private int serviceVersion;

    /**
     * Leaves type and service version at 0 and sdkVersion null.
     */
    public NerResult() {
        this.statusCode = 0;
    }

    public NerResult(int typeVal, int statusCode, String sdkVersion, int serviceVersion) {
        this.exactType = typeVal;
        this.statusCode = statusCode;
        this.sdkVersion = sdkVersion;
        this.serviceVersion = serviceVersion;
    }

    public int getExactType() {
        return this.exactType;
    }

    public String getSdkVersion() {
        return this.sdkVersion;
    }

    public int getServiceVersion() {
        return this.serviceVersion;
    }

    public int getStatusCode() {
        return this.statusCode;
    }

    public String toString() {
        return "NerResult{type=" + this.exactType + ", statusCode=" + this.statusCode + ", sdkVersion=" + this.sdkVersion + ", serviceVersion=" + this.serviceVersion + '}';
    }
}
