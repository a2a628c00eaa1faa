package com.veldanor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import com.veldanor.main.ActivityHomeScreen;
import com.veldanor.main.LoginActivity;
import com.veldanor.utils.ConstantDeclaration;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import standin.StandInServer;

/** Test helpers: type, click, wait for the app's background calls, read what the screen and its dialogs show. */
public final class Screens {
	private Screens() {
	}

	/** The stand-in server, back at its seed data. */
	public static StandInServer server() {
		// There is one shared server for all tests. Resetting it keeps one test's changes out of
		// the next.
		StandInServer server = StandInServer.shared();
		server.reset();
		return server;
	}

	public static LoginActivity openLogin() {
		// setup() runs create, start and resume. idle() then runs posted work such as fragment
		// transactions.
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		idle();
		return activity;
	}

	/** Types the mobile number and MPIN on the login screen and submits. */
	public static void submitLogin(LoginActivity login, String mobile, String mpin) {
		type(login, R.id.etdEnterMobileNumber, mobile);
		type(login, R.id.etdEnterPassword, mpin);
		click(login, R.id.btnSubmit);
	}

	/** Logs in from a new login screen and returns the home screen it opens. */
	public static ActivityHomeScreen logIn(String mobile, String mpin) {
		LoginActivity login = openLogin();
		submitLogin(login, mobile, mpin);
		// Also stops on a dialog, so a refused login does not wait the full 15 seconds. The home
		// screen is built whatever the outcome.
		waitFor(() -> shadowOf(login).getNextStartedActivity() != null || dialogText() != null);
		return Robolectric.buildActivity(ActivityHomeScreen.class).setup().get();
	}

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Runs the work the click posted before the next step reads the screen.
		idle();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds; the app's AsyncTasks work on real threads meanwhile. */
	public static void waitFor(BooleanSupplier condition) {
		// Times out after 15 seconds, with about 20 ms between checks.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Runs the main looper before each check, so results posted from background threads
			// have reached the UI.
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The message of the showing dialog (Utils.showMessageDialog puts it in a TextView), or null; progress is no message. */
	public static String dialogText() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// ProgressDialog is an AlertDialog too, so it is excluded explicitly.
		if (dialog == null || !dialog.isShowing() || dialog instanceof ProgressDialog) {
			return null;
		}
		View view = shadowOf(dialog).getView();
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		CharSequence message = shadowOf(dialog).getMessage();
		return message == null ? null : message.toString();
	}

	/**
	 * Runs the steps with the wallet address pointed at another path of the stand-in, then points it back: the
	 * payment page's "/WALLET/AddMoneyReturn.aspx" answers a plain HTML page, not JSON; a path it does not serve
	 * answers 404, so the app gets no reply. A request takes its address when its task is made (on the click).
	 */
	public static void withWalletAt(String path, Runnable steps) {
		String url = ConstantDeclaration.url;
		// This is a static field read when a request's task is made. finally restores it even if
		// the steps throw, so later tests use the real address.
		ConstantDeclaration.url = StandInServer.shared().baseUrl() + path;
		try {
			steps.run();
		} finally {
			ConstantDeclaration.url = url;
		}
	}

	/** Waits until the progress dialog of the app's background call is gone. */
	public static void awaitProgressGone() {
		// Holds when the latest dialog is not a progress dialog, or is no longer showing.
		waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) || !ShadowDialog.getLatestDialog().isShowing());
		idle();
	}

	/** Waits for a dialog, returns its message and dismisses it. */
	public static String awaitDialog() {
		waitFor(() -> dialogText() != null);
		String text = dialogText();
		// Dismissing keeps dialogText from returning this same message on the next wait.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		idle();
		return text;
	}

	/** Waits for a dialog, presses its positive button and returns its message. */
	public static String answerDialog() {
		waitFor(() -> dialogText() != null);
		String text = dialogText();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		return text;
	}

	/** Taps the view with this id, sets the date on the picker it opens and presses the picker's positive button. */
	public static void pickDate(Activity activity, int id, int year, int month, int day) {
		click(activity, id);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(year, month, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Waits until the activity starts another one and returns that one's intent. */
	public static Intent awaitStarted(Activity activity) {
		Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent from the queue, so the first non-null one is
		// kept in the array.
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	/** What a person sees: one line per shown text, field and box. */
	public static String describe(View view) {
		StringBuilder out = new StringBuilder();
		describe(view, out);
		return out.toString();
	}

	private static void describe(View view, StringBuilder out) {
		// INVISIBLE and GONE views are skipped together with all their children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof EditText) {
			EditText field = (EditText) view;
			// An empty field shows its hint instead.
			out.append("[").append(field.getText().length() > 0 ? field.getText() : field.getHint()).append("]\n");
		} else if (view instanceof CheckBox) {
			CheckBox box = (CheckBox) view;
			out.append(box.isChecked() ? "[x] " : "[ ] ").append(box.getText()).append("\n");
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append(view.isClickable() ? " (button)" : "").append("\n");
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				describe(group.getChildAt(i), out);
			}
		}
	}
}
