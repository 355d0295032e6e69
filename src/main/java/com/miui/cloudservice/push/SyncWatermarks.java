/*
 * Holds a fixed, statically built list of sync watermarks, each a push name with the same two
 * further values. PushReceiverScanner adds every name here to the push-name set of the
 * "com.miui.micloudsync" receiver. A notify message whose content key is one of these names can
 * then reach that package even when its own meta-data does not list the name.
 */
package com.miui.cloudservice.push;

import java.util.ArrayList;
import java.util.List;

import miui.provider.CloudPushProvider.Watermark;

public class SyncWatermarks {
    /**
     * Filled once in the static block below and handed out as this same instance, so anything
     * added through getWatermarks changes what later scans add.
     */
    private static List<Watermark> watermarks = new ArrayList<Watermark>();

    static {
        // contact
        watermarks.add(new Watermark("brivator.contact.sync", 0, "p"));

        // micard
        watermarks.add(new Watermark("brivator.micard.default.sync", 0, "p"));

        // message
        watermarks.add(new Watermark("brivator.sms.sync", 0, "p"));
        // Order in this list has no effect on matching, since the scanner copies every name into a
        // set.
        watermarks.add(new Watermark("brivator.priaddr.sync", 0, "p"));
        watermarks.add(new Watermark("brivator.stkthrd.sync", 0, "p"));

        // wifi
        watermarks.add(new Watermark("brivator.wifi.sync", 0, "p"));

        // note
        watermarks.add(new Watermark("brivator.note.sync", 0, "p"));

        // call log
        watermarks.add(new Watermark("brivator.calllog.sync", 0, "p"));

        // browser
        watermarks.add(new Watermark("brivator.browser.bookmark.sync", 0, "p"));
        watermarks.add(new Watermark("brivator.browser.history.sync", 0, "p"));
        watermarks.add(new Watermark("brivator.browser.tab.sync", 0, "p"));
        watermarks.add(new Watermark("brivator.browser.novel.sync", 0, "p"));

        // kit bvf.vf
        watermarks.add(new Watermark("brivator.kit.bvf.vfavor.sync", 0, "p"));

        // kit bvh.vh
        watermarks.add(new Watermark("brivator.kit.bvh.vhistory.sync", 0, "p"));

        // kit bhp.hp
        watermarks.add(new Watermark("brivator.kit.bhp.hp.sync", 0, "p"));

        // kit bup.up
        watermarks.add(new Watermark("brivator.kit.bup.up.sync", 0, "p"));

        // gallery
        watermarks.add(new Watermark("brivator.gallery.sync", 0, "p"));
        // Each gallery name is a separate entry; a message is only accepted under the exact name
        // it carries.
        watermarks.add(new Watermark("brivator.gallery.albumlist.sync", 0, "p"));
        watermarks.add(new Watermark("brivator.gallery.albuminfo.sync", 0, "p"));
        watermarks.add(new Watermark("brivator.gallery.sharerlist.sync", 0, "p"));
        watermarks.add(new Watermark("brivator.gallery.imagelist.sync", 0, "p"));

        // kit
        watermarks.add(new Watermark("brivator.kit.music.default.sync", 0, "p"));
        watermarks.add(new Watermark("brivator.kit.pcb.default.sync", 0, "p"));
        watermarks.add(new Watermark("brivator.kit.arm.default.sync", 0, "p"));

        // calendar
        watermarks.add(new Watermark("brivator.kit.calendar.default.sync", 0, "p"));

        // cloudcard
        watermarks.add(new Watermark("brivator.kit.cloudcard.mycard.sync", 0, "p"));
        watermarks.add(new Watermark("brivator.kit.cloudcard.message.sync", 0, "p"));
        watermarks.add(new Watermark("brivator.kit.cloudcard.relation.sync", 0, "p"));

        // clipboard
        watermarks.add(new Watermark("brivator.kit.clipboard.clipboard.sync", 0, "p"));

    }

    /**
     * Returns the shared list itself, not a copy.
     */
    public static List<Watermark> getWatermarks() {
        return watermarks;
    }
}
