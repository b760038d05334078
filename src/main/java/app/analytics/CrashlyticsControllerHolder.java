/*
 * Holds one final reference to a w controller, passed in at construction.
 */
package app.analytics;

import i5.w;

public class CrashlyticsControllerHolder {
    public final w controller;

    public CrashlyticsControllerHolder(w controller) {
        this.controller = controller;
    }
}
