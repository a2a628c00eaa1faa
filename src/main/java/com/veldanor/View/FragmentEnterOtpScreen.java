/*
 * Shows the number an OTP was sent to, takes the code the user types, and checks it with the
 * server, or asks the server to send it again. The WHICH_SCREEN argument picks the mode. The three
 * reset and card modes submit through ValOTP, while REGISTER and any other mode submit through
 * ConfirmOTP. Each AsyncTask builds a URL carrying an AES-encrypted payload and calls
 * ServiceHandler on a background thread. It stores the parsed status and Msg in fields that are
 * shared across the fragment, then either moves to the next screen or shows a dialog in
 * onPostExecute. Resends are limited by a per-instance counter and a 30-second lockout, and the
 * static OTP field lets AUTOReceiveOTP fill in a code from outside the fragment.
 */
package com.veldanor.View;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldanor.R;
import com.veldanor.utils.AES;
import com.veldanor.utils.ConnectionDetector;
import com.veldanor.utils.ConstantDeclaration;
import com.veldanor.utils.Log;
import com.veldanor.utils.SaveUtils;
import com.veldanor.utils.ServiceHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentEnterOtpScreen extends Fragment implements View.OnClickListener {
	String whichScreen;
	String MESSAGE;
	String mobileNo;
	Bundle b;
	View rootView;
	RelativeLayout mainLayout;
	TextView txtText, txtNumber, txtEnterOpt, btnSubmit, btnResendOtp, tv_otp_attempt, tv_otp_attempt_desc;
	ConnectionDetector cd;
	Boolean isInternetPresent = false;
	Intent intent;
	String cardno;
	String bal;
	String expdate;
	String jsonStr;
	Dialog sDialog;
	String status, errormsg, orgnMsg, msg, MSG, MSG1, MSG2;
	Typeface face;
	String user_first_name,user_last_name,user_dob,user_email_id,user_pin;
	/**
	 * Static so that the static AUTOReceiveOTP can reach it without an instance. It points at the
	 * EditText bound by the most recent setUpViews, and onDestroyView sets it back to null.
	 */
	static EditText etdEnterOTP;
	String firstname,customerid,reg_propic;
	String[] resp_msg;
	int counter=15;

	/**
	 * Resends still allowed. It goes down only after a resend the server accepts with status 00,
	 * so three accepted resends make Resend show the max-attempt dialog. A new fragment instance
	 * starts again at 3.
	 */
	private int SMS_ATTEMPT = 3;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		// rootView must be assigned before setUpViews runs, because every findViewById call below
		// goes through it.
		rootView = inflater.inflate(R.layout.activity_enter_otp_screen, null, false);
		setUpViews();
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered here and unregistered in onPause, so the receiver listens for action "otp"
		// only while the fragment is resumed. setUpViews then runs again on every resume,
		// re-reading the arguments and binding the views and listeners again.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, new IntentFilter("otp"));
		setUpViews();
	}

	@SuppressLint("SetTextI18n")
	private void setUpViews() {
		face = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Hero.otf");
		b = new Bundle();
		// The new Bundle is replaced at once by the fragment's arguments. Callers must supply
		// WHICH_SCREEN, because it is dereferenced below with equalsIgnoreCase.
		b = getArguments();
		cd = new ConnectionDetector(getActivity());
		isInternetPresent = cd.isConnectingToInternet();
		whichScreen = b.getString("WHICH_SCREEN");
		// Modes match case-insensitively. REGISTER carries the whole sign-up form, the three next
		// modes carry only MOBILE_NUMBER, and any other value reads the number through SaveUtils
		// from the PREFERENCE store under key MOBILE_NUMBER.
		if (whichScreen.equalsIgnoreCase("REGISTER")) {
			mobileNo = b.getString("MOBILE_NUMBER");
			user_first_name = b.getString("FIRSTNAME");
			user_last_name = b.getString("LASTNAME");
			user_dob = b.getString("DOB");
			user_email_id = b.getString("EMAIL");
			user_pin = b.getString("PIN");
		} else if (whichScreen.equalsIgnoreCase("FORGOTPIN")) {
			mobileNo = b.getString("MOBILE_NUMBER");
		} else if (whichScreen.equalsIgnoreCase("FORGOTMPIN")) {
			mobileNo = b.getString("MOBILE_NUMBER");
		} else if (whichScreen.equalsIgnoreCase("PHYSICALCARD")) {
			mobileNo = b.getString("MOBILE_NUMBER");
		} else {
			mobileNo = SaveUtils.getUserMobileNumber("PREFERENCE", getActivity(),
					"MOBILE_NUMBER", null);
		}

		mainLayout = (RelativeLayout) rootView.findViewById(R.id.mainLayout);
		mainLayout.setOnClickListener(this);
		txtNumber = (TextView) rootView.findViewById(R.id.txtNumber);
		txtText = (TextView) rootView.findViewById(R.id.txtText);
		tv_otp_attempt = (TextView) rootView.findViewById(R.id.tv_otp_attempt);
		tv_otp_attempt_desc = (TextView) rootView.findViewById(R.id.tv_otp_attempt_desc);
		if (whichScreen.equalsIgnoreCase("REGISTER")) {
			txtText.setText("We have sent\n OTP on your mobile number");
		} else {
			txtText.setText("We have sent\n OTP on your registered\n mobile number");
		}
		txtEnterOpt = (TextView) rootView.findViewById(R.id.txtEnterOpt);
		etdEnterOTP = (EditText) rootView.findViewById(R.id.etdEnterOTP);
		btnSubmit = (TextView) rootView.findViewById(R.id.btnSubmit);
		btnResendOtp = (TextView) rootView.findViewById(R.id.txtResendOtp);
		btnSubmit.setOnClickListener(this);
		btnResendOtp.setOnClickListener(this);
		// Set Type face

		txtText.setTypeface(face);
		txtEnterOpt.setTypeface(face);
		etdEnterOTP.setTypeface(face);
		btnSubmit.setTypeface(face);
		btnResendOtp.setTypeface(face);
		// PHYSICALCARD leaves txtNumber with whatever text the layout gives it and labels the
		// button Submit. The two forgot modes show the number and relabel the button Send.
		if (whichScreen.equalsIgnoreCase("REGISTER")) {
			txtNumber.setText("" + mobileNo);
		} else if (whichScreen.equalsIgnoreCase("FORGOTPIN")) {
			txtNumber.setText("" + mobileNo);
			btnSubmit.setText("Send");
		} else if (whichScreen.equalsIgnoreCase("FORGOTMPIN")) {
			txtNumber.setText("" + mobileNo);
			btnSubmit.setText("Send");
		} else if (whichScreen.equalsIgnoreCase("PHYSICALCARD")) {
			btnSubmit.setText("Submit");
		} else {
			txtNumber.setText("" + mobileNo);
		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.btnSubmit:
			// The trimmed length decides the outcome: 0 gives "Enter OTP", 1 to 3 gives the
			// invalid-OTP dialog, and 4 or more goes on. For example, "12 " trims to length 2 and
			// is rejected.
			if (etdEnterOTP.getText().toString().trim() != null
					&& etdEnterOTP.getText().toString().trim().length() > 0) {
				if (etdEnterOTP.getText().toString().trim().length() < 4) {
					MESSAGE = "Enter valid OTP !";
					ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
				} else {
					// Connectivity is checked again at tap time instead of reusing the value read
					// in setUpViews.
					cd = new ConnectionDetector(getActivity());
					isInternetPresent = cd.isConnectingToInternet();
					try {

						if (isInternetPresent) {
							// Reset and physical-card flows validate with ValOTP, which decrypts
							// the reply. REGISTER and any other mode confirm registration with
							// ConfirmOTP.
							if (whichScreen.equalsIgnoreCase("FORGOTPIN") || whichScreen.equalsIgnoreCase("FORGOTMPIN")
									|| whichScreen.equalsIgnoreCase("PHYSICALCARD")) {
								// From Honeycomb on, plain execute() runs AsyncTasks one after
								// another on a single thread. The thread-pool executor lets this
								// request run without waiting behind other tasks.
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
									new ValOTP().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
								} else {
									new ValOTP().execute();
								}

							} else {
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
									new ConfirmOTP().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
								} else {
									new ConfirmOTP().execute();
								}

							}

						} else {
							MESSAGE = "No internet connection!";
							ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				MESSAGE = "Enter OTP !";
				ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
			}

			break;
		case R.id.mainLayout:
			ConstantDeclaration.hideKeyboard(getActivity(), getActivity(), null);
			break;
		case R.id.txtResendOtp:

			cd = new ConnectionDetector(getActivity());
			isInternetPresent = cd.isConnectingToInternet();
			try {

				if (isInternetPresent) {
					// The attempt check happens before any network call, so an exhausted counter
					// never reaches the server.
					if (SMS_ATTEMPT > 0) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							new ResendOTP().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						} else {
							new ResendOTP().execute();
						}

					} else {
						MESSAGE = "Max attempt is completed for Resend OTP!";
						ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
					}

				} else {
					MESSAGE = "No internet connection!";
					ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	/**
	 * FORGOTMPIN goes to mPIN creation and other modes go to PIN creation. Both receive the number
	 * and the mode. PHYSICALCARD never gets here because ValOTP branches it off first.
	 */
	private void goToResetPinScreen() {
		if (whichScreen.equalsIgnoreCase("FORGOTMPIN")) {
			Bundle b = new Bundle();
			b.putString("MOBILE_NUMBER", mobileNo);
			b.putString("WHICH_SCREEN", whichScreen);
			replaceScreen(new FragmentCreatemPinScreen(), b);
		} else {
			Bundle b = new Bundle();
			b.putString("MOBILE_NUMBER", mobileNo);
			b.putString("WHICH_SCREEN", whichScreen);
			replaceScreen(new FragmentCreatePinScreen(), b);
		}
	}

	/**
	 * Replaces the content of R.id.frameLayout and adds the step to the back stack under "forgot",
	 * so Back returns to this OTP screen.
	 */
	public void replaceScreen(Fragment frag, Bundle b) {

		frag.setArguments(b);
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.frameLayout, frag, "forgot");
		fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		fragmentTransaction.addToBackStack("forgot");
		fragmentTransaction.commit();

	}

	/**
	 * Works like replaceScreen but targets R.id.container, so the hosting activity's layout must
	 * contain that id for the physical-card flow.
	 */
	public void PhysicalCardView(Fragment frag, Bundle b) {
		frag.setArguments(b);
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.container, frag, "forgot");
		fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		fragmentTransaction.addToBackStack("forgot");
		fragmentTransaction.commit();
	}

	/**
	 * Used after registration succeeds. It sets no arguments on the new fragment and uses "Login"
	 * for both the tag and the back-stack name.
	 */
	public void replaceScreen(Fragment frag) {

		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.frameLayout, frag, "Login");
		fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		fragmentTransaction.addToBackStack("Login");
		fragmentTransaction.commit();

	}

	// To confirm OTP
	private class ConfirmOTP extends AsyncTask<String, Void, String> {
		private ProgressDialog dialog;
		/**
		 * Built from ConstantDeclaration.url and then extended in doInBackground. Each task
		 * instance is therefore good for exactly one request, which AsyncTask already enforces.
		 */
		private String URL1 = ConstantDeclaration.url + "?TxnType=POSTREGISTRATION";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			try {
				// Shows a progress dialog the user cannot cancel. Any exception while showing it
				// is swallowed.
				dialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pro_dialog_title),
						true);
				dialog.setCancelable(false);
				dialog.show();
			} catch (Exception e) {

			}

		}

		@Override
		protected String doInBackground(String... params) {
			// status is shared by all three tasks. It is cleared before the request so that
			// onPostExecute reads this call's outcome and not an earlier one.
			status = null;
			try {
				ServiceHandler sh = new ServiceHandler();
				try {
					// The number goes into the query in plain form and again inside the
					// AES-encrypted Msg as pipe-separated pairs: MOBILENO, OTP and GUID, encrypted
					// with ConstantDeclaration.AES_KEY.
					URL1 = URL1 + "&MOBILENO=" + mobileNo + "&Msg=" + AES.encrypt(
							"MOBILENO=" + mobileNo + "|OTP=" + etdEnterOTP.getText().toString().trim() + "|GUID="
									+ ConstantDeclaration.GUID,
							ConstantDeclaration.AES_KEY);
				} catch (Exception e) {
					e.printStackTrace();
				}
				jsonStr = sh.makeServiceCall(getActivity(), URL1, 1);
				Log.e("Response: ", "> " + jsonStr);
				// An HTML page in place of JSON is reported through runOnUiThread, because
				// doInBackground runs off the main thread and cannot show dialogs.
				if (jsonStr.contains("<!DOCTYPE html>")) {
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							MESSAGE = "Something went wrong !";
							ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
						}
					});

				} else {
					if (jsonStr != null) {

						try {
							JSONObject jsonObj = new JSONObject(jsonStr);
							// ConfirmOTP reads status and Msg as plain strings, while ValOTP
							// decrypts both.
							status = jsonObj.get("status").toString();

							if (status.equals("00")) {
								msg = jsonObj.get("Msg").toString();
								Log.e("ORG MSG", "" + msg);
							} else {
								errormsg = jsonObj.get("Msg").toString();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						MESSAGE = "Something went wrong!";
						ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
					}
				}
				// Returning the raw reply tells onPostExecute that something came back. Null is
				// returned only when an exception escapes the inner handlers, and it is reported
				// as a timeout.
				return jsonStr;

			} catch (Exception e) {

				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				dialog.dismiss();
				if (result == null) {
					MESSAGE = "Request timed out \n please try again !";
					ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
				} else {
					try {
						// Status 00 moves to the registration-success screen. 01 and 03 show the
						// server's Msg text (errormsg), and any other status shows the generic
						// failure text.
						if (status.equals("00")) {

							replaceScreen(new FragmentRegistrationSuccessfulScreen());
						} else if (status.equals("01")) {
							MESSAGE = "Wrong OTP entered\nUnable to register user !";
							ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
						} else if (status.equals("03")) {
							MESSAGE = "Wrong OTP entered\nUnable to register user !";
							ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
						} else {
							MESSAGE = "Unable to register user !";
							ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			} catch (Exception e) {

			}
		}
	}

	// To resend OTP
	private class ResendOTP extends AsyncTask<String, Void, String> {
		private ProgressDialog dialog;
		private String URL = ConstantDeclaration.url + "?TxnType=ResendOTP";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			try {
				dialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pro_dialog_title),
						true);
				dialog.setCancelable(false);
				dialog.show();
			} catch (Exception e) {

			}

		}

		@Override
		protected String doInBackground(String... params) {
			status = null;
			try {
				ServiceHandler sh = new ServiceHandler();
				try {
					if (whichScreen.equalsIgnoreCase("FORGOTPIN") || whichScreen.equalsIgnoreCase("FORGOTMPIN")
							|| whichScreen.equalsIgnoreCase("REGISTER")) {
						// The form-based modes send the number taken from the arguments. Other
						// modes, including PHYSICALCARD, read the stored number twice through
						// SaveUtils, once for the plain query and once for the payload. The
						// encrypted payload holds only MOBILENO and GUID.
						URL = URL + "&MOBILENO=" + mobileNo + "&Msg="
								+ AES.encrypt("MOBILENO=" + mobileNo + "|GUID=" + ConstantDeclaration.GUID,
										ConstantDeclaration.AES_KEY);
					} else {
						URL = URL + "&MOBILENO=" + SaveUtils.getUserMobileNumber("PREFERENCE",
								getActivity(), "MOBILE_NUMBER", null) + "&Msg="
								+ AES.encrypt("MOBILENO=" + SaveUtils.getUserMobileNumber("PREFERENCE",
										getActivity(), "MOBILE_NUMBER", null) + "|GUID="
										+ ConstantDeclaration.GUID, ConstantDeclaration.AES_KEY);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				jsonStr = sh.makeServiceCall(getActivity(), URL, 1);
				if (jsonStr.contains("<!DOCTYPE html>")) {
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							MESSAGE = "Something went wrong !";
							ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
						}
					});

				} else {
					if (jsonStr != null) {
						try {
							JSONObject jsonObj = new JSONObject(jsonStr);
							status = jsonObj.get("status").toString();

							// Msg is kept only when the status is not 00, so a successful resend
							// leaves errormsg unchanged.
							if (!status.equals("00")) {
								errormsg = jsonObj.get("Msg").toString();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						MESSAGE = "Sometning went wrong!";
						ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
					}
				}
				return jsonStr;
			} catch (Exception e) {

				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// The dialog is dismissed only if it is still showing, and this happens before any
				// result dialog opens.
				if (dialog.isShowing())
					dialog.dismiss();

				if (result == null) {
					MESSAGE = "Request timed out \n please try again !";
					ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
				} else {
					try {

						// Success uses one attempt: for example, 3 becomes 2 and the label reads
						// "2 out of 3 attempt left.". It then starts the 30-second Resend lockout.
						// Statuses 01, 02, 03 and others show the server's errormsg and leave the
						// counter unchanged.
						if (status.equals("00")) {
							MESSAGE = "OTP sent successfully !";
							ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
							SMS_ATTEMPT--;
							tv_otp_attempt.setText(SMS_ATTEMPT + " out of 3 attempt left.");
							startTimer();
						} else if (status.equals("01")) {
							MESSAGE = "Failed to send OTP !";
							ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
						} else if (status.equals("02")) {
							MESSAGE = "Failed to send OTP !";
							ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
						} else if (status.equals("03")) {
							MESSAGE = "Failed to send OTP !";
							ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
						} else {
							MESSAGE = "Something went wrong !";
							ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			} catch (Exception e) {
			}
		}
	}

	/**
	 * Fills the shared field with an OTP that arrived from elsewhere and disables editing, so the
	 * code is submitted unchanged. Null or empty input is ignored, and any exception, such as the
	 * field being null after onDestroyView, is swallowed.
	 */
	public static void AUTOReceiveOTP(String strOTP) {
		try {
			if (strOTP != null && !strOTP.equalsIgnoreCase("")) {
				etdEnterOTP.setText(strOTP);
				etdEnterOTP.setEnabled(false);
			}
		} catch (Exception e) {

		}
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Get extra data included in the Intent
			if (intent.getAction().equalsIgnoreCase("ONGOWL")) {
				intent.getStringExtra("message");
			}

		}
	};

	// To validate OTP
	private class ValOTP extends AsyncTask<String, Void, String> {
		private ProgressDialog dialog;
		/**
		 * This field is package-private, unlike the private URL fields of the other two tasks. It
		 * is still extended only once per instance, in doInBackground.
		 */
		String URL = ConstantDeclaration.url + "?TxnType=ValOTP";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			try {
				dialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pro_dialog_title),
						true);
				dialog.setCancelable(false);
				dialog.show();
			} catch (Exception e) {

			}

		}

		@Override
		protected String doInBackground(String... params) {
			status = null;
			try {
				ServiceHandler sh = new ServiceHandler();
				try {
					// Same payload as ConfirmOTP: MOBILENO, OTP and GUID, separated by pipes and
					// encrypted with ConstantDeclaration.AES_KEY.
					URL = URL + "&MOBILENO=" + mobileNo + "&Msg=" + AES.encrypt(
							"MOBILENO=" + mobileNo + "|OTP=" + etdEnterOTP.getText().toString().trim() + "|GUID="
									+ ConstantDeclaration.GUID,
							ConstantDeclaration.AES_KEY);
				} catch (Exception e) {
					e.printStackTrace();
				}

				jsonStr = sh.makeServiceCall(getActivity(), URL, 1);
				if (jsonStr.contains("<!DOCTYPE html>")) {
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							MESSAGE = "Something went wrong !";
							ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
						}
					});

				} else {
					if (jsonStr != null) {
						try {
							JSONObject jsonObj = new JSONObject(jsonStr);
							status = jsonObj.get("status").toString();
							// ValOTP expects status and Msg to come back as AES ciphertext under
							// the same key. A parse or decryption failure is caught below and
							// leaves status unset.
							status = AES.decrypt(status, ConstantDeclaration.AES_KEY);

							if (status.equals("00")) {
								msg = jsonObj.get("Msg").toString();
								// The decrypted success text is kept in orgnMsg. msg still holds
								// the ciphertext.
								orgnMsg = AES.decrypt(msg, ConstantDeclaration.AES_KEY);
							} else {
								errormsg = jsonObj.get("Msg").toString();
								errormsg = AES.decrypt(errormsg, ConstantDeclaration.AES_KEY);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						MESSAGE = "Something went wrong!";
						ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
					}
				}
				return jsonStr;
			} catch (Exception e) {

				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				dialog.dismiss();
				if (result == null) {
					MESSAGE = "Request timed out \n please try again !";
					ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
				} else {
					try {
						// On 00, PHYSICALCARD goes on to the card address screen with the number
						// under key "Mobile", and the other modes go on to PIN or mPIN creation.
						// Statuses 01, 02 and 03 show the decrypted server Msg.
						if (status.equals("00")) {
							if (whichScreen.equalsIgnoreCase("PHYSICALCARD")) {
								Bundle b = new Bundle();
								b.putString("Mobile", mobileNo);
								PhysicalCardView(new Fragment_CardAddress(), b);
							} else {
								goToResetPinScreen();
							}

						} else if (status.equals("01")) {
							MESSAGE = "Wrong OTP enterd !";
							ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
						} else if (status.equals("02")) {
							MESSAGE = "Wrong OTP enterd !";
							ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
						} else if (status.equals("03")) {
							MESSAGE = "Wrong OTP enterd !";
							ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
						} else {
							MESSAGE = "Unable to proceed !";
							ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			} catch (Exception e) {

			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clearing the static reference stops it from holding the destroyed view. AUTOReceiveOTP
		// has no field to fill until the next setUpViews binds one.
		etdEnterOTP = null;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Matches the registration in onResume, so each resume and pause cycle adds and removes
		// exactly one registration.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
	}

	/**
	 * Counts down 30 seconds in 1-second ticks. Each tick keeps Resend disabled and shows the
	 * whole seconds left (29500 ms shows 29 sec), and onFinish enables Resend again and resets the
	 * hint text.
	 */
	private void startTimer() {
		new CountDownTimer(30000, 1000) {

			public void onTick(long millisUntilFinished) {
				btnResendOtp.setEnabled(false);
				tv_otp_attempt_desc.setText("Tap Resend If you have not recive your OTP in "
						+ millisUntilFinished / 1000 + " sec.");
			}

			public void onFinish() {
				btnResendOtp.setEnabled(true);
				tv_otp_attempt_desc.setText("Tap Resend If you have not recive your OTP in 30 sec.");
			}
		}.start();
	}

}
