/*
 * Drives the add-money flow against the test server: login, the amount form, the payment page and
 * the screen that follows. payNow fills and submits the form in the home screen's fragment
 * container. payOnPage opens the payment activity from the intent that submit started and
 * completes its page load itself. The tests then check the next started activity, the dialogs
 * shown and the balance the server holds. Each test takes its server from Screens.server() before
 * logging in, and the declined test confirms the account then holds 1500.00.
 */
package com.veldanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.veldanor.main.ActivityAddMoneyNextScreen;
import com.veldanor.main.ActivityHomeScreen;
import com.veldanor.main.ActivitySuccessfullScreen;
import com.veldanor.main.LoginActivity;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AddMoneyTest {

	/** Types the amount on the add-money screen now in the home screen's container and taps Pay Now. */
	private static void payNow(ActivityHomeScreen home, String amount) {
		// The container holds whatever fragment the last navigation put there, so this helper
		// works only once the add-money screen is showing.
		Fragment screen = home.getSupportFragmentManager().findFragmentById(R.id.container);
		((EditText) screen.getView().findViewById(R.id.etdAmount)).setText(amount);
		screen.getView().findViewById(R.id.btnPayNow).performClick();
		// Idling runs the work the click posted, so dialogs and started activities exist before
		// the caller checks for them.
		Screens.idle();
	}

	/**
	 * Plays the WebView: opens the payment screen Pay Now started, fetches the page it asked its WebView to load,
	 * follows the redirect as a browser does and reports the final URL to the screen's own WebViewClient.
	 */
	private static ActivityAddMoneyNextScreen payOnPage(ActivityHomeScreen home) throws Exception {
		Intent next = shadowOf(home).getNextStartedActivity();
		ActivityAddMoneyNextScreen page = Robolectric.buildActivity(ActivityAddMoneyNextScreen.class, next).setup().get();
		WebView web = page.findViewById(R.id.addMoneyWebView);
		// HttpURLConnection follows same-protocol redirects by default, so once the body is read
		// getURL() gives the address the redirects ended at, not the one first requested.
		HttpURLConnection connection = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
		try (InputStream in = connection.getInputStream()) {
			// Reading the whole body makes the request, redirects included, finish before the
			// final URL is taken.
			in.readAllBytes();
		}
		// The tests' assertions rest on how the screen's own client reacts to this final address,
		// as it would to a real WebView finishing the page.
		shadowOf(web).getWebViewClient().onPageFinished(web, connection.getURL().toString());
		Screens.idle();
		return page;
	}

	private static boolean shown(String text) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// Only alert dialogs whose custom view is a TextView with exactly this text match; any
			// other dialog is skipped, and with no match the result is false.
			if (dialog instanceof AlertDialog && shadowOf((AlertDialog) dialog).getView() instanceof TextView
					&& text.equals(((TextView) shadowOf((AlertDialog) dialog).getView()).getText().toString())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void approvedPaymentCreditsWalletAndHomeShowsNewBalance() throws Exception {
		StandInServer server = Screens.server();
		// The declined and expired-session tests leave this unset and take the decline path.
		server.approvePayments(true);
		ActivityHomeScreen home = Screens.logIn("9876543210", "1234");
		((ListView) home.findViewById(R.id.left_drawer)).performItemClick(null, 0, 0);
		Screens.idle();
		payNow(home, "500");
		Activity page = payOnPage(home);

		Intent result = shadowOf(page).getNextStartedActivity();
		assertEquals("ADDMONEY", result.getStringExtra("WHICH_SCREEN"));
		assertEquals("2000.00", result.getStringExtra("BAL"));
		// compareTo ignores scale, so the check passes for 2000.0 or 2000.00; 1500.00 plus the 500
		// paid gives 2000.00.
		assertEquals(0, new BigDecimal("2000.00").compareTo(server.account("9876543210").balance));
		ActivitySuccessfullScreen done = Robolectric.buildActivity(ActivitySuccessfullScreen.class, result).setup().get();
		String screen = Screens.describe(done.getWindow().getDecorView());
		// The described screen is the failure message, so a failing check prints what was on
		// screen.
		assertTrue(screen, screen.contains("Money Added") && screen.contains(" 500"));

		Screens.click(done, R.id.backArraow);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Screens.idle();
		ActivityHomeScreen back = Robolectric.buildActivity(ActivityHomeScreen.class,
				shadowOf(done).getNextStartedActivity()).setup().get();
		// The rebuilt home screen must show the credited 2000.00.
		assertEquals("2000.00", ((TextView) back.findViewById(R.id.txtBalanceRs)).getText().toString());
	}

	@Test
	public void declinedPaymentShowsDeclineAndTheServersAnswer() throws Exception {
		StandInServer server = Screens.server();
		ActivityHomeScreen home = Screens.logIn("9876543210", "1234");
		Screens.click(home, R.id.addMoneyClick);
		payNow(home, "500");
		payOnPage(home);

		// The decline dialog is shown at once; the server's own message comes later, hence the
		// wait.
		assertTrue(shown("Transaction Decline !"));
		Screens.waitFor(() -> shown("Payment declined by the bank, no money was added !"));
		// Nothing was credited, so the balance stays at 1500.00.
		assertEquals(0, new BigDecimal("1500.00").compareTo(server.account("9876543210").balance));
	}

	@Test
	public void expiredSessionOnTheDeclineCallGoesBackToLogin() throws Exception {
		StandInServer server = Screens.server();
		ActivityHomeScreen home = Screens.logIn("9876543210", "1234");
		Screens.click(home, R.id.addMoneyClick);
		payNow(home, "500");
		// Changing the key on the server after login leaves the app holding a key the server no
		// longer accepts.
		server.account("9876543210").sessionKey = "SomeOtherKey1234";
		Activity page = payOnPage(home);

		Screens.waitFor(() -> shown("Session expired\nYou will need to login again !"));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Screens.idle();
		// The login screen is started from the payment page, not from home.
		assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void amountChecks() {
		Screens.server();
		ActivityHomeScreen home = Screens.logIn("9876543210", "1234");
		Screens.click(home, R.id.addMoneyClick);
		// Empty input and a lone dot both count as no amount, 0 is under the 100 minimum, and
		// 5000002 is over 5000000; each stops at its dialog.
		payNow(home, "");
		assertEquals("Enter amount !", Screens.awaitDialog());
		payNow(home, "0");
		assertEquals("Amount should be more than Rs. 100 !", Screens.awaitDialog());
		payNow(home, ".");
		assertEquals("Enter amount !", Screens.awaitDialog());
		payNow(home, "5000002");
		assertEquals("Amount can not be more than Rs. 50,00,000 !", Screens.awaitDialog());
		// None of the four amounts reached the payment page.
		assertNull(shadowOf(home).getNextStartedActivity());
	}
}
