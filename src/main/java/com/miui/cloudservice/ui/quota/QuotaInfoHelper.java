/*
 * Turns the cloud quota status from MiCloudStatusInfo.QuotaInfo into display models for a storage
 * usage view: one QuotaInfo with used and total bytes, two status flags and a list of per-category
 * QuotaItems. Static tables keyed by item name give each category a color, a label, an icon and a
 * StorageCategory. For three categories they also give a content provider authority, whose owning
 * app supplies the title and icon. createQuotaInfo builds a compact list that keeps the leading
 * entries of the sorted items, folds the rest into one LocalOther entry and appends Family last,
 * while createQuotaItems maps every item. Each item's share is measured against the larger of used
 * and total bytes.
 */
package com.miui.cloudservice.ui.quota;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;

import com.miui.cloudservice.R;
import com.miui.cloudservice.ui.storage.StorageCategory;

import miui.cloud.sync.MiCloudStatusInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import miui.cloud.common.CloudLogger;

public class QuotaInfoHelper {

    /**
     * Each table below is keyed by the name from MiCloudStatusInfo.ItemInfo.getName(). This one
     * and colorResIds cover the same nine names, including the LocalOther key that
     * createQuotaItemsWithOther builds itself.
     */
    private static final Map<String, StorageCategory> storageCategories;
    private static final Map<String, Integer> colorResIds;

    /**
     * Recorder, GalleryImage and Music have no label here, so when their provider lookup fails the
     * title falls back to the item's localized name.
     */
    private static final Map<String, Integer> labelResIds;

    /**
     * Only three names have an icon resource; any other name without a provider icon gets a null
     * icon.
     */
    private static final Map<String, Integer> iconResIds;

    /**
     * Only Recorder, GalleryImage and Music have an authority, and for them the title and icon are
     * looked up first from the app that declares that provider.
     */
    private static final Map<String, String> providerAuthorities;

    private static final String PROVIDER_RECORDER = "records";
    private static final String PROVIDER_GALLERY_IMAGE = "com.miui.gallery.cloud.provider";
    private static final String PROVIDER_MUSIC = "com.miui.player";

    static {
        colorResIds = new HashMap<>();
        colorResIds.put("Duokan", R.color.storage_color_duokan);
        colorResIds.put("Recorder", R.color.storage_color_recorder);
        colorResIds.put("GalleryImage", R.color.storage_color_gallery_image);
        colorResIds.put("Drive", R.color.storage_color_drive);
        colorResIds.put("AppList", R.color.storage_color_applist);
        colorResIds.put("Music", R.color.storage_color_music);
        colorResIds.put("PDC", R.color.storage_color_pdc);
        colorResIds.put("Family", R.color.storage_color_family);
        colorResIds.put("LocalOther", R.color.storage_color_other);

        storageCategories = new HashMap<>();
        storageCategories.put("Duokan", StorageCategory.STORAGE_DUOKAN);
        storageCategories.put("Recorder", StorageCategory.STORAGE_RECORDER);
        storageCategories.put("GalleryImage", StorageCategory.STORAGE_GALLERY_IMAGE);
        storageCategories.put("Drive", StorageCategory.STORAGE_DRIVE);
        storageCategories.put("AppList", StorageCategory.STORAGE_APP_LIST);
        storageCategories.put("Music", StorageCategory.STORAGE_MUSIC);
        storageCategories.put("PDC", StorageCategory.STORAGE_SYSTEM);
        storageCategories.put("Family", StorageCategory.STORAGE_FAMILY);
        storageCategories.put("LocalOther", StorageCategory.STORAGE_LOCAL_OTHER);

        providerAuthorities = new HashMap<>();
        providerAuthorities.put("Recorder", PROVIDER_RECORDER);
        providerAuthorities.put("GalleryImage", PROVIDER_GALLERY_IMAGE);
        providerAuthorities.put("Music", PROVIDER_MUSIC);

        labelResIds = new HashMap<>();
        labelResIds.put("Duokan", R.string.cloud_storage_info_type_duokan);
        labelResIds.put("Drive", R.string.cloud_storage_info_type_drive);
        labelResIds.put("AppList", R.string.brivator_main_head_menu_cloud_backup);
        labelResIds.put("PDC", R.string.cloud_storage_info_type_pdc);
        labelResIds.put("Family", R.string.cloud_storage_info_type_family);
        labelResIds.put("LocalOther", R.string.cloud_storage_info_type_others);

        iconResIds = new HashMap<>();
        iconResIds.put("AppList", R.drawable.pref_icon_cloud_backup);
        iconResIds.put("Drive", R.drawable.pref_icon_mi_drive);
        iconResIds.put("Duokan", R.drawable.pref_icon_duokan);
    }

