// Stand-in for the maker's file transfer library: the app's side of a download, which names the
// request that asks the file service where the file's content is and reads its answer.
package controller;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

import transfer.BadResponseException;
import transfer.RetryLaterException;
import transfer.TransferException;
import transfercontrol.TransferController;

public interface FileDownloadController extends TransferController {
    String getRequestDownloadURL();

    Map<String, String> getRequestDownloadParams(int retry);

    Map<String, String> getRequestDownloadHeaders();

    void onRequestDownloadResponse(int retry, JSONObject response)
            throws BadResponseException, RetryLaterException, TransferException;

    /** The entry of the answer that describes the content: its "url" and "size". */
    JSONObject getDownloadJson(JSONObject response) throws JSONException;
}
