/*
 * Maps a name or an ordinal number to one of two app kinds.
 */
package com.renvelia.sdk_android.domain.models;

public enum TypeApp {

    USER_APP,
    SYSTEM_APP;

    public static TypeApp getType(String type) {
        return TypeApp.valueOf(type);
    }

    public static TypeApp getType(int index) {
        if (index == USER_APP.ordinal())
            return USER_APP;

        if (index == SYSTEM_APP.ordinal())
            return SYSTEM_APP;

        // Any other ordinal, such as 2 or -1, gives null.
        return null;
    }
}
