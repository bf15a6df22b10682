/*
 * Writes downloaded lists into local storage on the IntentService worker thread, then broadcasts
 * the action name back. The static start helpers pack lists and parameters into an Intent, and
 * onHandleIntent dispatches by action to a handler. Most handlers replace rows by deleting and
 * then bulk-inserting, and they store the current time under a caller-given preference key when
 * rows were inserted. The event update action instead returns the event id and the update count in
 * its broadcast. Every broadcast carries CATEGORY_DEFAULT, so only receivers whose filter lists
 * that category get it.
 */
package softline.mobile.service.db;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import softline.mobile.db.dao.EventVendorDao;
import softline.mobile.db.dao.PriceDao;
import softline.mobile.db.dao.PriceManager;
import softline.mobile.db.contentProvider.EventContentProvider;
import softline.mobile.db.contentProvider.VendorContentProvider;

public class RefillDbService extends IntentService {
    protected static final String ACTION_SIMPLE_LIST_REFILL = "softline.mobile.service.db.action.simpleListRefill";
    protected static final String ACTION_EVENTS_REFILL = "softline.mobile.service.db.action.eventsRefill";
    protected static final String ACTION_EVENT_UPDATE = "softline.mobile.service.db.action.eventUpdate";
    protected static final String ACTION_VIP_PRODUCTS_REFILL = "softline.mobile.service.db.action.vipProductsRefill";

    protected static final String EXTRA_DATA = "data";
    /**
     * The key string differs from EXTRA_DATA's, so the vendor list and the event list travel
     * separately in one intent.
     */
    protected static final String EXTRA_VENDORS_DATA = "events_data";
    protected static final String EXTRA_EVENTS_VENDORS_DATA = "events_vendors_data";
    protected static final String EXTRA_PRICE_DATA = "price_data";
    protected static final String EXTRA_PROV_URI = "provider_uri";
    protected static final String EXTRA_PREF_KEY = "pref_key";
    protected static final String EXTRA_TYPE = "type";

    /**
     * Carries the updated event's id in the result broadcast of ACTION_EVENT_UPDATE.
     */
    protected static final String EXTRA_ID = "id";

    public RefillDbService() {
        super("RefillDbService");
    }

    /**
     * The list elements are later copied into a ContentValues array, so they must be
     * ContentValues.
     */
    public static void startSimpleListRefill(Context context, ArrayList results, Uri uri, String prefKey) {
        Intent intent = new Intent(context, RefillDbService.class);
        intent.setAction(ACTION_SIMPLE_LIST_REFILL);
        intent.putExtra(EXTRA_PROV_URI, uri);
        intent.putParcelableArrayListExtra(EXTRA_DATA, results);
        intent.putExtra(EXTRA_PREF_KEY, prefKey);
        context.startService(intent);
    }

    /**
     * type must be above zero, or the handler writes nothing; it is also the value whose rows are
     * deleted first.
     */
    public static void startVipProductsRefill(Context context, ArrayList results, ArrayList price_info, Uri uri, String prefKey, int type) {
        Intent intent = new Intent(context, RefillDbService.class);
        intent.setAction(ACTION_VIP_PRODUCTS_REFILL);
        intent.putExtra(EXTRA_PROV_URI, uri);
        intent.putParcelableArrayListExtra(EXTRA_DATA, results);
        intent.putParcelableArrayListExtra(EXTRA_PRICE_DATA, price_info);
        intent.putExtra(EXTRA_PREF_KEY, prefKey);
        intent.putExtra(EXTRA_TYPE, type);
        context.startService(intent);
    }

    public static void startEventsRefill(Context context, ArrayList results, ArrayList vendors,
                                         ArrayList eventVendors, String prefKey) {
        Intent intent = new Intent(context, RefillDbService.class);
        intent.setAction(ACTION_EVENTS_REFILL);
        intent.putParcelableArrayListExtra(EXTRA_DATA, results);
        intent.putParcelableArrayListExtra(EXTRA_VENDORS_DATA, vendors);
        intent.putParcelableArrayListExtra(EXTRA_EVENTS_VENDORS_DATA, eventVendors);
        intent.putExtra(EXTRA_PREF_KEY, prefKey);
        context.startService(intent);
    }

