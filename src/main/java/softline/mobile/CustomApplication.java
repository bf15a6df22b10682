/*
 * Sets up process-wide services when the application starts: ACRA crash reporting, one Volley
 * request queue and one OAuth manager. The queue and the manager are kept in static fields, so
 * callers can reach them without a context. The analytics tracker is instead created lazily on the
 * application instance when first requested.
 */
package softline.mobile;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;
import org.acra.sender.HttpSender;

import softline.mobile.util.OAuthManager;

@ReportsCrashes(formUri = "https://acra.example",
        httpMethod = HttpSender.Method.PUT,
        reportType = HttpSender.Type.JSON,
        formUriBasicAuthLogin = "crash-reporter",
        formUriBasicAuthPassword = "PASSWORD_PLACEHOLDER",
        disableSSLCertValidation = false,
        formKey = "")
public class CustomApplication extends Application {
    /**
     * Null until onCreate runs, so the static getters return null if called earlier.
     */
    private static RequestQueue requestQueue;
    private static OAuthManager syncManager;

    Tracker tracker;

    @Override
    public void onCreate() {
        super.onCreate();
        // Initialized before the rest of the setup, so crashes in the following steps are
        // reported.
        ACRA.init(this);
        // Create global Volley request queue on application startup.
        requestQueue = Volley.newRequestQueue(getApplicationContext());
        syncManager = new OAuthManager(getApplicationContext());
    }

    public static RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public static OAuthManager getSyncManager() {
        return syncManager;
    }

    /**
     * Synchronized so concurrent first calls create only one tracker; later calls return the
     * cached instance.
     */
    synchronized public Tracker getTracker() {
        if (tracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            tracker = analytics.newTracker(AnalyticsEvents.trackingId);
        }
        return tracker;
    }
}
