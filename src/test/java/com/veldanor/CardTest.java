/*
 * Tests the card screens reached from the home drawer: the card list with its balance, block and
 * rename actions, the wallet-to-card fund transfer, and the physical card request behind an OTP.
 * The helpers tap a drawer row or a submit button and return the fragment that then fills the home
 * container. current idles first so that pending fragment transactions have committed. Assertions
 * check both what the app shows and what the server recorded: a card's status or balance, the
 * wallet balance and the list of card requests.
 */
package com.veldanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.veldanor.View.FragmentEnterOtpScreen;
import com.veldanor.View.Fragment_CardAddress;
import com.veldanor.main.ActivityHomeScreen;
import java.math.BigDecimal;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CardTest {

	/**
	 * Every test logs in with this number and uses it to look up the account's server records.
	 */
	private static final String ASHA = "9876543210";

	@Test
	public void cardDetailsShowBalanceBlockAndRename() {
		StandInServer server = Screens.server();
		ActivityHomeScreen home = Screens.logIn(ASHA, "1234");
		// Drawer row 6 opens the card list.
		ListView list = (ListView) drawerRow(home, 6).getView().findViewById(R.id.lstCard);
		// The adapter is set only once the cards have arrived, so the count of 3 is read after it
		// appears.
		Screens.waitFor(() -> list.getAdapter() != null);
		assertEquals(3, list.getAdapter().getCount());

		// Card 1 holds 200.00 on the server, the same card the fund transfer test raises to
		// 300.00.
		row(list, 1).findViewById(R.id.tvBalance).performClick();
		assertEquals("Balance = \u20B9200.00", Screens.awaitDialog());

		row(list, 2).findViewById(R.id.tvBlock).performClick();
		Screens.idle();
		assertEquals("Do you want to Block Card?", Screens.dialogText());
		// The server is only asked to block after the positive button confirms.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("Block Card Succesful !", Screens.awaitDialog());
		// Index 2 in the server's list is the card shown in list row 2.
		assertEquals("BLOCKED", server.cards(ASHA).get(2).status);

		row(list, 1).findViewById(R.id.tvChangeNick).performClick();
		Dialog nick = ShadowDialog.getLatestDialog();
		((EditText) nick.findViewById(R.id.etNickname)).setText("Family car");
		nick.findViewById(R.id.btnSubmit).performClick();
		// row() rebuilds the view from the adapter, so the new nickname appears once the adapter's
		// data is refreshed.
		Screens.waitFor(() -> text(row(list, 1)).startsWith("Family car"));
	}

	@Test
	public void fundTransferMovesWalletMoneyToTheCard() {
		StandInServer server = Screens.server();
		ActivityHomeScreen home = Screens.logIn(ASHA, "1234");
		Fragment transfer = fundTransfer(home);
		while (shadowOf(home).getNextStartedActivity() != null) {
			// drops the activities started before the transfer
		}
		type(transfer, R.id.etdAmount, "100");
		click(transfer, R.id.btnSubmit);
		// peek leaves the intent queued for the next line; the drain above ensures it is the
		// success screen.
		Screens.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		Intent success = shadowOf(home).getNextStartedActivity();
		assertEquals("FundTransfer", success.getStringExtra("WHICH_SCREEN"));
		// 1500.00 minus the 100 sent leaves 1400.00.
		assertEquals("1400.00", success.getStringExtra("BAL"));
		// BigDecimal.equals also compares scale, so the server must hold 1400.00 with two
		// decimals; 1400 would fail.
		assertEquals(new BigDecimal("1400.00"), server.account(ASHA).balance);
		// Card 1 goes from 200.00 to 300.00.
		assertEquals(new BigDecimal("300.00"), server.cards(ASHA).get(1).balance);
	}

	@Test
	public void fundTransferRefusesEmptyAndTooLargeAmounts() {
		Screens.server();
		Fragment transfer = fundTransfer(Screens.logIn(ASHA, "1234"));
		// With nothing typed, the empty check fires before any balance check.
		click(transfer, R.id.btnSubmit);
		assertEquals("Please enter amount !", Screens.awaitDialog());
		// 1500.01 is 0.01 over the 1500.00 wallet balance.
		type(transfer, R.id.etdAmount, "1500.01");
		click(transfer, R.id.btnSubmit);
		assertEquals("Insufficient balance !", Screens.awaitDialog());
	}

	@Test
	public void requestCardSendsOtpThenTakesTheAddress() {
		StandInServer server = Screens.server();
		ActivityHomeScreen home = Screens.logIn(ASHA, "1234");
		Fragment address = cardAddress(home, server);
		type(address, R.id.etAddress, "12 Lake Road");
		type(address, R.id.etCity, "Pune");
		type(address, R.id.etPincode, "411001");
		click(address, R.id.btnSubmit);
		assertEquals("Physical card request intiated !", Screens.awaitDialog());
		// CardRequest is compared with equals, so number, address, city and pincode must all match
		// the first request recorded.
		assertEquals(new StandInServer.CardRequest(ASHA, "12 Lake Road", "Pune", "411001"), server.cardRequests().get(0));
	}

	@Test
	public void requestCardRefusesAnEmptyAddress() {
		StandInServer server = Screens.server();
		Fragment address = cardAddress(Screens.logIn(ASHA, "1234"), server);
		click(address, R.id.btnSubmit);
		assertEquals("Please enter address !", Screens.awaitDialog());
		// The refusal happens before the server is asked, so no request is recorded.
		assertTrue(server.cardRequests().isEmpty());
	}

	private static Fragment fundTransfer(ActivityHomeScreen home) {
		Fragment transfer = drawerRow(home, 5);
		TextView from = (TextView) transfer.getView().findViewById(R.id.tvFromCard);
		// The from-label fills asynchronously, so waiting keeps the test from typing into a form
		// still loading.
		Screens.waitFor(() -> from.getText().length() > 0);
		assertEquals("Wallet 6071000000000011", from.getText().toString());
		return transfer;
	}

	private static Fragment otpScreen(ActivityHomeScreen home) {
		Fragment request = drawerRow(home, 7);
		// The number typed is the logged-in user's own.
		type(request, R.id.etdMobileNumber, ASHA);
		click(request, R.id.btnSubmit);
		Screens.waitFor(() -> current(home) instanceof FragmentEnterOtpScreen);
		return current(home);
	}

	private static Fragment cardAddress(ActivityHomeScreen home, StandInServer server) {
		Fragment otp = otpScreen(home);
		// The OTP is read from the server's record for this number.
		type(otp, R.id.etdEnterOTP, server.otp(ASHA));
		click(otp, R.id.btnSubmit);
		Screens.waitFor(() -> current(home) instanceof Fragment_CardAddress);
		return current(home);
	}

	private static Fragment drawerRow(ActivityHomeScreen home, int position) {
		((ListView) home.findViewById(R.id.left_drawer)).performItemClick(null, position, position);
		Screens.idle();
		return current(home);
	}

	private static Fragment current(ActivityHomeScreen home) {
		Screens.idle();
		return home.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	private static View row(ListView list, int position) {
		// A null convert view makes the adapter build a fresh row from its current data instead of
		// reusing one on screen.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View row) {
		return ((TextView) row.findViewById(R.id.tv1)).getText().toString();
	}

	private static void type(Fragment fragment, int id, String text) {
		((EditText) fragment.getView().findViewById(id)).setText(text);
	}

	private static void click(Fragment fragment, int id) {
		fragment.getView().findViewById(id).performClick();
		// Idling lets the click's posted work and any fragment change finish before the caller
		// checks.
		Screens.idle();
	}
}
