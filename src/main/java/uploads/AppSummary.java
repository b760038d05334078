package uploads;

import java.util.Date;

/**
 * An APK the user uploaded: its hash, file name and upload time.
 */
public class AppSummary {
    public final String sha256;
    public final String filename;
    public final Date date;

    public AppSummary(String sha256, String filename, Date date) {
        this.sha256 = sha256;
        this.filename = filename;
        this.date = date;
    }
}
