/*
 * Tests login and the home screen around it: home data after a valid login, a wrong MPIN, balance
 * refresh, sign-out, keep-logged-in, the inactivity and background timeouts, and the drawer,
 * panels and agent variant. Tests set server state through Screens.server() and drive screens with
 * the Screens helpers. Timers fire because idleFor advances the main looper's clock instead of
 * waiting in real time. assertLoggedOut checks both that the login screen was started and that the
 * saved login data is cleared.
 */
package com.veldanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import com.veldanor.View.FragmentLoginScreen;
import com.veldanor.main.ActivityHomeScreen;
import com.veldanor.main.LoginActivity;
import com.veldanor.utils.ClsAppTimer;
import com.veldanor.utils.SaveUtils;
import java.math.BigDecimal;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	public void validMpinOpensHomeWithNameAndServerBalance() {
		// Setting the balance before login makes 1234.50 the figure the home screen must fetch.
		Screens.server().account("9876543210").balance = new BigDecimal("1234.50");
		ActivityHomeScreen home = Screens.logIn("9876543210", "1234");
		// The balance arrives after the screen opens, so its text is awaited before anything is
		// read.
		Screens.waitFor(() -> ((TextView) home.findViewById(R.id.txtBalanceRs)).getText().length() > 0);
		String screen = Screens.describe(home.getWindow().getDecorView());
		assertTrue(screen, ((TextView) home.findViewById(R.id.txtUserName)).getText().toString().contains("Asha"));
		assertEquals("1234.50", ((TextView) home.findViewById(R.id.txtBalanceRs)).getText().toString());
	}

	@Test
	public void wrongMpinShowsTheServersMessage() {
		Screens.server();
		LoginActivity login = Screens.openLogin();
		Screens.submitLogin(login, "9876543210", "9999");
		assertEquals("Invalid MPIN !", Screens.awaitDialog());
		// A refused login starts no activity.
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void refreshShowsTheServersCurrentBalance() {
		StandInServer server = Screens.server();
		ActivityHomeScreen home = Screens.logIn("9876543210", "1234");
		// The balance is changed after login, so only the refresh can bring 777.25 onto the
		// screen.
		server.account("9876543210").balance = new BigDecimal("777.25");
		Screens.click(home, R.id.ivBalRefresh);
		Screens.waitFor(() -> ((TextView) home.findViewById(R.id.txtBalanceRs)).getText().toString().equals("777.25"));
	}

	@Test
	public void signOutYesGoesToLoginAndClearsTheSession() {
		Screens.server();
		ActivityHomeScreen home = Screens.logIn("9876543210", "1234");
		ListView drawer = home.findViewById(R.id.left_drawer);
		// The last row's index is the row count minus one.
		int last = drawer.getAdapter().getCount() - 1;
		assertEquals("Sign Out", rows(drawer).get(last));
		drawer.performItemClick(null, last, last);
		assertEquals("Do you want to Sign Out?", Screens.dialogText());
		// The negative button only dismisses the dialog, so home must stay open.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Screens.idle();
		assertFalse(home.isFinishing());
		drawer.performItemClick(null, last, last);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Screens.idle();
		assertTrue(home.isFinishing());
		assertLoggedOut();
	}

	@Test
	public void keepMeLoggedInOpensHomeOnTheNextStart() {
		Screens.server();
		LoginActivity login = Screens.openLogin();
		((CheckBox) login.findViewById(R.id.chkKeepLoggedIn)).setChecked(true);
		Screens.submitLogin(login, "9876543211", "4321");
		// Waiting for the home intent makes sure the login has been saved before the next
		// LoginActivity is built.
		Screens.waitFor(() -> shadowOf(login).getNextStartedActivity() != null);
		// A second LoginActivity acts as the next app start; with the choice kept, it must forward
		// straight to home.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Intent next = shadowOf(again).getNextStartedActivity();
		assertEquals(ActivityHomeScreen.class.getName(), next.getComponent().getClassName());
		ActivityHomeScreen home = Robolectric.buildActivity(ActivityHomeScreen.class, next).setup().get();
		assertTrue(((TextView) home.findViewById(R.id.txtUserName)).getText().toString().contains("Ravi"));
	}

	@Test
	public void notKeptLoggedInTheNextStartShowsLogin() {
		Screens.server();
		Screens.logIn("9876543211", "4321");
		LoginActivity again = Screens.openLogin();
		assertNull(shadowOf(again).getNextStartedActivity());
		// The login fragment in frameLayout shows the form is offered again.
		assertTrue(again.getSupportFragmentManager().findFragmentById(R.id.frameLayout) instanceof FragmentLoginScreen);
	}

	@Test
	public void fiveMinutesWithoutInteractionLogsOut() {
		Screens.server();
		ActivityHomeScreen home = Screens.logIn("9876543210", "1234");
		// 299 seconds is one second short of five minutes, so nothing may start yet.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(299));
		assertNull(shadowOf(home).getNextStartedActivity());
		// The 300th second triggers the timeout.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertLoggedOut();
	}

	@Test
	public void fiveMinutesWithTheScreenOffLogOutAndTheReturnShowsLogin() {
		Screens.server();
		LoginActivity login = Screens.openLogin();
		Screens.submitLogin(login, "9876543210", "1234");
		Screens.awaitStarted(login);
		ActivityController<ActivityHomeScreen> home = Robolectric.buildActivity(ActivityHomeScreen.class).setup();
		android.app.Application app = RuntimeEnvironment.getApplication();
		// The app's process is reported as the only one running, with IMPORTANCE_TOP_SLEEPING, the
		// importance Android gives a top app while the device sleeps.
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), android.os.Process.myPid(), null);
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_TOP_SLEEPING;
		try {
			// Home is paused and stopped before the clock moves, as when the screen goes off.
			home.pause().stop();
			shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(List.of(process));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
			// Returning after five minutes must show the toast and start login with CLEAR_TOP.
			home.restart().resume();
			assertEquals("Session Expired", ShadowToast.getTextOfLatestToast());
			Intent next = shadowOf(app).getNextStartedActivity();
			assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
			assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		} finally {
			// wasInBackground is static, so it is reset even when an assert fails, keeping it from
			// carrying into other tests.
			ClsAppTimer.wasInBackground = false;
		}
	}

	@Test
	public void homeBackDrawerAndPanels() {
		Screens.server();
		ActivityHomeScreen home = Screens.logIn("9876543210", "1234");
		home.onBackPressed();
		assertEquals("Do you want to Exit?", Screens.awaitDialog());
		DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
		Screens.click(home, R.id.homeButton);
		// Each toggle of the home button is followed by settle, because the drawer only reaches
		// open or closed as its frames run.
		settle(drawer);
		assertTrue(drawer.isDrawerOpen(GravityCompat.START));
		Screens.click(home, R.id.homeButton);
		settle(drawer);
		assertFalse(drawer.isDrawerVisible(GravityCompat.START));
		// Each triple is the button that opens a panel, the panel, and the button that closes it.
		for (int[] panel : new int[][] {{R.id.buttonOffer, R.id.offerView, R.id.btnCancelOffer},
				{R.id.buttonSetting, R.id.settingView, R.id.btnCancelSetting},
				{R.id.buttonNotification, R.id.notificationView, R.id.btnCancelNotification}}) {
			Screens.click(home, panel[0]);
			assertEquals(View.VISIBLE, home.findViewById(panel[1]).getVisibility());
			Screens.click(home, panel[2]);
			assertEquals(View.GONE, home.findViewById(panel[1]).getVisibility());
		}
	}

	@Test
	public void agentSeesAgentDrawerAndTopUpTile() {
		Screens.server();
		// This number logs in as an agent, whose drawer and tile differ from a regular user's.
		ActivityHomeScreen home = Screens.logIn("9876543220", "5678");
		assertEquals(Arrays.asList("Add Money", "Top Up", "Transaction History", "Sign Out"),
				rows(home.findViewById(R.id.left_drawer)));
		assertEquals("Top Up", ((TextView) home.findViewById(R.id.txtSendMoneyText)).getText().toString());
		home.finish(); // stops the agent's balance timer, which would go on into the next tests
	}

	/** Plays the frames of the drawer's slide: Robolectric does not draw, and the slide moves on draw. */
	private static void settle(DrawerLayout drawer) {
		// 60 frames of 16 ms advance the clock by 960 ms, each followed by computeScroll to step
		// the drawer.
		for (int frame = 0; frame < 60; frame++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			drawer.computeScroll();
		}
	}

	private static List<String> rows(ListView drawer) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
			// Each row is built fresh from the adapter, so the labels are read even for rows not
			// on screen.
			rows.add(((TextView) drawer.getAdapter().getView(i, null, drawer).findViewById(R.id.txtDrawerItem))
					.getText().toString());
		}
		return rows;
	}

	/** LoginActivity started and the saved user data and session gone. */
	private static void assertLoggedOut() {
		// Reading from the application catches the login start whichever activity made it.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		Context app = RuntimeEnvironment.getApplication();
		// The login flag and first name must be gone from the app's preferences, and the second
		// preference file's IsLoggedIn must read false.
		assertFalse(SaveUtils.getLogInFlag("PREFERENCE", app, "LOGGED_IN_FLAG", false));
		assertNull(SaveUtils.getUserFirstName("PREFERENCE", app, "FIRST_NAME", null));
		assertFalse(app.getSharedPreferences("AGS_MEE_WALLETS", Context.MODE_PRIVATE).getBoolean("IsLoggedIn", false));
	}
}
