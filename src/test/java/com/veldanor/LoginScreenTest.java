/*
 * Checks the login screen's form: that its fields are shown, and that submit refuses a missing
 * mobile number and an MPIN of the wrong length.
 */
package com.veldanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.veldanor.main.LoginActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {

	/** The login screen, with the app's addresses already pointing at the stand-in server. */
	private LoginActivity open() {
		Screens.server();
		return Screens.openLogin();
	}

	@Test
	public void loginScreenOpensWithItsForm() {
		LoginActivity activity = open();
		String screen = Screens.describe(activity.getWindow().getDecorView());
		// The described screen is the failure message, so a missing field prints the whole layout.
		assertTrue(screen, activity.findViewById(R.id.etdEnterMobileNumber).isShown());
		assertTrue(screen, activity.findViewById(R.id.etdEnterPassword).isShown());
		assertTrue(screen, activity.findViewById(R.id.btnSubmit).isShown());
		assertTrue(screen, activity.findViewById(R.id.chkKeepLoggedIn).isShown());
	}

	@Test
	public void loginFormChecksMobileAndMpin() {
		LoginActivity activity = open();
		// An empty form fails on the mobile number first.
		Screens.click(activity, R.id.btnSubmit);
		assertEquals("Enter mobile number !", Screens.awaitDialog());

		Screens.type(activity, R.id.etdEnterMobileNumber, "9876543210");
		// A three-digit MPIN passes the mobile check and fails on length.
		Screens.type(activity, R.id.etdEnterPassword, "123");
		Screens.click(activity, R.id.btnSubmit);
		assertEquals("MPIN length should be 4 digits !", Screens.awaitDialog());
	}
}
