/*
 * Contract for a file being transferred: name, path, sha1, file id and thumbnail, total and
 * transferred size, an error slot, a JSON form, a background flag and a package name.
 */
package com.xiaomi.cloudkit.filesync.infos;

import org.json.JSONObject;

public interface TransferFileBaseInfo extends DoneBaseInfo {

    long setTransferSize(long transferSize);

    String getName();

    String getPath();

    String getSha1();

    long getSize();

    long getTransferSize();

    String getFileId();

    String getThumbnailUrl();

    JSONObject toJSONObject();

    void setErrInfo(ErrInfo errInfo);

    ErrInfo getErrInfo();

    boolean isBackground();

    String getPkg();
}
