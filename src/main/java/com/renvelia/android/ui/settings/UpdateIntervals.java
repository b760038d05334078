package com.renvelia.android.ui.settings;

/**
 * The notification update intervals offered in settings, numbered from 1 in the order of the
 * spinner entries (settings_update_intervals); the last one, 4, turns the updates off.
 */
public final class UpdateIntervals {
    private static final int[] SECONDS = {15 * 60, 60 * 60, 24 * 60 * 60, 0};

    private UpdateIntervals() {
    }

    /** All options, in spinner order. */
    public static int[] options() {
        return new int[]{1, 2, 3, 4};
    }

    /** The interval of an option, in seconds; 0 for off. */
    public static int secondsOf(int option) {
        return SECONDS[option - 1];
    }
}
