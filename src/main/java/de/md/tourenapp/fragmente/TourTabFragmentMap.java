/*
 * Shows a tour's points of interest and its route on a Google map inside a tab, and lets the user
 * switch between the normal online map and an offline map read from a downloaded MBTiles file.
 * onCreateView wires the buttons and requests the map asynchronously; onMapReady then stores the
 * map in mMap, draws the markers and the route and fits the camera to the POIs, so every handler
 * that touches mMap depends on that callback having run. The online or offline choice lives in the
 * static flag TourTabFragmentList.offlinemapActive: leaveTabFragment writes it from the current
 * map type, and enterTabFragment reads it back, clears the map and redraws everything. Tapping a
 * marker fills infoWindowPoi, which the info window, the navigation icon and navigationPoi share.
 */
package de.md.tourenapp.fragmente;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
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
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;
import com.google.firebase.analytics.FirebaseAnalytics;

import de.md.tourenapp.BuildConfig;
import de.md.tourenapp.MyApplication;
import de.md.tourenapp.PoiActivity;
import de.md.tourenapp.R;
import de.md.tourenapp.TourActivity;
import de.md.tourenapp.data.PoiBean;
import de.md.tourenapp.download.OffMapsDownloadTask;
import de.md.tourenapp.helper.CameraUpdateAnimator;
import de.md.tourenapp.helper.ExpandedMBTilesTileProvider;
import de.md.tourenapp.helper.MarkerWithText;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The fragment itself is the map-ready callback passed to getMapAsync and the marker click
 * listener that onMapReady registers.
 */
public class TourTabFragmentMap extends Fragment implements OnMapsSdkInitializedCallback, OnMapReadyCallback, GoogleMap.OnMarkerClickListener {

    /**
     * Replaced in onCreateView by the list the hosting TourActivity returns, so initMarkers and
     * zoomToAll work on that activity's list.
     */
    public List<PoiBean> mPoi_Bean_list = new ArrayList<>();
    MapFragment mapFragment;
    SupportMapFragment mapFragmentBig;
    GoogleMap mMap;
    /**
     * POI behind the most recently built info window; getInfoContents sets it and navigationPoi
     * reads it when the navigation icon is tapped.
     */
    PoiBean infoWindowPoi;
    /**
     * Starts true and is cleared once initMarkers has centred the camera on the first placed POI;
     * nothing in this class sets it back, so later redraws from enterTabFragment leave the camera
     * where it is.
     */
    boolean firstnotset = true;
    ImageView naviToPoi;
    FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Stays null until offline mode is first entered; the online switch hides the tiles with
     * transparency 1 instead of removing the overlay.
     */
    private TileOverlay mOfflineTiles;
    ImageView offlineMap;
    /**
     * Relative path under the app's internal files directory; offmapsFilename is appended to it to
     * locate the MBTiles file.
     */
    String aTargetDir;
    String offmapsFilename;
    /**
     * Zoom bounds kept as text from the MBTiles metadata table and parsed to floats when offline
     * mode is applied; a read that finds no matching row keeps the earlier value.
     */
    String minzoom;
    String maxzoom;
    GoogleMap.OnCameraIdleListener mOnCameraIdleListener;
    PoiBean nextPoiBean;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        View rootView = inflater.inflate(R.layout.fragment_tour_map, container, false);
        // The cast expects the host activity to be a TourActivity; any other host throws
        // ClassCastException here.
        mPoi_Bean_list = ((TourActivity) getActivity()).getPoiList();

