/*
 * Turns a cloud storage quota into display data for a storage breakdown: overall used and total
 * clamped at zero, plus up to four rows, each with a title, color, share of the total and size.
 * buildUIQuotaInfo is the entry point. It copies the server's item list, sorts it by usage and
 * walks the largest entries, folding whatever is left into an "others" row once there are more
 * than four. A row title comes first from an installed content provider's label, then from a fixed
 * string resource, then from the server's localized name. Colors come from a fixed table with a
 * default. The three static tables are keyed by the server's item name and are only read after
 * class initialization.
 */
package com.miui.cloudservice.ui.quotainfo;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.text.TextUtils;
import android.util.Log;

import com.miui.cloudservice.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import miui.cloud.sync.MiCloudStatusInfo;
import miui.cloud.sync.MiCloudStatusInfo.ItemInfo;
import miui.cloud.sync.MiCloudStatusInfo.QuotaInfo;

public class UIQuotaInfoHelper {
    /**
     * Maps an item name to a color resource; names not listed here get the default storage color.
     */
    private static final Map<String, Integer> sItemColorMap = new HashMap<>();
    static {
        sItemColorMap.put("Duokan", R.color.storage_color_duokan);
        sItemColorMap.put("Recorder", R.color.storage_color_recorder);
        sItemColorMap.put("GalleryImage", R.color.storage_color_gallery_image);
        sItemColorMap.put("Drive", R.color.storage_color_drive);
        sItemColorMap.put("AppList", R.color.storage_color_applist);
        sItemColorMap.put("Music", R.color.storage_color_music);
        sItemColorMap.put("PDC", R.color.storage_color_pdc);
    }

    /**
     * Maps an item name to a provider authority whose label becomes the row title when that
     * provider is installed and has a label.
     */
    private static final Map<String, String> sItemAuthorityMap = new HashMap<>();
    static {
        sItemAuthorityMap.put("Recorder", "records");
        sItemAuthorityMap.put("GalleryImage", "com.miui.gallery.cloud.provider");
        sItemAuthorityMap.put("Music", "com.miui.player");
    }

    /**
     * Fallback title resources, used only when no provider label was found for the item.
     */
    private static final Map<String, Integer> sItemTitleResIdMap = new HashMap<>();
    static {
        sItemTitleResIdMap.put("Duokan", R.string.cloud_storage_info_type_duokan);
        sItemTitleResIdMap.put("Drive", R.string.cloud_storage_info_type_drive);
        sItemTitleResIdMap.put("AppList", R.string.brivator_main_head_menu_cloud_backup);
        sItemTitleResIdMap.put("PDC", R.string.cloud_storage_info_type_pdc);
    }

    /**
     * Returns null for a null quota. Used and total are clamped to be non-negative here, but the
     * rows are computed from the raw quota values.
     */
    public static UIQuotaInfo buildUIQuotaInfo(Context context, QuotaInfo quotaInfo) {
        if (quotaInfo == null) return null;

        return new UIQuotaInfo(
            Math.max(0, quotaInfo.getUsed()),
            Math.max(0, quotaInfo.getTotal()),
            getUIQuotaInfoItemList(context, quotaInfo)
        );
    }

