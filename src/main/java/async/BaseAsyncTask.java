package async;

import android.os.AsyncTask;

/**
 * The key pages' background tasks.
 */
public abstract class BaseAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