    /**
     * Display model for the whole quota: used and total bytes clamped to at least 0, two status
     * flags and the per-category items in display order.
     */
    public static class QuotaInfo {

        public static class QuotaItem {
            public final String categoryKey;
            public final String title;
            public final Drawable icon;
            public final int color;
            /**
             * A fraction from 0 to 1 of the larger of the account's used and total bytes, clamped
             * by every path that builds an item.
             */
            public final float percent;
            public final long bytes;

            public QuotaItem(
                    String categoryKey,
                    String title,
                    Drawable icon,
                    int color,
                    float percent,
                    long bytes) {
                this.categoryKey = categoryKey;
                this.title = title;
                this.icon = icon;
                this.color = color;
                this.percent = percent;
                this.bytes = bytes;
            }

            /**
             * The icon is left out, so equality rests on key, title, color, percent and bytes;
             * hashCode uses the same five fields so the two stay consistent.
             */
            @Override
            public boolean equals(Object o) {
                if (this == o) return true;
                if (o == null || QuotaInfo.QuotaItem.class != o.getClass()) return false;
                QuotaInfo.QuotaItem quotaItem = (QuotaInfo.QuotaItem) o;
                return color == quotaItem.color
                        && Float.compare(quotaItem.percent, percent) == 0
                        && bytes == quotaItem.bytes
                        && categoryKey.equals(quotaItem.categoryKey)
                        && Objects.equals(title, quotaItem.title);
            }

            @Override
            public int hashCode() {
                return Objects.hash(categoryKey, title, color, percent, bytes);
            }
        }

        public final long usedBytes;
        public final long totalBytes;

        /**
         * hasPriority holds isSpaceLowPercent and hasAlert holds isSpaceFull, as set by
         * createQuotaInfo.
         */
        public final boolean hasPriority;
        public final boolean hasAlert;

        public List<QuotaItem> quotaItems;

        public QuotaInfo(
                long usedBytes,
                long totalBytes,
                boolean hasPriority,
                boolean hasAlert,
                List<QuotaItem> quotaItems) {
            this.usedBytes = usedBytes;
            this.totalBytes = totalBytes;
            this.hasPriority = hasPriority;
            this.hasAlert = hasAlert;
            this.quotaItems = quotaItems;
        }

        /**
         * hasPriority and hasAlert are not compared, so two snapshots that differ only in those
         * flags are equal; hashCode leaves them out too.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || QuotaInfo.class != o.getClass()) return false;
            QuotaInfo quotaInfo = (QuotaInfo) o;
            return usedBytes == quotaInfo.usedBytes
                    && totalBytes == quotaInfo.totalBytes
                    && quotaItems.equals(quotaInfo.quotaItems);
        }

        @Override
        public int hashCode() {
            return Objects.hash(usedBytes, totalBytes, quotaItems);
        }
    }

    /**
     * Sorts a copy with QuotaSizeComparator, so the list held by spaceInfo keeps its order and the
     * later removal in extractFamilyItem touches only the copy.
     */
    private static List<MiCloudStatusInfo.ItemInfo> sortBySize(ArrayList<MiCloudStatusInfo.ItemInfo> items) {
        ArrayList<MiCloudStatusInfo.ItemInfo> sortedItems = new ArrayList<>(items);
        Collections.sort(sortedItems, new QuotaSizeComparator());
        return sortedItems;
    }

    /**
     * Returns null when there is no quota data; otherwise the item list is the folded one from
     * createQuotaItemsWithOther.
     */
    public static QuotaInfo createQuotaInfo(
            Context context, MiCloudStatusInfo.QuotaInfo spaceInfo) {
        if (spaceInfo == null) {
            return null;
        }
        return new QuotaInfo(
                Math.max(0, spaceInfo.getUsed()),
                Math.max(0, spaceInfo.getTotal()),
                spaceInfo.isSpaceLowPercent(),
                spaceInfo.isSpaceFull(),
                createQuotaItemsWithOther(context, spaceInfo));
    }