        // The map is a child fragment of this layout, so it is found through the child fragment
        // manager; getMapAsync calls onMapReady later, not during this method.
        mapFragmentBig = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_big);
        mapFragmentBig.getMapAsync(this);

        // Zoom to myLocation
        ImageView zoomLocation = (ImageView) rootView.findViewById(R.id.iconStandort);
        zoomLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                zoomtoMyLocation();
            }
        });

        // OfflineMapButton
        Button offlineMapDownloadButton = (Button) rootView.findViewById(R.id.button_download_map_map);
        offlineMapDownloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                offlineMapDownload();
            }
        });

        // Path of the mbtiles file
        aTargetDir = MyApplication.getLanguage(getContext()) + "/" + MyApplication.getSelectedDestination().getMpapi_destination_code() + "/" + MyApplication.getSelectedTour().getTourId() + "/";
        // The band and the tour number are joined with an underscore; together with aTargetDir
        // this gives the one path used by the existence check, the toggle and enterTabFragment.
        offmapsFilename = MyApplication.getSelectedDestination().getBand() + "_" + MyApplication.getSelectedTour().getNumberDis() + ".mbtiles";

        // Zoom to all markers
        ImageView zoomAll = (ImageView) rootView.findViewById(R.id.iconLayer);
        zoomAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                zoomToAll();
            }
        });

        // Offline Map
        offlineMap = (ImageView) rootView.findViewById(R.id.iconOfflineMap);
        offlineMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Offline mode hides the base map and shows only the tile overlay, so map type
                // NONE marks offline mode and this branch switches back to online. mMap is
                // assigned only in onMapReady, so the toggle needs that callback to have run.
                if (mMap.getMapType() == GoogleMap.MAP_TYPE_NONE) {
                    // common online map
                    TourTabFragmentList.offlinemapActive = false;
                    offlineMap.setImageResource(R.mipmap.icon_offmap_inactive);
                    mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    // Transparency 1 hides the tiles without removing the overlay, and the zoom
                    // limits of 0 and 100 lift the range that was set from the offline file.
                    mOfflineTiles.setTransparency(1f);
                    mMap.setMinZoomPreference(0);
                    mMap.setMaxZoomPreference(100);
                    // showPopupMenu reads the map type, so it runs after the switch to report the
                    // new mode.
                    showPopupMenu();
                } else {
                    // mbtiles offline map
                    TourTabFragmentList.offlinemapActive = true;
                    offlineMap.setImageResource(R.mipmap.icon_offmap_active);
                    // The type is set to NONE before the overlay is loaded; if loading fails, the
                    // catch block sets it back to NORMAL.
                    mMap.setMapType(GoogleMap.MAP_TYPE_NONE);
                    try {
                        File file = new File(getContext().getFilesDir(), aTargetDir + offmapsFilename);
                        // Tiles are served at 512x512 pixels. The new overlay takes the place of
                        // the hidden one.
                        TileProvider tileProvider = new ExpandedMBTilesTileProvider(file, 512, 512);
                        if (mOfflineTiles != null) {
                            mOfflineTiles.remove();
                        }
                        mOfflineTiles = mMap.addTileOverlay(new TileOverlayOptions().tileProvider(tileProvider));

                        // The animator moves to TourTabFragmentList.nextPoiBean at
                        // TourTabFragmentList.zoomLevel over 1000 ms; a null nextPoiBean throws
                        // inside the try, which sends the switch back to online.
                        final CameraUpdateAnimator cameraUpdateAnimator = new CameraUpdateAnimator(mMap, mOnCameraIdleListener);
                        cameraUpdateAnimator.add(CameraUpdateFactory.newLatLngZoom(new LatLng(TourTabFragmentList.nextPoiBean.getPoiLat(), TourTabFragmentList.nextPoiBean.getPoiLon()), TourTabFragmentList.zoomLevel), false, 1000L);
                        cameraUpdateAnimator.execute();

                        // Zoom range from mbtiles metadata
                        SQLiteDatabase db = SQLiteDatabase.openDatabase(getContext().getFilesDir() + "/" + aTargetDir + offmapsFilename, null, SQLiteDatabase.OPEN_READONLY);
                        Cursor cursor = db.rawQuery("SELECT name,value FROM metadata", null);
                        // Rows are matched by name; names other than minzoom and maxzoom are
                        // ignored, and if a name appears twice the later row wins. An empty table
                        // leaves both fields as they were.
                        if (cursor.moveToFirst()) {
                            do {
                                String name = cursor.getString(0);
                                String value = cursor.getString(1);
                                if (name.equals("minzoom")) {
                                    minzoom = value;

                                }
                                if (name.equals("maxzoom")) {
                                    maxzoom = value;
                                }
                            } while (cursor.moveToNext());
                        }
                        cursor.close();
                        db.close();
                    } catch (Exception e) {
                        // This catch handles any exception from the try, for example a file SQLite
                        // can't open, a missing metadata table or a null nextPoiBean. The return
                        // then skips the zoom limits below.
                        e.printStackTrace();
                        // A tile file that can't be read leaves the map online.
                        TourTabFragmentList.offlinemapActive = false;
                        offlineMap.setImageResource(R.mipmap.icon_offmap_inactive);
                        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        return;
                    }
                    // One level is added above maxzoom, so the map may zoom one step past the
                    // deepest stored tiles. For example, metadata minzoom "10" and maxzoom "16"
                    // give a zoom range from 10 to 17.
                    mMap.setMinZoomPreference(Float.parseFloat(minzoom));
                    mMap.setMaxZoomPreference(Float.parseFloat(maxzoom) + 1f);
                    mOfflineTiles.setTransparency(0f);
                    showPopupMenu();
                }
            }
        });

        // Check if Offline Map exists
        File file = new File(getContext().getFilesDir(), aTargetDir + offmapsFilename);
        // This is checked only while the view is created: an existing file shows the offline
        // toggle and hides the download button, and a missing file does the reverse.
        if (file.exists()) {
            offlineMapDownloadButton.setVisibility(View.GONE);
            offlineMap.setVisibility(View.VISIBLE);
        } else {
            offlineMapDownloadButton.setVisibility(View.VISIBLE);
            offlineMap.setVisibility(View.GONE);
        }

        // Navi to Poi
        naviToPoi = (ImageView) rootView.findViewById(R.id.iconNaviPoi);

        return rootView;
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        // From here on mMap is set, which the click handlers, zoomToAll and the tab enter and
        // leave methods rely on.
        mMap = googleMap;
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        // The built-in location button, compass, toolbar and gestures are switched off; the
        // fragment's own icons handle zooming to the location and to all POIs.
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
        mMap.getUiSettings().setCompassEnabled(false);
        mMap.getUiSettings().setIndoorLevelPickerEnabled(false);
        mMap.getUiSettings().setMapToolbarEnabled(false);
        mMap.getUiSettings().setRotateGesturesEnabled(false);
        mMap.getUiSettings().setTiltGesturesEnabled(false);

        mMap.setOnMarkerClickListener(this);

        // A tap on the map outside a marker hides the navigation icon that a marker's info window
        // made visible.
        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                naviToPoi.setVisibility(View.INVISIBLE);
            }
        });

        // initMarkers jumps to the first POI at zoom 14 without animation, and zoomToAll then
        // animates to the bounds of all POIs, so the animated view is what remains.
        initMarkers();

        zoomToAll();
    }

    @Override
    public void onMapsSdkInitialized(MapsInitializer.Renderer renderer) {
        // The renderer the Maps SDK reports is only logged; no map state depends on it.
        switch (renderer) {
            case LATEST:
                Log.d("MapsDemo", "The latest version of the renderer is used.");
                break;
            case LEGACY:
                Log.d("MapsDemo", "The legacy version of the renderer is used.");
                break;
        }
    }

    private void initMarkers() {
        for (PoiBean poiBean : mPoi_Bean_list) {
            // An entry with latitude 0 is treated as having no position and gets no marker;
            // zoomToAll skips the same entries.
            if (poiBean.getPoiLat() != 0) {
                LatLng position = new LatLng(poiBean.getPoiLat(), poiBean.getPoiLon());

                BitmapDescriptor bitmapDescriptor;
                // A POI with a non-empty number gets the inactive POI icon with that number drawn
                // on it, and one with an empty number gets the plain waypoint icon. A null number
                // takes the first branch, since "".equals(null) is false.
                if (!"".equals(poiBean.getPoiNumber())) {
                    bitmapDescriptor = BitmapDescriptorFactory.fromBitmap((MarkerWithText.writeTextOnDrawable(getContext(), R.mipmap.poi_map_inactive, poiBean.getPoiNumber(), false)));
                } else {
                    bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.mipmap.waypoint);
                }

                // Anchor 0.5, 0.5 puts the centre of the icon on the position rather than its
                // bottom centre.
                MarkerOptions markerOptions = new MarkerOptions()
                        .position(position)
                        .title(poiBean.getPoiTitel())
                        .anchor(0.5f, 0.5f)
                        .icon(bitmapDescriptor)
                        .draggable(false);

                Marker marker = mMap.addMarker(markerOptions);
                // The tag links the marker back to its PoiBean, which the info window and its
                // click handler read.
                marker.setTag(poiBean);

                if (firstnotset) { // if 'true' then move camera
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 14));
                    firstnotset = false;
                }
            }
        }

        // Draw PolyLine
        PolylineOptions options = ((TourActivity) getActivity()).readPolyLine();
        // The route from TourActivity.readPolyLine is drawn in one fixed blue. z-index 1000 puts
        // it above overlays with a lower z-index, such as the offline tile overlay, which keeps
        // the default.
        options.color(Color.parseColor("#008ACF"));
        Polyline line = mMap.addPolyline(options);
        line.setZIndex(1000f);
    }

    /**
     * A new adapter is installed on every marker tap. getInfoWindow returns null, so the map keeps
     * its default frame and fills it with the view from getInfoContents. Returning false lets the
     * map carry out its default tap handling, centring on the marker and opening its info window.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {
                View msg = getLayoutInflater().inflate(R.layout.custom_infowindow, null);
                TextView title = (TextView) msg.findViewById(R.id.textPoiInfo);
                ImageView infoIcon = (ImageView) msg.findViewById(R.id.iconInfo);
                // A marker without a PoiBean tag still gets the inflated layout, but its title
                // stays unset and the navigation icon is left as it was.
                if (marker.getTag() != null && marker.getTag() instanceof PoiBean) {
                    // infoWindowPoi holds the POI of the last info window built. navigationPoi
                    // navigates to this POI.
                    infoWindowPoi = (PoiBean) marker.getTag();
                    title.setText(infoWindowPoi.getPoiTitel());
                    // The info icon appears only for POIs with details, matching the click handler
                    // below, which opens PoiActivity only for such POIs.
                    if (infoWindowPoi.isGotDetails()) {
                        infoIcon.setVisibility(View.VISIBLE);
                    } else {
                        infoIcon.setVisibility(View.GONE);
                    }
                    naviToPoi.setVisibility(View.VISIBLE);
                    naviToPoi.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            navigationPoi();
                        }
                    });
                }

                // This listener is set again each time contents are built, and it reads the tag of
                // the clicked marker rather than infoWindowPoi.
                mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick(Marker marker) {
                        if (marker.getTag() != null && marker.getTag() instanceof PoiBean) {
                            PoiBean poi = (PoiBean) marker.getTag();
                            if (poi != null) {
                                if (poi.isGotDetails()) {

                                    // The chosen POI is stored in MyApplication; the Intent itself
                                    // carries no extras.
                                    MyApplication.setSelectedPoi(poi);
                                    Intent newPoiActivity = new Intent(getContext(), PoiActivity.class);
                                    getContext().startActivity(newPoiActivity);
                                }
                            }
                        }
                    }
                });
                return msg;
            }
        });


        return false;
    }

    // Zoom to all Markers
    private void zoomToAll() {
        // Before onMapReady, mMap is null and a tap does nothing. Example: POIs at (48.1, 11.5)
        // and (48.3, 11.2) give south-west (48.1, 11.2) and north-east (48.3, 11.5); the camera
        // fits that box with 50 pixels of padding over 1500 ms.
        if (mMap != null) {
            // Extremes start inverted so the first POI sets all four bounds. As in initMarkers,
            // an entry with latitude 0 has no position and is left out; without any position
            // the camera stays.
            Double latitudemin = Double.MAX_VALUE;
            Double longitudemin = Double.MAX_VALUE;
            Double latitudemax = -Double.MAX_VALUE;
            Double longitudemax = -Double.MAX_VALUE;
            for (int i = 0; i < mPoi_Bean_list.size(); i++) {
                if (mPoi_Bean_list.get(i).getPoiLat() == 0) continue;
                latitudemin = Math.min(latitudemin, mPoi_Bean_list.get(i).getPoiLat());
                longitudemin = Math.min(longitudemin, mPoi_Bean_list.get(i).getPoiLon());
                latitudemax = Math.max(latitudemax, mPoi_Bean_list.get(i).getPoiLat());
                longitudemax = Math.max(longitudemax, mPoi_Bean_list.get(i).getPoiLon());
            }
            if (latitudemin > latitudemax) return;

            LatLngBounds latLngBounds = new LatLngBounds(new LatLng(latitudemin, longitudemin), new LatLng(latitudemax, longitudemax));
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(latLngBounds, 50);
            mMap.animateCamera(cu, 1500, null);
        }
    }

    // Zoom to myLocation
    private void zoomtoMyLocation() {
        // Only the latitude of TourActivity's static position is checked. newLatLng pans without
        // changing the zoom, and it needs mMap to be set.
        if (TourActivity.myPosition_lat != null) {
            CameraUpdate cu = CameraUpdateFactory.newLatLng(new LatLng(TourActivity.myPosition_lat, TourActivity.myPosition_lon));
            mMap.animateCamera(cu, 1500, null);
        }
    }

    public void leaveTabFragment() {
        // Check Offline map active
        if (BuildConfig.DEBUG) Log.w("MAPTEST", "leaveTab LIST");
        // Map type NONE means offline mode, so the flag records the mode in use when the tab is
        // left; enterTabFragment reads it back.
        if (mMap.getMapType() == GoogleMap.MAP_TYPE_NONE) {
            TourTabFragmentList.offlinemapActive = true;
        } else {
            TourTabFragmentList.offlinemapActive = false;
        }

        // Without either location permission the method returns here, so the map is neither
        // cleared nor its location layer changed; enterTabFragment clears it.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // This turns off the location layer and removes every marker, line and overlay, the
        // offline tiles included; enterTabFragment rebuilds them.
        mMap.setMyLocationEnabled(false);
        mMap.clear();
    }

    /**
     * Restores the mode saved in the shared flag, re-enables the location layer if permitted and
     * redraws the markers on a cleared map.
     */
    public void enterTabFragment() {

        if (BuildConfig.DEBUG) Log.w("MAPTEST", "enterTabFragment LIST");
        // The map may still hold what onMapReady added, or what a leave without location
        // permission kept; it is redrawn below.
        mMap.clear();

        // clear also removed the tile overlay, so offline mode adds a new one here instead of
        // reusing the old mOfflineTiles.
        if (TourTabFragmentList.offlinemapActive) {
            offlineMap.setImageResource(R.mipmap.icon_offmap_active);
            mMap.setMapType(GoogleMap.MAP_TYPE_NONE);
            try {
                File file = new File(getContext().getFilesDir(), aTargetDir + offmapsFilename);
                TileProvider tileProvider = new ExpandedMBTilesTileProvider(file, 512, 512);
                mOfflineTiles = mMap.addTileOverlay(new TileOverlayOptions().tileProvider(tileProvider));

                // The camera move and the metadata read are the same as in the offline toggle in
                // onCreateView.
                final CameraUpdateAnimator cameraUpdateAnimator = new CameraUpdateAnimator(mMap, mOnCameraIdleListener);
                cameraUpdateAnimator.add(CameraUpdateFactory.newLatLngZoom(new LatLng(TourTabFragmentList.nextPoiBean.getPoiLat(), TourTabFragmentList.nextPoiBean.getPoiLon()), TourTabFragmentList.zoomLevel), false, 1000L);
                cameraUpdateAnimator.execute();

                // Zoom range from mbtiles metadata
                SQLiteDatabase db = SQLiteDatabase.openDatabase(getContext().getFilesDir() + "/" + aTargetDir + offmapsFilename, null, SQLiteDatabase.OPEN_READONLY);
                Cursor cursor = db.rawQuery("SELECT name,value FROM metadata", null);
                if (cursor.moveToFirst()) {
                    do {
                        String name = cursor.getString(0);
                        String value = cursor.getString(1);
                        if (name.equals("minzoom")) {
                            minzoom = value;
                        }
                        if (name.equals("maxzoom")) {
                            maxzoom = value;
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
                db.close();
            } catch (Exception e) {
                // A failure here only prints the trace. The offline map type stays, and the lines
                // below run with whatever mOfflineTiles, minzoom and maxzoom hold.
                e.printStackTrace();
            }

            mOfflineTiles.setTransparency(0f);
            mMap.setMinZoomPreference(Float.parseFloat(minzoom));
            // The same range rule as the toggle applies: metadata minzoom up to metadata maxzoom
            // plus one level.
            mMap.setMaxZoomPreference(Float.parseFloat(maxzoom) + 1f);
        } else {
            offlineMap.setImageResource(R.mipmap.icon_offmap_inactive);
            mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            // mOfflineTiles only exists once an offline overlay has been added.
            if (mOfflineTiles != null) {
                mOfflineTiles.setTransparency(1f);
            }
            // Limits of 0 and 100 lift the range that was set for the offline file.
            mMap.setMinZoomPreference(0);
            mMap.setMaxZoomPreference(100);
        }

        // Either fine or coarse location permission is enough to show the location layer; without
        // both, the layer is left as it was.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mMap.setMyLocationEnabled(true);
        }

        // Markers and the route are redrawn after the mode is set; firstnotset is already false
        // after the first draw, so the camera is not moved here.
        initMarkers();
    }

    /**
     * Asks for confirmation, then hands navigation to the last POI in infoWindowPoi to an
     * external maps app.
     */
    private void navigationPoi() {

        // The dialog message shows the title of infoWindowPoi in bold, read when the dialog is
        // built. Because the dialog is not cancelable, only its two buttons close it.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.navi_titel)
                .setMessage(Html.fromHtml(getString(R.string.navi_hinweis) + "    <b>" + infoWindowPoi.getPoiTitel() + "</b>"))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                mFirebaseAnalytics.logEvent("NavigationExternal", null);
                                // With a known position the URL carries start and destination, for
                                // example saddr=48.1,11.5&daddr=48.2,11.6; otherwise only daddr is
                                // sent. Either way, the intent opens whatever app handles that
                                // URL.
                                if (infoWindowPoi != null && TourActivity.myPosition_lat != null && TourActivity.myPosition_lon != null) {
                                    Intent navi = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?saddr=" + TourActivity.myPosition_lat + "," + TourActivity.myPosition_lon + "&daddr=" + infoWindowPoi.getPoiLat() + "," + infoWindowPoi.getPoiLon()));
                                    startActivity(navi);
                                } else {
                                    Intent navi = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr=" + infoWindowPoi.getPoiLat() + "," + infoWindowPoi.getPoiLon()));
                                    startActivity(navi);
                                }
                            }
                        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public void showPopupMenu() {
        // This dialog uses the AppCompat builder, while the navigation and download dialogs use
        // the framework AlertDialog.
        androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
        // set dialog message
        if (mMap.getMapType() == GoogleMap.MAP_TYPE_NONE) {
            alertDialogBuilder
                    .setMessage(R.string.offline_map_popup);
            mFirebaseAnalytics.logEvent("SwitchOfflineMap", null);
        } else {
            alertDialogBuilder
                    .setMessage(R.string.online_map_popup);
            mFirebaseAnalytics.logEvent("SwitchOnlineMap", null);
        }
        alertDialogBuilder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        androidx.appcompat.app.AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    // Download Offline Map
    private void offlineMapDownload() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // Nothing is downloaded until the user confirms; the analytics event is logged at that
        // point.
        builder.setTitle(R.string.offline_map_download)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        mFirebaseAnalytics.logEvent("DownloadOfflinemap", null);
                        // The parameters are passed in this order: tour id, the string "true",
                        // destination band, tour number and the loader URL from resources. Band
                        // and tour number are the same values that form offmapsFilename.
                        String[] params = new String[]{MyApplication.getSelectedTour().getTourId(), "true", MyApplication.getSelectedDestination().getBand(), MyApplication.getSelectedTour().getNumberDis(), getString(R.string.manuel_destination_loader_url)};
                        // The task gets the loading and cancel labels and the context, and execute
                        // starts it with the parameters above.
                        OffMapsDownloadTask task = new OffMapsDownloadTask(getString(R.string.loading), getString(R.string.cancel), getContext());
                        task.execute(params);
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
