package com.miui.cloudservice.stat;

/**
 * 记录页面统计的组件所实现的标记接口。
 */
public interface StatTrackable {
}
