/*
 * Implements StatEvent without adding any methods, only holding the DataMergeShowListener it was
 * given.
 */
package com.miui.cloudservice.ui;

import com.miui.cloudservice.stat.StatEvent;

class FragmentStatCallback implements StatEvent {
    final DataMergeShowListener host;

    FragmentStatCallback(final DataMergeShowListener host) {
        this.host = host;
    }
}
