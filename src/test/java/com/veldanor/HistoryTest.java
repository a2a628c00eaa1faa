/*
 * Checks the transaction history after a transfer made through the app: Asha sends Ravi 100, then
 * each user's history lists it from their side, and a tap on it opens its receipt. openHistory
 * starts the history activity from the drawer. tab finds a pager page by the tag
 * FragmentPagerAdapter gives it and waits for its first load. firstRow turns the first row into
 * one string, so a single assertion covers text, date and colour.
 */
package com.veldanor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.veldanor.View.Fragment_Receipt;
import com.veldanor.main.ActivityHomeScreen;
import com.veldanor.main.ActivityTransactionHistoryScreen;
import java.math.BigDecimal;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

	/** Asha sends Ravi 100 from the home tile and waits until the server has moved it. */
	private static void ashaSendsRavi100(StandInServer server) {
		ActivityHomeScreen home = Screens.logIn("9876543210", "1234");
		Screens.click(home, R.id.sendMoneyClick);
		Screens.type(home, R.id.etdMobileNumber, "9876543211");
		Screens.type(home, R.id.etdAmount, "100");
		Screens.click(home, R.id.btnSubmit);
		// The send goes through only when the confirm view in the dialog is tapped.
		ShadowDialog.getLatestDialog().findViewById(R.id.txtConfirm).performClick();
		// Ravi's balance reaching 350.50, his starting 250.50 plus 100, shows the server has
		// finished the transfer.
		Screens.waitFor(() -> server.account("9876543211").balance.compareTo(new BigDecimal("350.50")) == 0);
	}

	/** Logs in, taps the drawer's "Transaction History" row and opens the history screen it starts. */
	private static ActivityTransactionHistoryScreen openHistory(String mobile, String mpin) {
		ActivityHomeScreen home = Screens.logIn(mobile, mpin);
		((ListView) home.findViewById(R.id.left_drawer)).performItemClick(null, 2, 2);
		Intent next = shadowOf(home).getNextStartedActivity();
		ActivityTransactionHistoryScreen history = Robolectric.buildActivity(ActivityTransactionHistoryScreen.class, next).setup().get();
		Screens.idle();
		return history;
	}

	/** The tab's page once its first answer is shown. */
	private static View tab(ActivityTransactionHistoryScreen history, int position) {
		// FragmentPagerAdapter tags each page android:switcher:<pager id>:<position>, so position
		// 0 is the first tab.
		Fragment page = history.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
		View view = page.getView();
		// The progress bar is hidden once the first answer is shown, whether that answer is rows
		// or the empty message.
		Screens.waitFor(() -> view.findViewById(R.id.pbProcessing).getVisibility() == View.GONE);
		return view;
	}

	/** The first row as shown: description, amount, date and the amount's colour, one a line. */
	private static String firstRow(View tab) {
		ListView list = tab.findViewById(R.id.listOfTransaction);
		View row = list.getAdapter().getView(0, null, list);
		TextView amount = row.findViewById(R.id.txtAmount);
		return ((TextView) row.findViewById(R.id.txtDescription)).getText() + "\n" + amount.getText() + "\n"
				+ ((TextView) row.findViewById(R.id.txtDate)).getText() + "\n" + String.format("#%06x", amount.getCurrentTextColor() & 0xffffff);
	}

	private static String today() {
		// Rows and receipts show dates in this day-month-year pattern, so the expected strings use
		// it too.
		return new java.text.SimpleDateFormat("dd-MM-yyyy").format(new java.util.Date());
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void sendMoneyListsAsDebitForSenderAndCreditForRecipient() {
		StandInServer server = Screens.server();
		ashaSendsRavi100(server);
		ActivityTransactionHistoryScreen history = openHistory("9876543210", "1234");
		String sent = "Money sent to Ravi Kumar (9876543211)\n- 100.00\n" + today() + "\n#e22319";
		View all = tab(history, 0);
		assertEquals(sent, firstRow(all));
		ListView list = all.findViewById(R.id.listOfTransaction);
		list.getAdapter().getView(1, null, list).performClick(); // "Load more" after the one record
		assertEquals("No more records !", Screens.awaitDialog());
		// The count stays at 2: the one record plus the load-more row.
		assertEquals(2, list.getCount());

		ActivityTransactionHistoryScreen ravi = openHistory("9876543211", "4321");
		// The recipient sees the same transfer as a credit, with a plus sign and a different
		// colour.
		String received = "Money received from Asha Rao (9876543210)\n+ 100.00\n" + today() + "\n#00b8b5";
		assertEquals(received, firstRow(tab(ravi, 0)));
	}

	@Test
	public void tappingARowShowsItsReceipt() {
		StandInServer server = Screens.server();
		ashaSendsRavi100(server);
		ActivityTransactionHistoryScreen history = openHistory("9876543210", "1234");
		ListView list = tab(history, 0).findViewById(R.id.listOfTransaction);
		list.performItemClick(null, 0, 0);
		// Fragment_Receipt is an activity, built from the intent the row tap started.
		Fragment_Receipt receipt = Robolectric.buildActivity(Fragment_Receipt.class, shadowOf(history).getNextStartedActivity()).setup().get();
		// This is the first transaction id the server issued in this test.
		assertEquals("TXN00000001", text(receipt, R.id.tvTxnId));
		assertEquals("Money sent to Ravi Kumar (9876543211)", text(receipt, R.id.tvDesc));
		assertEquals("100.00", text(receipt, R.id.tvAmount));
		assertEquals(today(), text(receipt, R.id.tvDate));
		// The clock time differs from run to run, so only its eight-character length is checked.
		assertEquals(8, text(receipt, R.id.tvTime).length());
	}

	@Test
	public void tabWithoutTransactionsSaysNoRecords() {
		Screens.server();
		// Without a transfer Ravi has no transactions.
		ActivityTransactionHistoryScreen history = openHistory("9876543211", "4321");
		TextView noData = tab(history, 0).findViewById(R.id.txtNoData);
		assertEquals(View.VISIBLE, noData.getVisibility());
		assertEquals("No records !", noData.getText().toString());
	}
}