    private static List<UIQuotaInfo.Item>
            getUIQuotaInfoItemList(Context context, QuotaInfo quotaInfo) {
        List<UIQuotaInfo.Item> res = new ArrayList<>();

        List<MiCloudStatusInfo.ItemInfo> itemInfos =
                getSortedItemInfoByCopy(quotaInfo.getItemInfoList());

        float totalFloat = quotaInfo.getTotal() * 1f;
        // A zero total yields no rows, so the divisions below never produce an infinite or NaN
        // share.
        if (totalFloat == 0) return res;

        long usedSum = 0;
        for (int i = 0; i < itemInfos.size(); i++) {
            ItemInfo item = itemInfos.get(i);

            long size;
            float percentage;
            String title;
            int color;

            // With five or more items, the fourth row becomes "others" and holds everything the
            // first three do not cover. Example: usages 50, 30, 10, 5, 3 with quota used 100 and
            // total 200 give rows 50, 30, 10, then others = 100 - 90 = 10 at 10/200 = 0.05. With
            // exactly four items, the fourth row keeps its own name.
            if (i == 3 && itemInfos.size() > 4) {
                // If the first three items sum past the quota's used value, this clamps to 0
                // instead of going negative.
                size = Math.max(0, quotaInfo.getUsed() - usedSum);
                percentage = (quotaInfo.getUsed() - usedSum) / totalFloat;
                percentage = Math.max(Math.min(percentage, 1), 0);
                title = context.getString(R.string.cloud_storage_info_type_others);
                color = context.getColor(R.color.storage_color_other);
                res.add(new UIQuotaInfo.Item(null, title, color, percentage, size));
            } else {
                // Capped at the quota's used value so one row never exceeds the overall figure.
                // The share still comes from the item's own usage, clamped to [0, 1].
                size = Math.max(0, Math.min(quotaInfo.getUsed(), item.getUsed()));
                percentage = item.getUsed() / totalFloat;
                percentage = Math.max(Math.min(percentage, 1), 0);
                title = getItemTitle(context, item);
                color = getItemColor(context, item);
                res.add(new UIQuotaInfo.Item(item.getName(), title, color, percentage, size));
            }

            // Negative item usage counts as zero toward the running sum.
            usedSum += Math.max(0, item.getUsed());
            // Stops after the fourth row whichever branch ran, so the list holds at most four
            // rows.
            if (i == 3) break;
        }

        return res;
    }

    /**
     * Sorts a copy, largest usage first, so the server's list keeps its order. Collections.sort is
     * stable, so items with equal usage stay in server order.
     */
    private static List<ItemInfo> getSortedItemInfoByCopy(ArrayList<ItemInfo> itemInfos) {
        List<ItemInfo> res = new ArrayList<>();
        res.addAll(itemInfos);

        Collections.sort(res, new Comparator<ItemInfo>() {
            @Override
            public int compare(ItemInfo o1, ItemInfo o2) {
                if (o1.getUsed() > o2.getUsed()) {
                    return -1;
                } else if (o1.getUsed() < o2.getUsed()) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });

        return res;
    }

    /**
     * Precedence is provider label, then fixed resource title, then the server's localized name.
     * An empty provider label falls through to the next source.
     */
    private static String getItemTitle(Context context, ItemInfo item) {
        String name = item.getName();
        String authority = sItemAuthorityMap.get(name);
        if (authority != null) {
            String title = getItemTitleFromProvider(context, authority);
            if (!TextUtils.isEmpty(title)) {
                return title;
            }
        }
        Integer res = sItemTitleResIdMap.get(name);
        if (res != null) {
            return context.getString(res);
        } else {
            return item.getLocalizedName();
        }
    }

    private static int getItemColor(Context context, ItemInfo item) {
        String name = item.getName();
        Integer res = sItemColorMap.get(name);
        if (res == null) {
            return context.getColor(R.color.storage_color_default);
        } else {
            return context.getColor(res);
        }
    }

    /**
     * Logs and returns an empty string when the authority does not resolve or the provider has no
     * label, which makes getItemTitle fall back.
     */
    private static String getItemTitleFromProvider(Context context, String authority) {
        PackageManager pm = context.getPackageManager();
        ProviderInfo ai = pm.resolveContentProvider(authority, 0);
        if (ai == null) {
            Log.w("UIQuotaInfoHelper", "no provider info for authority:" + authority);
            return "";
        }
        CharSequence title = ai.loadLabel(pm);
        if (TextUtils.isEmpty(title)) {
            Log.e("UIQuotaInfoHelper",
                    "Provider needs a label for authority '" + authority + "'");
            return "";
        }
        return title.toString();
    }

    /**
     * Immutable holder handed to the UI. itemList is the list built above, stored as is.
     */
    public static class UIQuotaInfo {
        public final long used;

        public final long total;

        public final List<Item> itemList;


        public UIQuotaInfo(long used, long total,
                List<Item> itemList) {
            this.used = used;
            this.total = total;
            this.itemList = itemList;
        }


        /**
         * One breakdown row. serverKey is the server's item name, or null for the "others" row.
         * percentage is a fraction of the quota total in [0, 1].
         */
        public static class Item {
            public final String serverKey;

            public final String title;

            public final int color;

            public final float percentage;

            public final long size;

            public Item(String serverKey, String title, int color,
                    float percentage, long size) {
                this.serverKey = serverKey;
                this.title = title;
                this.color = color;
                this.percentage = percentage;
                this.size = size;
            }
        }
    }
}
