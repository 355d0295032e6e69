/*
 * Wraps a Utils helper with Android account authentication so callers can upload an UploadEntity
 * and download files by id, either into a File or into memory. Each public call first obtains an
 * auth token through AccountManager, caches it in mAuthToken and hands it to the helper, which
 * then does the transfer. If the helper reports a server status of 401, the cached token is
 * invalidated, a fresh one is fetched and the call is retried once. Any other status, or a second
 * server error, is rethrown as MiCloudRichMediaServerException.
 */
package miui.net.micloudrichmedia;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.NetworkErrorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.Collection;

import com.xiaomi.accountsdk.account.data.ExtendedAuthToken;
import miui.net.exception.CloudServiceFailureException;
import miui.net.exception.FileTooLargeException;
import miui.net.exception.MiCloudParameterError;
import miui.net.exception.MiCloudRichMediaServerException;
import miui.net.exception.MiCloudServerException;

import org.json.JSONException;

public class BrivaTorRichMediaManager {

    /**
     * Cached token used by every call; it is null until initAuthToken succeeds and again after
     * invalidateAuthToken, which forces the next initAuthToken to ask AccountManager.
     */
    private ExtendedAuthToken mAuthToken;
    private Account mAccount;
    private Context mContext;
    private Utils mBrivaTorRichUtils;

    public BrivaTorRichMediaManager(Context context, Account account)
    {
        // The name is passed to the helper and the type is needed when invalidating tokens, so an
        // empty name or type is rejected here.
        if (account == null || TextUtils.isEmpty(account.name) || TextUtils.isEmpty(account.type)) {
            throw new IllegalArgumentException("The account should not be null" + account);
        }
        mAccount = account;
        mContext = context;
        mBrivaTorRichUtils = new Utils(mContext,account.name);
    }
	
