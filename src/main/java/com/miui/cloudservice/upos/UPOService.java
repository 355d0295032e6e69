/*
 * Bound service whose binder takes registerCallback calls. On each call, the service looks up the
 * calling uid's package and its first signing certificate into shared fields. It then starts a
 * KeyUploadTask with the binder, callback and client data. computeFingerprint turns a Base64
 * certificate into a colon-separated SHA-1 string.
 */
package com.miui.cloudservice.upos;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Binder;
import android.os.IBinder;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Bound service for the UnionPay POS app: registerCallback uploads its client key data for this
 * device, once the caller's signing certificate checks out, and answers on the callback.
 */
public class UPOService extends Service {
    /** The caller's signing certificate, Base64. */
    String callerSource;
    /** The caller's package. */
    String callerName;
    /** SHA-1 of the caller's certificate, as colon-separated hex. */
    String callerFingerprint;

    /**
     * One binder exists per service instance, and every bound client gets the same one.
     */
    private final ServiceBinder binder = new ServiceBinder(this);

    static class ServiceBinder extends IUnionPayService.IUnionPayServiceStub {
        final UPOService owner;

        ServiceBinder(UPOService owner) {
            this.owner = owner;
        }

        @Override
        public void registerCallback(String clientData, IUnionPayCallback callback) {
            // Binder.getCallingUid is read during the incoming call. The caller fields belong to
            // the whole service, so each call overwrites the previous caller's values.
            owner.identifyCaller(Binder.getCallingUid());
            new KeyUploadTask(this, callback, clientData).execute();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    void identifyCaller(int uid) {
        PackageManager pm = getPackageManager();
        String[] packages = pm.getPackagesForUid(uid);
        // Only the first package of a shared uid is used. callerSource is reset so an earlier
        // caller's certificate does not carry over.
        callerName = packages != null && packages.length > 0 ? packages[0] : null;
        callerSource = null;
        if (callerName == null) {
            return;
        }
        try {
            PackageInfo info = pm.getPackageInfo(callerName, PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures != null && signatures.length > 0) {
                callerSource = Base64.encodeToString(signatures[0].toByteArray(), Base64.NO_WRAP);
            }
        } catch (PackageManager.NameNotFoundException e) {
            callerSource = null;
        }
    }

    /**
     * "" when the caller has no certificate.
     */
    static String computeFingerprint(String source, String name) {
        if (source == null) {
            return "";
        }
        try {
            // The Base64 text is decoded back to certificate bytes before hashing. The 20-byte
            // digest becomes 20 upper-case hex pairs joined by colons.
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(Base64.decode(source, Base64.NO_WRAP));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                if (sb.length() > 0) {
                    sb.append(':');
                }
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("no SHA-1 for " + name, e);
        }
    }
}
