/*
 * Stand-in for the Google Maps service (Play services), which is not rebuilt here: the members
 * SettingFragment uses.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
