/*
 * Downloads a file described by a JSON request through an HTTP client that can route through
 * proxies, and builds that proxy list from the gallery server. downloadFile parses the request,
 * picks a network state, runs the transfer into the target file and releases both helpers whatever
 * the outcome. getDownloadProxyHelper asks getProxies for type-2 proxies; getProxies makes up to
 * three signed GET attempts through getFromXiaomi and checkXMResultCode, waiting any server-given
 * retryAfter between attempts. The proxy list is then re-wrapped so MasterHelper's parser can turn
 * it into url strings.
 */
package cn.sybedor.kss.implement;

import android.accounts.Account;
import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import cn.sybedor.kss.KssDef;
import cn.sybedor.kss.appmaster.MasterHelper;
import cn.sybedor.kss.appmaster.RequestDownloadParse;
import cn.sybedor.kss.utils.NetworkUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.util.ArrayList;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import miui.net.CloudManager;
import com.xiaomi.accountsdk.account.data.ExtendedAuthToken;
import miui.net.exception.MiCloudServerException;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class KssDownloadFile {

    /**
     * Base of every gallery request path; getProxies appends "/user/<account name>/proxies" to it.
     */
    public static final String HTTPHOST_GALLERY_V1 = CloudManager.URL_GALLERY_BASE
            + "/mic/v1/gallery";

    /**
     * Returns Error for any exception thrown while parsing, setting up or transferring, so a
     * caller only ever sees a result value, never a thrown exception.
     */
    public KssDef.KssAPIResult downloadFile(Context ctx,
            HttpClientProxyHelper proxyHelper, KssDef.OnUpDownload onUpDownload,
            JSONObject jObj, File downLoadFile) {

        HttpClientDownload clientDownload = null;
        KPDownloadTransControl downloadTransControl = null;
        KssDef.KssAPIResult ret = KssDef.KssAPIResult.Error;
        try {
            final RequestDownloadParse downArg = new RequestDownloadParse();
            downArg.parseRequestDownloadInfo(jObj.toString());
            clientDownload = new HttpClientDownload(
                    NetworkUtils.getHttpClient(), proxyHelper);
            // May be null when no network is connected; that null is handed to init as is.
            KssDef.NetState netState = getNetState(ctx);
            clientDownload.init(downArg, onUpDownload, netState);

            downloadTransControl = new KPDownloadTransControl();
            downloadTransControl.init(downLoadFile, true);
            ret = clientDownload.download(downloadTransControl);
        } catch (FileNotFoundException e) {
            ret = KssDef.KssAPIResult.Error;
        } catch (Exception e) {
            ret = KssDef.KssAPIResult.Error;
        } finally {
            // Both cleanups run even when setup failed part way; the null checks skip helpers that
            // were never created.
            if (downloadTransControl != null) {
                downloadTransControl.close();
            }
            if (clientDownload != null) {
                clientDownload.terminal();
            }
        }
        return ret;
    }

    /**
     * Unmetered connections count as Wifi; metered ones are graded by radio class, and null means
     * no connected network.
     */
    private static KssDef.NetState getNetState(Context ctx) {
        ConnectivityManager connectivityManager = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null
                || connectivityManager.getActiveNetworkInfo() == null
                || !connectivityManager.getActiveNetworkInfo().isConnected()) {
            return null;
        }
        if (!connectivityManager.isActiveNetworkMetered()) {
            return KssDef.NetState.Wifi;
        }
        TelephonyManager tm = TelephonyManager.getDefault();
        // The radio type is mapped to a class bitmask so one test covers every 3G and 4G type.
        long networkClass = TelephonyManager.getBitMaskForNetworkType(tm.getNetworkType());
        if ((networkClass & (TelephonyManager.NETWORK_CLASS_BITMASK_3G | TelephonyManager.NETWORK_CLASS_BITMASK_4G)) != 0) {
            return KssDef.NetState.MN3G;
        }
        // 2G and unknown radio classes fall back to the slowest state, 2G.
        return KssDef.NetState.MN2G;
    }

    /**
     * Returns null when the server yields no proxies, so callers must handle a null helper as well
     * as the declared exceptions.
     */
    public static HttpClientProxyHelper getDownloadProxyHelper(Context ctx,
             Account account,  ExtendedAuthToken extToken)
            throws IllegalBlockSizeException, BadPaddingException,
            JSONException, IOException, URISyntaxException,
            MiCloudServerException {
        String[] proxies = getProxies(ctx, account, extToken, 2);
        // getProxies may also return null when parsing fails, which also returns null here.
        if (proxies == null || proxies.length == 0) {
            return null;
        }
        HttpClientProxyHelper clientProxyhelper = new HttpClientProxyHelper();
        clientProxyhelper.init(proxies);
        return clientProxyhelper;
    }

    /**
     * The type value and any retry count are encoded with the token's security key before being
     * sent.
     */
    private static String[] getProxies(Context ctx, Account account, ExtendedAuthToken extToken,
            int type) throws IllegalBlockSizeException, BadPaddingException, JSONException, IOException, URISyntaxException, MiCloudServerException {
        String getProxiesUrl = String.format(HTTPHOST_GALLERY_V1
                + "/user/%s/proxies", account.name);
        final int maxRetryCount = 3;
        ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("type", NetworkUtils.encodeData(
                extToken.security, Integer.toString(type))));
        JSONObject jObj = null;
        // With maxRetryCount 3, retryCount runs 0, 1, 2; a code of 0 stops the loop at once,
        // otherwise the next attempt follows after any requested wait.
        for (int retryCount = 0; retryCount < maxRetryCount; retryCount++) {
            jObj = getFromXiaomi(getProxiesUrl, parameters, account, extToken,
                    retryCount, false);
            boolean isResultOK = checkXMResultCode(ctx, jObj);
            if (isResultOK) {
                break;
            }

            long retryAfter = 0;
            // A missing data object or missing retryAfter leaves the wait at 0, so the next
            // attempt starts immediately.
            if (jObj != null && jObj.has("data")) {
                JSONObject data = jObj.getJSONObject("data");
                if (data.has("retryAfter")) {
                    retryAfter = data.getLong("retryAfter");
                }
            }

            // retryAfter is taken as milliseconds; for example 1500 waits 1.5 seconds before the
            // next attempt. An interrupt cuts the wait short and ends the retries.
            if (retryAfter > 0) {
                try {
                    Thread.sleep(retryAfter/*ms*/);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        // The server's data.list is wrapped in a {"stat":"OK","proxies":[...]} object because
        // parseKssProxiesInfo checks stat and reads proxies; each list entry must have a url
        // string.
        JSONObject proxies = new JSONObject().put("stat", "OK").put(
                "proxies",
                jObj.getJSONObject("data").getJSONArray("list"));
        String[] proxiestr = MasterHelper.parseKssProxiesInfo(proxies
                .toString());
        return proxiestr;
    }

    /**
     * True only when the response has an integer code equal to 0; a null response or one without
     * code gives false.
     */
    private static boolean checkXMResultCode(Context ctx, JSONObject jResult)
            throws JSONException {
        boolean result = false;
        if (jResult != null && jResult.has("code")) {
            int state = jResult.getInt("code");
            switch (state) {
            case 0:
                result = true;
                break;
            default:
                break;
            }
        }
        return result;
    }

    /**
     * Each call works on a copy of the parameter list, so "retry" and "signature" added by
     * earlier calls are not carried over.
     */
    private static JSONObject getFromXiaomi(String url,
            ArrayList<NameValuePair> parameters, Account account, ExtendedAuthToken extToken,
            int retryCount, boolean needReRequest)
            throws IllegalBlockSizeException, BadPaddingException,
            JSONException, IOException, URISyntaxException, MiCloudServerException {
        // Copying keeps the caller's list unchanged, which the retry loop relies on because it
        // passes the same list on every attempt.
        parameters = (parameters == null) ? new ArrayList<NameValuePair>()
                : new ArrayList<NameValuePair>(parameters);
        addRetryParameters(parameters, retryCount, needReRequest, extToken);
        // The signature is computed over the parameters before it is itself added, so it covers
        // type, retry and needReRequest but not itself.
        String sig = NetworkUtils.getSignature(NetworkUtils.HttpMethod.GET, url, parameters,
                extToken.security);
        parameters.add(new BasicNameValuePair("signature", sig));
        String requestUrl = NetworkUtils.appendUrl(url, parameters);
        // Cookies come from the account and token, while the response body is decoded with the
        // token's security key before JSON parsing.
        Header cookies = NetworkUtils.getCookies(account, extToken);
        String result = NetworkUtils.httpGetRequestWithDecodeData(requestUrl,
                cookies, extToken.security);
        return new JSONObject(result);
    }

    /**
     * Adds nothing on a first attempt without needReRequest; getProxies always passes false, so
     * from there only retry can be added.
     */
    private static void addRetryParameters(
            ArrayList<NameValuePair> parameters, int retryCount,
            boolean needReRequest, ExtendedAuthToken extToken)
            throws IllegalBlockSizeException, BadPaddingException,
            UnsupportedEncodingException {
        // The first attempt (0) sends no retry value; attempt 1 sends the encoded string "1".
        if (retryCount > 0) {
            parameters.add(new BasicNameValuePair("retry", NetworkUtils
                    .encodeData(extToken.security,
                            Integer.toString(retryCount))));
        }
        if (needReRequest) {
            parameters.add(new BasicNameValuePair("needReRequest",
                    NetworkUtils.encodeData(extToken.security,
                            String.valueOf(needReRequest))));
        }
    }
}
