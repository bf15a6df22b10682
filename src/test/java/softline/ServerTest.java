/*
 * Each test gets a new StubServer from Harness before it runs, and it is stopped afterwards even
 * when the test fails. count queries the app's content providers, and awaitDialog and message read
 * alert dialogs, so subclasses share one way to wait and check.
 */
package softline;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.database.Cursor;
import android.net.Uri;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import server.StubServer;

/** The server stand-in around each test, and the reads that the screens' tests share. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    protected StubServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        server = Harness.startServer();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected int count(Uri uri, String selection) {
        // A null selection counts every row; the cursor is closed before the count is returned.
        Cursor c = app.getContentResolver().query(uri, null, selection, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    protected static AlertDialog awaitDialog() {
        // Pumps app work for up to 20 s and fails the test if no alert dialog has been shown by
        // then.
        assertTrue(Harness.pump(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 20000));
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    protected static String message(AlertDialog dialog) {
        // Reads the message that the shadow recorded for the dialog.
        return shadowOf(dialog).getMessage().toString();
    }
}
