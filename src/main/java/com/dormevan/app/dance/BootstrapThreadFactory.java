/*
 * Hands thread creation to App.createBootstrapThread, giving the update-check scheduler daemon
 * threads.
 */
package com.dormevan.app.dance;

import java.util.concurrent.ThreadFactory;

public final class BootstrapThreadFactory implements ThreadFactory {
    @Override
    public final Thread newThread(Runnable r) {
        return App.createBootstrapThread(r);
    }
}
