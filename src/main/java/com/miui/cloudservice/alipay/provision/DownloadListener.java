package com.miui.cloudservice.alipay.provision;

/**
 * 后台下载密钥监听器
 */
public interface DownloadListener {

    /**
     * 下载任务完成后执行
     *
     * @param errorCode 下载错误码
     */
    void onDownloadFinished(int errorCode);
}
