/*
 * Shows a list of scanner POIs: either every barcode POI held by MyApplication, or only the
 * favourites stored through Favorites, as chosen by the "favorites_only" extra. In the full mode,
 * each POI whose id is found in the favourites file is flagged. Tapping a row stores that POI as
 * selected and opens the detail screen. The adapter's button callback toggles a favourite in both
 * the bean and the file. The list is rebuilt on resume so that changes made elsewhere show up, and
 * the map button switches to the map screen in the same mode.
 */
package de.md.tourenapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

import de.md.tourenapp.adapter.BarcodePoiListAdapter;
import de.md.tourenapp.data.BarcodePoiBean;

import java.util.List;

public class ListBarcodePoiActivity extends AppCompatActivity implements BarcodePoiListAdapter.customButtonListener{
    private List<BarcodePoiBean> barcodePois;
    private List<BarcodePoiBean> favoritePois;
    BarcodePoiListAdapter adapter;
    List<BarcodePoiBean> allPois;
    /**
     * Set once in onCreate and read by every reload and by the map button.
     */
    boolean showFavsOnly = false;

    FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_barcode_poi);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.setCurrentScreen(this, "ScannerAndFavorites", null);

        Bundle extras = getIntent().getExtras();
        if(extras!=null) {
            // Only the exact string "true" turns favourites-only mode on.
            showFavsOnly = extras.getString("favorites_only").equals("true");
        }

        ImageView btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        LinearLayout btnMap = findViewById(R.id.btnMap);
        btnMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mapIntent = new Intent(ListBarcodePoiActivity.this, MapBarcodePoiActivity.class);
                if(showFavsOnly)
                    mapIntent.putExtra("favorites_only", "true");
                ListBarcodePoiActivity.this.startActivity(mapIntent);
                // The list closes, so the map takes its place instead of being stacked above it.
                ListBarcodePoiActivity.this.finish();
            }
        });

        if(showFavsOnly) {
            // In this mode the rows come straight from the file; getAllFavorites gives null when
            // the file is missing, and onResume then leaves the screen.
            favoritePois = Favorites.getAllFavorites(this);
            allPois = favoritePois;

            Bundle params = new Bundle();
            params.putString("Band_id", MyApplication.getSelectedDestination().getBand());

            mFirebaseAnalytics.logEvent("FavoritesList", params);
        }
        else {

            Bundle params = new Bundle();
            params.putString("Band_id", MyApplication.getSelectedDestination().getBand());

            mFirebaseAnalytics.logEvent("ScannerList", params);

            barcodePois = MyApplication.getBarcodePoiList();
            // This loop only sets flags to true. Each check rereads and parses the favourites
            // file, so n POIs cost n reads.
            if(Favorites.extistsFavorites(ListBarcodePoiActivity.this)) {
                for(BarcodePoiBean poiBean : barcodePois)
                    if(Favorites.getPoiIsFavorite(ListBarcodePoiActivity.this,poiBean.getId()))
                        poiBean.setFavorite(true);
            }
            allPois = barcodePois;
        }


        final ListView travel_list = (ListView) findViewById(R.id.listPoi);
        adapter = new BarcodePoiListAdapter(this ,allPois);
        adapter.setCustomButtonListner(ListBarcodePoiActivity.this);
        travel_list.setAdapter(adapter);
        travel_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                id = view.getId();
                BarcodePoiBean poi = (BarcodePoiBean) travel_list.getItemAtPosition(position);
                if(poi != null)
                    MyApplication.setSelectedBarcodePoi(poi);

                // The intent has no extras; only the selection stored above identifies the tapped
                // POI.
                Intent poiIntent = new Intent(ListBarcodePoiActivity.this, PoiBarcodeActivity.class);
                ListBarcodePoiActivity.this.startActivity(poiIntent);
            }
        });
    }

    /**
     * Reloads the list so changes made on the detail screen show up. An empty list leaves the
     * screen; in favourites-only mode, once the last favourite has been removed, it also deletes
     * the favourites file.
     */
    @Override
    protected void onResume() {
        if(showFavsOnly) {
            favoritePois = Favorites.getAllFavorites(this);
            allPois = favoritePois;
        } else {
            barcodePois = MyApplication.getBarcodePoiList();
            if(Favorites.extistsFavorites(ListBarcodePoiActivity.this)) {
                for(BarcodePoiBean poiBean : barcodePois)
                    if(Favorites.getPoiIsFavorite(ListBarcodePoiActivity.this,poiBean.getId()))
                        poiBean.setFavorite(true);
            }
            allPois = barcodePois;
        }

        final ListView travel_list = (ListView) findViewById(R.id.listPoi);
        adapter = new BarcodePoiListAdapter(this ,allPois);
        adapter.setCustomButtonListner(ListBarcodePoiActivity.this);
        travel_list.setAdapter(adapter);
        // Because onResume also runs right after onCreate, an empty or missing list closes the
        // screen on its first display too.
        if(allPois == null || allPois.isEmpty()) {
            if(showFavsOnly)
                Favorites.deleteFileFavorites(ListBarcodePoiActivity.this);
            onBackPressed();
        }

        super.onResume();
    }

    /**
     * Repeats the reload of onResume. Android calls onStart and then onResume after this, and the
     * adapter built there, which has the button listener, replaces the one set here.
     */
    @Override
    protected void onRestart() {
        if(showFavsOnly) {
            favoritePois = Favorites.getAllFavorites(this);
            allPois = favoritePois;
        } else {
            barcodePois = MyApplication.getBarcodePoiList();
            if(Favorites.extistsFavorites(ListBarcodePoiActivity.this)) {
                for(BarcodePoiBean poiBean : barcodePois)
                    if(Favorites.getPoiIsFavorite(ListBarcodePoiActivity.this,poiBean.getId()))
                        poiBean.setFavorite(true);
            }
            allPois = barcodePois;
        }

        final ListView travel_list = (ListView) findViewById(R.id.listPoi);
        adapter = new BarcodePoiListAdapter(this ,allPois);
        travel_list.setAdapter(adapter);
        if(allPois == null || allPois.isEmpty()) {
            if(showFavsOnly)
                Favorites.deleteFileFavorites(ListBarcodePoiActivity.this);
            onBackPressed();
        }

        super.onRestart();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Zero for both resources switches off the animation of the transition under way.
        overridePendingTransition(0,0);
    }

    @Override
    public void onClickListner(int position, BarcodePoiBean poi) {
        togglePoiFavorite(poi);
    }

    /**
     * The bean's flag is flipped first and the file is then brought in line, so the refresh below
     * shows the new state. Adding appends to an existing file, or creates a new file holding just
     * this POI once removeFavorite has deleted it after its last entry.
     */
    private void togglePoiFavorite(BarcodePoiBean poi) {
        if(poi != null) {
            if(poi.isFavorite()) {
                poi.setFavorite(false);
                Favorites.removeFavorite(ListBarcodePoiActivity.this, poi.getId());

                Bundle params = new Bundle();
                params.putString("Band_id", MyApplication.getSelectedDestination().getBand());

                mFirebaseAnalytics.logEvent("FavoriteDeleted", params);
            }else{
                poi.setFavorite(true);

                if(Favorites.extistsFavorites(ListBarcodePoiActivity.this))
                    Favorites.addFavoritesObject(ListBarcodePoiActivity.this, poi);
                else
                    Favorites.createFileFavorites(ListBarcodePoiActivity.this, poi);
                Bundle params = new Bundle();
                params.putString("Band_id", MyApplication.getSelectedDestination().getBand());
                mFirebaseAnalytics.logEvent("FavoriteAdded", params);

            }
            // In favourites-only mode a removed POI stays in the list, shown as not favourite,
            // until the next reload in onResume.
            adapter.notifyDataSetChanged();
        }
    }
}
