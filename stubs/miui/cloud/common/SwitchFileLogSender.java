// Stand-in for the maker's rotating file log sender: writes lines to a few files in turn, each up to a size.
package miui.cloud.common;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SwitchFileLogSender implements XLogger.LogSender {

    /** Gives the folder the log files go to; null means no file logging. */
    public interface PathProvider {
        File getPath(Context context);
    }

    private final Context mContext;
    private final PathProvider mPathProvider;
    private final long mMaxFileSize;
    private final int mFileCount;
    private final XLogger.LogSender mInternalSender;
    private int mIndex = -1;
    private File mCurrent;

    public SwitchFileLogSender(Context context, PathProvider pathProvider, int maxFileSize, int fileCount,
                               XLogger.LogSender internalLogSender) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mPathProvider = pathProvider;
        mMaxFileSize = maxFileSize;
        mFileCount = Math.max(1, fileCount);
        mInternalSender = internalLogSender;
    }

    @Override
    public void sendLog(int priority, String tag, String msg) {
        log(priority, tag, msg);
    }

    public void log(int priority, String tag, String msg) {
        if (mInternalSender != null) {
            mInternalSender.sendLog(priority, tag, msg);
        }
        String line = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date())
                + " " + "VVVDIWEA".charAt(Math.max(0, Math.min(7, priority))) + "/" + tag + ": " + msg + "\n";
        synchronized (this) {
            File file = currentFile();
            if (file == null) {
                return;
            }
            try (OutputStream out = new FileOutputStream(file, true)) {
                out.write(line.getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                // The file log is best effort; the line already went to the internal sender.
            }
        }
    }

    private File currentFile() {
        File dir = mPathProvider == null ? null : mPathProvider.getPath(mContext);
        if (dir == null || (!dir.isDirectory() && !dir.mkdirs())) {
            return null;
        }
        if (mIndex < 0) {
            // Continue in the most recently written file.
            long newest = -1;
            mIndex = 0;
            for (int i = 0; i < mFileCount; i++) {
                File f = new File(dir, fileName(i));
                if (f.exists() && f.lastModified() > newest) {
                    newest = f.lastModified();
                    mIndex = i;
                }
            }
        }
        mCurrent = new File(dir, fileName(mIndex));
        if (mCurrent.length() >= mMaxFileSize) {
            // Switch to the next file and start it over.
            mIndex = (mIndex + 1) % mFileCount;
            mCurrent = new File(dir, fileName(mIndex));
            mCurrent.delete();
        }
        return mCurrent;
    }

    private static String fileName(int index) {
        return "log" + index + ".txt";
    }
}
