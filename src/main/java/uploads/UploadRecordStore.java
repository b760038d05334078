/*
 * Persists upload records in the private preferences file as one string per hash, holding the
 * upload time in milliseconds and the file name, and parses them back into AppSummary objects. The
 * constructor calls ApiConfig.requireContext before it reads ApiConfig.appContext, so that context
 * must be set up before the store is built.
 */
package uploads;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import app.maia.ApiConfig;

/**
 * The user's uploads, kept in the preferences file "uploads" as sha256 -> "millis filename".
 */
public class UploadRecordStore {
    public static UploadRecordStore instance;
    public final SharedPreferences preferences;

    public UploadRecordStore() {
        ApiConfig.requireContext();
        this.preferences = ApiConfig.appContext.getSharedPreferences("uploads", Context.MODE_PRIVATE);
    }

    public void save(AppSummary summary) {
        preferences.edit().putString(summary.sha256, summary.date.getTime() + " " + summary.filename).apply();
    }

    /**
     * The uploads, newest first.
     */
    public List<AppSummary> load() {
        List<AppSummary> uploads = new ArrayList<>();
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            // The limit of 2 splits only at the first space, so a file name with spaces survives:
            // "12 my app.apk" gives "12" and "my app.apk".
            String[] value = ((String) entry.getValue()).split(" ", 2);
            uploads.add(new AppSummary(entry.getKey(), value[1], new Date(Long.parseLong(value[0]))));
        }
        // Comparing b to a sorts by date descending, so the newest upload comes first.
        uploads.sort((a, b) -> b.date.compareTo(a.date));
        return uploads;
    }
}