    /**
     * Maps every item in sorted order, with no folding and no special place for Family; there is
     * no null check, so spaceInfo must be non-null.
     */
    public static List<QuotaInfo.QuotaItem> createQuotaItems(
            Context context, MiCloudStatusInfo.QuotaInfo spaceInfo) {
        List<QuotaInfo.QuotaItem> quotaItems = new ArrayList<>();
        List<MiCloudStatusInfo.ItemInfo> items = sortBySize(spaceInfo.getItemInfoList());
        // The larger of used and total is the denominator so an over-quota account still gets
        // shares up to 1; with used 120 and total 100 it is 120, and an item of 60 gets 0.5.
        float totalBytes = 1f * Math.max(spaceInfo.getUsed(), spaceInfo.getTotal());
        if (totalBytes == 0) {
            // no items to show
            return quotaItems;
        }
        for (MiCloudStatusInfo.ItemInfo item : items) {
            quotaItems.add(
                    createQuotaItem(context, item, spaceInfo.getUsed(), totalBytes));
        }
        return quotaItems;
    }

    /**
     * Creates quota items for the largest entries and folds the remaining ones into a single
     * "LocalOther" item. The family item, if present, is taken out of the ranking and always
     * appended last.
     */
    private static List<QuotaInfo.QuotaItem> createQuotaItemsWithOther(
            Context context, MiCloudStatusInfo.QuotaInfo spaceInfo) {
        List<QuotaInfo.QuotaItem> quotaItems = new ArrayList<>();
        List<MiCloudStatusInfo.ItemInfo> items = sortBySize(spaceInfo.getItemInfoList());
        float totalBytes = 1f * Math.max(spaceInfo.getUsed(), spaceInfo.getTotal());

        if (totalBytes == 0) {
            // no items to show
            return quotaItems;
        }

        // Slots 0 to 2 hold single items and slot 3 holds either the fourth item or LocalOther.
        // With Family present, folding starts at slot 2 instead, so the list still has at most
        // four entries once Family is appended.
        int indexOfOther = 3;
        long accumulateBytes = 0;
        MiCloudStatusInfo.ItemInfo familyItem = extractFamilyItem(items);
        if (familyItem != null) {
            indexOfOther = 2;
            // Family's bytes are counted up front because LocalOther is the account's used bytes
            // minus everything else shown, and Family is shown at the end.
            accumulateBytes += familyItem.getUsed();
        }

        for (int i = 0; i < items.size(); i++) {
            MiCloudStatusInfo.ItemInfo item = items.get(i);
            // Folding happens only when at least two items remain from this slot on; a single
            // remaining item keeps its own name. Example without Family: items of 40, 30, 20, 5
            // and 5 bytes, used 100, total 200. At slot 3, size 5 > 4 and accumulateBytes is 90,
            // so LocalOther gets 10 bytes and percent 10/200 = 0.05.
            if (i == indexOfOther && items.size() > indexOfOther + 1) {
                // LocalOther's size is the remainder of the account's used bytes, not a sum of the
                // folded items, so it also takes in usage no item reports; it is 0 when the shown
                // items already exceed used.
                long usedBytes = Math.max(0, spaceInfo.getUsed() - accumulateBytes);
                float percent =
                        Math.max(
                                Math.min((spaceInfo.getUsed() - accumulateBytes)
                                        / totalBytes, 1f), 0f);
                quotaItems.add(new QuotaInfo.QuotaItem(
                        "LocalOther",
                        context.getString(labelResIds.get("LocalOther")),
                        null,
                        context.getColor(colorResIds.get("LocalOther")),
                        percent,
                        usedBytes));
            } else {
                quotaItems.add(createQuotaItem(context, item, spaceInfo.getUsed(), totalBytes));
            }
            // Negative item sizes count as 0 so they cannot enlarge the remainder.
            accumulateBytes += Math.max(0, item.getUsed());
            // Stop at the folding slot whether it held LocalOther or a real item; in the second
            // case that item was the last one.
            if (i == indexOfOther) {
                break;
            }
        }
        // Family is appended after the ranked entries whatever its size.
        if (familyItem != null) {
            quotaItems.add(createQuotaItem(
                    context, familyItem, spaceInfo.getUsed(), totalBytes));
        }
        return quotaItems;
    }

    /**
     * Returns null for names not in the table; LocalOther resolves too, and PDC maps to
     * STORAGE_SYSTEM.
     */
    public static StorageCategory findStorageCategory(String categoryKey) {
        return storageCategories.get(categoryKey);
    }

