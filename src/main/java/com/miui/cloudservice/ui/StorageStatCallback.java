/*
 * Ties a StatEvent to the storage card view; it declares no methods of its own.
 */
package com.miui.cloudservice.ui;

import com.miui.cloudservice.stat.StatEvent;

class StorageStatCallback implements StatEvent {
    final StorageInfoView storageInfoView;

    StorageStatCallback(StorageInfoView storageInfoView) {
        this.storageInfoView = storageInfoView;
    }
}
