package com.miui.cloudservice.stat;

/**
 * 统计事件的标记接口。
 */
public interface StatEvent {
}
