/*
 * Tests the profile screen reached from the home settings panel: editing the name and date of
 * birth, changing the password through its dialog and that dialog's validation messages, and
 * replacing the picture from the gallery. Each test resets the server, logs in with Screens.logIn
 * and opens the profile with openProfile. Results are checked both on screen and in the server's
 * account record. The picture test clears two static propic fields, so the values read after the
 * next login must come from the server.
 */
package com.veldanor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import com.veldanor.View.FragmentAccountDetailsScreen;
import com.veldanor.main.ActivityHomeScreen;
import com.veldanor.main.LoginActivity;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	/** Home's settings panel, "Account": the profile screen in the home container. */
	private FragmentAccountDetailsScreen openProfile(ActivityHomeScreen home) {
		// Order matters: Account lives in the settings panel that this first click opens. The cast
		// below fails if the container holds another fragment.
		Screens.click(home, R.id.buttonSetting);
		Screens.click(home, R.id.txtAccount);
		return (FragmentAccountDetailsScreen) home.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	private static void typeInDialog(Dialog dialog, int id, String text) {
		((EditText) dialog.findViewById(id)).setText(text);
	}

	/** The change-password dialog, filled in and submitted. */
	private static void changePassword(ActivityHomeScreen home, String old, String created, String confirm) {
		Screens.click(home, R.id.txtChangePin);
		Dialog dialog = null;
		// getShownDialogs also keeps dialogs from earlier calls, so only one that is still showing
		// and holds the old-password field is taken. If several match, the last one wins.
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			if (shown.isShowing() && shown.findViewById(R.id.etdOldEnterPin) != null) {
				dialog = shown;
			}
		}
		typeInDialog(dialog, R.id.etdOldEnterPin, old);
		typeInDialog(dialog, R.id.etdNewEnterPin, created);
		typeInDialog(dialog, R.id.etdConfirmPin, confirm);
		dialog.findViewById(R.id.btnChangePINSubmit).performClick();
		// Lets the main looper handle what the submit queued before the caller looks for a dialog.
		Screens.idle();
	}

	@Test
	public void editNameAndDateOfBirth() {
		StandInServer server = Screens.server();
		ActivityHomeScreen home = Screens.logIn("9876543210", "1234");
		openProfile(home);
		Screens.type(home, R.id.etdFirstName, "Asha Devi");
		// DatePickerDialog month 2 is March, so the server stores 4-3-1991 as day-month-year.
		Screens.pickDate(home, R.id.datePickerLayout, 1991, 2, 4);
		Screens.click(home, R.id.btnSubmit);

		assertEquals("Profile updated successfully", Screens.awaitDialog());
		assertEquals("Asha Devi", server.account("9876543210").firstName);
		assertEquals("4-3-1991", server.account("9876543210").dob);
		// A successful update starts the home activity again. Building it from that intent shows
		// the greeting with the new name.
		Intent next = shadowOf(home).getNextStartedActivity();
		ActivityHomeScreen again = Robolectric.buildActivity(ActivityHomeScreen.class, next).setup().get();
		assertEquals("Hello Asha Devi !", ((TextView) again.findViewById(R.id.txtUserName)).getText().toString());
	}

	@Test
	public void changePasswordThenLogInWithTheNewOne() {
		StandInServer server = Screens.server();
		ActivityHomeScreen home = Screens.logIn("9876543210", "1234");
		openProfile(home);
		changePassword(home, "Asha@123", "Asha#2025", "Asha#2025");
		// Waits without dismissing, so the dialog stays up for its positive button.
		Screens.waitFor(() -> Screens.dialogText() != null);
		assertEquals("Password changed successfully \n Please login again !", Screens.dialogText());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.idle();
		// The start of the login activity is read from the application's shadow.
		assertEquals(LoginActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		assertEquals("Asha#2025", server.account("9876543210").password);

		ActivityHomeScreen back = Screens.logIn("9876543210", "Asha#2025");
		// The first name is the seed one, because this test did not edit it and Screens.server()
		// reset the data.
		assertEquals("Hello Asha !", ((TextView) back.findViewById(R.id.txtUserName)).getText().toString());
	}

	@Test
	public void passwordRulesAndWrongOldPassword() {
		Screens.server();
		ActivityHomeScreen home = Screens.logIn("9876543210", "1234");
		openProfile(home);
		changePassword(home, "Asha@123", "Asha#2025", "Asha#2026");
		assertEquals("Re-enterd password mis-matched !", Screens.awaitDialog());
		// Only the letter case differs, and that is still a mismatch.
		changePassword(home, "Asha@123", "Asha#2025", "AsHa#2025");
		assertEquals("Re-enterd password mis-matched !", Screens.awaitDialog());
		// Matching entries with no special character fail the composition rule.
		changePassword(home, "Asha@123", "Asha2025x", "Asha2025x");
		assertEquals("New Password must contain 1 Upper case, 1 Lower case, 1 Number and 1 Special character.",
				Screens.awaitDialog());
		// Valid new entries leave only the wrong old password to fail.
		changePassword(home, "Wrong@123", "Asha#2025", "Asha#2025");
		assertEquals("Old password is wrong !", Screens.awaitDialog());
	}

	@Test
	public void changePictureFromTheGallery() throws Exception {
		StandInServer server = Screens.server();
		ActivityHomeScreen home = Screens.logIn("9876543210", "1234");
		openProfile(home);
		// Tapping the picture opens a chooser dialog. Its gallery entry starts an ACTION_PICK for
		// a result.
		home.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.userProfile).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.chooseGallery).performClick();
		Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());

		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// An 8×8 bitmap is compressed to PNG bytes in memory. The content resolver serves these
		// bytes for the picked uri.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(home.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
		shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		// The upload runs in the background, so the wait lasts until the server account holds a
		// non-empty picture.
		Screens.waitFor(() -> !server.account("9876543210").pic.isEmpty());

		// Both screens keep the picture in static fields that outlive activities. Clearing them
		// makes the checks below prove that a new login reloads the picture from the server.
		ActivityHomeScreen.propic = "";
		FragmentAccountDetailsScreen.propic = "";
		ActivityHomeScreen again = Screens.logIn("9876543210", "1234");
		Screens.waitFor(() -> !ActivityHomeScreen.propic.isEmpty());
		assertEquals(server.account("9876543210").pic, ActivityHomeScreen.propic);
		ImageView picture = openProfile(again).getView().findViewById(R.id.userProfile);
		// The picture view holds a BitmapDrawable only once the downloaded picture has been
		// decoded and set.
		Screens.waitFor(() -> picture.getDrawable() instanceof BitmapDrawable);
		assertEquals(server.account("9876543210").pic, FragmentAccountDetailsScreen.propic);
	}
}
