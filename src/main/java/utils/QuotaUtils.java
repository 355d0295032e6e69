package utils;

import android.content.Context;
import android.text.TextUtils;

import com.miui.cloudservice.util.BrivaTorStorageHelper;
import com.miui.cloudservice.util.MemberInfoProvider;

import miui.accounts.ExtraAccountManager;
import miui.cloud.sync.MiCloudStatusInfo;
import miui.cloud.sync.VipInfo;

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
     * The membership name the server gave in this language, or else the level key ("None" without
     * one).
     */
    public static String getVipInfo(Context context) {
        VipInfo info = MemberInfoProvider.getMemberInfo(context, ExtraAccountManager.getXiaomiAccount(context));
        return !TextUtils.isEmpty(info.vipName) ? info.vipName : info.level;
    }

    /**
     * The storage plan, as its total size with a unit ("" without a stored quota).
     */
    public static String getPackageInfo(Context context) {
        MiCloudStatusInfo.QuotaInfo quotaInfo = BrivaTorStorageHelper.getQuotaInfo(context);
        return quotaInfo == null ? "" : BrivaTorStorageHelper.getQuantityStringWithUnit(context, quotaInfo.getTotal());
    }
}
