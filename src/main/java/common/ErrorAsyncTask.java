package common;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.miui.cloudservice.R;

import remote.RemoteRequestException;

/**
 * A background task that keeps the failure it ran into for its result handling.
 */
public abstract class ErrorAsyncTask extends AsyncTask<Object, Object, Object> {
    protected Exception error;

    protected void setError(Exception error) {
        this.error = error;
    }

    /** The text telling the user about the failure: the network's, else the operation's own. */
    protected int getMessageResId(Context context, String operation, int defaultResId) {
        return error instanceof RemoteRequestException ? R.string.error_request_error : defaultResId;
    }

    protected void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
