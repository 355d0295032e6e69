// Stand-in for the maker's MMS body codec: the parts of an MMS (content://mms/<id>/part) as one gzip'ed JSON body, and back into part rows and files.
package miui.util;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class MiCloudMmsCodec {

    /** The part columns carried in the body besides the part's data. */
    private static final String[] PART_COLUMNS = {"seq", "ct", "name", "chset", "cd", "fn", "cid", "cl", "text"};

    /** The message's parts as one body (gzip'ed when asked); null when it has no parts. */
    public static byte[] encodeMmsBody(ContentResolver resolver, long msgId, boolean gzip) throws IOException, JSONException {
        String[] projection = new String[PART_COLUMNS.length + 1];
        projection[0] = "_id";
        System.arraycopy(PART_COLUMNS, 0, projection, 1, PART_COLUMNS.length);
        JSONArray parts = new JSONArray();
        try (Cursor c = resolver.query(Uri.parse("content://mms/" + msgId + "/part"), projection, null, null, "seq")) {
            if (c == null) {
                return null;
            }
            while (c.moveToNext()) {
                JSONObject part = new JSONObject();
                for (int i = 0; i < PART_COLUMNS.length; i++) {
                    if (!c.isNull(i + 1)) {
                        part.put(PART_COLUMNS[i], c.getString(i + 1));
                    }
                }
                if (c.isNull(PART_COLUMNS.length)) {
                    // A part without text keeps its content in the part's file.
                    byte[] data = readAll(resolver, Uri.parse("content://mms/part/" + c.getLong(0)));
                    if (data != null) {
                        part.put("data", Base64.encodeToString(data, Base64.NO_WRAP));
                    }
                }
                parts.put(part);
            }
        }
        if (parts.length() == 0) {
            return null;
        }
        byte[] json = parts.toString().getBytes(StandardCharsets.UTF_8);
        if (!gzip) {
            return json;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(bytes)) {
            out.write(json);
        }
        return bytes.toByteArray();
    }

    /** Adds an insert of each part of the body to ops, and its file data (or null) at the same index of allData. */
    public static void makeMmsPartWriteOps(ArrayList<ContentProviderOperation> ops, ArrayList<byte[]> allData,
                                           long msgId, byte[] body, boolean gzip) throws IOException, JSONException {
        byte[] json = body;
        if (gzip) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = new GZIPInputStream(new java.io.ByteArrayInputStream(body))) {
                copy(in, bytes);
            }
            json = bytes.toByteArray();
        }
        JSONArray parts = new JSONArray(new String(json, StandardCharsets.UTF_8));
        Uri partUri = Uri.parse("content://mms/" + msgId + "/part");
        for (int i = 0; i < parts.length(); i++) {
            JSONObject part = parts.getJSONObject(i);
            ContentValues values = new ContentValues();
            for (String column : PART_COLUMNS) {
                if (part.has(column)) {
                    values.put(column, part.getString(column));
                }
            }
            ops.add(ContentProviderOperation.newInsert(partUri).withValues(values).build());
            allData.add(part.has("data") ? Base64.decode(part.getString("data"), Base64.NO_WRAP) : null);
        }
    }

    /** Applies the part inserts and writes each part's data into the new part's file; both lists are cleared. */
    public static void writeMmsPartFiles(ContentResolver resolver, ArrayList<ContentProviderOperation> ops,
                                         ArrayList<byte[]> allData) throws RemoteException, OperationApplicationException, IOException {
        if (ops.isEmpty()) {
            allData.clear();
            return;
        }
        try {
            ContentProviderResult[] results = resolver.applyBatch("mms", ops);
            for (int i = 0; i < results.length && i < allData.size(); i++) {
                byte[] data = allData.get(i);
                if (data != null && results[i].uri != null) {
                    try (OutputStream out = resolver.openOutputStream(results[i].uri)) {
                        if (out == null) {
                            throw new IOException("cannot write " + results[i].uri);
                        }
                        out.write(data);
                    }
                }
            }
        } finally {
            ops.clear();
            allData.clear();
        }
    }

    private static byte[] readAll(ContentResolver resolver, Uri uri) throws IOException {
        try (InputStream in = resolver.openInputStream(uri)) {
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            copy(in, bytes);
            return bytes.toByteArray();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
    }
}
