// Stand-in for the cloud SDK's request helper sdk.cloud.base.net.http.HttpClient (imported under six
// other package names too): signed-in, encrypted GET and POST through the cloud SDK's Request; an
// error status of the server comes back as EncryptionException with that status.
package sdk.cloud.base.net.http;

import android.content.Context;

import com.xiaomi.micloudsdk.exception.CloudServerException;
import com.xiaomi.micloudsdk.request.utils.Request;

import java.io.IOException;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import sdk.cloud.base.crypto.EncryptionException;

public class HttpClient {

    public static void init(Context context) {
        Request.init(context);
    }

    public static String get(String url, Map<String, String> params)
            throws IOException, EncryptionException, BadPaddingException, IllegalBlockSizeException {
        try {
            return Request.secureGet(url, params);
        } catch (CloudServerException e) {
            throw new EncryptionException(e.statusCode, e.getMessage());
        }
    }

    public static String post(String url, Map<String, String> params)
            throws IOException, EncryptionException, BadPaddingException, IllegalBlockSizeException {
        try {
            return Request.securePost(url, params);
        } catch (CloudServerException e) {
            throw new EncryptionException(e.statusCode, e.getMessage());
        }
    }

    public static String request(String url, Map<String, String> params)
            throws IOException, EncryptionException, BadPaddingException, IllegalBlockSizeException {
        return post(url, params);
    }
}
