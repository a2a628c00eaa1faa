package com.veldanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import com.veldanor.main.ActivityHomeScreen;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	public void validMpinOpensHomeWithNameAndServerBalance() {
		Screens.server().account("9876543210").balance = new java.math.BigDecimal("1234.50");
		ActivityHomeScreen home = Screens.logIn("9876543210", "1234");
		Screens.waitFor(() -> ((TextView) home.findViewById(R.id.txtBalanceRs)).getText().length() > 0);
		String screen = Screens.describe(home.getWindow().getDecorView());
		assertTrue(screen, ((TextView) home.findViewById(R.id.txtUserName)).getText().toString().contains("Asha"));
		assertEquals("1234.50", ((TextView) home.findViewById(R.id.txtBalanceRs)).getText().toString());
	}
}
