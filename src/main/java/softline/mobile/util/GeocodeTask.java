/*
 * Turns a location into a city name off the main thread. doInBackground reverse-geocodes the first
 * location argument and saves any name it finds through FilterPreferences. onPostExecute then
 * passes the result to deliverCity. The geocoder uses a Russian locale and falls back to the
 * second address line when no locality is known.
 */
package softline.mobile.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class GeocodeTask extends AsyncTask<Location, Void, String> {
    Context context;
    final LocationHelper helper;
    protected FilterPreferences store;

    public GeocodeTask(LocationHelper helper, Context ctx) {
        this.helper = helper;
        this.context = ctx;
        this.store = new FilterPreferences(helper.context);
    }

    /**
     * Returns null for a null location, an empty geocoder result or an IOException. Only a
     * non-null name reaches setAutodetectCityName, so a failed lookup never overwrites the stored
     * value.
     */
    protected String reverseGeocode(Location location) {
        String cityName = null;
        if (location != null) {
            Geocoder geo = new Geocoder(this.helper.context, new Locale("ru", "RU"));
            try {
                // Asks for at most one match.
                List<Address> addresses = geo.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (addresses != null && addresses.size() > 0) {
                    Address address = addresses.get(0);
                    cityName = address.getLocality();
                    if (cityName == null) {
                        cityName = address.getAddressLine(1);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (cityName != null) {
                this.store.setAutodetectCityName(cityName);
            }
        }
        return cityName;
    }

    @Override
    protected String doInBackground(Location... params) {
        return geocodeInBackground(params);
    }

    protected String geocodeInBackground(Location... params) {
        // Only the first location is used; a call with no arguments would throw
        // ArrayIndexOutOfBoundsException here.
        return reverseGeocode(params[0]);
    }

    protected void deliverCity(String cityName) {
        super.onPostExecute(cityName);
    }

    @Override
    protected void onPostExecute(String city) {
        deliverCity(city);
    }
}
