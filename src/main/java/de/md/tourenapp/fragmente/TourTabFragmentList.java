/*
 * Shows a tour's points of interest as a scrolling list beside a Google map and keeps the two in
 * step. Scrolling makes the top visible POI the active one: the camera moves to it and its marker
 * gets a highlighted icon, while tapping a marker scrolls the list. The map can switch between the
 * online base map and an overlay built from a downloaded .mbtiles file, whose metadata table sets
 * the allowed zoom range. Static fields carry the offline mode, zoom level and top POI across
 * leaveTabFragment and enterTabFragment, which clear and rebuild the map. Both use mMap, so they
 * assume onMapReady has already run.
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
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.firebase.analytics.FirebaseAnalytics;

import de.md.tourenapp.BuildConfig;
import de.md.tourenapp.MyApplication;
import de.md.tourenapp.R;
import de.md.tourenapp.TourActivity;
import de.md.tourenapp.adapter.PoiListAdapter;
import de.md.tourenapp.data.PoiBean;
import de.md.tourenapp.download.OffMapsDownloadTask;
import de.md.tourenapp.helper.CameraUpdateAnimator;
import de.md.tourenapp.helper.ExpandedMBTilesTileProvider;
import de.md.tourenapp.helper.MarkerWithText;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TourTabFragmentList extends Fragment implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener, AbsListView.OnScrollListener {

	/**
	 * True until initMarkers places the first POI with a position. Only that marker sets the
	 * starting camera at zoom 14, so later rebuilds from enterTabFragment leave the camera where
	 * it is.
	 */
	boolean firstnotset = true;
	ListView listViewPoi;
	SupportMapFragment mapFragment;
	private GoogleMap mMap;
	/**
	 * Kept when onMapReady registers it, so each CameraUpdateAnimator built later gets the same
	 * listener that keeps zoomLevel current.
	 */
	GoogleMap.OnCameraIdleListener mOnCameraIdleListener;

	public List<PoiBean> mPoi_Bean_list = new ArrayList<PoiBean>();

	PoiListAdapter adapter;

	/**
	 * Links each POI that has a position to its marker, so updateActivePoiOnMap can swap icons.
	 * POIs with latitude 0 never get an entry, which is why that method checks containsKey first.
	 */
	HashMap<PoiBean, Marker> markerMap = new HashMap<PoiBean, Marker>();

	/**
	 * Text values from the metadata table of the .mbtiles file, parsed to floats when zoom limits
	 * are set. They are static, so the last file read applies to every instance.
	 */
	public static String minzoom, maxzoom;
	ImageView offlineMapList;
	private TileOverlay mOfflineTiles;
	private String aTargetDir, offmapsFilename;

	public static double lon, lat;
	/**
	 * Camera zoom shared by all instances. It is 16 once the map is ready, then whatever zoom the
	 * camera rests at, so offline switching and list scrolling keep the zoom the user chose.
	 */
	public static float zoomLevel;
	/**
	 * Offline mode carried between tab changes: leaveTabFragment writes it from the map type, and
	 * onMapReady and enterTabFragment read it back.
	 */
	public static boolean offlinemapActive;
	public static String description, email, phone;
	/**
	 * Each bound starts at the opposite extreme, so min stays above max until a POI with a
	 * position is found. Example: an empty list leaves minLatitude at Double.MAX_VALUE and
	 * maxLatitude at -Double.MAX_VALUE, and zoomToAll's test fails.
	 */
	private Double minLatitude = Double.MAX_VALUE;
	private Double maxLatitude = -Double.MAX_VALUE;
	private Double minLongitude = Double.MAX_VALUE;
	private Double maxLongitude = -Double.MAX_VALUE;
	/**
	 * Index of the top visible row, written by both scroll listeners and by onMarkerClick.
	 */
	public static int firstVisibleListPosition = 0;
	/**
	 * Top visible POI in the list. The offline switch, onMapReady, enterTabFragment and
	 * navigationPoi move the camera or a route to it.
	 */
	public static PoiBean nextPoiBean;
	/**
	 * POI whose marker now shows the active icon. It is compared with equals, so repeated scroll
	 * events for the same row do no work.
	 */
	PoiBean activePoiBean = null;
	FirebaseAnalytics mFirebaseAnalytics;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mainView = inflater.inflate(R.layout.fragment_tour_list, container, false);
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());

		// The list comes from the hosting TourActivity, so the cast needs that host. The adapter,
		// the bounding box and the markers all read this list.
		mPoi_Bean_list = ((TourActivity) getActivity()).getPoiList();

		listViewPoi = (ListView) mainView.findViewById(R.id.poiList);
		adapter = new PoiListAdapter(getActivity(), mPoi_Bean_list);
		listViewPoi.setAdapter(adapter);

		// Computed before the map exists, so zoomToAll has bounds as soon as the map is ready.
		calculateMinMaxCoordinates();

		ImageView standort = (ImageView) mainView.findViewById(R.id.iconStandort);
		standort.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				zoomtoMyLocation();
			}
		});

		ImageView zoomAll = (ImageView) mainView.findViewById(R.id.iconLayer);
		zoomAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				zoomToAll();
			}
		});

		ImageView navigation = (ImageView) mainView.findViewById(R.id.navigation);
		navigation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				navigationPoi();
			}
		});

		Button offlineMapDownload = (Button) mainView.findViewById(R.id.button_download_map_list);
		offlineMapDownload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				offlineMapDownload();
			}
		});

		// Relative folder of the offline map under the app's files directory, one per language,
		// destination and tour. onMapReady and enterTabFragment rebuild the same path from this
		// field and offmapsFilename.
		aTargetDir = MyApplication.getLanguage(getContext()) + "/" + MyApplication.getSelectedDestination().getMpapi_destination_code()+ "/" + MyApplication.getSelectedTour().getTourId()+ "/";
		// Band and numberDis are the same values that offlineMapDownload passes to the download
		// task.
		offmapsFilename = MyApplication.getSelectedDestination().getBand() + "_" + MyApplication.getSelectedTour().getNumberDis() + ".mbtiles";

		offlineMapList = (ImageView) mainView.findViewById(R.id.iconOfflineMapList);
		offlineMapList.setImageResource(R.mipmap.icon_offmap_inactive);
		offlineMapList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A map type of NONE means the offline overlay is showing, so a tap turns it off.
				// The base map returns, the overlay stays but becomes fully transparent, and the
				// zoom limits open to 0 through 100. showPopupMenu runs after setMapType because
				// it picks its message from the map type.
				if (mMap.getMapType() == GoogleMap.MAP_TYPE_NONE) {
					offlinemapActive = false;
					offlineMapList.setImageResource(R.mipmap.icon_offmap_inactive);
					mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
					mOfflineTiles.setTransparency(1.0f);
					mMap.setMinZoomPreference(0f);
					mMap.setMaxZoomPreference(100f);
					showPopupMenu();
				} else {
					// The online base map is switched off and a new overlay, in place of the hidden
					// one, is built from the downloaded .mbtiles file. The camera then moves to the
					// POI at the top of the list, keeping the current zoom.
					offlinemapActive = true;
					offlineMapList.setImageResource(R.mipmap.icon_offmap_active);
					mMap.setMapType(GoogleMap.MAP_TYPE_NONE);
					File tilesFile;
					try {
						tilesFile = new File(getContext().getFilesDir(), aTargetDir + offmapsFilename);
						ExpandedMBTilesTileProvider tileProvider = new ExpandedMBTilesTileProvider(tilesFile, 256, 256);

						//Add the tile overlay to the map.
						TileOverlayOptions opts = new TileOverlayOptions().tileProvider(tileProvider);
						// Removing the previous overlay keeps repeated switching from stacking
						// overlays on one another.
						if (mOfflineTiles != null) {mOfflineTiles.remove();}
						mOfflineTiles = mMap.addTileOverlay(opts);
						CameraUpdateAnimator animator = new CameraUpdateAnimator(mMap, mOnCameraIdleListener);
						animator.add(CameraUpdateFactory.newLatLngZoom(new LatLng(nextPoiBean.getPoiLat().doubleValue(), nextPoiBean.getPoiLon().doubleValue()), zoomLevel), false, 1000);
						animator.execute();

						// The metadata table holds name/value rows. Only the minzoom and maxzoom
						// rows are kept, and any other row is skipped.
						SQLiteDatabase db = SQLiteDatabase.openDatabase(getContext().getFilesDir() + "/" + aTargetDir + offmapsFilename, null, SQLiteDatabase.OPEN_READONLY);
						Cursor query = db.rawQuery("SELECT name,value FROM metadata", null);
						if (query.moveToFirst()) {
							do {
								String key = query.getString(0);
								String value = query.getString(1);
								if (key.equals("minzoom")) {
									minzoom = value;
								}
								if (key.equals("maxzoom")) {
									maxzoom = value;
								}
							} while (query.moveToNext());
						}
						query.close();
						db.close();
					} catch (Exception e) {
						e.printStackTrace();
						// A tile file that can't be read leaves the map online.
						offlinemapActive = false;
						offlineMapList.setImageResource(R.mipmap.icon_offmap_inactive);
						mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
						return;
					}
					// These parse the minzoom and maxzoom just read from the file's metadata.
					mMap.setMinZoomPreference(Float.parseFloat(minzoom));
					// One level is added above the file's maxzoom. Example: metadata maxzoom "17"
					// allows zoom up to 18, and minzoom "10" stops zooming out below 10.
					mMap.setMaxZoomPreference(Float.parseFloat(maxzoom) + 1);
					// Reached only when the file opened and its metadata was read, because the
					// catch block returns earlier.
					mOfflineTiles.setTransparency(0.0f);
					showPopupMenu();
				}
			}
		});

		// Decides, from whether the tile file exists when the view is created, which one is shown:
		// the download button or the offline switch. They are never both visible.
		File tilesFile = new File(getContext().getFilesDir(), aTargetDir + offmapsFilename);

		if (tilesFile.exists()) {
			offlineMapDownload.setVisibility(View.GONE);
			offlineMapList.setVisibility(View.VISIBLE);
		} else {
			offlineMapDownload.setVisibility(View.VISIBLE);
			offlineMapList.setVisibility(View.GONE);
		}

		// Karte beim Scrollen der Liste auf den obersten sichtbaren POI setzen
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			listViewPoi.setOnScrollChangeListener(new View.OnScrollChangeListener() {
				public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
					// getFirstVisiblePosition counts a row that is only partly visible at the top,
					// and getItemAtPosition returns the adapter's POI for that row.
					int index = ((ListView) v).getFirstVisiblePosition();
					firstVisibleListPosition = index;
					nextPoiBean = (PoiBean) ((ListView) v).getItemAtPosition(index);
					updateActivePoiOnMap(nextPoiBean);
				}
			});
		} else {
			// Before API level 23, ListView has no scroll-change listener, so the view tree's
			// scroll callback does the same work.
			listViewPoi.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
				public void onScrollChanged() {
					int index = listViewPoi.getFirstVisiblePosition();
					firstVisibleListPosition = index;
					nextPoiBean = (PoiBean) listViewPoi.getItemAtPosition(index);
					updateActivePoiOnMap(nextPoiBean);
				}
			});
		}

		mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
		Log.w("MAPTEST","LIST TourTabList mapfragmentid: "+mapFragment.getId());
		// Map setup continues asynchronously in onMapReady. Until then mMap is null, and
		// updateActivePoiOnMap only refreshes the list.
		mapFragment.getMapAsync(this);

		adapter.notifyDataSetChanged();

		return mainView;
	}

	/**
	 * Fits the camera to the POI bounding box with 50 px padding over 1.5 s. Does nothing until
	 * onMapReady has stored the map, nor when no POI has a position.
	 */
	private void zoomToAll() {
		if (mMap != null && minLatitude <= maxLatitude) {
			CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(new LatLngBounds(new LatLng(minLatitude, minLongitude),
					new LatLng(maxLatitude, maxLongitude)), 50);
			mMap.animateCamera(cu, 1500, null);
		}
	}

	/**
	 * Recomputes the bounding box of all POIs. Each call resets the four values first, so a
	 * shorter list never keeps old extremes. Example: POIs at latitude 48.1 and 48.3 give
	 * minLatitude 48.1 and maxLatitude 48.3. As in initMarkers, a POI with latitude 0 has no
	 * position and is left out.
	 */
	private void calculateMinMaxCoordinates() {
		minLatitude = Double.MAX_VALUE;
		maxLatitude = -Double.MAX_VALUE;
		minLongitude = Double.MAX_VALUE;
		maxLongitude = -Double.MAX_VALUE;
		for (int i = 0; i < mPoi_Bean_list.size(); i++) {
			if (mPoi_Bean_list.get(i).getPoiLat() == 0) continue;
			minLatitude = Math.min(minLatitude, mPoi_Bean_list.get(i).getPoiLat());
			minLongitude = Math.min(minLongitude, mPoi_Bean_list.get(i).getPoiLon());
			maxLatitude = Math.max(maxLatitude, mPoi_Bean_list.get(i).getPoiLat());
			maxLongitude = Math.max(maxLongitude, mPoi_Bean_list.get(i).getPoiLon());
		}
	}

	/**
	 * Pans to the last known device position over 1.5 s and keeps the current zoom. Nothing
	 * happens until TourActivity has a latitude.
	 */
	private void zoomtoMyLocation() {
		if (TourActivity.myPosition_lat != null) {
			CameraUpdate cu = CameraUpdateFactory.newLatLng(new LatLng(TourActivity.myPosition_lat, TourActivity.myPosition_lon));
			mMap.animateCamera(cu, 1500, null);
		}
	}


	@Override
	public void onMapReady(GoogleMap map) {
		// Sets the starting zoom that scrolling and offline switching reuse until the camera idle
		// listener replaces it.
		zoomLevel = 16f;
		mMap = map;
		mMap.getUiSettings().setMyLocationButtonEnabled(false);
		mMap.getUiSettings().setCompassEnabled(false);
		mMap.getUiSettings().setIndoorLevelPickerEnabled(false);
		mMap.getUiSettings().setMapToolbarEnabled(false);
		mMap.setOnMarkerClickListener(this);

		mMap.getUiSettings().setRotateGesturesEnabled(false);
		mMap.getUiSettings().setTiltGesturesEnabled(false);

		// The listener is stored in a field as well as registered, so CameraUpdateAnimator
		// instances built later receive this same object.
		mMap.setOnCameraIdleListener(mOnCameraIdleListener = new GoogleMap.OnCameraIdleListener() {

			@Override
			public void onCameraIdle() {
				//Get the current zoom level
				zoomLevel = mMap.getCameraPosition().zoom;

			}
		});
		// Restores offline mode after the view is recreated, using the static flag that
		// leaveTabFragment set. If the file is gone, the map keeps its normal type.
		if (offlinemapActive) {
			File tilesFile = new File(getContext().getFilesDir(), aTargetDir + offmapsFilename);
			if (tilesFile.exists()) {
				offlineMapList.setImageResource(R.mipmap.icon_offmap_active);
				mMap.setMapType(GoogleMap.MAP_TYPE_NONE);

				// An overlay already held is reused. Zoom limits are read and set only when a new
				// overlay is built here.
				if (mOfflineTiles == null) {
					try {
						tilesFile = new File(getContext().getFilesDir(), aTargetDir + offmapsFilename);
						ExpandedMBTilesTileProvider tileProvider = new ExpandedMBTilesTileProvider(tilesFile, 256, 256);
						//Add the tile overlay to the map.
						TileOverlayOptions opts = new TileOverlayOptions().tileProvider(tileProvider);
						mOfflineTiles = mMap.addTileOverlay(opts);
						CameraUpdateAnimator animator = new CameraUpdateAnimator(mMap, mOnCameraIdleListener);
						animator.add(CameraUpdateFactory.newLatLngZoom(new LatLng(nextPoiBean.getPoiLat().doubleValue(), nextPoiBean.getPoiLon().doubleValue()), zoomLevel), false, 1000);
						animator.execute();

						SQLiteDatabase db = SQLiteDatabase.openDatabase(getContext().getFilesDir() + "/" + aTargetDir + offmapsFilename, null, SQLiteDatabase.OPEN_READONLY);
						Cursor query = db.rawQuery("SELECT name,value FROM metadata", null);
						if (query.moveToFirst()) {
							do {
								String key = query.getString(0);
								String value = query.getString(1);
								if (key.equals("minzoom")) {
									minzoom = value;
								}
								if (key.equals("maxzoom")) {
									maxzoom = value;
								}
							} while (query.moveToNext());
						}
						query.close();
						db.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
					mMap.setMinZoomPreference(Float.parseFloat(minzoom));
					mMap.setMaxZoomPreference(Float.parseFloat(maxzoom) + 1);
				}
				mOfflineTiles.setTransparency(0.0f);
			}
		}
		// Markers are added last, after the map type and overlay are settled.
		initMarkers();

	}

	/**
	 * Adds a marker for each POI with a nonzero latitude. Numbered POIs get the inactive image
	 * with their number drawn on it; others get the plain waypoint image. Each marker carries its
	 * POI as its tag, and its markerMap entry replaces any earlier one for that POI.
	 */
	private void initMarkers() {
		for (PoiBean poiBean : mPoi_Bean_list) {
			if (poiBean.getPoiLat() != 0) {
				LatLng poi = new LatLng(poiBean.getPoiLat(), poiBean.getPoiLon());
				Marker marker;
				if (!"".equals(poiBean.getPoiNumber())) {
					marker = mMap.addMarker(new MarkerOptions().position(poi).icon(BitmapDescriptorFactory.fromBitmap(MarkerWithText.writeTextOnDrawable(getContext(), R.mipmap.poi_map_inactive, poiBean.getPoiNumber(), false))));
					marker.setTag(poiBean);
				} else {
					marker = mMap.addMarker(new MarkerOptions().position(poi).icon(BitmapDescriptorFactory.fromResource(R.mipmap.waypoint)));
					marker.setTag(poiBean);
				}
				markerMap.put(poiBean, marker);

				if (firstnotset) {
					mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(poi.latitude, poi.longitude), 14));
					firstnotset = false;
				}
			}
		}

		// Route supplied by the hosting activity. Its z-index of 1000 draws it over overlays with
		// a lower z-index, such as the offline tiles, which are added without one.
		PolylineOptions polyLine = ((TourActivity) getActivity()).readPolyLine();
		polyLine.color(Color.parseColor("#008ACF"));
		mMap.addPolyline(polyLine).setZIndex(1000);

	}

	@Override
	public boolean onMarkerClick(final Marker marker) {
			// Finds the POI at the marker's exact position by comparing coordinates. The loop
			// never stops early, so when two POIs share a position the later one wins, and with no
			// match nr stays -1.
			LatLng pos = marker.getPosition();
		int nr = -1;
		for (int i = 0; i < mPoi_Bean_list.size(); i++) {
			if (pos.latitude == mPoi_Bean_list.get(i).getPoiLat() && pos.longitude == mPoi_Bean_list.get(i).getPoiLon()) {
				nr = i;
			}
		}


		adapter.notifyDataSetChanged();
		// Scrolls to row nr + 1, 10 px below the top. Example: a marker for the POI at index 3
		// brings row 4 to the top, and no match brings row 0.
		listViewPoi.setSelectionFromTop(nr + 1, 10);
		firstVisibleListPosition = nr;
		// Returning false lets the map also run its default marker-click behaviour.
		return false;
	}


	@Override
	public void onScrollStateChanged(AbsListView absListView, int scrollState) {
		// Nothing to do.
	}

	@Override
	public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Treats the top row as the active POI, as the scroll-change listeners do.
		updateActivePoiOnMap((PoiBean) ((ListView) absListView).getItemAtPosition(firstVisibleItem));
	}

	/**
	 * Makes poiBean the active POI. The camera animates to it, its marker gets the active icon and
	 * the highest z-index, and the previous active marker goes back to the inactive icon and
	 * z-index 1.
	 */
	private void updateActivePoiOnMap(PoiBean poiBean) {
		if (poiBean != null && !poiBean.equals(activePoiBean)) {
			if (mMap != null) {
				// A zoomLevel of 0 means no zoom is known yet, so the camera only pans and keeps
				// its zoom.
				if (zoomLevel != 0){
				CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(new LatLng(poiBean.getPoiLat(), poiBean.getPoiLon()), zoomLevel);
				mMap.animateCamera(cu);}
				else {
                    mMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(poiBean.getPoiLat(), poiBean.getPoiLon())));
                }
				// Icon changes are wrapped, so an exception here skips the remaining icon changes
				// but still lets activePoiBean move on below.
				try {
                    // Numbered POIs get their number redrawn on the active image, and POIs with an
                    // empty number use the active waypoint image. initMarkers uses the same
                    // empty-number test to pick icons.
                    if(!"".equals(poiBean.getPoiNumber())){
				 if(markerMap.containsKey(poiBean)){ markerMap.get(poiBean).setIcon(BitmapDescriptorFactory.fromBitmap(MarkerWithText.writeTextOnDrawable(getContext(),R.mipmap.poi_map_active,poiBean.getPoiNumber(),true)));
                    markerMap.get(poiBean).setZIndex(Float.MAX_VALUE);
				 }
				}
                else {
                        if(markerMap.containsKey(poiBean)){ markerMap.get(poiBean).setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.waypoint_active));
                            markerMap.get(poiBean).setZIndex(Float.MAX_VALUE);}
                }
                    if(activePoiBean!=null) {
                        if (!"".equals(activePoiBean.getPoiNumber())) {
                            if(markerMap.containsKey(activePoiBean)){markerMap.get(activePoiBean).setIcon(BitmapDescriptorFactory.fromBitmap(MarkerWithText.writeTextOnDrawable(getContext(), R.mipmap.poi_map_inactive, activePoiBean.getPoiNumber(), false)));
                            markerMap.get(activePoiBean).setZIndex(1);}
                        } else {
                            if(markerMap.containsKey(activePoiBean)){markerMap.get(activePoiBean).setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.waypoint));
                            markerMap.get(activePoiBean).setZIndex(1);}
                        }
                    }
				}
				catch (Exception e){
				if (BuildConfig.DEBUG) {
					Log.i("Tourias","Exception beim Markerwechsel");
				}}
				// Set only once the map exists, so a POI chosen before onMapReady is applied in
				// full on the next call.
				activePoiBean = poiBean;
			}
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Saves the current map mode in the static flag, then removes all markers, the route and
	 * overlays from the map. setMyLocationEnabled needs a location permission. Without fine or
	 * coarse permission, the method returns before clearing, and enterTabFragment clears.
	 */
	public void leaveTabFragment() {
		if (BuildConfig.DEBUG) { Log.w("MAPTEST", "leaveTab LIST");}
		if (mMap.getMapType() == GoogleMap.MAP_TYPE_NONE) {
			offlinemapActive = true;
		} else {
			offlinemapActive = false;
		}
		if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		mMap.setMyLocationEnabled(false);
		mMap.clear();
	}

	/**
	 * Clears the map, applies the map mode stored by leaveTabFragment and re-adds markers and the
	 * route. initMarkers replaces the markerMap entries with the new markers.
	 */
	public void enterTabFragment() {
		if (BuildConfig.DEBUG) {Log.w("MAPTEST","enterTabFragment LIST");}
		// clear also removes the tile overlay, so in offline mode a new one is always added here.
		// onMapReady, by contrast, reuses an overlay it already holds.
		mMap.clear();
		if (offlinemapActive) {
				offlineMapList.setImageResource(R.mipmap.icon_offmap_active);
				mMap.setMapType(GoogleMap.MAP_TYPE_NONE);
				try {
					File tilesFile = new File(getContext().getFilesDir(), aTargetDir + offmapsFilename);
					ExpandedMBTilesTileProvider tileProvider = new ExpandedMBTilesTileProvider(tilesFile, 512, 512);
					//Add the tile overlay to the map.
					TileOverlayOptions opts = new TileOverlayOptions().tileProvider(tileProvider);
					mOfflineTiles = mMap.addTileOverlay(opts);
					CameraUpdateAnimator animator = new CameraUpdateAnimator(mMap, mOnCameraIdleListener);
					animator.add(CameraUpdateFactory.newLatLngZoom(new LatLng(nextPoiBean.getPoiLat().doubleValue(), nextPoiBean.getPoiLon().doubleValue()), zoomLevel), false, 1000);
					animator.execute();
					SQLiteDatabase db = SQLiteDatabase.openDatabase(getContext().getFilesDir()+"/"+ aTargetDir + offmapsFilename,null,SQLiteDatabase.OPEN_READONLY);
					Cursor query = db.rawQuery("SELECT name,value FROM metadata", null);
					if (query.moveToFirst()){
						do {
							String key=query.getString(0);
							String value=query.getString(1);
							if (key.equals("minzoom")) {minzoom=value;}
							if (key.equals("maxzoom")) {maxzoom=value;}
						} while (query.moveToNext());
					}
					query.close();
					db.close();
				} catch (Exception e){
					e.printStackTrace();
				}
			mOfflineTiles.setTransparency(0.0f);
			mMap.setMinZoomPreference(Float.parseFloat(minzoom));
			mMap.setMaxZoomPreference(Float.parseFloat(maxzoom)+1);
		} else {
			offlineMapList.setImageResource(R.mipmap.icon_offmap_inactive);
			mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			if (mOfflineTiles!=null) {mOfflineTiles.setTransparency(1.0f);}
			mMap.setMinZoomPreference(0f);
			mMap.setMaxZoomPreference(100f);
		}
		// The location layer is turned on only when fine or coarse permission is granted. Without
		// either, the empty branch leaves it off.
		if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
		} else {
			mMap.setMyLocationEnabled(true);
		}
		adapter.notifyDataSetChanged();
		// Rebuilds the markers and the route that clear removed.
		initMarkers();
	}


	/**
	 * Asks before leaving the app and names the top POI in bold through Html.fromHtml. On yes, it
	 * logs an analytics event and opens a Google Maps directions link to that POI.
	 */
	private void navigationPoi() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle(R.string.navi_titel)
				.setMessage(Html.fromHtml(getString(R.string.navi_hinweis) + "    " + "<b>" + nextPoiBean.getPoiTitel() + "</b>"))
				.setCancelable(false)
				.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						mFirebaseAnalytics.logEvent("NavigationExternal",null);
						// The device position is the start of the route only when both of its
						// coordinates are known. Otherwise the link gives just the destination.
						if( nextPoiBean!=null && TourActivity.myPosition_lat != null && TourActivity.myPosition_lon != null ){
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?saddr=" + TourActivity.myPosition_lat+","+TourActivity.myPosition_lon +
							"&daddr=" + nextPoiBean.getPoiLat() +","+ nextPoiBean.getPoiLon()));
							startActivity(intent);
						}
						else{
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr=" + nextPoiBean.getPoiLat() +","+ nextPoiBean.getPoiLon()));
							startActivity(intent);
						}
					}
				});
		builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();

	}

	/**
	 * Tells the user which map is now showing and logs the switch. The message follows the current
	 * map type, so callers must set the type first.
	 */
	public void showPopupMenu() {
		androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
		if (mMap.getMapType() == GoogleMap.MAP_TYPE_NONE) {
			builder.setMessage(R.string.offline_map_popup);
			mFirebaseAnalytics.logEvent("SwitchOfflineMap",null);
		} else {
			builder.setMessage(R.string.online_map_popup);
			mFirebaseAnalytics.logEvent("SwitchOnlineMap",null);
		}
		builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		androidx.appcompat.app.AlertDialog alert = builder.create();
		alert.show();
	}

	private void offlineMapDownload() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle(R.string.offline_map_download)
				.setCancelable(true)
				.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mFirebaseAnalytics.logEvent("DownloadOfflinemap",null);
						// The task gets five strings in this order: tour id, "true", band,
						// numberDis and the loader URL from resources. Band and numberDis are the
						// same values that form offmapsFilename.
						String params[] = {MyApplication.getSelectedTour().getTourId(), "true", MyApplication.getSelectedDestination().getBand(), MyApplication.getSelectedTour().getNumberDis(), getString(R.string.manuel_destination_loader_url)};
						OffMapsDownloadTask om = new OffMapsDownloadTask(getString(R.string.downloading), getString(R.string.cancel), getContext());
						om.execute(params);
					}
				});
		builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

}
