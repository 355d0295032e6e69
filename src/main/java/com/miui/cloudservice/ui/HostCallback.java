/*
 * Relays sync-state changes to the main fragment so it can refresh the sync states it shows.
 */
package com.miui.cloudservice.ui;

import com.miui.cloudservice.sync2.SyncStateObserver;

class HostCallback implements SyncStateObserver.SyncStateCallback {
   final BrivaTorMainFragment host;

   HostCallback(BrivaTorMainFragment host) {
      this.host = host;
   }

   @Override
   public void onStateChanged() {
      this.host.updateSyncStates();
   }

   /**
    * Completion events are deliberately ignored; only state changes trigger a refresh.
    */
   @Override
   public void onSyncCompleted() {
   }
}
