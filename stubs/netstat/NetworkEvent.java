// Stand-in for the maker's network-stat event: one request's host, path, result and timing, as the
// parameters of a stat event.
package netstat;

import java.util.LinkedHashMap;
import java.util.Map;

public class NetworkEvent {
    private final Map<String, Object> params;

    private NetworkEvent(Map<String, Object> params) {
        this.params = params;
    }

    public Map<String, Object> toParams() {
        return new LinkedHashMap<>(params);
    }

    public static class Builder {
        private final Map<String, Object> params = new LinkedHashMap<>();

        private Builder put(String key, Object value) {
            if (value != null) {
                params.put(key, value);
            }
            return this;
        }

        public Builder setHost(String host) {
            return put("host", host);
        }

        public Builder setPath(String path) {
            return put("path", path);
        }

        public Builder setQuery(String query) {
            return put("query", query);
        }

        public Builder setResultCode(int code) {
            return put("result_code", code);
        }

        public Builder setResult(String result) {
            return put("result", result);
        }

        public Builder setStartTime(long startTime) {
            return put("cost_time", System.currentTimeMillis() - startTime);
        }

        public Builder setRetryCount(int retryCount) {
            return put("retry_count", retryCount);
        }

        public Builder setAppId(String appId) {
            return put("app_id", appId);
        }

        public Builder setPackageName(String packageName) {
            return put("pkg_name", packageName);
        }

        public Builder setZoneId(String zoneId) {
            return put("zone_id", zoneId);
        }

        public Builder setErrorMessage(String message) {
            return put("error", message);
        }

        public NetworkEvent build() {
            return new NetworkEvent(params);
        }
    }
}
