/*
 * Contract for items identified by a string key that carry a settable long time.
 */
package com.xiaomi.cloudkit.filesync.infos;

public interface DoneBaseInfo {

    String getKey();

    long getTime();

    void setTime(long time);

}
