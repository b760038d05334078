// Stand-in for the Fabric Crashlytics kit (not served): collects nothing.
package com.crashlytics.android;

public class Crashlytics {
}
