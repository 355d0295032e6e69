// Stand-in for the cloud SDK's secure.SecureRequest: the signed-in, encrypted request of the cloud
// SDK (com.xiaomi.micloudsdk.request.utils.Request) with extra headers; answers the body.
package secure;

import com.xiaomi.micloudsdk.exception.CloudServerException;
import com.xiaomi.micloudsdk.request.utils.Request;

import java.io.IOException;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

public class SecureRequest {
    // cookies: not sent; a request carries the signed-in account's cookies only
    public static String getAsString(String url, Map<String, String> headers, Map<String, String> params,
            Map<String, String> cookies)
            throws IllegalBlockSizeException, BadPaddingException, IOException, CloudServerException {
        return Request.secureGet(url, params, headers);
    }

    public static String postAsString(String url, Map<String, String> headers, Map<String, String> params,
            Map<String, String> cookies)
            throws IllegalBlockSizeException, BadPaddingException, IOException, CloudServerException {
        return Request.securePost(url, params, headers);
    }
}
