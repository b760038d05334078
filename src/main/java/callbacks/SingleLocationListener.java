/*
 * Writes each location update into slot 0 of the caller's array, so a later update replaces an
 * earlier one.
 */
package callbacks;

import android.location.Location;
import android.location.LocationListener;

/**
 * Puts the first location received into holder[0].
 */
public class SingleLocationListener implements LocationListener {
    public final Location[] holder;

    public SingleLocationListener(Location[] holder) {
        this.holder = holder;
    }

    @Override
    public void onLocationChanged(Location location) {
        holder[0] = location;
    }
}
