// Stand-in for firebase-jobdispatcher (not served by any registry): no Google Play services, it only
// hands the context to FirebaseJobDispatcher, which runs the jobs in this process.
package com.firebase.jobdispatcher;

import android.content.Context;

public final class GooglePlayDriver {
    final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context.getApplicationContext();
    }
}
