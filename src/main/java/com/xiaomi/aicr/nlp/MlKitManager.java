/*
 * Sends text to a content provider for named-entity analysis and checks whether that provider is
 * installed. One shared instance holds an application context. getExactNerResult packs the text
 * into a Bundle and invokes the provider's getNerResult method through ContentResolver.call,
 * passing PRIVACY_COMPUTING_SDK_VERSION as the argument string. It then unpacks the reply into a
 * NerResult. isSupportNer only asks the package manager whether the provider authority resolves.
 */
package com.xiaomi.aicr.nlp;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

public class MlKitManager {

    private static final String URI_MLKIT = "content://com.miui.privacycomputing.provider.mlkitprovider";
    private static final String AUTHORITY = "com.miui.privacycomputing.provider.mlkitprovider";
    private static final String KEY_NER_SEND = "key_ner_send";
    private static final String KEY_NER_REPLY = "key_ner_reply";

    private static final String KEY_STATUS_CODE = "key_status_code";
    private static final String KEY_SERVICE_VERSION = "key_service_version";

    private static final String METHOD_GET_NER_RESULT = "getNerResult";
    public static final String PRIVACY_COMPUTING_SDK_VERSION = "0.0.2";
    private final Context mContext;

    private MlKitManager(Context context) {
        mContext = context;
    }

    private static volatile MlKitManager sInstance;

    /**
     * Double-checked locking on the volatile sInstance creates a single instance. Only the first
     * caller's context is used, reduced to its application context; contexts passed by later
     * callers are ignored.
     */
    public static MlKitManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (MlKitManager.class) {
                if (sInstance == null) {
                    sInstance = new MlKitManager(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    /**
     * Null or empty text is rejected with NullPointerException before any provider call is made.
     */
    public NerResult getExactNerResult(final String text) {
        if (TextUtils.isEmpty(text)) {
            throw new NullPointerException("ner source data should not be null or empty");
        }

        Bundle bundle = new Bundle();
        bundle.putString(KEY_NER_SEND, text);

        Uri nerUri = Uri.parse(URI_MLKIT);
        ContentResolver resolver = mContext.getApplicationContext().getContentResolver();
        Bundle result = resolver.call(nerUri, METHOD_GET_NER_RESULT, PRIVACY_COMPUTING_SDK_VERSION, bundle);

        // Missing keys fall back to Bundle defaults: 0 for the reply type and the service version,
        // and -1 for the status code, so -1 marks a reply that carried no status.
        int typeResult = result.getInt(KEY_NER_REPLY);
        int statusCode = result.getInt(KEY_STATUS_CODE, -1);
        int serviceVersion = result.getInt(KEY_SERVICE_VERSION);
        return new NerResult(typeResult, statusCode, PRIVACY_COMPUTING_SDK_VERSION, serviceVersion);
    }

    public boolean isSupportNer() {
        return mContext.getPackageManager().resolveContentProvider
                (AUTHORITY, 0) != null;
    }
}
