package utils;

import android.accounts.Account;
import android.content.Context;
import android.text.TextUtils;

import com.miui.cloudservice.state.userinfo.MemberStatusPrefs;
import com.miui.cloudservice.util.BrivaTorStorageHelper;
import com.miui.cloudservice.util.PrefValue;

import miui.accounts.ExtraAccountManager;
import miui.cloud.sync.MiCloudStatusInfo;

/**
 * The signed-in account's storage and membership as the quota and member queries last stored
 * them.
 */
public class QuotaUtils {

    /**
     * Reloads the stored status first, so a query that finished since the last read is seen;
     * null when no quota has been stored.
     */
    public static MiCloudStatusInfo.QuotaInfo getQuotaInfo(Context context) {
        BrivaTorStorageHelper.refresh(context);
        return BrivaTorStorageHelper.getQuotaInfo(context);
    }

    /**
     * The membership name the server gave, or the level key ("None" without a stored level).
     */
    public static String getVipInfo(Context context) {
        Account account = ExtraAccountManager.getXiaomiAccount(context);
        String userId = account != null ? account.name : null;
        PrefValue prefs = MemberStatusPrefs.getPrefs(context);
        String vipName = prefs.getString(userId, "pref_member_vipname", null);
        if (!TextUtils.isEmpty(vipName)) {
            return vipName;
        }
        return prefs.getString(userId, "pref_member_level", "None");
    }

    /**
     * The storage plan, as its total size with a unit ("" without a stored quota).
     */
    public static String getPackageInfo(Context context) {
        MiCloudStatusInfo.QuotaInfo quotaInfo = BrivaTorStorageHelper.getQuotaInfo(context);
        return quotaInfo == null ? "" : BrivaTorStorageHelper.getQuantityStringWithUnit(context, quotaInfo.getTotal());
    }
}
