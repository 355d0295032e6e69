package com.miui.cloudservice.velvator.base;

import java.util.concurrent.ThreadFactory;

final class VelvaTorThreadFactory implements ThreadFactory {
    @Override
    public Thread newThread(Runnable r) {
        // Every pool thread gets the same name, which makes velvator work easy to spot in thread
        // dumps.
        return new Thread(r, "VelvaTor executor thread");
    }
}
