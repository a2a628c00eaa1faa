/*
 * Drives the login and home activities through Robolectric to test the password and mPIN flows end
 * to end: forgotten password, forgotten mPIN with a wrong and a resent OTP, first-login mPIN
 * creation, and mPIN change from the login screen and from the home drawer. Each test first calls
 * Screens.server(), which resets the shared server to its seed accounts, so no test depends on
 * another's changes. The private helpers wait on screen state with Screens.waitFor because the
 * app's requests run on background threads. Each test ends by logging in again with the new
 * secret.
 */
package com.veldanor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;
import com.veldanor.main.ActivityHomeScreen;
import com.veldanor.main.ActivitySuccessfullScreen;
import com.veldanor.main.LoginActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PinTest {

	/** Waits until the view with this id is on screen (the next fragment); fails at once on a message dialog. */
	private static void await(Activity activity, int id) {
		// The dialog check comes first, so an error message fails the test at once with that text
		// instead of running to the 15-second timeout in waitFor. isShown is false unless the view
		// and every ancestor are visible, so a field inside a hidden layout does not count.
		Screens.waitFor(() -> {
			if (Screens.dialogText() != null) {
				throw new AssertionError(Screens.dialogText());
			}
			return activity.findViewById(id) != null && activity.findViewById(id).isShown();
		});
	}

	/** The OTP screen: types what the stand-in sent to mobile and submits. */
	private static void enterOtp(Activity activity, StandInServer server, String mobile) {
		// The OTP is read back from the server by mobile number, so the test never needs to know
		// its value.
		await(activity, R.id.etdEnterOTP);
		Screens.type(activity, R.id.etdEnterOTP, server.otp(mobile));
		Screens.click(activity, R.id.btnSubmit);
	}

	/**
	 * Fills the new and repeat fields of whichever set-new screen is showing (password or mPIN)
	 * and submits. Passing different value and confirm drives the mismatch check.
	 */
	private static void typeNew(Activity activity, String value, String confirm) {
		Screens.type(activity, R.id.etdNewPin, value);
		Screens.type(activity, R.id.etdReNewPin, confirm);
		Screens.click(activity, R.id.btnSubmit);
	}

	/** Logs in on a new login screen: the class of the activity it opens, "create mPIN", or the message shown. */
	private static String logIn(String mobile, String pass) {
		LoginActivity login = Screens.openLogin();
		Screens.submitLogin(login, mobile, pass);
		// peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below can
		// still take it. The wait also ends when the create-mPIN field appears, because a first
		// login stays inside this activity.
		Screens.waitFor(() -> Screens.dialogText() != null || shadowOf(login).peekNextStartedActivity() != null
				|| login.findViewById(R.id.etdReNewPin) != null);
		Intent next = shadowOf(login).getNextStartedActivity();
		// A started activity wins, then the create-mPIN field. Otherwise a dialog must be showing,
		// and awaitDialog dismisses it after reading its text.
		return next != null ? next.getComponent().getClassName()
				: login.findViewById(R.id.etdReNewPin) != null ? "create mPIN" : Screens.awaitDialog();
	}

	@Test
	public void forgotPasswordSetsANewPassword() {
		StandInServer server = Screens.server();
		LoginActivity login = Screens.openLogin();
		Screens.click(login, R.id.txtForgotPassword);
		Screens.type(login, R.id.etdMobileNumber, "9876543212");
		// DatePickerDialog months count from zero, so 10 is November.
		Screens.pickDate(login, R.id.datePickerLayout, 1995, 10, 30);
		// With the wallet address on a path the server does not serve, the app gets no reply and
		// shows its generic failure. The next click runs with the address restored and reaches the
		// OTP step.
		Screens.withWalletAt("/WALLET/None.aspx", () -> Screens.click(login, R.id.btnSubmit));
		assertEquals("Sometning went wrong!", Screens.awaitDialog());
		Screens.click(login, R.id.btnSubmit);
		enterOtp(login, server, "9876543212");
		await(login, R.id.etdReNewPin);
		// Has no upper-case letter and no special character, so the composition rule rejects it.
		typeNew(login, "meena4567", "meena4567");
		assertEquals("New Password must contain 1 Upper case, 1 Lower case, 1 Number and 1 Special character.",
				Screens.awaitDialog());
		// Differs only in the case of the first letter, so the repeat comparison is
		// case-sensitive.
		typeNew(login, "Meena#456", "meena#456");
		assertEquals("Re-enterd password mis-matched !", Screens.awaitDialog());
		typeNew(login, "Meena#456", "Meena#456");
		// Robolectric only records started intents, so the success activity is built from the
		// captured intent.
		Intent success = Screens.awaitStarted(login);
		assertEquals("CREATE_PIN", success.getStringExtra("WHICH_SCREEN"));
		ActivitySuccessfullScreen done = Robolectric.buildActivity(ActivitySuccessfullScreen.class, success).setup().get();
		Screens.click(done, R.id.backArraow);
		assertEquals("Do you want to login ?", Screens.answerDialog());
		assertEquals(LoginActivity.class.getName(), Screens.awaitStarted(done).getComponent().getClassName());

		// This account has no mPIN at first (see firstLoginCreatesTheMpin), so a login with the
		// new password lands on the create-mPIN step.
		assertEquals("create mPIN", logIn("9876543212", "Meena#456"));
	}

	@Test
	public void forgotMpinSetsANewMpin() {
		StandInServer server = Screens.server();
		LoginActivity login = Screens.openLogin();
		Screens.click(login, R.id.txtForgotmPIN);
		Screens.type(login, R.id.etdMobileNumber, "9876543210");
		Screens.withWalletAt("/WALLET/None.aspx", () -> Screens.click(login, R.id.btnSubmit));
		assertEquals("Sometning went wrong!", Screens.awaitDialog());
		Screens.click(login, R.id.btnSubmit);
		await(login, R.id.etdEnterOTP);
		String first = server.otp("9876543210");
		// Picks a six-digit value that is sure to differ from the issued OTP.
		Screens.type(login, R.id.etdEnterOTP, first.equals("123456") ? "654321" : "123456");
		Screens.click(login, R.id.btnSubmit);
		assertEquals("Wrong OTP entered !", Screens.awaitDialog());
		Screens.click(login, R.id.txtResendOtp);
		assertEquals("OTP sent successfully !", Screens.awaitDialog());
		// One resend has been used, so two of the three remain.
		assertEquals("2 out of 3 attempt left.", ((TextView) login.findViewById(R.id.tv_otp_attempt)).getText().toString());
		// A reply that is not JSON, after the resend's success: the OTP screen stays.
		Screens.type(login, R.id.etdEnterOTP, server.otp("9876543210"));
		// The request takes the wallet address when the click makes its task, so the HTML reply
		// comes back. The null check shows that the new-mPIN screen did not open.
		Screens.withWalletAt("/WALLET/AddMoneyReturn.aspx", () -> Screens.click(login, R.id.btnSubmit));
		Screens.awaitProgressGone();
		assertEquals(null, login.findViewById(R.id.etdReNewPin));
		// The resent OTP is still the current one, so a normal submission passes.
		enterOtp(login, server, "9876543210");
		await(login, R.id.etdReNewPin);
		typeNew(login, "9999", "9998");
		assertEquals("Re-enterd mPIN mis-matched !", Screens.awaitDialog());
		typeNew(login, "9999", "9999");
		assertEquals("mPIN set successfully !", Screens.answerDialog());
		assertEquals(LoginActivity.class.getName(), Screens.awaitStarted(login).getComponent().getClassName());

		// Unlike the password flow, the new mPIN logs straight in to home.
		assertEquals(ActivityHomeScreen.class.getName(), logIn("9876543210", "9999"));
	}

	@Test
	public void firstLoginCreatesTheMpin() {
		Screens.server();
		LoginActivity login = Screens.openLogin();
		Screens.submitLogin(login, "9876543212", "Meena@123");
		await(login, R.id.etdReNewPin);
		typeNew(login, "2468", "2468");
		assertEquals("mPIN set successfully !", Screens.answerDialog());
		assertEquals(LoginActivity.class.getName(), Screens.awaitStarted(login).getComponent().getClassName());
		assertEquals(ActivityHomeScreen.class.getName(), logIn("9876543212", "2468"));
	}

	@Test
	public void changeMpinFromTheLoginScreen() {
		Screens.server();
		LoginActivity login = Screens.openLogin();
		Screens.type(login, R.id.etdEnterMobileNumber, "9876543210");
		Screens.click(login, R.id.btnChangemPin);
		await(login, R.id.etdOldPin);
		Screens.type(login, R.id.etdOldPin, "1111");
		typeNew(login, "5555", "5555");
		// 1111 is not this account's mPIN, while 1234 is (other tests log in with it), so only the
		// old-mPIN check fails.
		assertEquals("Invalid old mPIN !", Screens.awaitDialog());
		Screens.type(login, R.id.etdOldPin, "1234");
		typeNew(login, "5555", "5555");
		assertEquals("mPIN reset successfully !", Screens.answerDialog());
		assertEquals(LoginActivity.class.getName(), Screens.awaitStarted(login).getComponent().getClassName());
		assertEquals(ActivityHomeScreen.class.getName(), logIn("9876543210", "5555"));
	}

	@Test
	public void changeMpinFromTheHomeDrawer() {
		Screens.server();
		assertEquals(ActivityHomeScreen.class.getName(), logIn("9876543211", "4321"));
		// logIn only proves that the login works. The home activity is built directly because
		// Robolectric does not launch started activities.
		ActivityHomeScreen home = Robolectric.buildActivity(ActivityHomeScreen.class).setup().get();
		ListView drawer = home.findViewById(R.id.left_drawer);
		// No view is passed; position and id 3 pick the drawer's fourth row, which opens the
		// change-mPIN screen.
		drawer.performItemClick(null, 3, 3);
		Screens.idle();
		await(home, R.id.etdOldPin);
		Screens.type(home, R.id.etdOldPin, "4321");
		typeNew(home, "8765", "8765");
		assertEquals("mPIN reset successfully !", Screens.answerDialog());
		assertEquals(LoginActivity.class.getName(), Screens.awaitStarted(home).getComponent().getClassName());
		assertEquals(ActivityHomeScreen.class.getName(), logIn("9876543211", "8765"));
	}
}
