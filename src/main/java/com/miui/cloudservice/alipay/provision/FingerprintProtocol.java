package com.miui.cloudservice.alipay.provision;

/**
 * 指纹密钥下载接口
 */
public interface FingerprintProtocol {

    /**
     * 指纹密钥功能是否开启
     */
    boolean isSupport();

    /**
     * 当前指纹是否可用
     */
    boolean isAvailable();

    /**
     * 密钥名字
     */
    String getName();

    /**
     * label的字符串id
     */
    int getLabelRes();

    /**
     * 当前密钥版本号
     */
    int getVersion();

    /**
     * 下载密钥
     * 此过程可能耗时较长，请在后台执行
     *
     * @param taskType 任务类型
     * @return 下次任务间隔
     */
    long downloadKey(int taskType, DownloadListener listener);

    /**
     * 获取密钥更新时间
     */
    long getUpdateTime();
}
