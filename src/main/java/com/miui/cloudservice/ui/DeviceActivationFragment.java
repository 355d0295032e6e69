/*
 * Builds a device-activation preference screen. It has an info card, a quick-service grid shown
 * only in the China locale, and two entries that open other screens. onCreate builds these views
 * and then starts ActivationInfoTask. The task checks the network and signature support, signs a
 * request with the device's fid and device id, and asks the server for the activation time. It
 * turns every outcome into a text and color pair, which onPostExecute passes through a weak
 * reference to updateActivationInfo. Starting a new task, or destroying the fragment, cancels the
 * one already running.
 */
package com.miui.cloudservice.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.widget.GridView;

import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;

import com.miui.cloudservice.R;
import com.miui.cloudservice.network.error.HttpResponseException;
import com.miui.cloudservice.sharing.QuickServiceItem;
import com.miui.cloudservice.stat.StatPreferenceFragment;
import com.miui.cloudservice.ui.preference.HeaderFooterWrapperPreference;
import com.miui.cloudservice.util.ChinaLocaleUtil;
import com.miui.cloudservice.util.NetworkUtils;
import com.miui.cloudservice.util.TimeFormatter;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;
import com.xiaomi.accountsdk.request.SimpleRequest;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import miui.cloud.common.XLogger;
import vendor.cloud.security.signature.SignatureUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceActivationFragment extends StatPreferenceFragment implements Preference.OnPreferenceClickListener {
    private ActivationInfoView activationInfoView;
    private QuickServiceAdapter quickServiceAdapter;
    /**
     * Package-visible so QuickServiceItemClickListener can map a tapped grid position to its item;
     * the order items are added is the position order. It stays empty outside the China locale.
     */
    List<QuickServiceItem> quickServiceItems = new ArrayList();
    /**
     * The latest started task, kept so it can be cancelled; null before the first start and after
     * a cancel.
     */
    private ActivationInfoTask activationTask = null;

    /**
     * Static, so it holds no implicit fragment reference. It keeps only the application context
     * and a weak reference, so a slow request does not keep a finished fragment alive.
     */
    private static class ActivationInfoTask extends AsyncTask<Void, Void, Pair<String, Integer>> {
        private static final String baseUrl;
        final int codeCannotGetYet;
        final int codeDeviceNotSupported;
        final int codeLocalServiceError;
        final int codeOk;
        final int codeServiceError;
        private final Context appContext;
        private final WeakReference<DeviceActivationFragment> fragmentRef;

        static {
            // The host is picked once, when the class loads, from the SDK preview flag. The
            // request path is added to it in doInBackground.
            baseUrl = com.xiaomi.micloudsdk.utils.MiCloudConstants.USE_PREVIEW ? "https://daily.find.api.example" : "https://find.api.example";
        }

        public ActivationInfoTask(DeviceActivationFragment deviceActivationFragment) {
            this.codeOk = 0;
            this.codeDeviceNotSupported = 86012;
            this.codeLocalServiceError = 86006;
            this.codeCannotGetYet = 86046;
            this.codeServiceError = 86008;
            // hostActivity is read here, so the task must be built while the fragment has its
            // activity. Only the application context is kept.
            this.appContext = deviceActivationFragment.hostActivity.getApplicationContext();
            this.fragmentRef = new WeakReference<>(deviceActivationFragment);
        }

        @Override // android.os.AsyncTask
        protected Pair<String, Integer> doInBackground(Void... params) {
            // All five results are built up front, so each branch just returns one. Only the
            // no-network result uses the warning color; the others use the secondary text color.
            Pair<String, Integer> notSupported = new Pair<>(this.appContext.getString(R.string.device_activation_card_device_not_support), this.appContext.getColor(R.color.text_color_secondary_content_DayNight));
            Pair<String, Integer> localServiceError = new Pair<>(this.appContext.getString(R.string.device_activation_card_local_service_error), this.appContext.getColor(R.color.text_color_secondary_content_DayNight));
            Pair<String, Integer> noNetwork = new Pair<>(this.appContext.getString(R.string.device_activation_card_no_network_error), this.appContext.getColor(R.color.share_sdk_warning_color));
            Pair<String, Integer> serverBusy = new Pair<>(this.appContext.getString(R.string.error_server_busy), this.appContext.getColor(R.color.text_color_secondary_content_DayNight));
            Pair<String, Integer> cannotGetYet = new Pair<>(this.appContext.getString(R.string.device_activation_card_cannot_get_yet), this.appContext.getColor(R.color.text_color_secondary_content_DayNight));
            // When offline, the task returns before any signature or server call is made.
            if (!NetworkUtils.isNetworkConnected(this.appContext)) {
                return noNetwork;
            }
            try {
                if (!SignatureUtils.isSupported()) {
                    return notSupported;
                }
                String fid = SignatureUtils.getFid();
                String deviceId = miui.cloud.common.XDeviceInfo.get(this.appContext).deviceId;
                // The TreeMap keeps keys sorted, so signParams sees cloudsp_devId before
                // cloudsp_fid. The same map, signature included, is sent as the request
                // parameters.
                TreeMap treeMap = new TreeMap();
                treeMap.put("cloudsp_fid", fid);
                treeMap.put("cloudsp_devId", deviceId);
                // The signature is computed before its own entry exists. Its key also lacks the
                // cloudsp_ prefix, so signParams would skip it anyway.
                treeMap.put("cloudp_sign", signParams(treeMap));
                XLogger.logd("GetDeviceActivationInfoTask", treeMap);
                String response = SimpleRequest.getAsString(baseUrl + "/mic/find/v4/anonymous/device/activeTime", treeMap, null, true).getBody();
                XLogger.logd("GetDeviceActivationInfoTask", "Get server response: " + response);
                JSONObject json = new JSONObject(response);
                int code = json.getInt("code");
                // A non-zero code is thrown so that the HttpResponseException handler below can
                // turn it into a message.
                if (code != 0) {
                    throw new HttpResponseException(code);
                }
                // activeTime is a string holding seconds and is multiplied by 1000 for
                // milliseconds, so 1500 becomes 1500000 ms before formatting.
                long activeTime = Long.parseLong(json.getJSONObject("data").getString("activeTime"));
                // A zero or negative time is thrown as a parse error. It ends in the serverBusy
                // result, like malformed JSON.
                if (activeTime <= 0) {
                    throw new NumberFormatException("Invalid activeTime: " + activeTime);
                }
                return new Pair<>(TimeFormatter.formatDate(activeTime * 1000), this.appContext.getColor(R.color.text_color_main_content_DayNight));
            } catch (HttpResponseException e) {
                XLogger.loge("GetDeviceActivationInfoTask", e);
                int responseCode = e.getResponseCode();
                // 86006 and 86012 give notSupported, 86046 gives cannotGetYet, and any other code,
                // such as 86008, gives serverBusy.
                return (responseCode == 86006 || responseCode == 86012) ? notSupported : responseCode != 86046 ? serverBusy : cannotGetYet;
            } catch (IOException | AccessDeniedException | AuthenticationFailureException | JSONException | NumberFormatException e) {
                XLogger.loge("GetDeviceActivationInfoTask", e);
                return serverBusy;
            } catch (InterruptedException e) {
                // Restores the interrupt flag that catching InterruptedException cleared, so the
                // pool thread still sees the interruption.
                Thread.currentThread().interrupt();
                XLogger.loge("GetDeviceActivationInfoTask", e);
                return localServiceError;
            } catch (RemoteException | SignatureUtils.SignatureException e) {
                XLogger.loge("GetDeviceActivationInfoTask", e);
                return localServiceError;
            }
        }

        @Override // android.os.AsyncTask
        protected void onPostExecute(Pair<String, Integer> pair) {
            DeviceActivationFragment deviceActivationFragment = this.fragmentRef.get();
            // The fragment may already be collected; then the result is dropped.
            if (deviceActivationFragment != null) {
                deviceActivationFragment.updateActivationInfo(pair.first, pair.second);
            }
        }

        // Signs "GET&path&key=value..." over the cloudsp_ parameters and returns it as lowercase hex.
        private String signParams(TreeMap<String, String> treeMap) throws UnsupportedEncodingException, InterruptedException, RemoteException, SignatureUtils.SignatureException {
            StringBuilder sb = new StringBuilder();
            sb.append("GET");
            sb.append("&");
            sb.append("/mic/find/v4/anonymous/device/activeTime");
            // Only cloudsp_ keys are signed, in sorted order, so the signed text is
            // GET&path&cloudsp_devId=…&cloudsp_fid=….
            for (Map.Entry<String, String> entry : treeMap.entrySet()) {
                if (entry.getKey().startsWith("cloudsp_")) {
                    sb.append("&");
                    sb.append(entry.getKey());
                    sb.append("=");
                    sb.append(entry.getValue());
                }
            }
            byte[] signature = SignatureUtils.sign(sb.toString().getBytes("UTF-8"), true);
            StringBuilder hex = new StringBuilder();
            for (byte b : signature) {
                // Masking with 255 turns the signed byte into 0 to 255, so -1 becomes 255, which
                // is written as ff.
                String hexString = Integer.toHexString(b & 255);
                // Single digits are padded so that each byte takes exactly two characters: 10
                // gives a, which becomes 0a.
                if (hexString.length() == 1) {
                    hexString = "0" + hexString;
                }
                hex.append(hexString);
            }
            return hex.toString().toLowerCase();
        }
    }

    private void cancelActivationTask() {
        ActivationInfoTask activationInfoTask = this.activationTask;
        if (activationInfoTask != null) {
            // cancel(false) lets the request run to its end. AsyncTask then calls onCancelled
            // instead of onPostExecute, so a cancelled result never reaches the view.
            activationInfoTask.cancel(false);
            this.activationTask = null;
        }
    }

    private void initInfoPreference() {
        // The cast requires the preference with this key to be a HeaderFooterWrapperPreference in
        // the XML.
        HeaderFooterWrapperPreference headerFooterWrapperPreference = (HeaderFooterWrapperPreference) findPreference("pref_activation_info");
        this.activationInfoView = new ActivationInfoView(this.hostActivity);
        headerFooterWrapperPreference.addView(this.activationInfoView);
    }

    private void initQuickService() {
        PreferenceCategory preferenceCategory = (PreferenceCategory) findPreference("pref_category_quick_service");
        // Outside the China locale, the category is hidden and the method returns before any grid,
        // adapter or item is created.
        if (!ChinaLocaleUtil.isChinaLocale()) {
            preferenceCategory.setVisible(false);
            return;
        }
        preferenceCategory.setVisible(true);
        GridView gridView = (ExpandedGridView) LayoutInflater.from(this.hostActivity).inflate(R.layout.gridview_quick_service, null, false);
        // Type ids 0 to 3 match the branches in QuickServiceItemClickListener; each item's type
        // equals its position.
        this.quickServiceItems.add(new QuickServiceItem(0, R.drawable.icon_after_sale_service, R.string.quick_service_after_sale_service_title));
        this.quickServiceItems.add(new QuickServiceItem(1, R.drawable.icon_after_sale_policy, R.string.quick_service_after_sale_policy_title));
        this.quickServiceItems.add(new QuickServiceItem(2, R.drawable.icon_maintenance_price, R.string.quick_service_maintenance_price_title));
        this.quickServiceItems.add(new QuickServiceItem(3, R.drawable.icon_authenticity_check, R.string.quick_service_authenticity_check_title));
        this.quickServiceAdapter = new QuickServiceAdapter(this.hostActivity);
        this.quickServiceAdapter.setItems(this.quickServiceItems);
        gridView.setAdapter(this.quickServiceAdapter);
        // A grid tap reaches the listener with its position, which indexes quickServiceItems.
        gridView.setOnItemClickListener(new QuickServiceItemClickListener(this));
        ((HeaderFooterWrapperPreference) findPreference("pref_quick_service")).addView(gridView);
    }

    /**
     * Cancelling first means at most one task is tracked, and only the newest can update the view.
     */
    private void startActivationTask() {
        cancelActivationTask();
        this.activationTask = new ActivationInfoTask(this);
        this.activationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The init steps look preferences up by key after super.onCreate. The task starts last
        // because its result is written into activationInfoView, which initInfoPreference creates.
        initInfoPreference();
        initQuickService();
        setPreferenceListener("pref_cloud_service", this);
        setPreferenceListener("pref_share_location", this);
        startActivationTask();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a pending result from being delivered after the fragment is destroyed.
        cancelActivationTask();
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        addPreferencesFromResource(R.xml.device_activation_preference);
    }

    @Override // androidx.preference.Preference.OnPreferenceClickListener
    public boolean onPreferenceClick(Preference preference) {
        // Every click is reported as handled, including one from a preference with neither key.
        if (TextUtils.equals("pref_cloud_service", preference.getKey())) {
            startActivity(new Intent("com.xiaomi.action.BRIVATOR_MAIN"));
        } else if (TextUtils.equals("pref_share_location", preference.getKey())) {
            ShareLocationProxyActivity.startEntrance(getActivity(), "activation");
        }
        return true;
    }

    /**
     * Runs on the main thread through onPostExecute; it relies on initInfoPreference having
     * created the view.
     */
    private void updateActivationInfo(String text, int color) {
        this.activationInfoView.showInfo(text, color);
    }

    @Override // com.miui.cloudservice.stat.StatPreferenceFragment
    protected String getStatPageName() {
        return "DeviceActivationFragment";
    }
}
