/*
 * Handles only the first location update that LocationHelper registers it for. It starts a
 * GeocodeTask for that fix and then removes itself from the helper's LocationManager. Status and
 * provider changes are ignored.
 */
package softline.mobile.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

class LocationUpdateListener implements LocationListener {
    final Context context;
    final LocationHelper helper;

    LocationUpdateListener(LocationHelper locationHelper, Context ctx) {
        this.helper = locationHelper;
        this.context = ctx;
    }

    @Override
    public void onLocationChanged(Location location) {
        new GeocodeTask(this.helper, this.context).execute(location);
        // Unregistering here makes tracking one-shot; without it, every further update would start
        // another geocode.
        this.helper.locationManager.removeUpdates(this);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
