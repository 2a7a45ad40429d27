package de.md.tourenapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import de.md.tourenapp.download.BarcodePoiDownloadActivity;

import org.junit.Before;

/** The destination detail's and the barcode screens' tests run in English on EURR (code eurr01). */
public abstract class ScanTestBase extends AppTestBase {

    @Before
    public void selectEurr() {
        MyApplication.setLanguage(app, "en");
        MyApplication.setSelectedDestination(MyApplication.getDestinationBeanByBandName(app, "EURR"));
    }

    /** Starts the POI download for a scanned code, with the extras the destination detail gives it. */
    protected BarcodePoiDownloadActivity download(String code) {
        return start(BarcodePoiDownloadActivity.class, new Intent(app, BarcodePoiDownloadActivity.class)
                .putExtra("barcode", code).putExtra("language", "en").putExtra("band", "EURR"));
    }

    /** Fetches the POIs of code 1234567 and returns the intent of the list screen that follows. */
    protected Intent scanned() {
        download("1234567");
        Intent next = nextStarted();
        assertEquals(ListBarcodePoiActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The list screen with the scanned POIs. */
    protected ListBarcodePoiActivity scanList() {
        return start(ListBarcodePoiActivity.class, scanned());
    }

    /** A tap on the bookmark of the list's row. */
    protected static void bookmark(ListBarcodePoiActivity a, int position) {
        ListView list = a.findViewById(R.id.listPoi);
        row(list, position).findViewById(R.id.chevron).performClick();
    }

    protected static int icon(View view, int id) {
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
