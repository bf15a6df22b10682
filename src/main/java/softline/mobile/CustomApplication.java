package softline.mobile;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.a_2;
import com.google.android.gms.analytics.f;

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
    private static RequestQueue requestQueue;
    private static OAuthManager syncManager;

    f tracker;

    @Override
    public void onCreate() {
        super.onCreate();
        // Initialised first so crashes in the rest of startup are reported.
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
     * Synchronized so concurrent first calls create only one tracker. Later calls return the
     * cached one.
     */
    synchronized public f getTracker() {
        if (tracker == null) {
            a_2 analytics = a_2.a(this);
            tracker = analytics.a(AnalyticsEvents.trackingId);
        }
        return tracker;
    }
}
