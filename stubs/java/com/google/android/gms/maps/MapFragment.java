// Stand-in for Google Maps' MapFragment (play-services-maps): the app only declares a field of
// this type, so the stand-in is the bare type.
package com.google.android.gms.maps;

public class MapFragment {
}
