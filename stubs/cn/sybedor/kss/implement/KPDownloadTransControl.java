// Stand-in for the KSS download SDK's file writer: the downloaded bytes go to the target file in
// order, and the transfer's end state is kept.
package cn.sybedor.kss.implement;

import cn.sybedor.kss.KssDownload;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class KPDownloadTransControl implements KssDownload.DownloadTransControl {
    private FileOutputStream out;
    private int written;
    private EndState endState = EndState.Transing;

    // Opens the file; overwrite starts it empty, else bytes are added after what it holds
    public void init(File file, boolean overwrite) throws FileNotFoundException {
        written = overwrite || !file.exists() ? 0 : (int) file.length();
        out = new FileOutputStream(file, !overwrite);
    }

    @Override
    public int addData(byte[] data, int len) throws IOException {
        out.write(data, 0, len);
        written += len;
        return len;
    }

    @Override
    public int getStartPos() {
        return written;
    }

    @Override
    public void setEndState(EndState state) {
        endState = state;
    }

    public EndState getEndState() {
        return endState;
    }

    public void close() {
        if (out != null) {
            try {
                out.close();
            } catch (IOException e) {
                // nothing left to write
            }
            out = null;
        }
    }
}
