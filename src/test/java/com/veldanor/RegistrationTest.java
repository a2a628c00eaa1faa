/*
 * Tests registration inside the login activity, whose fragment in R.id.frameLayout moves from
 * login to the number screen, then the details screen, the OTP screen and the success screen. The
 * helpers build on one another: openOtp calls openDetails and fillDetails and waits for the OTP
 * fragment, by which point the server holds the details and an OTP for MOBILE. The tests check
 * each screen's validation, the wrong-OTP and resend limits, and that the new account can log in
 * with its PIN.
 */
package com.veldanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import com.veldanor.View.FragmentCreatemPinScreen;
import com.veldanor.View.FragmentEnterOtpScreen;
import com.veldanor.View.FragmentLoginScreen;
import com.veldanor.View.FragmentRegistrationNextScreen;
import com.veldanor.View.FragmentRegistrationSuccessfulScreen;
import com.veldanor.main.LoginActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
	/**
	 * The tests expect no account for this number after a reset, so each test can register it
	 * anew.
	 */
	private static final String MOBILE = "9876543250";

	/**
	 * The current screen is whichever fragment fills frameLayout. The waits compare its class.
	 */
	private static Fragment current(LoginActivity screen) {
		return screen.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
	}

	/** Login screen → Register → the number (and an email) → the details screen. */
	private static LoginActivity openDetails() {
		LoginActivity screen = Screens.openLogin();
		Screens.click(screen, R.id.btnRegister);
		Screens.type(screen, R.id.etdMobileNumber, MOBILE);
		Screens.type(screen, R.id.etdEmail, "neha.das@mail.test");
		Screens.click(screen, R.id.btnNext);
		// The details fragment appears only after the number step's background check answers,
		// hence a wait rather than a single idle.
		Screens.waitFor(() -> current(screen) instanceof FragmentRegistrationNextScreen);
		return screen;
	}

	/** Names, a date of birth from the picker, and the PIN typed twice as given. */
	private static void fillDetails(LoginActivity screen, String pin, String rePin) {
		Screens.type(screen, R.id.etdFirstName, "Neha");
		Screens.type(screen, R.id.etdLastName, "Das");
		Screens.pickDate(screen, R.id.datePickerLayout, 1992, 5, 20);
		Screens.type(screen, R.id.etdPin, pin);
		Screens.type(screen, R.id.etdRePin, rePin);
	}

	/** Up to the OTP screen; the stand-in now holds the details and the OTP it "sent". */
	private static LoginActivity openOtp() {
		LoginActivity screen = openDetails();
		// Equal PINs let the details pass, so the request that issues the OTP goes out.
		fillDetails(screen, "2468", "2468");
		Screens.click(screen, R.id.btnNext);
		Screens.waitFor(() -> current(screen) instanceof FragmentEnterOtpScreen);
		return screen;
	}

	private static void submitOtp(LoginActivity screen, String otp) {
		Screens.type(screen, R.id.etdEnterOTP, otp);
		Screens.click(screen, R.id.btnSubmit);
	}

	@Test
	public void registersThroughTheScreensAndLogsInWithThePin() {
		StandInServer server = Screens.server();
		LoginActivity screen = openOtp();
		submitOtp(screen, server.otp(MOBILE));
		Screens.waitFor(() -> current(screen) instanceof FragmentRegistrationSuccessfulScreen);
		ListView benefits = (ListView) screen.findViewById(R.id.itemList);
		Screens.waitFor(() -> benefits.getAdapter() != null);
		// Three benefit rows, and getItem(1) is the second of them.
		assertEquals(3, benefits.getAdapter().getCount());
		assertEquals("Send money to any ongo customer instantly", benefits.getAdapter().getItem(1));
		StandInServer.Account account = server.account(MOBILE);
		// One comparison covers three stored fields. The picker's zero-based month 5 is stored as
		// 6, which gives 20-6-1992.
		assertEquals("Das 20-6-1992 neha.das@mail.test", account.lastName + " " + account.dob + " " + account.email);

		Screens.click(screen, R.id.btnOk);
		// No wait is needed, because the click's idle already showed this dialog.
		assertEquals("Do you want to login ?", Screens.dialogText());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.idle();
		assertTrue(current(screen) instanceof FragmentLoginScreen);
		// The PIN chosen at registration is the login secret here.
		Screens.submitLogin(screen, MOBILE, "2468");
		// No mPIN yet: the login goes on to create one.
		Screens.waitFor(() -> current(screen) instanceof FragmentCreatemPinScreen);
	}

	@Test
	public void firstScreenChecksTheNumberAndRefusesARegisteredOne() {
		Screens.server();
		LoginActivity screen = Screens.openLogin();
		Screens.click(screen, R.id.btnRegister);
		// Next with an empty number is refused before any request is made.
		Screens.click(screen, R.id.btnNext);
		assertEquals("Enter mobile number !", Screens.awaitDialog());
		// 9876543210 is a seeded account, so the number is refused as taken.
		Screens.type(screen, R.id.etdMobileNumber, "9876543210");
		Screens.click(screen, R.id.btnNext);
		assertEquals("Mobile number you entered is already registered !", Screens.awaitDialog());
	}

	@Test
	public void detailsScreenChecksItsFields() {
		StandInServer server = Screens.server();
		LoginActivity screen = openDetails();
		// With every field empty, the first-name check is the first to report.
		Screens.click(screen, R.id.btnNext);
		assertEquals("Enter first name !", Screens.awaitDialog());
		fillDetails(screen, "2468", "2469");
		Screens.click(screen, R.id.btnNext);
		assertEquals("PIN does not match !", Screens.awaitDialog());
		// The mismatched PINs stop the flow before the server is asked, so no OTP exists for
		// MOBILE.
		assertEquals(null, server.otp(MOBILE));
	}

	@Test
	public void wrongOtpShowsTheServersMessage() {
		StandInServer server = Screens.server();
		LoginActivity screen = openOtp();
		// Picks a six-digit value that is sure to differ from the issued OTP.
		submitOtp(screen, server.otp(MOBILE).equals("111111") ? "222222" : "111111");
		assertEquals("Wrong OTP entered\nUnable to register user !", Screens.awaitDialog());
		// A wrong OTP creates no account.
		assertEquals(null, server.account(MOBILE));
	}

	@Test
	public void resendIssuesANewOtpAtMostThreeTimes() {
		StandInServer server = Screens.server();
		LoginActivity screen = openOtp();
		String first = server.otp(MOBILE);
		// The first three resends succeed and the fourth is refused.
		for (int i = 0; i < 3; i++) {
			Screens.click(screen, R.id.txtResendOtp);
			assertEquals("OTP sent successfully !", Screens.awaitDialog());
		}
		Screens.click(screen, R.id.txtResendOtp);
		assertEquals("Max attempt is completed for Resend OTP!", Screens.awaitDialog());
		// The resends replaced the first OTP.
		assertNotEquals(first, server.otp(MOBILE));
		// A reply that is not JSON, after the resend's success: no registration is shown as done.
		Screens.withWalletAt("/WALLET/AddMoneyReturn.aspx", () -> submitOtp(screen, server.otp(MOBILE)));
		Screens.awaitProgressGone();
		assertTrue(current(screen) instanceof FragmentEnterOtpScreen);
		// A normal submission of the current OTP then completes registration, so the unreadable
		// reply did not break the flow.
		submitOtp(screen, server.otp(MOBILE));
		Screens.waitFor(() -> current(screen) instanceof FragmentRegistrationSuccessfulScreen);
	}
}
