/*
 * Tests sending money and agent top-up from the home screen against the server's balances, along
 * with the contact picker and the number and amount checks. sendFrom fills the form, submits it
 * and confirms. started waits for the result activity and builds it, because Robolectric records
 * started activities instead of launching them. A ContentProvider registered under the contacts
 * authority answers the picker's query with a set number. Balances are compared as BigDecimal,
 * whose equals also compares scale, so the expected values carry two decimals.
 */
package com.veldanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.veldanor.View.FragmentSendMoneyScreen;
import com.veldanor.main.ActivityHomeScreen;
import com.veldanor.main.ActivitySuccessfullScreen;
import com.veldanor.utils.SaveUtils;
import java.math.BigDecimal;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SendMoneyTest {
	/**
	 * Set as the recipient's picture. After the send, the same string is expected in
	 * FragmentSendMoneyScreen.propic.
	 */
	private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC";

	/** Plays the contacts app's data: every phone row it is asked for holds this number. */
	public static class Contacts extends ContentProvider {
		/**
		 * Static because Robolectric creates the provider instance. pickContact sets the value
		 * before registering the provider.
		 */
		static String number;

		@Override public boolean onCreate() { return true; }
		/**
		 * Ignores the uri, selection and order and returns one row with one value.
		 * MatrixCursor.addRow rejects a row whose length differs from the column count, so this
		 * fits only a projection that names exactly one column.
		 */
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] {number});
			return cursor;
		}
		@Override public String getType(Uri uri) { return Phone.CONTENT_ITEM_TYPE; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	private static BigDecimal balance(StandInServer server, String mobile) {
		return server.account(mobile).balance;
	}

	/** Fills the screen's number and amount, submits and confirms in the confirm dialog. */
	private static void sendFrom(Activity home, String mobile, String amount) {
		Screens.type(home, R.id.etdMobileNumber, mobile);
		Screens.type(home, R.id.etdAmount, amount);
		Screens.click(home, R.id.btnSubmit);
		// The confirm view is clicked without an idle. The caller's later waits drive the looper.
		ShadowDialog.getLatestDialog().findViewById(R.id.txtConfirm).performClick();
	}

	/** Waits until the activity starts target and returns the result screen built from it. */
	private static <T extends Activity> T started(Activity from, Class<T> target) {
		// The array lets the lambda hand the matching intent out.
		Intent[] found = new Intent[1];
		Screens.waitFor(() -> {
			// getNextStartedActivity removes each intent it returns, so an activity of another
			// class started first is read and dropped.
			Intent next = shadowOf(from).getNextStartedActivity();
			if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(target.getName())) {
				found[0] = next;
			}
			return found[0] != null;
		});
		T activity = Robolectric.buildActivity(target, found[0]).setup().get();
		Screens.idle();
		return activity;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Clicks the phone book icon and answers the picker with a contact holding this number. */
	private static void pickContact(Activity home, String number) {
		Contacts.number = number;
		// Registering under ContactsContract.AUTHORITY routes the app's contact queries to
		// Contacts.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		Screens.click(home, R.id.phoneBook);
		Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The result points at phone row 1. Contacts answers any row with the number set above.
		shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(ContentUris.withAppendedId(Phone.CONTENT_URI, 1)));
		Screens.idle();
	}

	@Test
	public void sendMoneyMovesMoneyShowsResultAndGoesBackHome() {
		StandInServer server = Screens.server();
		server.account("9876543211").pic = PNG;
		ActivityHomeScreen home = Screens.logIn("9876543210", "1234");
		Screens.click(home, R.id.sendMoneyClick);
		sendFrom(home, "9876543211", "100");
		ActivitySuccessfullScreen result = started(home, ActivitySuccessfullScreen.class);
		assertEquals("send money", text(result, R.id.screenTitle));
		assertTrue(text(result, R.id.txtTransactionMessageOneValue).endsWith(" 100"));
		assertEquals(PNG, FragmentSendMoneyScreen.propic);
		// The seed balances are 1500.00 and 250.50 (see serverRefusesAmountAboveBalance): 1500.00
		// − 100 = 1400.00 and 250.50 + 100 = 350.50.
		assertEquals(new BigDecimal("1400.00"), balance(server, "9876543210"));
		assertEquals(new BigDecimal("350.50"), balance(server, "9876543211"));
		Screens.click(result, R.id.imgBack);
		// Answering the back dialog's positive button starts home and finishes the result screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ActivityHomeScreen back = started(result, ActivityHomeScreen.class);
		assertTrue(result.isFinishing());
		assertEquals("1400.00", text(back, R.id.txtBalanceRs));
	}

	@Test
	public void agentTopsUpFromTheDrawer() {
		StandInServer server = Screens.server();
		ActivityHomeScreen home = Screens.logIn("9876543220", "5678");
		((ListView) home.findViewById(R.id.left_drawer)).performItemClick(null, 1, 1);
		Screens.idle();
		sendFrom(home, "9876543212", "500");
		ActivitySuccessfullScreen result = started(home, ActivitySuccessfullScreen.class);
		assertEquals("top Up", text(result, R.id.screenTitle));
		// The result screen shows the recipient's name on btnGo.
		assertEquals("Meena Iyer", text(result, R.id.btnGo));
		assertTrue(text(result, R.id.txtTransactionMessageOneValue).endsWith(" 500"));
		// The new balance is also saved in the PREFERENCE preferences under the BALANCE key.
		assertEquals("9500.00", SaveUtils.getUserBalance("PREFERENCE", result, "BALANCE", null));
		assertEquals(new BigDecimal("9500.00"), balance(server, "9876543220"));
		assertEquals(new BigDecimal("500.00"), balance(server, "9876543212"));
	}

	@Test
	public void topUpTilesContactPickerFillsTheNumber() {
		Screens.server();
		ActivityHomeScreen home = Screens.logIn("9876543220", "5678");
		Screens.click(home, R.id.sendMoneyClick);
		// The picked number carries a +91 prefix, a space and a dash. The field ends up with just
		// the ten digits.
		pickContact(home, "+91 98765-43211");
		assertEquals("9876543211", ((EditText) home.findViewById(R.id.etdMobileNumber)).getText().toString());
		home.finish();
	}

	@Test
	public void sendMoneyContactPickerFillsTheNumber() {
		Screens.server();
		ActivityHomeScreen home = Screens.logIn("9876543210", "1234");
		Screens.click(home, R.id.sendMoneyClick);
		// Here the prefix is 091 and the separators are spaces, and the same ten digits result.
		pickContact(home, "091 98765 43211");
		assertEquals("9876543211", ((EditText) home.findViewById(R.id.etdMobileNumber)).getText().toString());
	}

	@Test
	public void sendMoneyChecksNumberAndAmount() {
		Screens.server();
		ActivityHomeScreen home = Screens.logIn("9876543210", "1234");
		Screens.click(home, R.id.sendMoneyClick);
		Screens.type(home, R.id.etdMobileNumber, "9876543210");
		Screens.type(home, R.id.etdAmount, "10");
		Screens.click(home, R.id.btnSubmit);
		// The sender's own number is refused.
		assertEquals("Use different mobile number !", Screens.awaitDialog());
		Screens.type(home, R.id.etdMobileNumber, "9876543211");
		Screens.type(home, R.id.etdAmount, "");
		Screens.click(home, R.id.btnSubmit);
		assertEquals("Enter amount !", Screens.awaitDialog());
		Screens.type(home, R.id.etdAmount, "0.5");
		Screens.click(home, R.id.btnSubmit);
		assertEquals("Amount should be more than Rs. 1 !", Screens.awaitDialog());
		// A lone decimal point counts as no amount.
		Screens.type(home, R.id.etdAmount, ".");
		Screens.click(home, R.id.btnSubmit);
		assertEquals("Enter amount !", Screens.awaitDialog());
	}

	@Test
	public void topUpRefusedThenAnUnreadableReplyShowsNoOldError() {
		Screens.server();
		ActivityHomeScreen home = Screens.logIn("9876543220", "5678");
		Screens.click(home, R.id.sendMoneyClick);
		// 9999999999 is not a registered account, so the server refuses the top-up.
		sendFrom(home, "9999999999", "100");
		assertEquals("Mobile number not registered !", Screens.awaitDialog());
		Screens.withWalletAt("/WALLET/AddMoneyReturn.aspx", () -> sendFrom(home, "9999999999", "100"));
		Screens.awaitProgressGone();
		// After the non-JSON reply, no dialog is showing, so the earlier refusal message is not
		// shown again.
		assertNull(Screens.dialogText());
		home.finish();
	}

	@Test
	public void serverRefusesAmountAboveBalance() {
		StandInServer server = Screens.server();
		ActivityHomeScreen home = Screens.logIn("9876543210", "1234");
		Screens.click(home, R.id.sendMoneyClick);
		// 1500.01 is 0.01 over the sender's 1500.00 balance, so the server refuses it.
		sendFrom(home, "9876543211", "1500.01");
		assertEquals("Insufficient balance !", Screens.awaitDialog());
		Screens.withWalletAt("/WALLET/AddMoneyReturn.aspx", () -> sendFrom(home, "9876543211", "1500.01"));
		Screens.awaitProgressGone();
		assertNull(Screens.dialogText());
		// The refused and unreadable sends leave both balances at their seed values.
		assertEquals(new BigDecimal("1500.00"), balance(server, "9876543210"));
		assertEquals(new BigDecimal("250.50"), balance(server, "9876543211"));
	}
}
