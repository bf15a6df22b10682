/*
 * Robolectric tests of the product detail screen. They cover its titles, its prices fetched from
 * the test server and then stored, reading them back from the store offline, fetching them again
 * once expired, trimming long descriptions, the offline and server-error states, and calling for
 * an order. item() builds the intent a product row sends, and detail() opens the screen with it.
 * shownPrices() waits for the prices layout and reads all its texts in order.
 */
package softline.mobile.ui.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import softline.Harness;
import softline.mobile.CustomApplication;
import softline.mobile.R;
import softline.mobile.db.dao.LoadedDao;
import softline.mobile.ui.ContactActivity;

@RunWith(RobolectricTestRunner.class)
public class ProductDetailTest extends ScreenTest {

    /** The intent of a product row. */
    Intent item(int productId, String description) {
        // All values are strings, and the catalog id is always "12".
        HashMap<String, String> item = new HashMap<>();
        item.put("product_id", String.valueOf(productId));
        item.put("catalog_id", "12");
        item.put("description", description);
        return new Intent().putExtra("product_item", item);
    }

    /** The detail screen as a product row opens it. */
    ProductDetailActivity detail(int productId, String description) {
        return open(ProductDetailActivity.class, item(productId, description));
    }

    static List<String> shownPrices(ProductDetailActivity screen) {
        // Waits up to 10 seconds for the prices layout to become visible, then returns every text
        // inside it in order.
        View prices = screen.findViewById(R.id.productPricesLayout);
        assertTrue(Harness.pump(() -> prices.getVisibility() == View.VISIBLE, 10000));
        return texts(prices);
    }

    static String text(ProductDetailActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void productFromListShowsItsDataAndPricesFetchedThenStored() {
        syncCatalog();
        ListView list = open(VendorProductsActivity.class, new Intent()
                .putExtra(VendorProductsActivity.vendorIdKey, 1)).findViewById(R.id.productListView);
        // The wait ends once the list shows 20 products.
        assertTrue(Harness.pump(() -> ProductListTest.shows(list, 20), 10000));
        list.performItemClick(null, 1, 0);
        // The screen opens from the intent that the tap on position 1 produced.
        ProductDetailActivity screen = open(ProductDetailActivity.class, nextActivity());

        assertEquals("Windows 11 Pro", screen.getActionBar().getTitle().toString());
        assertEquals("Windows 11 Pro", text(screen, R.id.productDetailTitleNameTextView));
        assertEquals("Программное обеспечение", text(screen, R.id.productDetailTitleCategoryTextView));
        assertEquals("Операционные системы", text(screen, R.id.productDetailTitleSubcategoryTextView));
        assertEquals("Microsoft", text(screen, R.id.productDetailTitleVendorTextView));
        // Prices read as: license type, price group, then pairs of quantity range and price. A
        // group with a single price, such as Образовательная, has no range.
        List<String> expected = Arrays.asList("Бессрочная лицензия", "Коммерческая", "от 1 до 9", "15 990 руб.",
                "от 10 до 49", "15 200 руб.", "от 50 до 249", "14 500 руб.", "Образовательная", "7 990 руб.",
                "Обновление с Windows 10", "Количество лицензий", "от 1 до 9", "8 990 руб.", "от 10 до 999", "8 500 руб.");
        assertEquals(expected, shownPrices(screen));
        ImageView image = screen.findViewById(R.id.productLogoImageView);
        // Volley's ImageLoader hands images over after a delay of the main looper's clock.
        assertTrue(Harness.pump(() -> {
            // Each pump round advances the main looper's clock by 200 ms, so the delayed image
            // delivery can run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return image.getDrawable() != null;
        }, 10000));

        // Later, with no server and no network, the prices come from the store.
        server.stop();
        // With both the server and the network gone, only stored data can supply the prices.
        Harness.setOnline(false);
        // The first fetch left exactly one stored record for these keys.
        assertEquals(1, new LoadedDao(app).getLoaded("101", "7").size());
        assertEquals(expected, shownPrices(detail(101, "")));
    }

    @Test
    public void descriptionIsCutAt200WithReadMoreAndLess() {
        // 10 characters repeated 25 times make 250, which is longer than the 200-character cut.
        String full = "абвгдежзий".repeat(25);
        ProductDetailActivity screen = detail(102, full);
        TextView more = screen.findViewById(R.id.productDetailDescriptionMore);
        // The short view keeps the first 200 characters and adds "...".
        assertEquals(full.substring(0, 200) + "...", text(screen, R.id.productDetailDescriptionTextView));
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        assertEquals(full, texts(screen.findViewById(R.id.productDetailDescriptionMoreTextView)).get(0));
        assertEquals(View.GONE, screen.findViewById(R.id.productDetailDescriptionTextView).getVisibility());
        assertEquals(app.getString(R.string.read_more_up), more.getText().toString());
        more.performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.productDetailDescriptionMoreTextView).getVisibility());
        assertEquals(app.getString(R.string.read_more_down), more.getText().toString());