    /**
     * Returns the cached token, or asks AccountManager for a token of type "micfile" with
     * auth-failure notification on; getResult blocks until the authenticator answers.
     */
    private ExtendedAuthToken initAuthToken() throws IOException {
        if (mAuthToken == null) {
            AccountManagerFuture<Bundle> future = AccountManager.get(mContext).getAuthToken(mAccount, "micfile", null, true, null, null);
            try {
                Bundle result;			
                if (future != null) {
                    result = future.getResult();
			
                    if (result != null) {
                        String extTokenStr = future.getResult().getString("authtoken");
                        // A null parse falls through to the IOException below, as do cancellation,
                        // authenticator and I/O errors, which are only printed.
                        mAuthToken = ExtendedAuthToken.parse(extTokenStr);
                        if (mAuthToken != null) {
                            // Keeps the helper's token in step with the cache before any transfer
                            // goes through the helper.
                            mBrivaTorRichUtils.updateToken(mAuthToken);
                            return mAuthToken;
                        }
                    } else {
                        BrivaTorRichMediaManager.log("getAuthToken: future getResult is null"); 
                    }
                } else {
                    BrivaTorRichMediaManager.log("getAuthToken: future is null"); 
                }
            } catch (OperationCanceledException e) {
                e.printStackTrace();
            } catch (AuthenticatorException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
		
            throw new IOException("failed to get auth token");
        } else {
            return mAuthToken;
        }
    }


    public  UploadResult upload(UploadEntity file) throws FileTooLargeException, MiCloudParameterError,
            NetworkErrorException, IOException, MiCloudRichMediaServerException {
        // Passes null as the recipient collection.
        return upload(file, null);
    }

    public  UploadResult upload(UploadEntity file, Collection<String> recipient)
            throws FileTooLargeException, MiCloudParameterError, NetworkErrorException,
            IOException, MiCloudRichMediaServerException {
        // The return value is ignored: the call caches the token and hands it to the helper, and
        // it throws IOException if no token can be obtained.
        initAuthToken();
        try {
            return mBrivaTorRichUtils.upload(file,recipient);
        } catch (CloudServiceFailureException ex) {
            // A CloudServiceFailureException is logged and turned into a null result rather than
            // thrown, so callers must check for null.
            log("upload:" + ex);
            return null;
        } catch (MiCloudServerException serverError) {
            // Only a 401 leads to a retry; a 500, for example, is rethrown at once as
            // MiCloudRichMediaServerException(500).
            if (serverError.statusCode != 401 || mAccount == null) {
                throw new MiCloudRichMediaServerException(serverError.getStatusCode());
            }
            // Drops the stale token from AccountManager and from the cache so the following
            // initAuthToken fetches a new one; the retry happens once, and a second server error
            // is rethrown without another refresh.
            invalidateAuthToken();
            initAuthToken();
            try {
                return mBrivaTorRichUtils.upload(file,recipient);
            } catch (CloudServiceFailureException ex) {
                log("upload:" + ex);
                return null;
            } catch (MiCloudServerException e) {
                throw new MiCloudRichMediaServerException(e.statusCode);
            }
        }
    }

    /**
     * Returns the helper's download status; CloudServiceFailureException or JSONException from
     * either attempt yields BrivatorDownload.Result.Error instead of an exception.
     */
    public  BrivatorDownload.Result download2(String fileId, String type, File file) throws NetworkErrorException,
            MiCloudParameterError, IOException, MiCloudRichMediaServerException {
        initAuthToken();
        try {
            return mBrivaTorRichUtils.download2(mAccount,fileId, type, file);
        } catch (CloudServiceFailureException ex) {
            log("download:" + ex);
            return BrivatorDownload.Result.Error;
        } catch (MiCloudServerException serverError) {
            if (serverError.statusCode != 401 || mAccount == null) {
                throw new MiCloudRichMediaServerException(serverError.statusCode);
            }
            invalidateAuthToken();
            initAuthToken();
            try {
                return mBrivaTorRichUtils.download2(mAccount,fileId, type, file);
            } catch (CloudServiceFailureException ex) {
                log("download:" + ex);
                return BrivatorDownload.Result.Error;
            } catch (JSONException ex) {
                log("download:" + ex);
                return BrivatorDownload.Result.Error;
            } catch (MiCloudServerException e) {
                throw new MiCloudRichMediaServerException(e.statusCode);
            }
        } catch (JSONException ex) {
            log("download:" + ex);
            return BrivatorDownload.Result.Error;
        }
    }


    /**
     * In-memory variant that returns the downloaded bytes, or null when either attempt fails with
     * CloudServiceFailureException or JSONException, because data keeps its initial null.
     */
    public byte[] download2(String fileId, String type) throws NetworkErrorException,
            MiCloudParameterError, IOException, MiCloudRichMediaServerException {
        byte[] data = null;
        initAuthToken();
        try {
            data = mBrivaTorRichUtils.download2(mAccount, fileId, type);
        } catch (CloudServiceFailureException e) {
            log("download:" + e);
        } catch (MiCloudServerException serverError) {
            if (serverError.statusCode != 401 || mAccount == null) {
                throw new MiCloudRichMediaServerException(serverError.statusCode);
            }
            invalidateAuthToken();
            initAuthToken();
            try {
                data = mBrivaTorRichUtils.download2(mAccount, fileId, type);
            } catch (CloudServiceFailureException e) {
                log("download:" + e);
            } catch (JSONException e) {
                log("download:" + e);
            } catch (MiCloudServerException e) {
                throw new MiCloudRichMediaServerException(e.statusCode);
            }
        } catch (JSONException e) {
            log("download:" + e);
        }
        return data;
    }

    /**
     * Tells AccountManager to discard the token's plain form under the account type, then clears
     * the cache even if it was already null.
     */
    private void invalidateAuthToken() {
        log("invalidateAuthToken:BrivaTor rich media token expired.");
        if (mAuthToken != null) {
            AccountManager.get(mContext).invalidateAuthToken(mAccount.type, mAuthToken.toPlain());
        }
        mAuthToken = null;
    }
	
    /**
     * Package-visible so other classes in this package can log under the same tag at debug level.
     */
    static final void log(String msg) {
        Log.d("BrivaTorRichMediaManager", msg);
    }

}
