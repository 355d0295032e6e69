// Stand-in for the maker's file transfer library (also imported as filetransfer.FileTransfer): moves
// a file's content to and from the cloud file service. The app's controller names the signed-in
// requests (sent through secure.SecureRequest) and reads their answers; the content itself goes
// to and comes from the storage URL the service answers with.
//   upload:   request (size, SHA-1) -> the service has it already, or answers an uploadId and a
//             storage URL -> content POSTed there, which answers a commit meta -> commit
//   download: request for the file ids -> the entry's storage URL -> content into the file
package transfer;

import android.content.Context;

import com.xiaomi.micloudsdk.exception.CloudServerException;

import controller.FileDownloadController;
import secure.SecureRequest;
import transfercontrol.TransferController;
import upload.AbsFileUploadController;
import uploadinfo.CommitUploadInfo;
import uploadinfo.RequestUploadInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Map;

public class FileTransfer {
    private static final int ATTEMPTS = 3;

    public static void init(Context context) {
    }

    public static void download(File dst, FileDownloadController controller, ProgressCallback callback)
            throws InterruptedException, NetworkUnavailableException, TransferException {
        if (dst == null) {
            throw new TransferException("no file to download into");
        }
        JSONObject entry = null;
        for (int retry = 0; entry == null; retry++) {
            controller.checkNetwork();
            JSONObject response = request(false, controller.getRequestDownloadURL(),
                    controller.getRequestDownloadHeaders(), controller.getRequestDownloadParams(retry));
            try {
                controller.onRequestDownloadResponse(retry, response);
                entry = controller.getDownloadJson(response);
            } catch (RetryLaterException e) {
                waitToRetry(retry, e);
            } catch (JSONException e) {
                throw new BadResponseException(e);
            }
        }
        controller.checkNetwork();
        File parent = dst.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new TransferException("cannot create " + parent);
        }
        try {
            HttpURLConnection conn = open(entry.getString("url"), "GET");
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(dst)) {
                copy(in, out, entry.optLong("size", conn.getContentLengthLong()), callback);
            } finally {
                conn.disconnect();
            }
        } catch (JSONException e) {
            throw new BadResponseException(e);
        } catch (IOException e) {
            throw new TransferException(e);
        }
    }

    public static void upload(File src, TransferController transferController, ProgressCallback callback)
            throws InterruptedException, NetworkUnavailableException, TransferException {
        AbsFileUploadController controller = (AbsFileUploadController) transferController;
        if (src == null || !src.isFile()) {
            throw new TransferException("no file to upload: " + src);
        }
        long size = src.length();
        RequestUploadInfo info;
        try {
            info = new RequestUploadInfo(new JSONObject().put("sha1", sha1(src)).put("size", size).toString());
        } catch (JSONException | IOException e) {
            throw new TransferException(e);
        }
        JSONObject data = null;
        for (int retry = 0; data == null; retry++) {
            controller.checkNetwork();
            Map<String, String> params;
            try {
                params = controller.getFileRequestUploadParams(retry, info);
            } catch (JSONException | IOException e) {
                throw new TransferException(e);
            }
            JSONObject response = request(true, controller.getRequestUploadURL(retry, info),
                    controller.getRequestUploadHeaders(), params);
            try {
                if (controller.onRequestUploadResponse(retry, response)) {
                    callback.onProgress(size, size);
                    return;
                }
                data = response.getJSONObject("data");
            } catch (RetryLaterException e) {
                waitToRetry(retry, e);
            } catch (JSONException e) {
                throw new BadResponseException(e);
            }
        }

        CommitUploadInfo commit;
        controller.checkNetwork();
        try {
            JSONObject kss = data.getJSONObject("kss");
            HttpURLConnection conn = open(kss.getString("upload_url"), "POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            conn.setFixedLengthStreamingMode(size);
            try {
                try (InputStream in = new FileInputStream(src); OutputStream out = conn.getOutputStream()) {
                    copy(in, out, size, callback);
                }
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new TransferException("storage answered " + conn.getResponseCode());
                }
                JSONObject stored;
                try (InputStream in = conn.getInputStream()) {
                    stored = new JSONObject(new String(in.readAllBytes(), "UTF-8"));
                }
                JSONObject commitKss = new JSONObject().put("file_meta", kss.getString("file_meta"))
                        .put("commit_metas", new JSONArray().put(stored.getString("commit_meta")));
                commit = new CommitUploadInfo(data.getString("uploadId"), new JSONObject().put("kss", commitKss));
            } finally {
                conn.disconnect();
            }
        } catch (JSONException e) {
            throw new BadResponseException(e);
        } catch (IOException e) {
            throw new TransferException(e);
        }

        for (int retry = 0; ; retry++) {
            controller.checkNetwork();
            Map<String, String> params;
            try {
                params = controller.getFileCommitUploadParams(retry, commit);
            } catch (JSONException e) {
                throw new TransferException(e);
            }
            JSONObject response = request(true, controller.getCommitUploadURL(retry, commit),
                    controller.getCommitUploadHeaders(), params);
            try {
                controller.onCommitUploadResponse(retry, response);
                return;
            } catch (RetryLaterException e) {
                waitToRetry(retry, e);
            }
        }
    }

    private static JSONObject request(boolean post, String url, Map<String, String> headers, Map<String, String> params)
            throws TransferException {
        try {
            String body = post ? SecureRequest.postAsString(url, headers, params, null)
                    : SecureRequest.getAsString(url, headers, params, null);
            return new JSONObject(body);
        } catch (JSONException e) {
            throw new BadResponseException(e);
        } catch (IOException | GeneralSecurityException | CloudServerException e) {
            throw new TransferException(e);
        }
    }

    private static void waitToRetry(int retry, RetryLaterException e) throws InterruptedException, TransferException {
        if (retry + 1 >= ATTEMPTS) {
            throw new TransferException(e);
        }
        Thread.sleep(Math.max(0, Math.min(e.retryDelayMillis, 10_000L)));
    }

    private static HttpURLConnection open(String url, String method) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod(method);
        conn.setConnectTimeout(15_000);
        conn.setReadTimeout(30_000);
        return conn;
    }

    private static void copy(InputStream in, OutputStream out, long total, ProgressCallback callback)
            throws IOException, InterruptedException {
        byte[] buf = new byte[64 * 1024];
        long done = 0;
        int n;
        while ((n = in.read(buf)) > 0) {
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }
            out.write(buf, 0, n);
            done += n;
            callback.onProgress(done, Math.max(total, done));
        }
    }

    private static String sha1(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] buf = new byte[64 * 1024];
            int n;
            while ((n = in.read(buf)) > 0) {
                digest.update(buf, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }
}
