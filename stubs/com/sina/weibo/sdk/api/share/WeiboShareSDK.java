// Stand-in for the Weibo share SDK: shares go to the installed Weibo app (com.sina.weibo) as an
// ACTION_SEND intent; its support level is the app's version code; its answer comes back in an
// intent with EXTRA_RESP_CODE (and EXTRA_RESP_MSG, EXTRA_TRANSACTION).
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.sina.weibo.sdk.exception.WeiboShareException;

public class WeiboShareSDK {
    public static final String WEIBO_PACKAGE = "com.sina.weibo";
    public static final String EXTRA_RESP_CODE = "weibo_resp_errcode";
    public static final String EXTRA_RESP_MSG = "weibo_resp_errstr";
    public static final String EXTRA_TRANSACTION = "weibo_transaction";

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey, boolean needDownloadWeibo) {
        return new ShareApi(context, appKey);
    }

    private static final class ShareApi implements IWeiboShareAPI {
        private final Context context;
        private final String appKey;

        ShareApi(Context context, String appKey) {
            this.context = context;
            this.appKey = appKey;
        }

        private PackageInfo weiboApp() {
            try {
                return context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }

        private static Intent shareIntent() {
            return new Intent(Intent.ACTION_SEND).setPackage(WEIBO_PACKAGE).setType("text/plain");
        }

        @Override
        public boolean isWeiboAppInstalled() {
            return weiboApp() != null;
        }

        @Override
        public boolean isWeiboAppSupportAPI() {
            return shareIntent().resolveActivity(context.getPackageManager()) != null;
        }

        @Override
        public int getWeiboAppSupportAPI() {
            PackageInfo info = weiboApp();
            return info == null ? -1 : info.versionCode;
        }

        @Override
        public boolean registerApp() throws WeiboShareException {
            if (!isWeiboAppInstalled()) {
                throw new WeiboShareException("Weibo is not installed");
            }
            return true;
        }

        @Override
        public boolean sendRequest(BaseRequest request) {
            Intent intent = shareIntent();
            request.fill(intent);
            intent.putExtra(EXTRA_TRANSACTION, request.transaction);
            intent.putExtra("app_key", appKey);
            intent.putExtra("app_package", context.getPackageName());
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                context.startActivity(intent);
                return true;
            } catch (ActivityNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response) {
            if (intent == null || response == null || !intent.hasExtra(EXTRA_RESP_CODE)) {
                return false;
            }
            BaseResponse resp = new BaseResponse();
            resp.errCode = intent.getIntExtra(EXTRA_RESP_CODE, -1);
            resp.errMsg = intent.getStringExtra(EXTRA_RESP_MSG);
            resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
            response.onResponse(resp);
            return true;
        }
    }
}
