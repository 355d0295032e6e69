/*
 * Contract for per-type task operations keyed by cloud path: add, pause, remove, pause all, and
 * listing tasks filtered by whether they are in work.
 */
package com.xiaomi.cloudkit.filesync.session.manager;

import com.xiaomi.cloudkit.filesync.bean.TransferTaskItem;
import com.xiaomi.cloudkit.filesync.infos.TransferFileBaseInfo;

import java.util.List;

public interface ISessionTaskManager {

    void addTask(TransferFileBaseInfo fileInfo);

    void pauseTask(String cloudPath);

    void removeTask(String cloudPath);

    void pauseAllTask();

    List<TransferTaskItem> getInWorkList(boolean inWork);
}
