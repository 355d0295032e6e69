package core;

import com.xiaomi.e2ee.appkey.IGetAppKeyCallback;

import model.RequestType;

/**
 * One app's request to the key chain service, answered once through its callback.
 */
public class AppKeyRequest {
    public final RequestType type;
    public final String packageName;
    public final String nameSpace;
    public final long version;
    /** The text the caller shows the user about its use of the key. */
    public final String clientCopyWriting;
    public final IGetAppKeyCallback callback;

    public AppKeyRequest(RequestType type, String packageName, String nameSpace, long version,
            String clientCopyWriting, IGetAppKeyCallback callback) {
        this.type = type;
        this.packageName = packageName;
        this.nameSpace = nameSpace;
        this.version = version;
        this.clientCopyWriting = clientCopyWriting;
        this.callback = callback;
    }

    @Override
    public String toString() {
        return "AppKeyRequest{" + type + ", " + packageName + ", " + nameSpace + ", version=" + version + "}";
    }
}
