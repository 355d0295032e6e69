/*
 * Exposes a bound Messenger that takes numbered request messages from client processes, unpacks
 * each request's Bundle on the handler's thread, and hands the work to a dedicated AsyncTask on
 * the shared thread pool. Each task calls MiProfileHttp, MiProfileDatabase or MiProfileHelper in
 * doInBackground. Most tasks then answer on the main thread by sending a reply with its own code
 * to the requester's replyTo Messenger. The reply Messenger and request values live in fields of
 * the task instance, so every request gets a fresh task. Read, nickname and init-recommend
 * requests get no reply.
 */
package com.miui.cloudservice.miprofile;

import miui.cloud.common.XLogger;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Pair;

import com.miui.cloudservice.miprofile.schema.MiProfileSchema;

import java.util.ArrayList;

public class MiProfileMessengerService extends Service {
    /**
     * Tag shared by every XLogger.debug call in this service and its tasks.
     */
    final static String TAG = "MiProfileMessengerService";

    /**
     * Single Messenger created with the service object. Its handler is built with the no-argument
     * Handler constructor, so it binds to the looper of the thread that constructs the service,
     * normally the main thread. Messages are therefore dispatched there one at a time.
     */
    final Messenger mServiceMessenger = new Messenger(new IncomingHandler());

    class IncomingHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // Each branch only extracts Bundle values and starts a task, so no network or database
            // work runs on the handler thread. The reply code a task sends is fixed inside that
            // task.
            switch (msg.what) {
                // Batch request: the phoneNumber list and replyTo go together to the task, which
                // answers with code 21.
                case 20:
                    XLogger.debug(TAG, "MSG_REQUEST_BATCH_REQUEST received");
                    ArrayList<String> number = msg.getData().getStringArrayList("phoneNumber");
                    new MiProfileBatchRequestAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                            new Pair<>(number, msg.replyTo));
                    break;

