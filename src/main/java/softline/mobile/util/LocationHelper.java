/*
 * Starts location tracking as soon as it is constructed and prefers the network provider over GPS.
 * It uses zero minimum time and distance, so the first fix arrives as early as possible. Updates
 * go to a LocationUpdateListener, which geocodes the fix and unregisters itself. If neither
 * provider is enabled, nothing is requested.
 */
package softline.mobile.util;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;

public class LocationHelper {
    protected Context context;
    protected LocationListener locationListener;
    protected LocationManager locationManager;

    public LocationHelper(Context ctx) {
        this.context = ctx;
        this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
        this.locationListener = new LocationUpdateListener(this, ctx);
        if (this.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            this.locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0.0f, this.locationListener);
        } else if (this.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            this.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0.0f, this.locationListener);
            // In the GPS branch only, the last GPS fix is geocoded at once; a null last fix makes
            // the task return null without geocoding.
            new GeocodeTask(this, ctx).execute(this.locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
        }
    }
}
