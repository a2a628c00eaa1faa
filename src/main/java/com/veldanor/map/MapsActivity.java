/*
 * Shows a Google map centred on the device and marks the people from ActivityHomeScreen's parallel
 * lists (latitude, longitude, role, first and last name) whose role matches the selected tab.
 * onResume and each tab click run setUpMapHere. It gets the map once, binds the views, connects
 * the location provider, reads a fix from GPSTracker, reverse-geocodes that fix into the address
 * fields, moves the camera and finally calls addMarkers. The two indicator views show which tab is
 * active. The back arrow and the back key both clear ActivityHomeScreen.map_details before
 * finishing.
 */
package com.veldanor.map;

import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.veldanor.R;
import com.veldanor.main.ActivityHomeScreen;
import com.veldanor.utils.Log;

import java.io.IOException;
import java.util.List;

public class MapsActivity extends FragmentActivity implements
        LocationProvider.LocationCallback
        , View.OnClickListener, LocationListener
,GoogleMap.OnMarkerClickListener{


    UiSettings mapSettings;
    /**
     * Views bound by setUpViews, not by onCreate, so they are null until the first setUpMapHere
     * has run.
     */
    TextView maintitle,cashPointTab,merchantTab;
    ImageView backArraow;
    RelativeLayout cashPointMap,merchantMap;
    View cashPointTabIndicator,merchantTabIndicator;
    MarkerOptions options;
    private static final String GOOGLE_API_KEY = "YOUR_GOOGLE_API_KEY";
    public static final String TAG = MapsActivity.class.getSimpleName();
    private GoogleMap mMap;
    private LocationProvider mLocationProvider;
    GPSTracker gps;
    /**
     * Written both by setUpMapHere from GPSTracker and by onLocationChanged; the camera only
     * follows the value read in setUpMapHere.
     */
    double currentLatitude ;
    double currentLongitude ;
    private int PROXIMITY_RADIUS = 1000;
    List<Address> geocodeMatches = null;
    Typeface face;
    /**
     * Filled from the first reverse-geocoding match; if no match or an IOException occurs, they
     * keep their previous values.
     */
    String Address1,Address2,State,Zipcode,Country;
    Marker lastMarker;
    String MESSAGE;
    EditText etdEnterName;
    Button btnSearch;
    /**
     * Counter reset by onLocationChanged; the loops in addMarkers declare their own i and don't
     * touch it.
     */
    int i = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        // Loaded once here and applied to the title on every setUpViews call, so it must exist
        // before the first onResume.
        face = Typeface.createFromAsset(getAssets(), "fonts/Hero.otf");


    }

    /**
     * Runs on every map setup, so each call finds the views again and registers this activity as
     * their click listener again, replacing the previous registration.
     */
    private void setUpViews(){
        etdEnterName = (EditText)findViewById(R.id.placeText);
        btnSearch = (Button) findViewById(R.id.btnFind);
        btnSearch.setOnClickListener(this);
        maintitle = (TextView) findViewById(R.id.maintitle);
        maintitle.setTypeface(face);

        backArraow = (ImageView) findViewById(R.id.backArraow);
        backArraow.setOnClickListener(this);

        cashPointTab = (TextView) findViewById(R.id.cashPointTab);
        merchantTab = (TextView) findViewById(R.id.merchantTab);

        cashPointTabIndicator = (View) findViewById(R.id.cashPointTabIndicator);
        merchantTabIndicator = (View) findViewById(R.id.merchantTabIndicator);

        cashPointTab.setOnClickListener(this);
        merchantTab.setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        try{
            setUpMapHere("CASH-POINT");
            // The indicators can be touched here only because setUpMapHere has already bound them
            // through setUpViews.
            cashPointTabIndicator.setVisibility(View.VISIBLE);
            merchantTabIndicator.setVisibility(View.GONE);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * The operation must be "CASH-POINT" or "MERCHANT". addMarkers ignores any other value and leaves
     * the map with no markers.
     */
    private void setUpMapHere(String operation) {
        try{
            setUpMapIfNeeded();
            setUpViews();
            // One provider is created on the first call and connected again on every call, so
            // onPause disconnects the only one.
            if (mLocationProvider == null) {
                mLocationProvider = new LocationProvider(this, this);
            }
            // Scroll, tilt and rotate gestures and the zoom controls are switched on again on
            // every setup, on the map instance kept in mMap.
            mapSettings = mMap.getUiSettings();
            mapSettings.setScrollGesturesEnabled(true);
            mapSettings.setTiltGesturesEnabled(true);
            mapSettings.setRotateGesturesEnabled(true);
            mapSettings.setZoomControlsEnabled(true);
            mLocationProvider.connect();
            gps = new GPSTracker(MapsActivity.this);
            // Without a fix the camera is not moved and a settings alert is shown instead, but
            // addMarkers still runs below.
            if (gps.canGetLocation()){
                currentLatitude = gps.getLatitude();
                currentLongitude = gps.getLongitude();
                Log.e(currentLatitude + "",currentLongitude+"");
                LatLng ownLocationCurrent = new LatLng(currentLatitude, currentLongitude);
                // The camera's final view is set by moveCamera further down, which puts the device
                // position at zoom level 14.
                mMap.animateCamera(CameraUpdateFactory.zoomIn());
                Geocoder geocoder = new Geocoder(MapsActivity.this);
                try {
                    // Asks for at most one match; a network or service failure throws IOException,
                    // which is logged here so the camera move still happens.
                    geocodeMatches = geocoder.getFromLocation(currentLatitude,currentLongitude,1);
                    if(geocodeMatches != null && !geocodeMatches.isEmpty()){
                        Address1 =geocodeMatches.get(0).getAddressLine(0);
                        Address2 = geocodeMatches.get(0).getAddressLine(1);
                        State = geocodeMatches.get(0).getAdminArea();
                        Zipcode = geocodeMatches.get(0).getPostalCode();
                        Country = geocodeMatches.get(0).getCountryName();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(ownLocationCurrent, 14));
            }
            else
            {
                // The "MAPS" argument is passed to GPSTracker unchanged.
                gps.showSettingsAlert("MAPS");
            }
            addMarkers(operation);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pairs with the connect in setUpMapHere; the provider field is created there, so onPause
        // depends on a setup having reached that line.
        mLocationProvider.disconnect();
    }

    private void setUpMapIfNeeded() {

        try{
            // The map is fetched from the fragment only once; later calls keep the same instance,
            // so markers and settings apply to it.
            if (mMap == null) {
                mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
                if (mMap != null) {
                    setUpMap();
                }
                mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Called only when the map was obtained; the body is empty, so all map configuration happens
     * in setUpMapHere.
     */
    private void setUpMap() {
    }

    @Override
    public void handleNewLocation(Location location) {
        // Only logs the location; the camera and markers don't react to it.
        Log.e(TAG, location.toString());

    }

    @Override
    public void onClick(View v) {
        // Both tab cases clear the map before rebuilding it. addMarkers clears it again, so markers
        // from the other tab never remain.
        switch (v.getId()){
            case R.id.backArraow:
                // Same cleanup as onBackPressed, so both ways out leave map_details null.
                ActivityHomeScreen.map_details = null;
                finish();
                break;

            case R.id.cashPointTab:
                try{
                    mMap.clear();
                    cashPointTabIndicator.setVisibility(View.VISIBLE);
                    merchantTabIndicator.setVisibility(View.GONE);
                    setUpMapHere("CASH-POINT");
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;

            case R.id.merchantTab:
                try{
                    mMap.clear();
                    cashPointTabIndicator.setVisibility(View.GONE);
                    merchantTabIndicator.setVisibility(View.VISIBLE);
                    setUpMapHere("MERCHANT");
                }catch (Exception e){
                    e.printStackTrace();
                }

                break;
        }
    }

    // Places a marker for every entry whose role matches the tab: "M" for cash points, "A" for merchants.
    private void addMarkers(String operation) {
        try{
            // Removes markers from any earlier call before the matching ones are added.
            mMap.clear();
            if(operation.equals("CASH-POINT")){
                Log.e("CASH","CASH");

                // The contains check skips the loop when no entry has role "M". Otherwise every
                // index of listOfLat is visited, so the role, longitude and name lists must hold
                // at least as many entries, aligned by index.
                if(ActivityHomeScreen.listOfRole.contains("M")){
                    Log.e("1","1");
                    for(int i=0;i<ActivityHomeScreen.listOfLat.size();i++){
                        if(ActivityHomeScreen.listOfRole.get(i).equals("M")){
                            // With roles ["M","A","M"], indexes 0 and 2 get markers titled "First
                            // Last". A coordinate that Double.parseDouble can't read throws, and
                            // the outer catch stops the loop, keeping the markers already added.
                            LatLng markerPosition = new LatLng(Double.parseDouble(ActivityHomeScreen.listOfLat.get(i)),Double.parseDouble(ActivityHomeScreen.listOfLan.get(i)));
                            // lastMarker ends up holding the marker added last, or its value from
                            // an earlier call if none matched.
                            lastMarker = mMap.addMarker(new MarkerOptions()
                                    .position(markerPosition)
                                    .title(ActivityHomeScreen.listOfFirstName.get(i)+" "+ActivityHomeScreen.listOfLastName.get(i) )
                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_action_marker)));
                        }
                        else{
                            Log.e("CASH else","CASH else");
                        }
                    }
                }

            }
            else if(operation.equals("MERCHANT")){
                Log.e("MER","MER");

                    // Mirrors the cash-point branch with role "A"; the same parallel-list and
                    // parse rules apply.
                    if(ActivityHomeScreen.listOfRole.contains("A")){
                        for(int i=0;i<ActivityHomeScreen.listOfLat.size();i++){
                            if(ActivityHomeScreen.listOfRole.get(i).equals("A")){
                                LatLng markerPosition = new LatLng(Double.parseDouble(ActivityHomeScreen.listOfLat.get(i)),Double.parseDouble(ActivityHomeScreen.listOfLan.get(i)));
                                lastMarker = mMap.addMarker(new MarkerOptions()
                                        .position(markerPosition)
                                        .title(ActivityHomeScreen.listOfFirstName.get(i)+" "+ActivityHomeScreen.listOfLastName.get(i) )
                                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_action_marker)));
                            }
                            else{
                                Log.e("MER else","MER else");
                            }
                        }
                    }


            }

            // Registered after the markers, on every call; onMarkerClick below decides what a tap
            // does.
            mMap.setOnMarkerClickListener(this);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // This resets the counter field, not the loop variable of the same name in addMarkers.
        i=0;

        // Only updates the stored coordinates; the camera and markers stay unchanged until the
        // next setUpMapHere.
        currentLatitude = location.getLatitude();
        currentLongitude = location.getLongitude();

    }


    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    @Override
    public void onBackPressed() {
        // Clears the shared map details first so the home screen sees them as gone once this
        // activity finishes.
        ActivityHomeScreen.map_details = null;
        finish();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false lets the map run its default marker handling, which shows the marker's
        // title as an info window.
        return false;
    }


}
