package com.miui.cloudservice.ui;

import com.miui.cloudservice.stat.StatEvent;

import app.sync.cloud.CloudSpaceStatus;

/**
 * Stat event tied to one cloud space item; it adds no methods of its own.
 */
class ItemCallback implements StatEvent {
   final BrivaTorMainFragment host;
   final CloudSpaceStatus.CloudSpaceInfo item;

   ItemCallback(BrivaTorMainFragment host, CloudSpaceStatus.CloudSpaceInfo item) {
      this.host = host;
      this.item = item;
   }

}
