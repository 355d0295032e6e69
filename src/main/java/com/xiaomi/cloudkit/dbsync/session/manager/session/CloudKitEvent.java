/*
 * Base for session events whose identity is the string from key(): equals, hashCode and toString
 * all use it, so two instances with one key count as a single event in a set.
 */
package com.xiaomi.cloudkit.dbsync.session.manager.session;

public abstract class CloudKitEvent implements CloudKitBaseSession.Event {

    protected abstract String key();

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof CloudKitEvent)) {
            return false;
        }

        CloudKitEvent that = (CloudKitEvent) o;

        return key().equals(that.key());
    }

    @Override
    public int hashCode() {
        return key().hashCode();
    }

    @Override
    public String toString() {
        return key();
    }

    /**
     * 事件是否合法
     */
    protected abstract boolean isValid();
}
