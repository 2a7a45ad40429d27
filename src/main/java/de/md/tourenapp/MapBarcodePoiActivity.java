/*
 * Shows scanned barcode points of interest together with saved favourites as markers on a Google
 * map. onCreate reads the "favorites_only" extra, logs a matching analytics event, wires the back
 * and list buttons and requests the map asynchronously. onMapReady then configures the map, builds
 * markers through initMarkers and frames them with zoomToAll. initMarkers fills allPois, which
 * zoomToAll later reads, so the two must run in that order. Tapping a marker installs an info
 * window showing its title, and tapping that window stores the POI in MyApplication and opens
 * PoiBarcodeActivity.
 */
package de.md.tourenapp;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.OnMapsSdkInitializedCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.analytics.FirebaseAnalytics;

import de.md.tourenapp.data.BarcodePoiBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered as its own map-ready and marker-click listener, so the map callbacks below run on
 * this instance.
 */
public class MapBarcodePoiActivity extends AppCompatActivity implements OnMapsSdkInitializedCallback, OnMapReadyCallback, GoogleMap.OnMarkerClickListener {

    /**
     * Null until onMapReady runs; zoomToAll checks it before moving the camera.
     */
    GoogleMap mMap;
    SupportMapFragment mapFragment;
    FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Holds only the marker added last; every marker keeps its POI as its tag, which the click
     * handlers read back.
     */
    Marker mark;

    private List<BarcodePoiBean> barcodePois;

    /**
     * Set by the info window adapter to the POI whose window was drawn last.
     */
    BarcodePoiBean poiTag;

    private List<BarcodePoiBean> favoritePois;

