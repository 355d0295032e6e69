// Stand-in for the maker's cloud status (storage quota and its items, VIP availability), kept as JSON in the account's user data.
package miui.cloud.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import miui.accounts.ExtraAccountManager;

public class MiCloudStatusInfo {

    static final String USER_DATA_QUOTA = "extra_brivator_status_info_quota";
    static final String USER_DATA_VIP_AVAILABLE = "extra_brivator_vip_availiable";

    private final String mUserId;
    private QuotaInfo mQuotaInfo;
    private boolean mVIPAvailable;

    public MiCloudStatusInfo(String userId) {
        mUserId = userId;
    }

    public String getUserId() {
        return mUserId;
    }

    /** The status last stored for the signed-in account, or null without one. */
    public static MiCloudStatusInfo fromUserData(Context context) {
        Account account = ExtraAccountManager.getXiaomiAccount(context);
        if (account == null) {
            return null;
        }
        AccountManager am = AccountManager.get(context);
        MiCloudStatusInfo info = new MiCloudStatusInfo(account.name);
        info.parseQuotaString(am.getUserData(account, USER_DATA_QUOTA));
        info.mVIPAvailable = Boolean.parseBoolean(am.getUserData(account, USER_DATA_VIP_AVAILABLE));
        return info;
    }

    /** Reads a status answer: {"VIPAvailable": bool, "quotaInfo": {quota}}. */
    public void parse(JSONObject status) throws JSONException {
        mVIPAvailable = status.optBoolean("VIPAvailable", false);
        JSONObject quota = status.optJSONObject("quotaInfo");
        mQuotaInfo = quota == null ? null : QuotaInfo.fromJson(quota);
    }

    /** The quota as the JSON string parseQuotaString reads back. */
    public String parseToQuotaInfo() throws JSONException {
        return mQuotaInfo == null ? null : mQuotaInfo.toJson().toString();
    }

    public void parseQuotaString(String quotaString) {
        mQuotaInfo = null;
        if (quotaString == null || quotaString.isEmpty()) {
            return;
        }
        try {
            mQuotaInfo = QuotaInfo.fromJson(new JSONObject(quotaString));
        } catch (JSONException e) {
            mQuotaInfo = null;
        }
    }

    public boolean isVIPAvailable() {
        return mVIPAvailable;
    }

    public QuotaInfo getQuotaInfo() {
        return mQuotaInfo;
    }

    public static class QuotaInfo {
        private final long mTotal;
        private final long mUsed;
        private final String mWarn;
        private final long mYearlyPackageExpireTime;
        private final ArrayList<ItemInfo> mItemInfoList;

        public QuotaInfo(long total, long used, String warn, long yearlyPackageExpireTime, ArrayList<ItemInfo> items) {
            mTotal = total;
            mUsed = used;
            mWarn = warn;
            mYearlyPackageExpireTime = yearlyPackageExpireTime;
            mItemInfoList = items == null ? new ArrayList<ItemInfo>() : items;
        }

        public long getTotal() {
            return mTotal;
        }

        public long getUsed() {
            return mUsed;
        }

        /** "full", "low_percent" or "none". */
        public String getWarn() {
            return mWarn;
        }

        public long getYearlyPackageExpireTime() {
            return mYearlyPackageExpireTime;
        }

        public ArrayList<ItemInfo> getItemInfoList() {
            return mItemInfoList;
        }

        public boolean isSpaceFull() {
            return "full".equals(mWarn);
        }

        public boolean isSpaceLowPercent() {
            return "low_percent".equals(mWarn);
        }

        static QuotaInfo fromJson(JSONObject json) throws JSONException {
            ArrayList<ItemInfo> items = new ArrayList<>();
            JSONArray array = json.optJSONArray("items");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    items.add(new ItemInfo(item.optString("name"), item.optString("localizedName"), item.optLong("used")));
                }
            }
            return new QuotaInfo(json.optLong("total"), json.optLong("used"), json.optString("warn", "none"),
                    json.optLong("yearlyPackageExpireTime"), items);
        }

        JSONObject toJson() throws JSONException {
            JSONArray items = new JSONArray();
            for (ItemInfo item : mItemInfoList) {
                items.put(new JSONObject().put("name", item.getName())
                        .put("localizedName", item.getLocalizedName()).put("used", item.getUsed()));
            }
            return new JSONObject().put("total", mTotal).put("used", mUsed).put("warn", mWarn)
                    .put("yearlyPackageExpireTime", mYearlyPackageExpireTime).put("items", items);
        }
    }

    public static class ItemInfo {
        private final String mName;
        private final String mLocalizedName;
        private final long mUsed;

        public ItemInfo(String name, String localizedName, long used) {
            mName = name;
            mLocalizedName = localizedName;
            mUsed = used;
        }

        public String getName() {
            return mName;
        }

        public String getLocalizedName() {
            return mLocalizedName;
        }

        public long getUsed() {
            return mUsed;
        }
    }
}
