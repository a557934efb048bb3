/*
 * A Runnable that picks its work by mode. Mode 0 runs an async update check, passing the callback
 * target and a string argument. Any other mode reads the target as a HostRef whose host is a
 * StateHost, then replaces the owner's properties with the given StateEntry.
 */
package com.dormevan.app.dance.update;

import shared.Constants;

import core.HostRef;

import state.StateEntry;
import app.util.PropertyBuffer;
import state.StateHost;

public final class UpdateRunnable implements Runnable {
    public final Object target;
    public final int mode;
    public final Object argument;

    public UpdateRunnable(Object target, int mode, Object argument) {
        this.mode = mode;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        Object argument = this.argument;
        Object target = this.target;
        switch (mode) {
            case 0:
                UpdateChecker.runCheckAsync((UpdateChecker.Callback) target, (String) argument);
                return;
            default:
                // These casts throw ClassCastException if the target or argument does not match
                // the chosen mode.
                HostRef hostRef = (HostRef) target;
                StateEntry entry = (StateEntry) argument;
                StateHost host = (StateHost) hostRef.host;
                String tag = Constants.TAG;
                PropertyBuffer.replaceState(host.owner.properties, entry);
                return;
        }
    }
}
