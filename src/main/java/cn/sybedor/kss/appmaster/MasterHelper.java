package cn.sybedor.kss.appmaster;

import org.json.JSONArray;
import org.json.JSONObject;

public class MasterHelper {
    /**
     * Parses the proxy url list; returns null if the status is not OK or the
     * json is malformed.
     */
    public static String[] parseKssProxiesInfo(
	    final String requestDownloadInfoStr) {
	try {
	    final JSONObject requestInfo = new JSONObject(requestDownloadInfoStr);
	    // Any non-"OK" stat, including a missing "stat" key that makes get() throw, ends in null
	    // rather than a partial list.
	    if (!requestInfo.get("stat").equals("OK")) {
		return null;
	    }
	    final JSONArray uriJsonArray = requestInfo
			    .getJSONArray("proxies");
	    final String[] uris = new String[uriJsonArray.length()];
	    // Array order follows the "proxies" array; an entry without "url" throws and the whole
	    // result becomes null.
	    for (int i = 0; i < uris.length; i++) {
		uris[i] = uriJsonArray.getJSONObject(i).getString("url");
	    }
	    return uris;
	} catch (Exception e) {
	    return null;
	}
    }
}