                // Carries no data and gets no reply, so replyTo is not passed on.
                case 19:
                    XLogger.debug(TAG, "MSG_REQUEST_INIT_RECOMMEND received");
                    new MiProfileInitRecommendAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    break;
                // The id and nickName travel as a Pair and are rebuilt into a Bundle by the task;
                // no reply is sent.
                case 18:
                    String id = msg.getData().getString("id");
                    String nickName = msg.getData().getString("nickName");
                    XLogger.debug(TAG, "MSG_REQUEST_UPDATE_NICKNAME received: " + id + ", " + nickName);
                    new MiProfileUpdateNickNameAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Pair<>(id, nickName));
                    break;
                // Only replyTo is needed; the task answers with code 17.
                case 16:
                    XLogger.debug(TAG, "MSG_REQUEST_BINDED_NUMBER received");
                    new MiProfileBindedNumberAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, msg.replyTo);
                    break;
                case 15:
                    // The ids are joined with commas only for the debug log; the list itself goes
                    // to a task that sends nothing back.
                    ArrayList<String> ids = msg.getData().getStringArrayList("id");
                    XLogger.debug(TAG, "MSG_REQUEST_READ_MIPROFILE received: " + TextUtils.join(",", ids));
                    new MiProfileReadAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ids);
                    break;
                case 1:
                    // The time is read from the "id" key with a default of -1, so a request
                    // without that key saves with time -1. The profile text goes only to the
                    // verbose log, while the debug log just notes receipt.
                    String miProfile = msg.getData().getString("EXTRA_STRING_MIPROFILE");
                    long time = msg.getData().getLong("id", -1);
                    XLogger.debug(TAG, "MSG_REQUEST_SAVE_MIPROFILE received");
                    XLogger.logv("MSG_REQUEST_SAVE_MIPROFILE received: " + miProfile);
                    new MiProfileSaveAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                            new Pair<>(new Pair<>(miProfile, time), msg.replyTo));
                    break;
                case 3:
                    // The setting name is fixed to "CloudCard", which makes the switch task answer
                    // with code 4.
                    boolean isChecked = msg.getData().getBoolean("EXTRA_BOOLEAN_MIPROFILE");
                    XLogger.debug(TAG, "MSG_REQUEST_SWITCH_MIPROFILE received: " + isChecked);
                    new MiProfileSwitchAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                            new Pair<>(new Pair<>("CloudCard", isChecked), msg.replyTo));
                    break;
                case 5:
                    ArrayList<String> phoneNumber = msg.getData().getStringArrayList("phoneNumber");
                    // The numbers are joined with ';' only for the verbose log, for example
                    // ["a","b"] becomes "a;b;". The original list is what the task receives, and
                    // it answers with code 6.
                    StringBuilder sb = new StringBuilder();
                    for (String p : phoneNumber) {
                        sb.append(p).append(";");
                    }
                    XLogger.debug(TAG, "MSG_REQUEST_CHECK_MIPROFILE received");
                    XLogger.logv("MSG_REQUEST_CHECK_MIPROFILE received: " + sb.toString());
                    new MiProfileCheckAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                            new Pair<>(phoneNumber, msg.replyTo));
                    break;
                case 7:
                    // A single phone number, answered with code 8 carrying an int.
                    String phone = msg.getData().getString("phoneNumber");
                    XLogger.debug(TAG, "MSG_REQUEST_REQUEST_MIPROFILE received");
                    XLogger.logv("MSG_REQUEST_REQUEST_MIPROFILE received: " + phone);
                    new MiProfileRequestAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                            new Pair<>(phone, msg.replyTo));
                    break;
                case 9:
                    // Accept takes its id from "id" and its source string from
                    // "EXTRA_STRING_MIPROFILE"; the task answers with code 10.
                    String sourceId = msg.getData().getString("id");
                    String source = msg.getData().getString("EXTRA_STRING_MIPROFILE");
                    XLogger.debug(TAG, "MSG_REQUEST_ACCEPT_MIPROFILE received: " + sourceId + ", " + source);
                    new MiProfileAcceptAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                            new Pair<>(new Pair<>(sourceId, source), msg.replyTo));
                    break;
                case 11:
                    // Delete by id, answered with code 12 carrying a boolean.
                    String ssId = msg.getData().getString("id");
                    XLogger.debug(TAG, "MSG_REQUEST_DELETE_MIPROFILE received: " + ssId);
                    new MiProfileDeleteAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                            new Pair<>(ssId, msg.replyTo));
                    break;
                case 13:
                    // Reuses MiProfileSwitchAsyncTask with the setting name
                    // "ContactSnippetVisible". Because that name is not "CloudCard", the task
                    // replies with code 14 instead of 4.
                    boolean isBrivaTorOn = msg.getData().getBoolean("EXTRA_BOOLEAN_MIPROFILE");
                    XLogger.debug(TAG, "MSG_REQUEST_SHARE_MIPROFILE received: " + isBrivaTorOn);
                    new MiProfileSwitchAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                            new Pair<>(new Pair<>("ContactSnippetVisible", isBrivaTorOn), msg.replyTo));
                    break;
                // Unknown codes fall through to Handler's default handling and get no reply.
                default:
                    super.handleMessage(msg);
                    break;
            }
        }

    }

    /**
     * Returns the same messenger binder for every intent, so clients interact only through
     * messages.
     */
    @Override
    public IBinder onBind(Intent intent) {
        XLogger.debug(TAG,"onBind()");
        return mServiceMessenger.getBinder();
    }

    /**
     * Calls MiProfileHttp.deleteMiProfile and replies with code 12 carrying its boolean result.
     */
    class MiProfileDeleteAsyncTask extends AsyncTask<Pair<String, Messenger>, Void, Boolean> {
        Messenger mMessenger;

        @Override
        protected Boolean doInBackground(Pair<String, Messenger>... params) {
            String id = params[0].first;
            // The reply target is kept in a field because onPostExecute runs later on the main
            // thread. AsyncTask makes fields written in doInBackground visible there.
            mMessenger = params[0].second;
            return MiProfileHttp.deleteMiProfile(MiProfileMessengerService.this, id);
        }

        @Override
        protected void onPostExecute(Boolean response) {
            Message msg = Message.obtain(null, 12);
            Bundle bundle = new Bundle();
            bundle.putBoolean("EXTRA_BOOLEAN_MIPROFILE", response);
            msg.setData(bundle);
            try {
                mMessenger.send(msg);
                XLogger.debug(TAG, "MSG_RESPONSE_DELETE_MIPROFILE sent: " + response);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replies with code 10, carrying the Integer from acceptMiProfile under "EXTRA_INT_MIPROFILE".
     */
    class MiProfileAcceptAsyncTask extends AsyncTask<Pair<Pair<String, String>, Messenger>, Void, Integer> {
        Messenger mMessenger;

        @Override
        protected Integer doInBackground(Pair<Pair<String, String>, Messenger>... params) {
            String id = params[0].first.first;
            String source = params[0].first.second;
            mMessenger = params[0].second;
            return MiProfileHttp.acceptMiProfile(MiProfileMessengerService.this, id, source);
        }

        @Override
        protected void onPostExecute(Integer response) {
            Message msg = Message.obtain(null, 10);
            Bundle bundle = new Bundle();
            bundle.putInt("EXTRA_INT_MIPROFILE", response);
            msg.setData(bundle);
            try {
                mMessenger.send(msg);
                XLogger.debug(TAG, "MSG_RESPONSE_ACCEPT_MIPROFILE sent: " + response);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Requests one phone number's profile and replies with code 8, carrying the Integer result
     * under "EXTRA_INT_MIPROFILE".
     */
    class MiProfileRequestAsyncTask extends AsyncTask<Pair<String, Messenger>, Void, Integer> {
        Messenger mMessenger;

        @Override
        protected Integer doInBackground(Pair<String, Messenger>... params) {
            String phone = params[0].first;
            mMessenger = params[0].second;
            return MiProfileHttp.requestMiProfile(MiProfileMessengerService.this, phone);
        }

        @Override
        protected void onPostExecute(Integer response) {
            Message msg = Message.obtain(null, 8);
            Bundle bundle = new Bundle();
            bundle.putInt("EXTRA_INT_MIPROFILE", response);
            msg.setData(bundle);
            try {
                mMessenger.send(msg);
                XLogger.debug(TAG, "MSG_RESPONSE_REQUEST_MIPROFILE sent: " + response);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replies with code 6, putting the result string under "phoneNumber", the same key the request
     * used for its list.
     */
    class MiProfileCheckAsyncTask extends AsyncTask<Pair<ArrayList<String>, Messenger>, Void, String> {
        Messenger mMessenger;

        @Override
        protected String doInBackground(Pair<ArrayList<String>, Messenger>... params) {
            ArrayList<String> phoneNumber = params[0].first;
            mMessenger = params[0].second;
            return MiProfileHttp.checkMiProfile(MiProfileMessengerService.this, phoneNumber);
        }

        @Override
        protected void onPostExecute(String response) {
            Message msg = Message.obtain(null, 6);
            Bundle bundle = new Bundle();
            bundle.putString("phoneNumber", response);
            msg.setData(bundle);
            try {
                mMessenger.send(msg);
                // The debug log records only whether the result is non-empty; the content goes to
                // the verbose log.
                XLogger.debug(TAG, "MSG_RESPONSE_CHECK_MIPROFILE sent: checked " + !response.isEmpty());
                XLogger.logv("MSG_RESPONSE_CHECK_MIPROFILE sent: " + response);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    class MiProfileSaveAsyncTask extends AsyncTask<Pair<Pair<String, Long>, Messenger>, Void, Uri> {
        Messenger mMessenger;

        @Override
        protected Uri doInBackground(Pair<Pair<String, Long>, Messenger>... params) {
            String miProfile = params[0].first.first;
            long time = params[0].first.second;
            mMessenger = params[0].second;
            // Saves to the database first, then parses the same JSON and calls acceptMiProfile
            // with its sourceId and the source "SendCard". The accept result is discarded; only
            // the saved Uri is returned.
            Uri uri = MiProfileDatabase.saveMiProfile(getApplicationContext(), miProfile, time);
            MiProfileSchema schema = MiProfileSchema.fromJson(miProfile);
            MiProfileHttp.acceptMiProfile(MiProfileMessengerService.this, schema.sourceId, "SendCard");
            return uri;
        }

        @Override
        protected void onPostExecute(Uri uri) {
            // When the save yields a null Uri, no reply is sent at all, so the client receives
            // nothing for that request.
            if (uri != null) {
                Message msg = Message.obtain(null, 2);
                Bundle bundle = new Bundle();
                bundle.putString("EXTRA_URI_MIPROFILE", uri.toString());
                msg.setData(bundle);
                try {
                    mMessenger.send(msg);
                    XLogger.debug(TAG, "EXTRA_RESPONSE_SAVE_MIPROFILE sent: " + uri);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Holds the setting name and requested value in fields so onPostExecute can pick the reply
     * code and echo the value.
     */
    class MiProfileSwitchAsyncTask extends AsyncTask<Pair<Pair<String, Boolean>, Messenger>, Void, Boolean> {
        Messenger mMessenger;
        String mType;
        boolean mSwitchOn;

        @Override
        protected Boolean doInBackground(Pair<Pair<String, Boolean>, Messenger>... params) {
            mType = params[0].first.first;
            mSwitchOn = params[0].first.second;
            mMessenger = params[0].second;
            boolean result = MiProfileHttp.switchMiProfileSettings(MiProfileMessengerService.this, mType, mSwitchOn);
            // Local state changes only after the server call succeeds. "CloudCard" maps to
            // setMiProfileOn and "ContactSnippetVisible" maps to setMiProfileVisible. Any
            // successful switch also sets the upgraded flag to true.
            if (result) {
                if (TextUtils.equals("CloudCard", mType)) {
                    MiProfileHelper.setMiProfileOn(MiProfileMessengerService.this, mSwitchOn);
                } else if (TextUtils.equals("ContactSnippetVisible", mType)) {
                    MiProfileHelper.setMiProfileVisible(MiProfileMessengerService.this, mSwitchOn);
                }
                MiProfileHelper.setMiProfileUpgraded(MiProfileMessengerService.this, true);
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // "CloudCard" gives reply code 4 and any other type gives 14. The reply carries the
            // requested value as the string "true" or "false" next to the server result, so the
            // client knows which state was attempted even when it failed.
            Message msg = Message.obtain(null, TextUtils.equals(mType, "CloudCard") ? 4 : 14);
            Bundle bundle = new Bundle();
            bundle.putString("EXTRA_STRING_MIPROFILE", String.valueOf(mSwitchOn));
            bundle.putBoolean("EXTRA_BOOLEAN_MIPROFILE", result);
            msg.setData(bundle);
            try {
                mMessenger.send(msg);
                XLogger.debug(TAG, (TextUtils.equals(mType, "CloudCard") ? "MSG_RESPONSE_SWITCH_MIPROFILE" : "MSG_RESPONSE_SHARE_MIPROFILE")
                        + " sent: " + result);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only calls through to the superclass; all work is driven by incoming messages.
     */
    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Passes the ids to MiProfileHttp.readMiProfileMessage and sends nothing back.
     */
    class MiProfileReadAsyncTask extends AsyncTask<ArrayList<String>, Void, Void> {

        @Override
        protected Void doInBackground(ArrayList<String>... params) {
            ArrayList<String> ids = params[0];
            MiProfileHttp.readMiProfileMessage(MiProfileMessengerService.this, ids);
            return null;
        }
    }

    /**
     * Fetches the user's phone list string from MiProfileHelper and replies with code 17 under
     * "EXTRA_STRING_MIPROFILE".
     */
    class MiProfileBindedNumberAsyncTask extends AsyncTask<Messenger, Void, String> {
        Messenger mMessenger;

        @Override
        protected String doInBackground(Messenger... params) {
            mMessenger = params[0];
            return MiProfileHelper.getUserPhoneList(MiProfileMessengerService.this);
        }

        @Override
        protected void onPostExecute(String response) {
            Message msg = Message.obtain(null, 17);
            Bundle bundle = new Bundle();
            bundle.putString("EXTRA_STRING_MIPROFILE", response);
            msg.setData(bundle);
            try {
                mMessenger.send(msg);
                // The response is parsed with MiBindedNumbers only to log how many numbers it
                // holds; the client receives the raw string.
                XLogger.debug(TAG, "MSG_RESPONSE_BINDED_NUMBER sent: " + new MiBindedNumbers(response).getBindedNumbers().size());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds a Bundle with the keys "id" and "nickName" for
     * MiProfileHttp.updateMiProfileNickName; nothing is sent back.
     */
    class MiProfileUpdateNickNameAsyncTask extends AsyncTask<Pair<String, String>, Void, Void> {
        @Override
        protected Void doInBackground(Pair<String, String>... params) {
            Bundle bundle = new Bundle();
            bundle.putString("id", params[0].first);
            bundle.putString("nickName", params[0].second);
            MiProfileHttp.updateMiProfileNickName(MiProfileMessengerService.this, bundle);
            return null;
        }
    }

    /**
     * Triggers MiProfileHttp.initRecommend with no input and no reply.
     */
    class MiProfileInitRecommendAsyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            MiProfileHttp.initRecommend(MiProfileMessengerService.this);
            return null;
        }
    }

    /**
     * Passes the whole phone list to MiProfileHttp.requestMiProfiles and replies with code 21,
     * carrying the boolean result under "EXTRA_BOOLEAN_MIPROFILE".
     */
    class MiProfileBatchRequestAsyncTask extends AsyncTask<Pair<ArrayList<String>, Messenger>, Void, Boolean> {
        Messenger mMessenger;
        @Override
        protected Boolean doInBackground(Pair<ArrayList<String>, Messenger>... params) {
            mMessenger = params[0].second;
            return MiProfileHttp.requestMiProfiles(MiProfileMessengerService.this, params[0].first);
        }

        @Override
        protected void onPostExecute(Boolean response) {
            Message msg = Message.obtain(null, 21);
            Bundle bundle = new Bundle();
            bundle.putBoolean("EXTRA_BOOLEAN_MIPROFILE", response);
            msg.setData(bundle);
            try {
                mMessenger.send(msg);
                XLogger.debug(TAG, "EXTRA_BOOLEAN_MIPROFILE sent: batch request success" + response);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
