/*
 * Tests the map screen opened from home: which places each tab shows as markers, where the camera
 * centres, and the alert when no location provider is on. openMap logs in, taps the map button,
 * checks that the intent targets MapsActivity and builds it. mapOf reaches the GoogleMap inside
 * its SupportMapFragment, and titles lists the marker titles in the map's order. Location tests
 * set up the shadow LocationManager before calling openMap, because the screen reads it while it
 * starts.
 */
package com.veldanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.veldanor.main.ActivityHomeScreen;
import com.veldanor.map.MapsActivity;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MapTest {

	/** From home's map button to the map screen the app opens with the server's places. */
	private MapsActivity openMap() {
		Screens.server();
		ActivityHomeScreen home = Screens.logIn("9876543210", "1234");
		Screens.click(home, R.id.buttonMap);
		// The intent may not be started at once; peek waits without taking it, leaving it for the
		// next line.
		Screens.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(MapsActivity.class.getName(), intent.getComponent().getClassName());
		MapsActivity map = Robolectric.buildActivity(MapsActivity.class, intent).setup().get();
		Screens.idle();
		return map;
	}

	private static GoogleMap mapOf(MapsActivity activity) {
		return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	private static List<String> titles(MapsActivity activity) {
		List<String> titles = new ArrayList<>();
		for (Marker marker : mapOf(activity).getMarkers()) {
			titles.add(marker.getTitle());
		}
		return titles;
	}

	@Test
	public void tabsShowCashPointsAndMerchantsAndBackCloses() {
		MapsActivity map = openMap();
		// Cash points are the tab shown first.
		assertEquals(List.of("Central Cash Point", "Lake Cash Point"), titles(map));

		Screens.click(map, R.id.merchantTab);
		// Switching tabs replaces the markers, leaving only the merchant.
		assertEquals(List.of("Ajay Singh"), titles(map));

		map.onBackPressed();
		assertTrue(map.isFinishing());
	}

	@Test
	public void cameraCentresOnTheLocationFix() {
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(12.97);
		fix.setLongitude(77.59);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// The location must be in place before openMap so the screen finds it as it starts.
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

		MapsActivity map = openMap();
		// A 1e-9 tolerance makes this an exact match on the coordinates set above.
		assertEquals(12.97, mapOf(map).getCameraPosition().target.latitude, 1e-9);
		assertEquals(77.59, mapOf(map).getCameraPosition().target.longitude, 1e-9);
	}

	@Test
	public void withoutGpsTheSettingsAlertShows() {
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		// Both GPS and network are off, so the screen has no provider to use.
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);

		MapsActivity map = openMap();
		assertEquals("GPS is not enabled. Do you want to go to settings menu?", Screens.awaitDialog());
		// The two cash point markers still load with location off.
		assertEquals(2, titles(map).size());
	}
}