        // A description of exactly 200 characters is not cut, gets no "...", and hides the
        // read-more control.
        ProductDetailActivity exact = detail(102, full.substring(0, 200));
        assertEquals(full.substring(0, 200), text(exact, R.id.productDetailDescriptionTextView));
        assertEquals(View.GONE, exact.findViewById(R.id.productDetailDescriptionMore).getVisibility());
    }

    @Test
    public void singlePricesAreForOneAndNoPricesAreOnRequest() {
        assertEquals(Arrays.asList("Подписка на 1 год", "Цена за единицу", "10 900 руб.",
                "Подписка на 1 месяц", "Цена за единицу", "950 руб."), shownPrices(detail(106, "")));
        // Product 120 has no prices, so the layout shows only the on-request text.
        assertEquals(Arrays.asList(app.getString(R.string.info_request_required)), shownPrices(detail(120, "")));
    }

    @Test
    public void expiredPricesAreFetchedAgain() {
        shownPrices(detail(102, ""));
        // Two days ago, in milliseconds.
        long aged = System.currentTimeMillis() - 2 * 86400000L;
        new LoadedDao(app).getWritableDatabase().execSQL("update loaded set created_at = ?", new Object[]{aged});
        // Every stored price is overwritten with 1. Seeing 21 500 therefore proves the expired
        // prices were fetched again and not read from the store.
        new LoadedDao(app).getWritableDatabase().execSQL("update prices set price = 1");
        assertEquals(Arrays.asList("Лицензия", "Цена за единицу", "21 500 руб."), shownPrices(detail(102, "")));
    }

    @Test
    public void offlineWithoutPricesSaysSoAndServerErrorShowsDialog() {
        Harness.setOnline(false);
        ProductDetailActivity offline = detail(102, "");
        View noInternet = offline.findViewById(R.id.noInternetMessage);
        assertTrue(Harness.pump(() -> noInternet.getVisibility() == View.VISIBLE, 10000));
        // Once the no-internet message is shown, the prices preloader is hidden.
        assertEquals(View.GONE, offline.findViewById(R.id.pricesPreloader).getVisibility());

        Harness.setOnline(true);
        // Online but with the server stopped, the prices request fails and an error dialog
        // appears.
        server.stop();
        detail(102, "");
        AlertDialog dialog = awaitDialog();
        assertEquals(app.getString(R.string.server_error_message), message(dialog));
    }

    @Test
    public void pricesFailingAfterTheScreenIsLeftShowNothing() throws Exception {
        server.stop();
        // The silent server holds the request without answering. When the try block closes it, the
        // held request fails after the screen has already been destroyed.
        try (ServerSocket silent = Harness.silentServer()) {
            ActivityController<ProductDetailActivity> screen = Robolectric.buildActivity(ProductDetailActivity.class, item(102, "")).setup();
            // The prices request goes out and is held; then the user goes back.
            Harness.pump(500);
            screen.pause().stop().destroy();
        }
        // Closed, the server fails the request.
        Harness.pump(2000);
        // Because the screen is gone, its failed request shows no error dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void callForOrderDialsAndTracksOrOpensContacts() {
        CustomApplication application = (CustomApplication) app;
        detail(102, "").findViewById(R.id.callAndOrderImageButton).performClick();
        Intent call = nextActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(app.getString(R.string.call_for_order_number), call.getDataString());
        // The call is recorded as one tracker event.
        assertEquals(1, application.getTracker().events.size());

        // Nothing can dial: contacts.
        shadowOf(app).checkActivities(true);
        // With activity checking on, no activity can handle the call intent, so the button opens
        // contacts instead.
        detail(102, "").findViewById(R.id.callAndOrderImageButton).performClick();
        assertEquals(ContactActivity.class.getName(), nextActivity().getComponent().getClassName());

        // No telephony: no call button, the order button opens contacts.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        ProductDetailActivity screen = detail(102, "");
        // Without telephony the call button is hidden, and the order button is visible in its
        // place.
        assertEquals(View.GONE, screen.findViewById(R.id.callAndOrderImageButton).getVisibility());
        View order = screen.findViewById(R.id.orderImageButton);
        assertEquals(View.VISIBLE, order.getVisibility());
        order.performClick();
        assertEquals(ContactActivity.class.getName(), nextActivity().getComponent().getClassName());
    }
}