    public static void startEventUpdate(Context context, ContentValues values) {
        Intent intent = new Intent(context, RefillDbService.class);
        intent.setAction(ACTION_EVENT_UPDATE);
        intent.putExtra(EXTRA_DATA, values);
        context.startService(intent);
    }
    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService can pass a null intent when the service is restarted.
        if (intent == null) {
            return;
        }

        String action = intent.getAction();

        if (ACTION_SIMPLE_LIST_REFILL.equals(action)) {
            handleSimpleListRefill(intent);
            // The broadcast goes out whether or not the writes succeeded; its intent carries only
            // the action.
            broadcastAction(action);
        }
        else if (ACTION_EVENTS_REFILL.equals(action)) {
            handleEventsRefill(intent);
            broadcastAction(action);
        }
        else if (ACTION_EVENT_UPDATE.equals(action)) {
            // Unlike the other actions, this broadcast carries the event id and the number of
            // updated rows.
            Intent resultIntent = applyEventUpdate(intent);
            sendActionBroadcast(action, resultIntent);
        }
        else if (ACTION_VIP_PRODUCTS_REFILL.equals(action)) {
            handleVipProductsRefill(intent);
            broadcastAction(action);
        }
    }

    protected void handleSimpleListRefill(Intent intent) {
        int result;
        ArrayList results = intent.getParcelableArrayListExtra(EXTRA_DATA);
        Uri uri = intent.getParcelableExtra(EXTRA_PROV_URI);

        // For the vendors URI only the top vendors (is_top "true") are replaced, which leaves the
        // vendors stored by an events refill in place. Any other URI has all its rows replaced.
        if (uri.equals(VendorContentProvider.vendorsUri)) {
            result = replaceTopEntries(results, uri, true);
        }
        else {
            result = replaceAllEntries(results, uri);
        }

        String prefKey = intent.getStringExtra(EXTRA_PREF_KEY);

        // result is 0 for an empty list or on an exception, and then the stored refill time stays
        // as it was.
        if (result > 0) {
            saveRefillTime(prefKey);
        }
    }

    protected void handleVipProductsRefill(Intent intent) {
        ArrayList results = intent.getParcelableArrayListExtra(EXTRA_DATA);
        ArrayList price_result = intent.getParcelableArrayListExtra(EXTRA_PRICE_DATA);
        Uri uri = intent.getParcelableExtra(EXTRA_PROV_URI);
        // A missing or zero type skips all writes, but onHandleIntent still sends the broadcast.
        if (intent.getIntExtra(EXTRA_TYPE, 0) > 0) {
            int result = replaceVipProducts(results, price_result, uri, intent.getIntExtra(EXTRA_TYPE, 0));

            String prefKey = intent.getStringExtra(EXTRA_PREF_KEY);

            if (result > 0) {
                saveRefillTime(prefKey);
            }
        }
    }

    protected void handleEventsRefill(Intent intent) {
        // Event rows arrive under EXTRA_DATA and vendor rows under EXTRA_VENDORS_DATA, in the
        // argument order of startEventsRefill.
        ArrayList eventsResults = intent.getParcelableArrayListExtra(EXTRA_DATA);
        ArrayList vendorsResults = intent.getParcelableArrayListExtra(EXTRA_VENDORS_DATA);
        ArrayList eventsVendorsResults = intent.getParcelableArrayListExtra(EXTRA_EVENTS_VENDORS_DATA);
        // Events are replaced in full, non-top vendors only, and event–vendor links in full, in
        // that order.
        int eventsResult = replaceAllEntries(eventsResults, EventContentProvider.eventsUri);
        int vendorsResult = replaceTopEntries(vendorsResults, VendorContentProvider.vendorsUri, false);
        int eventsVendorsResult = replaceEventVendors(eventsVendorsResults, ACTION_EVENTS_REFILL);
        // Refill time is stored only when vendors and their links were saved together, or when there were no events
        if (eventsResult > 0 && ((vendorsResult > 0 && eventsVendorsResult > 0) || (vendorsResult == 0 && eventsVendorsResult == 0)) || (eventsResult == 0)) {
            saveRefillTime(intent.getStringExtra(EXTRA_PREF_KEY));
        }
    }

    protected Intent applyEventUpdate(Intent intent) {
        Intent resultIntent = new Intent();
        int result = 0;
        ContentValues values = intent.getParcelableExtra(EXTRA_DATA);
        // Without event_id nothing is updated; the broadcast then holds a count of 0 and no
        // EXTRA_ID.
        if (values.containsKey("event_id")) {
            resultIntent.putExtra(EXTRA_ID, values.getAsInteger("event_id"));
            result = getContentResolver().update(
                    EventContentProvider.eventsUri,
                    values,
                    "event_id=?",
                    new String[]{values.getAsString("event_id")}
            );
        }
        resultIntent.putExtra(EXTRA_DATA, result);

        return resultIntent;
    }

    protected int replaceVipProducts(List results, List price_result, Uri uri, int type) {
        int result = 0;
        try {
            // If any step throws, the later steps are skipped. result holds the bulk insert count
            // set before the price steps, so a price failure can still return a positive count.
            getContentResolver().delete(uri, "type = ?", new String[]{String.valueOf(type)});
            // A non-ContentValues element or a null list throws, which is caught below, and result
            // stays 0.
            result = getContentResolver().bulkInsert(uri, (ContentValues[])results.toArray(new ContentValues[results.size()]));
            PriceManager priceManager = new PriceManager(getApplicationContext());
            PriceDao dao = new PriceDao(getApplicationContext());
            priceManager.clearAll();
            dao.insertAll(price_result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    protected int replaceAllEntries(List results, Uri uri) {
        int result = 0;
        try {
            // The delete runs first; if it throws, the insert is skipped and 0 is returned.
            getContentResolver().delete(uri, "", null);
            result = getContentResolver().bulkInsert(uri, (ContentValues[])results.toArray(new ContentValues[results.size()]));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    protected int replaceTopEntries(List results, Uri uri, boolean isTop) {
        int result = 0;
        try {
            // The argument is the text "true" or "false", so a refill of top vendors replaces only
            // rows matching "true", and the other only those matching "false".
            getContentResolver().delete(uri, "is_top = ?", new String[]{String.valueOf(isTop)});
            result = getContentResolver().bulkInsert(uri, (ContentValues[])results.toArray(new ContentValues[results.size()]));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Deletes every stored link before inserting the new ones; returns the insert count, or 0 if
     * either step throws.
     */
    protected int replaceEventVendors(List results, String action) {
        int result = 0;
        try
        {
            EventVendorDao dao = new EventVendorDao(getApplicationContext());
            dao.deleteAll();
            result = dao.insertEventVendors(results);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return result;
    }

    protected void saveRefillTime(String prefKey) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = sp.edit();

        // Stores wall-clock milliseconds; commit writes synchronously, which this worker thread
        // can afford.
        editor.putLong(prefKey, System.currentTimeMillis());
        editor.commit();
    }

    protected void broadcastAction(String action) {
        // Receivers get the action and the category only, with no result data.
        Intent resultIntent = new Intent();
        sendActionBroadcast(action, resultIntent);
    }

    protected void sendActionBroadcast(String action, Intent resultIntent) {
        resultIntent.setAction(action);
        // Intent filter matching requires every intent category to be in the filter, so receivers
        // must add CATEGORY_DEFAULT to their filter.
        resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(resultIntent);
    }

}
