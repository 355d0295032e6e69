/*
 * Fetches the gallery transfer state with a signed GET and parses the code and data envelope into
 * GalleryTransferInfo. A server refusal or a nonzero code becomes GalleryTransferException;
 * network, cipher and JSON errors pass through to the caller unchanged.
 */
package gallerytransfer;

import com.xiaomi.accountsdk.request.CipherException;
import com.xiaomi.micloudsdk.exception.CloudServerException;
import com.xiaomi.micloudsdk.request.utils.Request;

import galleryerror.GalleryTransferException;

import java.io.IOException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import miui.cloud.CloudRequestUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the cloud, as the signed-in account, for its gallery transfer state. Blocks on the network.
 */
public class GalleryTransferInfoLoader {
    static final String URL = CloudRequestUtils.URL_BRIVATOR_STATUS_BASE + "/mic/status/v2/user/gallery/transfer/info";

    public static GalleryTransferInfo load() throws IllegalBlockSizeException, BadPaddingException, IOException,
            CipherException, JSONException, GalleryTransferException {
        String answer;
        try {
            answer = Request.secureGet(URL, null);
        } catch (CloudServerException e) {
            throw new GalleryTransferException("gallery transfer info refused", e);
        }
        JSONObject json = new JSONObject(answer);
        // code must be 0; a missing code or data field throws JSONException from getInt or
        // getJSONObject instead.
        if (json.getInt("code") != 0) {
            throw new GalleryTransferException("gallery transfer info: code " + json.getInt("code"), null);
        }
        return new GalleryTransferInfo(json.getJSONObject("data"));
    }
}