    /**
     * Removes and returns only the first item named Family, so the caller's list no longer holds
     * it; TextUtils.equals accepts a null name. Returns null when there is none.
     */
    private static MiCloudStatusInfo.ItemInfo extractFamilyItem(
            List<MiCloudStatusInfo.ItemInfo> items) {
        for (int i = 0; i < items.size(); i++) {
            if (TextUtils.equals(items.get(i).getName(), "Family")) {
                return items.remove(i);
            }
        }
        return null;
    }

    /**
     * bytes is the item's size limited to the range 0 to the account's used bytes, and percent is
     * its size over totalBytes limited to 0 to 1. Example: item 300, used 250, total 200 gives
     * totalBytes 250, bytes 250 and percent 1.
     */
    private static QuotaInfo.QuotaItem createQuotaItem(
            Context context,
            MiCloudStatusInfo.ItemInfo item,
            long usedBytes,
            float totalBytes) {
        long bytes = Math.max(0, Math.min(usedBytes, item.getUsed()));
        float percent = Math.max(Math.min(item.getUsed() / totalBytes, 1f), 0f);
        return new QuotaInfo.QuotaItem(
                item.getName(),
                getItemTitle(context, item),
                getItemIcon(context, item),
                getItemColor(context, item),
                percent,
                bytes);
    }

    /**
     * Tries the label of the app that owns the provider authority, then a string resource, then
     * the item's own localized name. loadProviderLabel returns an empty string on failure, which
     * moves the lookup on to the next step.
     */
    private static String getItemTitle(Context context, MiCloudStatusInfo.ItemInfo item) {
        String providerAuthority = providerAuthorities.get(item.getName());
        if (providerAuthority != null) {
            String providerLabel = loadProviderLabel(context, providerAuthority);
            if (!TextUtils.isEmpty(providerLabel)) {
                return providerLabel;
            }
        }
        Integer labelResId = labelResIds.get(item.getName());
        if (labelResId != null) {
            return context.getString(labelResId);
        }
        return item.getLocalizedName();
    }

    /**
     * Follows the same order as getItemTitle but ends in null rather than a name, so QuotaItem
     * icons can be null, as LocalOther's always is.
     */
    private static Drawable getItemIcon(Context context, MiCloudStatusInfo.ItemInfo item) {
        String providerAuthority = providerAuthorities.get(item.getName());
        if (providerAuthority != null) {
            Drawable drawable = loadProviderIcon(context, providerAuthority);
            if (drawable != null) {
                return drawable;
            }
        }
        if (iconResIds.containsKey(item.getName())) {
            return context.getResources().getDrawable(iconResIds.get(item.getName()));
        }
        return null;
    }

    /**
     * Names without a color entry all share the default storage color.
     */
    private static int getItemColor(Context context, MiCloudStatusInfo.ItemInfo item) {
        Integer colorResId = colorResIds.get(item.getName());
        if (colorResId == null) {
            return context.getColor(R.color.storage_color_default);
        } else {
            return context.getColor(colorResId);
        }
    }

    /**
     * Resolves the provider with flags 0 and takes the icon from its ProviderInfo; a provider that
     * cannot be resolved is logged and yields null.
     */
    private static Drawable loadProviderIcon(Context context, String authority) {
        PackageManager pm = context.getPackageManager();
        ProviderInfo ai = pm.resolveContentProvider(authority, 0);
        if (ai == null) {
            CloudLogger.log("no provider info for authority: " + authority);
            return null;
        }
        Drawable icon = ai.loadIcon(pm);
        if (icon == null) {
            CloudLogger.log("Provider needs a icon for authority '" + authority + "'");
            return null;
        }
        return icon;
    }

    /**
     * Works like loadProviderIcon but logs through android.util.Log and returns an empty string
     * instead of null, which getItemTitle reads as not found.
     */
    private static String loadProviderLabel(Context context, String authority) {
        PackageManager pm = context.getPackageManager();
        ProviderInfo ai = pm.resolveContentProvider(authority, 0);
        if (ai == null) {
            Log.w("UIQuotaInfoHelper", "no provider info for authority:" + authority);
            return "";
        }
        CharSequence label = ai.loadLabel(pm);
        if (TextUtils.isEmpty(label)) {
            Log.e("UIQuotaInfoHelper", "Provider needs a label for authority '" + authority + "'");
            return "";
        }
        return label.toString();
    }
}
