/*
 * Describes one auth request by package name, scope and wait time. toBundle sends scope, package
 * name and an SDK version string but not the timeout. Equality and hashing also ignore the
 * timeout, so two requests for the same package and scope match as callback keys.
 */
package com.xiaomi.xms.authconnect;

import android.os.Bundle;

import java.util.Objects;

public class AuthParams {
    public String packageName;
    public long scope;
    public long timeout;

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putLong("scope", scope);
        bundle.putString("package_name", packageName);
        bundle.putString("auth_sdk_version_name", "1.0.7");
        return bundle;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof AuthParams)) {
            return false;
        } else {
            AuthParams that = (AuthParams) obj;
            return scope == that.scope && Objects.equals(packageName, that.packageName);
        }
    }

    @Override
    public int hashCode() {
        return Objects.hash(scope, packageName);
    }
}
