/*
 * Robolectric tests of the path from the destination detail's scan menu, through the camera
 * permission and the scanner, to BarcodePoiDownloadActivity. They also cover how that activity
 * handles a found code, the server's error answers and a missing network. Success ends in the POI
 * list with the scan stored in MyApplication. Each failure instead shows a dialog whose button
 * finishes the activity without starting another.
 */
package de.md.tourenapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.google.zxing.client.android.Intents;
import com.journeyapps.barcodescanner.CaptureActivity;

import de.md.tourenapp.download.BarcodePoiDownloadActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The barcode scan from the destination detail, and the server's answers. */
public class BarcodeScanTest extends ScanTestBase {

    @Test
    public void scannedCodeGoesToTheServerAndItsPoisToTheList() {
        DestinationDetailActivity a = start(DestinationDetailActivity.class);
        // Waits until the screen has built its list before the menu is used.
        waitFor(() -> a.listView != null);
        shadowOf(a).clickMenuItem(R.id.barcode_scanner);
        // Without the permission, the scan asks for the camera; Robolectric records the request
        // and the permission screen's intent.
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.CAMERA}, asked.requestedPermissions);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, nextStarted().getAction());

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Robolectric does not deliver the permission answer itself, so the test passes the grant
        // to the activity.
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        Intent scanner = nextStarted();
        assertEquals(CaptureActivity.class.getName(), scanner.getComponent().getClassName());

        // The scanner's result carries the code; the detail passes it on to the download activity
        // together with language and band.
        shadowOf(a).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, "1234567"));
        Intent download = nextStarted();
        assertEquals(BarcodePoiDownloadActivity.class.getName(), download.getComponent().getClassName());
        assertEquals("1234567", download.getStringExtra("barcode"));
        assertEquals("en", download.getStringExtra("language"));
        assertEquals("EURR", download.getStringExtra("band"));

        // Starting the download activity sends the request to the stub server; on success it opens
        // the list and finishes.
        BarcodePoiDownloadActivity d = start(BarcodePoiDownloadActivity.class, download);
        Intent list = nextStarted();
        assertEquals(ListBarcodePoiActivity.class.getName(), list.getComponent().getClassName());
        assertTrue(d.isFinishing());
        // The two POIs are kept in the order the server sent them.
        assertEquals(2, MyApplication.getBarcodePoiList().size());
        assertEquals("Old Customs House", MyApplication.getBarcodePoiList().get(0).getTitle());
        assertEquals("Bridge Inn", MyApplication.getBarcodePoiList().get(1).getTitle());
    }

    // The server's 501 (not found) and 502 (invalid) give the app's messages, an answer that can't be
    // read (code 9999999's is empty, as a failed request leaves it) "Unknown Error"; then each closes
    @Test
    public void notFoundInvalidAndUnreadableAnswersShowTheirMessages() {
        // Each pair holds a scanned code and the message expected for it.
        String[][] cases = {{"0000000", "Nothing was found for this code."}, {"bad", "This code is not valid."},
                {"9999999", "Unknown Error"}};
        for (String[] c : cases) {
            BarcodePoiDownloadActivity a = download(c[0]);
            androidx.appcompat.app.AlertDialog[] d = new androidx.appcompat.app.AlertDialog[1];
            // The dialog appears only after the request returns, so the test waits until an
            // AppCompat dialog is showing.
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog
                    && (d[0] = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).isShowing());
            assertEquals(c[1], ((TextView) d[0].findViewById(android.R.id.message)).getText().toString());
            d[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(a::isFinishing);
            // No activity is started after a failure.
            assertNull(shadowOf(app).getNextStartedActivity());
        }
    }

    // Offline the scan shows the connection notice and asks no server
    @Test
    public void offlineShowsTheConnectionNotice() {
        // A null active network makes the app treat itself as offline.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        BarcodePoiDownloadActivity a = download("1234567");
        // The connection notice is a platform dialog that is already showing, so no wait is
        // needed.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.connection_problem), shadowOf(d).getMessage().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(a::isFinishing);
        // The list stays null, so no server was asked and nothing was stored.
        assertNull(MyApplication.getBarcodePoiList());
    }
}
