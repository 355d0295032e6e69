package com.miui.cloudservice.ui;

import android.content.Intent;

import androidx.preference.Preference;

import com.miui.cloudservice.stat.StatEvent;
import com.miui.cloudservice.stat.StatReporter;

/**
 * Handles a click on the storage-management preference: it records a click statistic with a fixed
 * event id and then opens the storage management activity.
 */
class StorageManageClickListener implements Preference.OnPreferenceClickListener {
   final BrivaTorMainFragment owner;

   StorageManageClickListener(BrivaTorMainFragment owner) {
      this.owner = owner;
   }

   @Override
   public boolean onPreferenceClick(Preference preference) {
      // The event object is null; only the event name and the id string are passed.
      StatReporter.recordEventWithData("click", (StatEvent) null, "600.1.2.1.16334");
      Intent intent = new Intent(this.owner.getContext(), StorageManageActivity.class);
      this.owner.startActivity(intent);
      // True marks the click as handled, so no further click handling runs.
      return true;
   }
}
