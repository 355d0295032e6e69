/*
 * Describes a package that wants push deliveries. It matches a push only when both the push type
 * and the push name are in its sets. The content authority and capability are stored for other
 * code and appear here only in toString.
 */
package com.miui.cloudservice.push;

import java.util.Set;

final class PushClient extends PushReceiverScanner.PushReceiverInfo {
    final String capability;
    final String contentAuthority;
    final Set pushNames;
    final Set pushTypes;

    PushClient(String packageName, Set pushTypes, Set pushNames, String contentAuthority, String capability) {
        super(packageName);
        this.pushTypes = pushTypes;
        this.pushNames = pushNames;
        this.contentAuthority = contentAuthority;
        this.capability = capability;
    }

    @Override
    public boolean matches(String pushType, String pushName) {
        // An empty set in either field means no push ever matches.
        return this.pushTypes.contains(pushType) && this.pushNames.contains(pushName);
    }

    @Override
    public String toString() {
        return "PushClient [package: " + this.packageName + ", pushTypes: " + this.pushTypes + ", pushNames: " + this.pushNames + ", content authority: " + this.contentAuthority + ", capability: " + this.capability + "]";
    }
}