    /**
     * Markers and camera bounds both come from this list; it is null until initMarkers runs.
     */
    List<BarcodePoiBean> allPois = null;
    /**
     * Only decides which analytics event is logged and whether the list screen opens in favourites
     * mode; the markers shown do not depend on it.
     */
    boolean showFavsOnly = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_barcode_poi);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(MapBarcodePoiActivity.this);
        mFirebaseAnalytics.setCurrentScreen(MapBarcodePoiActivity.this, "ScannerAndFavorites", null);

        // An absent extras bundle leaves showFavsOnly false.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String favsOnlyInput = extras.getString("favorites_only");
            // Only the exact string "true" turns favourites mode on; any other value, such as
            // "TRUE", leaves it off.
            showFavsOnly = (favsOnlyInput.equals("true"))? true : false;
        }

        // Both events carry the band of the selected destination, so a destination must already be
        // selected when this screen opens.
        if(showFavsOnly)
        {
            Bundle params = new Bundle();
            params.putString("Band_id", MyApplication.getSelectedDestination().getBand());
            mFirebaseAnalytics.logEvent("FavoritesMap", params);
        }else
        {
            Bundle params = new Bundle();
            params.putString("Band_id", MyApplication.getSelectedDestination().getBand());
            mFirebaseAnalytics.logEvent("ScannerMap", params);
        }

        ImageView btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        LinearLayout btnListPois = findViewById(R.id.btnList);
        btnListPois.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent act = new Intent(MapBarcodePoiActivity.this, ListBarcodePoiActivity.class);
                if(showFavsOnly)
                {
                    act.putExtra("favorites_only", "true");
                }
                startActivity(act);
                // The map finishes as the list opens, so the two screens replace each other
                // instead of stacking.
                finish();
            }
        });

        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The callback arrives later on the main thread; nothing on the map may be touched before
        // onMapReady.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // With rotation and tilt gestures also off, the map stays north-up and flat.
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
        mMap.getUiSettings().setCompassEnabled(false);
        mMap.getUiSettings().setIndoorLevelPickerEnabled(false);
        mMap.getUiSettings().setMapToolbarEnabled(false);
        mMap.getUiSettings().setRotateGesturesEnabled(false);
        mMap.getUiSettings().setTiltGesturesEnabled(false);

        mMap.setOnMarkerClickListener(this);


        //add marker
        initMarkers();

        // zoom to all markers
        zoomToAll();
    }

    /**
     * Logs which renderer the Maps SDK reports; no other state changes.
     */
    @Override
    public void onMapsSdkInitialized(MapsInitializer.Renderer renderer) {
        switch (renderer) {
            case LATEST:
                Log.d("MapsDemo", "The latest version of the renderer is used.");
                break;
            case LEGACY:
                Log.d("MapsDemo", "The legacy version of the renderer is used.");
                break;
        }
    }

    /**
     * Merges the scanned list with favourites without duplicates: scanned POIs already marked
     * favourite are skipped, then the full favourites list is appended. For example, scanned A, B,
     * C with B a favourite, plus stored favourites B and D, gives A, C, B, D.
     */
    private void initMarkers() {

        barcodePois = MyApplication.getBarcodePoiList();

        List<BarcodePoiBean> currentUnfavPois = new ArrayList<>();
        if(barcodePois != null)
        {
            for (BarcodePoiBean poi : barcodePois) {
                if (!Favorites.getPoiIsFavorite(this, poi.getId())) {
                    currentUnfavPois.add(poi);
                }
            }
            allPois = currentUnfavPois;
        }
        favoritePois = Favorites.getAllFavorites(this);
        if(favoritePois != null)
        {
            if(allPois == null)
            {
                allPois = favoritePois;
            }else{
                allPois.addAll(favoritePois);
            }
        }
        // Neither a scanned list nor favourites: an empty map.
        if(allPois == null) allPois = new ArrayList<>();

        for (BarcodePoiBean poi : allPois) {

            if (poi != null) {

                // Coordinates are held as strings; a value that does not parse as a number throws
                // NumberFormatException here and stops the loop.
                LatLng point = new LatLng(Double.parseDouble(poi.getCoordinates().getLat()), Double.parseDouble(poi.getCoordinates().getLon()));

                BitmapDescriptor img;
                // A known category picks its own pin, using the favourite variant when isFavorite
                // is true; any other category gets the plain places pin even for favourites. For
                // example, "dining" and favourite gives pinn_dining_fav, while an unknown category
                // gives pinn_poi_places.
                if (poi.getCategory().equals("places")) {
                    img = poi.isFavorite() ? BitmapDescriptorFactory.fromResource(R.drawable.pinn_places_fav) : BitmapDescriptorFactory.fromResource(R.drawable.pinn_poi_places);
                } else if (poi.getCategory().equals("dining")) {
                    img = poi.isFavorite() ? BitmapDescriptorFactory.fromResource(R.drawable.pinn_dining_fav) : BitmapDescriptorFactory.fromResource(R.drawable.pinn_poi_dining);
                } else if (poi.getCategory().equals("shopping")) {
                    img = poi.isFavorite() ? BitmapDescriptorFactory.fromResource(R.drawable.pinn_shopping_fav) : BitmapDescriptorFactory.fromResource(R.drawable.pinn_poi_shopping);
                } else if (poi.getCategory().equals("nightlife")) {
                    img = poi.isFavorite() ? BitmapDescriptorFactory.fromResource(R.drawable.pinn_nigtlife_fav) : BitmapDescriptorFactory.fromResource(R.drawable.pinn_poi_nightlife);
                } else {
                    img = BitmapDescriptorFactory.fromResource(R.drawable.pinn_poi_places);
                }

                // Anchor 0.5/0.5 centres the icon on the coordinate rather than placing its bottom
                // edge there.
                MarkerOptions markerOptions = new MarkerOptions().position(point).title(poi.getTitle()).anchor(0.5f, 0.5f).icon(img).draggable(false);
                mark = mMap.addMarker(markerOptions);
                // The tag carries the POI to the info window and to its click listener.
                mark.setTag(poi);
            }
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // A fresh adapter is installed on every marker tap; it applies to whatever info window the
        // map draws next.
        mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

            @Override
            public View getInfoWindow(Marker arg0) {
                // Returning null keeps the default window frame and fills it with getInfoContents.
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {

                LayoutInflater inflater = getLayoutInflater();
                View v = inflater.inflate(R.layout.custom_infowindow, null);
                TextView itemName = (TextView) v.findViewById(R.id.textPoiInfo);
                // A marker without a POI tag still gets the inflated layout, with its text left as
                // the layout defines it.
                if (marker.getTag() != null && marker.getTag() instanceof BarcodePoiBean) {

                    BarcodePoiBean poi = (BarcodePoiBean) marker.getTag();
                    poiTag = poi;
                    itemName.setText(poiTag.getTitle());

                }


                // The click listener is replaced each time a window is drawn; it reads the POI
                // from the clicked marker's tag, not from poiTag.
                mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick(Marker marker) {

                        if (marker.getTag() != null && marker.getTag() instanceof BarcodePoiBean) {
                            BarcodePoiBean clickedPoi = (BarcodePoiBean) marker.getTag();

                            if (clickedPoi != null) {

                                // The detail screen reads the POI from MyApplication, so it is
                                // stored before the activity starts.
                                MyApplication.setSelectedBarcodePoi(clickedPoi);
                                Intent act = new Intent(MapBarcodePoiActivity.this, PoiBarcodeActivity.class);
                                startActivity(act);
                            }
                        }
                    }
                });

                return v;
            }

        });
        // Returning false keeps the map's default handling, which centres the marker and opens its
        // info window, invoking the adapter above.
        return false;
    }



    private void zoomToAll() {

        // Posting to the map view delays the camera move until after layout; newLatLngBounds needs
        // the map to have a size and throws otherwise.
        mapFragment.getView().post(new Runnable() {
            public void run() {
                if (mMap != null) {
                    // Bounds start inverted so the first POI sets all four values. For example,
                    // POIs at (46.1, 11.3) and (46.5, 11.0) give south-west (46.1, 11.0) and
                    // north-east (46.5, 11.3).
                    Double latMin = Double.MAX_VALUE;
                    Double latMax = -Double.MAX_VALUE;
                    Double lngMin = Double.MAX_VALUE;
                    Double lngMax = -Double.MAX_VALUE;

                    for (BarcodePoiBean poi : allPois) {
                        if (poi != null) {

                            latMin = Math.min(latMin, Double.parseDouble(poi.getCoordinates().getLat()));
                            lngMin = Math.min(lngMin, Double.parseDouble(poi.getCoordinates().getLon()));

                            latMax = Math.max(latMax, Double.parseDouble(poi.getCoordinates().getLat()));
                            lngMax = Math.max(lngMax, Double.parseDouble(poi.getCoordinates().getLon()));
                        }
                    }
                    // No POI to show: the bounds are still inverted, so the camera stays as it is.
                    if (latMin > latMax) return;
                    LatLngBounds bounds = new LatLngBounds(new LatLng(latMin, lngMin), new LatLng(latMax, lngMax));
                    // The 50 pixels of padding keep edge markers away from the map border; the
                    // camera then animates over 1500 ms.
                    CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 50);
                    mMap.animateCamera(cu, 1500, null);
                }
            }
        });
    }



    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Turns off the transition animation when this screen leaves.
        overridePendingTransition(0,0);
    }
}
