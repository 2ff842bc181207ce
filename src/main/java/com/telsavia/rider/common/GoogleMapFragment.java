/*
 * An activity that parses the point from the intent, puts a SupportMapFragment in place of the
 * whole content view, and waits for onMapReady to add the marker and centre on the point. The
 * point is set in onCreate, before the map can be ready.
 */
package com.telsavia.rider.common;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * The map screen: a Google map with a marker at the point the page clicked, given as "lat,lng" in
 * the latLng extra, centred on it.
 */
public class GoogleMapFragment extends AppCompatActivity implements OnMapReadyCallback {
    LatLng point;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // "12.97, 77.59" splits and trims to 12.97 and 77.59, and any parts after a second comma
        // are ignored. A missing extra or one without a comma throws here, before any map is
        // built.
        String[] latLng = getIntent().getStringExtra("latLng").split(",");
        point = new LatLng(Double.parseDouble(latLng[0].trim()), Double.parseDouble(latLng[1].trim()));
        SupportMapFragment mapFragment = SupportMapFragment.newInstance();
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, mapFragment).commit();
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(@NonNull GoogleMap googleMap) {
        googleMap.addMarker(new MarkerOptions().position(point));
        // Zoom 15 shows streets around the point.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(point, 15));
    }
}
