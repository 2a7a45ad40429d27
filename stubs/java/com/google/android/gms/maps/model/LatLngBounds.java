// Stand-in for Google Maps' LatLngBounds (play-services-maps).
package com.google.android.gms.maps.model;

/**
 * A west edge east of the east edge means the box crosses the 180th meridian, for contains and
 * getCenter alike.
 */
public final class LatLngBounds {

    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        if (southwest.latitude > northeast.latitude) {
            throw new IllegalArgumentException("southern latitude exceeds northern latitude (" + southwest.latitude + " > " + northeast.latitude + ")");
        }
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public boolean contains(LatLng point) {
        boolean inLongitude = southwest.longitude <= northeast.longitude
                ? southwest.longitude <= point.longitude && point.longitude <= northeast.longitude
                : southwest.longitude <= point.longitude || point.longitude <= northeast.longitude;
        return southwest.latitude <= point.latitude && point.latitude <= northeast.latitude && inLongitude;
    }

    public LatLng getCenter() {
        double east = northeast.longitude < southwest.longitude ? northeast.longitude + 360 : northeast.longitude;
        double longitude = (southwest.longitude + east) / 2;
        return new LatLng((southwest.latitude + northeast.latitude) / 2, longitude > 180 ? longitude - 360 : longitude);
    }
}
