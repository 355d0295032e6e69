/*
 * Implements StatEvent and only carries a storage management fragment and a key; it declares no
 * methods of its own.
 */
package com.miui.cloudservice.ui;

import com.miui.cloudservice.stat.StatEvent;

class ManageStatCallback implements StatEvent {
    final StorageManageFragment fragment;
    final String key;

    ManageStatCallback(StorageManageFragment storageManageFragment, String key) {
        fragment = storageManageFragment;
        this.key = key;
    }
}
