/*
 * Declares the contracts for a block-based download: request info gives the file size, key and
 * per-block URLs, while a transfer control takes the downloaded bytes, supplies the start position
 * and records how the transfer ended.
 */
package cn.sybedor.kss;

import java.io.IOException;

public interface KssDownload {
	interface DownloadTransControl {

	    static enum EndState {

		    Completed,

		    Interrupt,

		    Transing,

		    DataCorrupted,
	    };

	    /*
	     * 添加数据到某个文件
	     */
	    int addData(final byte[] data, final int len) throws IOException;

	    /*
	     * 获取数据开始拷贝的位置
	     */
	    int getStartPos();

	    /*
	     * 传输结束状态
	     */
	    void setEndState(EndState endState);
	}

	interface RequestDownloadInfo {
	    int getFileSize();

	    String getSecureKey();

	    int getBlockCount();

	    BlockDownloadInfo getBlockInfos(final int idx);
	}

	interface BlockDownloadInfo {
	    String getBlockDownload_FullURL(final int position);
	}
}
