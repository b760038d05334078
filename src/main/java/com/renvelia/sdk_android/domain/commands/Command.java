package com.renvelia.sdk_android.domain.commands;

import com.renvelia.sdk_android.tools.NetworkUtils;

/**
 * A unit of work that returns its result and keeps the status it ended with.
 */
public interface Command<T> {
    T execute();

    NetworkUtils.Code getStatusCode();
}
