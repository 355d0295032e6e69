/*
 * Builds the list once in a static initializer and hands it out through getWatermarkList. The
 * parser reads only each entry's mName, so for push matching the name is the part that counts.
 */
package com.miui.cloudservice.push;

import java.util.ArrayList;
import java.util.List;

import miui.provider.CloudPushProvider;

/**
 * Fixed list of sync watermark names, each added to the com.miui.micloudsync client's interest set
 * in BrivaTorPushClientParser.
 */
public class WatermarkConstants {
    /**
     * getWatermarkList returns this same list, not a copy, so an add or remove by any caller
     * changes what every later caller sees.
     */
    private static List<CloudPushProvider.Watermark> mWatermarkList = new ArrayList<CloudPushProvider.Watermark>();
    static {
        // Every entry uses the same 0 and "p" arguments; only the first argument differs.
        mWatermarkList.add(new CloudPushProvider.Watermark("brivator.contact.sync", 0, "p"));
        mWatermarkList.add(new CloudPushProvider.Watermark("brivator.micard.default.sync", 0, "p"));

        //Additional Data
        mWatermarkList.add(new CloudPushProvider.Watermark("brivator.sms.sync", 0, "p"));
        // Names follow the brivator.<area>.sync pattern; a push reaches the com.miui.micloudsync
        // client only when its name is here or in that app's metadata and its type is in the app's
        // own list.
        mWatermarkList.add(new CloudPushProvider.Watermark("brivator.priaddr.sync", 0, "p"));
        mWatermarkList.add(new CloudPushProvider.Watermark("brivator.stkthrd.sync", 0, "p"));
        mWatermarkList.add(new CloudPushProvider.Watermark("brivator.wifi.sync", 0, "p"));
        mWatermarkList.add(new CloudPushProvider.Watermark("brivator.note.sync", 0, "p"));
        mWatermarkList.add(new CloudPushProvider.Watermark("brivator.calllog.sync", 0, "p"));

        //Browser Data
        mWatermarkList.add(new CloudPushProvider.Watermark("brivator.browser.bookmark.sync", 0, "p"));
        // Order carries no meaning for matching, since the names are copied into a HashSet, and a
        // repeated name would collapse to one entry there.
        mWatermarkList.add(new CloudPushProvider.Watermark("brivator.browser.history.sync", 0, "p"));
        mWatermarkList.add(new CloudPushProvider.Watermark("brivator.browser.tab.sync", 0, "p"));
        mWatermarkList.add(new CloudPushProvider.Watermark("brivator.browser.novel.sync", 0, "p"));

        mWatermarkList.add(new CloudPushProvider.Watermark("brivator.kit.bvf.vfavor.sync", 0, "p"));
        mWatermarkList.add(new CloudPushProvider.Watermark("brivator.kit.bvh.vhistory.sync", 0, "p"));
        mWatermarkList.add(new CloudPushProvider.Watermark("brivator.kit.bhp.hp.sync", 0, "p"));
        mWatermarkList.add(new CloudPushProvider.Watermark("brivator.kit.bup.up.sync", 0, "p"));
        // Adding a name here is enough for the sync client to start receiving pushes with it; no
        // metadata change in that app is needed.
        mWatermarkList.add(new CloudPushProvider.Watermark("brivator.gallery.sync", 0, "p"));
        mWatermarkList.add(new CloudPushProvider.Watermark("brivator.gallery.albumlist.sync", 0, "p"));
        mWatermarkList.add(new CloudPushProvider.Watermark("brivator.gallery.albuminfo.sync", 0, "p"));
        mWatermarkList.add(new CloudPushProvider.Watermark("brivator.gallery.sharerlist.sync", 0, "p"));
        mWatermarkList.add(new CloudPushProvider.Watermark("brivator.gallery.imagelist.sync", 0, "p"));
        mWatermarkList.add(new CloudPushProvider.Watermark("brivator.kit.music.default.sync", 0, "p"));
        mWatermarkList.add(new CloudPushProvider.Watermark("brivator.kit.pcb.default.sync", 0, "p"));
        mWatermarkList.add(new CloudPushProvider.Watermark("brivator.kit.arm.default.sync", 0, "p"));

        //Calendar Data
        mWatermarkList.add(new CloudPushProvider.Watermark("brivator.kit.calendar.default.sync", 0, "p"));

        //More Data
        mWatermarkList.add(new CloudPushProvider.Watermark("brivator.kit.cloudcard.mycard.sync", 0, "p"));
        // Removing a name stops those pushes for the sync client only if its metadata does not
        // also list it.
        mWatermarkList.add(new CloudPushProvider.Watermark("brivator.kit.cloudcard.message.sync", 0, "p"));
        mWatermarkList.add(new CloudPushProvider.Watermark("brivator.kit.cloudcard.relation.sync", 0, "p"));
        mWatermarkList.add(new CloudPushProvider.Watermark("brivator.kit.clipboard.clipboard.sync", 0, "p"));
    }

    public static List<CloudPushProvider.Watermark> getWatermarkList() {
        return mWatermarkList;
    }
}
