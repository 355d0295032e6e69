/*
 * Pairs the main fragment with one quota entry so the pair can be passed where a `StatEvent` is
 * expected.
 */
package com.miui.cloudservice.ui;

import com.miui.cloudservice.stat.StatEvent;

import miui.cloud.sync.MiCloudStatusInfo;

class ItemCallback implements StatEvent {
   final BrivaTorMainFragment host;
   final MiCloudStatusInfo.QuotaInfo item;

   ItemCallback(BrivaTorMainFragment host, MiCloudStatusInfo.QuotaInfo item) {
      this.host = host;
      this.item = item;
   }

}
