/*
 * Empty marker interface implemented by every page statistics base class here.
 */
package com.miui.cloudservice.stat;

public interface IStatStrategy {
}
