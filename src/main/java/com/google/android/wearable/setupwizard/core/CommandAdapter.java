package com.google.android.wearable.setupwizard.core;

import android.os.Bundle;

import javax.annotation.Nullable;

/** Handler for incoming commands. */
public interface CommandAdapter {
    /** Called when the service receives a command corresponding to what is returned
     * by {@link #getCommand()}.
     *
     * @param data any extras that were sent with the command.
     */
    void onCommand(@Nullable Bundle data);

    /** The command that this adapter is registered to handle. */
    int getCommand();
}
