package com.xiaomi.cloudkit.filesync.session.params;

import android.accounts.Account;

import com.xiaomi.cloudkit.filesync.bean.TransferTaskItem;

/**
 * 文件传输 Session 的参数接口，主要关联到相关 Manager 的上传或下载的抽象
 *
 * @see DownloadSessionParams
 * @see UploadSessionParams
 * @see com.xiaomi.cloudkit.filesync.session.manager.DownloadSessionManager
 * @see com.xiaomi.cloudkit.filesync.session.manager.UploadSessionManager
 * @see com.xiaomi.cloudkit.filesync.session.DownloadSession
 * @see com.xiaomi.cloudkit.filesync.session.UploadSession
 */
public interface TransferParams {

    /**
     * 获取关联的账号实体
     */
    Account getAccount();

    /**
     * 获取传输类型
     *
     * @return 上传或下载
     */
    TransferTaskItem.TransferType getTransferType();

}
