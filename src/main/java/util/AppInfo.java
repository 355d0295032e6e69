/*
 * Companion.from collects the app's identity from PackageManager: package name, long version code,
 * version name, a lowercase hex SHA-256 of the first signing certificate, and two manifest
 * meta-data strings. The result is an immutable value read through getters. A failed lookup leaves
 * defaults instead of throwing: -1 for the version code and empty strings for the rest.
 */
package util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The calling app as the AI SDK's request headers name it: package, version, signing certificate
 * digest, and the app and product codes the app declares in its manifest meta-data
 * ("ai_app_code", "ai_product_code").
 */
public final class AppInfo {
    /**
     * The single instance gives static-style access, so callers write
     * AppInfo.Companion.from(context).
     */
    public static final Companion Companion = new Companion();

    private final String packageName;
    private final long versionCode;
    private final String versionName;
    private final String appSignature;
    private final String appCode;
    private final String productCode;

    private AppInfo(String packageName, long versionCode, String versionName, String appSignature,
            String appCode, String productCode) {
        this.packageName = packageName;
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.appSignature = appSignature;
        this.appCode = appCode;
        this.productCode = productCode;
    }

    public String getPackageName() {
        return packageName;
    }

    public long getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getAppSignature() {
        return appSignature;
    }

    public String getAppCode() {
        return appCode;
    }

    public String getProductCode() {
        return productCode;
    }

    public static final class Companion {
        private Companion() {
        }

        public AppInfo from(Context context) {
            String pkg = context.getPackageName();
            PackageManager pm = context.getPackageManager();
            long versionCode = -1;
            String versionName = "";
            String signature = "";
            Bundle metaData = null;
            try {
                // GET_SIGNATURES is what fills info.signatures; without that flag the array stays
                // unfilled and the signature would remain empty.
                PackageInfo info = pm.getPackageInfo(pkg, PackageManager.GET_SIGNATURES);
                versionCode = info.getLongVersionCode();
                versionName = info.versionName != null ? info.versionName : "";
                // Only the first certificate is hashed; a package reporting none keeps the empty
                // signature.
                if (info.signatures != null && info.signatures.length > 0) {
                    signature = sha256(info.signatures[0]);
                }
                // Meta-data needs its own GET_META_DATA lookup; if getPackageInfo threw, this line
                // is skipped and both codes fall back to empty.
                ApplicationInfo appInfo = pm.getApplicationInfo(pkg, PackageManager.GET_META_DATA);
                metaData = appInfo.metaData;
            } catch (PackageManager.NameNotFoundException e) {
                // The app's own package is always installed; the defaults stand otherwise.
            }
            String appCode = metaData != null ? metaData.getString("ai_app_code", "") : "";
            String productCode = metaData != null ? metaData.getString("ai_product_code", "") : "";
            return new AppInfo(pkg, versionCode, versionName, signature, appCode, productCode);
        }

        private static String sha256(Signature signature) {
            try {
                StringBuilder sb = new StringBuilder();
                for (byte b : MessageDigest.getInstance("SHA-256").digest(signature.toByteArray())) {
                    // %02x gives each byte two lowercase hex digits, so the 32-byte digest becomes
                    // 64 characters and byte 0x0a becomes "0a", not "a".
                    sb.append(String.format("%02x", b));
                }
                return sb.toString();
            } catch (NoSuchAlgorithmException e) {
                // SHA-256 is a required MessageDigest algorithm on the platform, so this path
                // surfaces only as an unchecked exception.
                throw new IllegalStateException(e);
            }
        }
    }
}
