/*
 * Tests paying at a fuel pump by QR from the home screen: the scan, the pump session fetch, the
 * payment and its refusals. scan opens the scanner from the home tile and passes text straight to
 * its barcode callback, as a camera read would. It then returns whatever fragment the app put in
 * the container. atPump waits for the pump's session key to be saved in preferences before the
 * payment form is used. The payment tests then compare the balances the server holds.
 */
package com.veldanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.veldanor.View.FragmentDecoderActivity;
import com.veldanor.View.FragmentHomeScreen;
import com.veldanor.View.FragmentPayByQR;
import com.veldanor.main.ActivityHomeScreen;
import com.veldanor.utils.SaveUtils;
import java.math.BigDecimal;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PayByQrTest {
	/**
	 * The part before the bar is the account the payment test sees credited; the same text without
	 * the bar is refused, as the last test shows.
	 */
	private static final String PUMP_QR = "9876543230|1";

	private static Fragment current(ActivityHomeScreen home) {
		// Unlike CardTest's helper this does not idle, so callers idle before reading it.
		return home.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	/** Home tile "Pay by QR", then the camera reads text: the screen the app shows next. */
	private static Fragment scan(ActivityHomeScreen home, String text) {
		Screens.click(home, R.id.qrScanClick);
		FragmentDecoderActivity decoder = (FragmentDecoderActivity) current(home);
		// Calling the decoder's callback directly delivers a scan result without a camera.
		decoder.callback.barcodeResult(new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null));
		Screens.idle();
		return current(home);
	}

	/** Logged in as Asha, the pump's QR scanned and its session key fetched. */
	private static ActivityHomeScreen atPump() {
		ActivityHomeScreen home = Screens.logIn("9876543210", "1234");
		assertTrue(scan(home, PUMP_QR) instanceof FragmentPayByQR);
		// The session arrives after the form shows, so waiting keeps the payment from being sent
		// without it.
		Screens.waitFor(() -> SaveUtils.getPumpSession("Preference", home, SaveUtils.strPump1, null) != null);
		return home;
	}

	@Test
	public void payAtPumpPlacesPreAuthorisationAndGoesHome() {
		StandInServer server = Screens.server();
		ActivityHomeScreen home = atPump();
		Screens.type(home, R.id.etdAmount, "1200");
		Screens.type(home, R.id.etMPin, "1234");
		Screens.click(home, R.id.btnPayNow);
		assertEquals("Transaction Intiated...Please lift nozzle!", Screens.answerDialog());
		// 1500.00 minus 1200 leaves 300.00 for Asha, and the pump's account receives 1200.00.
		assertEquals(new BigDecimal("300.00"), server.account("9876543210").balance);
		assertEquals(new BigDecimal("1200.00"), server.account("9876543230").balance);
		// Once the dialog is answered, the app returns to the home fragment.
		assertTrue(current(home) instanceof FragmentHomeScreen);
	}

	@Test
	public void wrongMpinIsRefused() {
		StandInServer server = Screens.server();
		ActivityHomeScreen home = atPump();
		Screens.type(home, R.id.etdAmount, "100");
		Screens.type(home, R.id.etMPin, "9999");
		Screens.click(home, R.id.btnPayNow);
		assertEquals("Invalid MPIN !", Screens.awaitDialog());
		// The refused MPIN moves no money, so Asha keeps 1500.00.
		assertEquals(new BigDecimal("1500.00"), server.account("9876543210").balance);
	}

	@Test
	public void emptyAmountAsksForOne() {
		Screens.server();
		ActivityHomeScreen home = atPump();
		Screens.type(home, R.id.etMPin, "1234");
		Screens.click(home, R.id.btnPayNow);
		assertEquals("Please enter Desired amount !", Screens.awaitDialog());
	}

	@Test
	public void cancelledCameraRequestKeepsTheScanner() {
		Screens.server();
		ActivityHomeScreen home = Screens.logIn("9876543210", "1234");
		Screens.click(home, R.id.qrScanClick);
		FragmentDecoderActivity decoder = (FragmentDecoderActivity) current(home);
		// Request code 100 with empty arrays is how a cancelled permission request arrives; the
		// scanner must stay in the container.
		decoder.onRequestPermissionsResult(100, new String[0], new int[0]);
		Screens.idle();
		assertTrue(current(home) instanceof FragmentDecoderActivity);
	}

	@Test
	public void qrWithoutPumpGoesHome() {
		Screens.server();
		ActivityHomeScreen home = Screens.logIn("9876543210", "1234");
		assertTrue(scan(home, "9876543230") instanceof FragmentHomeScreen);
		// A scan without the pump part returns to home and explains itself in a toast.
		assertEquals("Unable to scan QR", ShadowToast.getTextOfLatestToast());
	}
}
