package com.renvelia.sdk_android.domain.commands;

/**
 * Checks whether the optional dependencies this library needs are available at runtime.
 */
class DependenciesUtils {

    /**
     * OkHttp is looked up by name, so callers can stop before they touch any of its classes.
     */
    static boolean hasOKHttpOnClasspath() {
        try {
            Class.forName("okhttp3.OkHttpClient");
            return true;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }
}
