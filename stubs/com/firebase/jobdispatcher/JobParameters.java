// Stand-in for firebase-jobdispatcher (not served by any registry).
package com.firebase.jobdispatcher;

import android.os.Bundle;

public interface JobParameters {
    Bundle getExtras();
}
