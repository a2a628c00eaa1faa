/*
 * Shows a login form that takes a mobile number and a PIN, checks them locally, and sends them
 * encrypted to a login service on a background task. onCreateView inflates the layout, reads the
 * app version code and stored dynamic texts, and shows a popup. The popup is text or a Base64
 * image from the host activity's intent extras, or else the stored dynamic text. On status "00"
 * the task splits the decrypted reply into key=value fields and stores them through SaveUtils,
 * then onPostExecute opens either the PIN-creation screen or the home activity. Fields such as
 * status, strMpin and errormsg are written in doInBackground and read in onPostExecute, so they
 * carry state from the worker thread back to the UI thread.
 */
package com.veldanor.View;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldanor.R;
import com.veldanor.main.ActivityHomeScreen;
import com.veldanor.utils.AES;
import com.veldanor.utils.ClsAppTimer;
import com.veldanor.utils.ConnectionDetector;
import com.veldanor.utils.ConstantDeclaration;
import com.veldanor.utils.Log;
import com.veldanor.utils.SaveUtils;
import com.veldanor.utils.ServiceHandler;
import com.veldanor.utils.SessionManager;

import org.json.JSONObject;

/**
 * The fragment is its own click listener, and onClick dispatches on the view id of the login
 * button, the navigation links and the info-view OK button.
 */
public class FragmentLoginScreen extends Fragment implements View.OnClickListener {

	public static final int REQUEST_CODE = 102;
	/**
	 * These are static, so the values a login sets stay readable after this fragment instance is
	 * gone. The parser fills role and session_key, and onPostExecute sets mb_no.
	 */
	public static String role = "";
	public static String profilepic = "";
	public static String session_key;
	public static String mb_no;
	/**
	 * MESSAGE holds local validation text, message holds the still-encrypted Msg of a successful
	 * reply, and errormsg holds the server's Msg for any other status.
	 */
	private String MESSAGE, message, errormsg;
	/**
	 * Filled by the reply parser in doInBackground and passed on to SaveUserData.
	 */
	private String firstName, lastName, dob, email, custmoreId, originalMessage, balance, cardNumber, expiryDate,
			status;

	CheckBox chkKeepLoggedIn;
	View rootView;
	RelativeLayout mainLayout, infoView, enterMobileView;
	Typeface face;
	TextView btnLogin, txtForgotPassword, txtForgotmPIN, txtCreatePinTitle, title_text, lableText, lableText1, txtOk,
			btnRegister, btnChangemPin;
	EditText etdMobileNumber, etdEnterPassword;
	String strMpin;
	SessionManager session;
	ConnectionDetector cd;
	/**
	 * Refreshed in setUpViews and again just before each login attempt.
	 */
	Boolean isInternetPresent = false;

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.activity_login_screen, null, false);
		// This must run before setUpViews, which applies face to every text view it binds.
		face = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Hero.otf");

		// The session object is created here and used in onPostExecute to record a successful
		// login.
		session = new SessionManager(getActivity().getApplicationContext());

		setUpViews();

		try {
			PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
			// The version code goes into the encrypted login message as VERSIONCODE.
			verCode = pInfo.versionCode;
			Log.e("VERSION", "" + verCode);
		} catch (PackageManager.NameNotFoundException e2) {
			e2.printStackTrace();
		}
		// This is read after the first setUpViews call, so displaymsg reaches the label only when
		// onResume runs setUpViews again.
		displaymsg = SaveUtils.getDynamicText1("PREFERENCE", getActivity(), "DYNAMIC_TEXT1", null);
		popupmsg = SaveUtils.getDynamicText3("PREFERENCE", getActivity(), "DYNAMIC_TEXT3", null);

		try {
			MSG = getActivity().getIntent().getStringExtra("MSG");
			MSG1 = getActivity().getIntent().getStringExtra("MSG1");
			MSG2 = getActivity().getIntent().getStringExtra("MSG2");
			// The popup payload arrives split across three extras and is joined back in order
			// before use.
			String imageString = MSG + MSG1 + MSG2;
			MSG_TYPE = getActivity().getIntent().getStringExtra("MSG_TYPE");
			// MSG_TYPE "txt" shows the joined string as text and "img" decodes it as a Base64
			// image. If MSG_TYPE is null, equalsIgnoreCase throws, the empty catch swallows it,
			// and no popup is shown.
			if (!(imageString.equals("")) && MSG_TYPE.equalsIgnoreCase("txt")) {
				if (imageString != null) {
					shoPopUp(imageString);
				}
			} else if (!(imageString.equals("")) && MSG_TYPE.equalsIgnoreCase("img")) {
				showImagePopUp(imageString);
			} else {
				shoPopUp(displaymsg);
			}
		} catch (Exception e) {
		}
		Log.e("popupmsg", "" + popupmsg);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		ClsAppTimer.stopDisconnectTimer();
		// Rebinding on every resume refreshes the connectivity flag, the saved mobile number and
		// the label text taken from displaymsg.
		setUpViews();
	}

	/**
	 * Looks up every view in rootView, attaches this fragment as click listener, and applies the
	 * typeface. It needs rootView and face to be set first.
	 */
	private void setUpViews() {
		cd = new ConnectionDetector(getActivity()); // Creating intance class to
													// check internet
													// connection...
		isInternetPresent = cd.isConnectingToInternet();
		mainLayout = (RelativeLayout) rootView.findViewById(R.id.mainLayout);
		mainLayout.setOnClickListener(this);

		btnRegister = (TextView) rootView.findViewById(R.id.btnRegister);
		btnRegister.setOnClickListener(this);
		btnRegister.setTypeface(face);

		btnChangemPin = (TextView) rootView.findViewById(R.id.btnChangemPin);
		btnChangemPin.setOnClickListener(this);
		btnChangemPin.setTypeface(face);

		enterMobileView = (RelativeLayout) rootView.findViewById(R.id.enterMobileView);

		etdMobileNumber = (EditText) rootView.findViewById(R.id.etdEnterMobileNumber);
		etdEnterPassword = (EditText) rootView.findViewById(R.id.etdEnterPassword);

		btnLogin = (TextView) rootView.findViewById(R.id.btnSubmit);
		txtForgotPassword = (TextView) rootView.findViewById(R.id.txtForgotPassword);
		txtForgotmPIN = (TextView) rootView.findViewById(R.id.txtForgotmPIN);

		btnLogin.setOnClickListener(this);
		txtForgotPassword.setOnClickListener(this);
		txtForgotmPIN.setOnClickListener(this);

		etdMobileNumber.setTypeface(face);
		etdEnterPassword.setTypeface(face);
		btnLogin.setTypeface(face);
		txtForgotPassword.setTypeface(face);
		txtForgotmPIN.setTypeface(face);

		lableText = (TextView) rootView.findViewById(R.id.lableText);
		try {
			// When a non-empty mobile number is saved, the entry row is hidden but the field is
			// still filled, so onClick validates the saved number as if it had been typed. Any
			// exception falls back to showing the row.
			if ((SaveUtils.getUserMobileNumber("PREFERENCE", getActivity(), "MOBILE_NUMBER", "") != null)
					&& (!(SaveUtils.getUserMobileNumber("PREFERENCE", getActivity(), "MOBILE_NUMBER", "")).isEmpty())
					&& (!(SaveUtils.getUserMobileNumber("PREFERENCE", getActivity(), "MOBILE_NUMBER", ""))
							.equalsIgnoreCase(""))) {
				enterMobileView.setVisibility(RelativeLayout.GONE);
				etdMobileNumber.setText(SaveUtils.getUserMobileNumber("PREFERENCE", getActivity(), "MOBILE_NUMBER", ""));
			} else {
				enterMobileView.setVisibility(RelativeLayout.VISIBLE);
			}
		} catch (Exception e) {
			enterMobileView.setVisibility(RelativeLayout.VISIBLE);
		}

		chkKeepLoggedIn = (CheckBox) rootView.findViewById(R.id.chkKeepLoggedIn);
		chkKeepLoggedIn.setTypeface(face);

		infoView = (RelativeLayout) rootView.findViewById(R.id.infoView);
		title_text = (TextView) rootView.findViewById(R.id.title_text);
		title_text.setTypeface(face);

		lableText1 = (TextView) rootView.findViewById(R.id.lableText1);
		lableText1.setTypeface(face);

		txtOk = (TextView) rootView.findViewById(R.id.txtOk);
		txtOk.setOnClickListener(this);

		// The info view starts hidden on each setup, and only the OK button (txtOk) hides it
		// otherwise.
		infoView.setVisibility(RelativeLayout.GONE);

		try {
			if (displaymsg != null) {
				// Messages equal to "No Response From Server", or containing "network" or
				// "instance", are blanked instead of shown. For example, "Check network" gives an
				// empty label, while any other non-null text is shown as it is.
				if ((displaymsg.equalsIgnoreCase("No Response From Server"))
						|| (displaymsg.contains("network"))
						|| (displaymsg.contains("instance"))) {
					lableText.setText("");
				} else {
					lableText.setText(displaymsg);
				}
			} else {
				lableText.setText("");
			}
		} catch (Exception e) {
			lableText.setText("");
		}
		lableText.setTypeface(face);

		// The listener only logs; the checkbox state is read directly when a login succeeds.
		chkKeepLoggedIn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				if (compoundButton.isChecked()) {
					Log.e("cheked", String.valueOf(b));
				}
			}
		});

	}

	/**
	 * Builds a titleless dialog showing s. Because it is not cancelable, the back key and outside
	 * taps leave it open, and only the txtDissmiss view closes it.
	 */
	private void shoPopUp(String s) {
		final Dialog sDialog = new Dialog(getActivity());
		sDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		sDialog.setContentView(R.layout.dialog_info_view);
		sDialog.setCancelable(false);
		TextView payTo = (TextView) sDialog.findViewById(R.id.lableText_info);

		payTo.setText(s);
		payTo.setTypeface(face);

		TextView title_view = (TextView) sDialog.findViewById(R.id.title_text);
		title_view.setTypeface(face);

		TextView txtDissmiss = (TextView) sDialog.findViewById(R.id.txtDissmiss);
		title_view.setTypeface(face);

		txtDissmiss.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sDialog.dismiss();
			}
		});
		sDialog.show();
	}

	/**
	 * Decodes imageString from Base64 into a bitmap and shows it as the background of a
	 * non-cancelable dialog. Tapping the image is the only way to close it.
	 */
	private void showImagePopUp(final String imageString) {
		final Dialog sDialog = new Dialog(getActivity());
		sDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		sDialog.setContentView(R.layout.consumer_offer_screen);
		sDialog.setCancelable(false);
		ImageView offerImage = (ImageView) sDialog.findViewById(R.id.offerImage);
		try {
			// A malformed Base64 string throws here, and the empty catch leaves the image view
			// without a background, though the dialog still appears.
			byte[] encodeByte = Base64.decode(imageString, Base64.DEFAULT);
			Bitmap bitmap = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
			@SuppressWarnings("deprecation")
			BitmapDrawable ob = new BitmapDrawable(getResources(), bitmap);
			offerImage.setBackgroundDrawable(ob);
		} catch (Exception e) {
		}

		offerImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sDialog.dismiss();
			}
		});
		sDialog.show();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// The checks run in this order: empty number, then the number rule, then empty PIN, then
		// PIN length, then connectivity. Each failure shows its own message and stops there.
		case R.id.btnSubmit:
			if ((etdMobileNumber.getText().toString().trim() != null) && (etdMobileNumber.getText().toString().trim()
					.length() > 0)) {
				// The number must be at least 10 characters long and must not start with 0 through
				// 6. For example, "9876543210" passes, while "5123456789" gets "Enter valid mobile
				// number !".
				if ((etdMobileNumber.getText().toString().trim().length() >= 10)
						&& !(etdMobileNumber.getText().toString().trim().startsWith("0"))
						&& !(etdMobileNumber.getText().toString().trim().startsWith("1"))
						&& !(etdMobileNumber.getText().toString().trim().startsWith("2"))
						&& !(etdMobileNumber.getText().toString().trim().startsWith("3"))
						&& !(etdMobileNumber.getText().toString().trim().startsWith("4"))
						&& !(etdMobileNumber.getText().toString().trim().startsWith("5"))
						&& !(etdMobileNumber.getText().toString().trim().startsWith("6"))) {
					if ((etdMobileNumber.getText().toString().trim().length() < 10)) {
						MESSAGE = "Enter valid mobile number !";
						ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
					} else if ((etdEnterPassword.getText().toString().trim() != null) && (etdEnterPassword.getText()
							.toString().trim().length() > 0)) {
						if ((etdEnterPassword.getText().toString().trim().length() < 4)) {
							MESSAGE = "MPIN length should be 4 digits !";
							ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
						} else {
							// Connectivity is checked again at click time, because the value from
							// setUpViews may be stale.
							cd = new ConnectionDetector(getActivity());
							isInternetPresent = cd.isConnectingToInternet();
							try {
								if (isInternetPresent) {
									// Since Honeycomb, plain execute runs tasks one at a time, so
									// the thread pool executor is chosen explicitly there.
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
										new UserLogin().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
									} else {
										new UserLogin().execute();
									}
								} else {
									MESSAGE = "No internet connection !";
									ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} else {
						MESSAGE = "Enter MPIN !";
						ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
					}
				} else {
					MESSAGE = "Enter valid mobile number !";
					ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
				}
			} else {
				MESSAGE = "Enter mobile number !";
				ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
			}
			break;

		case R.id.txtForgotPassword:
			// Each link replaces the login screen through replaceScreen, so back returns here.
			replaceScreen(new FragmentForgotPinScreen());
			break;

		case R.id.txtForgotmPIN:
			replaceScreen(new FragmentForgotmPinScreen());
			break;

		case R.id.btnRegister:
			replaceScreen(new FragmentRegistrationFirstScreen());
			break;

		case R.id.btnChangemPin:
			// The "change" mode passes along the number currently in the field.
			migratemPin("change");
			break;

		case R.id.txtOk:
			infoView.setVisibility(RelativeLayout.GONE);
			break;
		}
	}

	/**
	 * Starts the home activity and finishes the host activity, so back does not return to the
	 * login screen.
	 */
	private void migrate() {
		Intent i = new Intent(getActivity(), ActivityHomeScreen.class);
		startActivity(i);
		getActivity().finish();
	}

	/**
	 * Puts the mode ("change" from the button, "create" after a login whose MPIN value is "0") and
	 * the trimmed mobile number into the arguments of the PIN screen.
	 */
	private void migratemPin(String type) {
		Bundle b = new Bundle();
		b.putString("WHICH_SCREEN", type);
		b.putString("MOBILE_NUMBER", etdMobileNumber.getText().toString().trim());
		replaceScreen(new FragmentCreatemPinScreen(), b);
	}

	// ****************************************************************************************************
	// PAYER LOGIN CONNECTION
	// ****************************************************************************************************

	@SuppressWarnings("static-access")
	private class UserLogin extends AsyncTask<String, Void, String> {
		private ProgressDialog dialog;
		/**
		 * URL is an instance field, and each click creates a new UserLogin, so the query
		 * parameters are appended to a fresh base URL each time.
		 */
		private String URL = ConstantDeclaration.url + "?TxnType=Login";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				// ProgressDialog.show is static, so calling it through the still-null dialog field
				// works; this is why the class suppresses static-access warnings.
				dialog = dialog.show(getActivity(), "",
						getResources().getString(R.string.pro_dialog_title), true);
				dialog.setCancelable(false);
				dialog.show();
			} catch (Exception e) {
			}
		}

		@Override
		protected String doInBackground(String... arg0) {
			String returnResult = null;
			try {
				ServiceHandler sh = new ServiceHandler();
				// The inputs are kept in fields, so SaveUserData later stores the same number and
				// PIN that were sent.
				userMobileNnumber = etdMobileNumber.getText().toString().trim();
				userPin = etdEnterPassword.getText().toString().trim();

				try {
					// The mobile number is sent both in plain form and inside the AES-encrypted
					// Msg, a pipe-separated key=value string with MOBILENO, PASS, ROLE=C, GUID,
					// VERSIONCODE and REGIDGCM. If encryption throws, URL keeps only the TxnType
					// parameter and the call is still made.
					URL = URL + ("&MOBILENO=") + userMobileNnumber + ("&Msg=")
							+ AES.encrypt(("MOBILENO=") + userMobileNnumber + ("|PASS=") + userPin
									+ ("|ROLE=C|GUID=") + ConstantDeclaration.GUID
									+ ("|VERSIONCODE=") + verCode
									+ ("|REGIDGCM=") + SaveUtils.getGCMRegID("PREFERENCE", getActivity(), "REGID", null),
									ConstantDeclaration.AES_KEY);
				} catch (Exception e) {
					e.printStackTrace();
				}

				jsonStr = sh.makeServiceCall(getActivity(), URL, 1);
				// A null reply skips parsing and reaches onPostExecute as null, which shows the
				// network message.
				if (jsonStr != null) {
					try {
						JSONObject jsonObj = new JSONObject(jsonStr);
						status = jsonObj.get("status").toString();
						// Only status "00" carries an encrypted payload. For any other status, Msg
						// is kept as plain text in errormsg.
						if (status.equals("00")) {
							String[] values;
							message = jsonObj.get("Msg").toString();
							originalMessage = AES.decrypt(message, ConstantDeclaration.AES_KEY);

							// A decrypted "customerid=5|MPIN=0" gives custmoreId "5" and strMpin
							// "0". Keys not handled below are ignored, and a field whose key is
							// missing keeps the value from any earlier login on this fragment.
							String stringArray[] = originalMessage.split("\\|");
							for (String tempfullstring : stringArray) {
								values = tempfullstring.split("\\=");
								switch (values[0]) {
								case "customerid":
									// String.split drops trailing empty strings, so "customerid="
									// gives a one-element array and the field is set to null.
									if (values.length > 1) {
										custmoreId = values[1];
									} else {
										custmoreId = null;
									}
									break;
								case "firstname":
									if (values.length > 1) {
										firstName = values[1];
									} else {
										firstName = null;
									}
									break;
								case "balance":
									if (values.length > 1) {
										balance = values[1];
									} else {
										balance = null;
									}
									break;
								case "cardno":
									if (values.length > 1) {
										cardNumber = "";
									} else {
										cardNumber = "";
									}
									break;
								case "expdate":
									if (values.length > 1) {
										expiryDate = values[1];
									} else {
										expiryDate = "";
									}
									break;
								case "lastname":
									if (values.length > 1) {
										lastName = values[1];
									} else {
										lastName = "";
									}
									break;
								case "dob":
									if (values.length > 1) {
										dob = values[1];
									} else {
										dob = "";
									}
									break;
								case "email":
									if (values.length > 1) {
										email = values[1];
									} else {
										email = "";
									}
									break;
								case "sessionkey":
									if (values.length > 1) {
										session_key = values[1];
									} else {
										session_key = "";
									}
									break;
								case "appstatus":
									if (values.length > 1) {
										versionupdate = values[1];
									} else {
										versionupdate = "";
									}
									break;
								case "role":
									if (values.length > 1) {
										role = values[1];
									} else {
										role = "";
									}
									break;
								case "MasterCardNumber":
									if (values.length > 1) {
										MasterCardNumber = values[1];
									} else {
										MasterCardNumber = null;
									}
									break;
								case "NameOnMasterCard":
									if (values.length > 1) {
										NameOnMasterCard = values[1];
									} else {
										NameOnMasterCard = null;
									}
									break;
								case "CardIssueDate":
									if (values.length > 1) {
										CardIssueDate = values[1];
									} else {
										CardIssueDate = null;
									}
									break;
								case "CardExpiryDate":
									if (values.length > 1) {
										CardExpiryDate = values[1];
									} else {
										CardExpiryDate = null;
									}
									break;
								case "MasterCardCVV":
									if (values.length > 1) {
										strCardCVV = values[1];
									} else {
										strCardCVV = null;
									}
									break;
								case "MPIN":
									if (values.length > 1) {
										strMpin = values[1];
									} else {
										strMpin = null;
									}
									break;
								}
							}
							String strTemp = role;
							// profilepic is passed as it stands; nothing in this class gives it a
							// value other than "".
							SaveUserData(firstName, lastName, dob, email, custmoreId, balance, cardNumber, expiryDate,
									userMobileNnumber, userPin, session_key, profilepic, "complete",
									versionupdate);
							// Stores the keep-logged-in checkbox state with the saved user data.
							SaveUtils.saveLoginFlag("PREFERENCE", getActivity(), "LOGGED_IN_FLAG",
									chkKeepLoggedIn.isChecked());
							SaveUtils.saveUserRole("PREFERENCE", getActivity(), "USER_ROLE", strTemp);
						} else {
							errormsg = jsonObj.get("Msg").toString();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				// The raw reply is returned even if parsing failed; the result is null only when
				// there was no reply or the outer block threw.
				returnResult = jsonStr;
			} catch (Exception e) {
			}
			return returnResult;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// The progress dialog is dismissed before any branch, so it never stays on screen
				// after the task ends.
				dialog.dismiss();
				if (result != null) {
					if (status.equals("00")) {
						mb_no = etdMobileNumber.getText().toString().trim();
						SaveUtils.saveLoginSessionPref("PREFERENCE", getActivity(), "LOGIN", true);
						SaveUtils.saveisMpinSet("PREFERENCE", getActivity(), "isLogin", "true");
						session.createLoginSession(etdMobileNumber.getText().toString());
						// An MPIN value of "0" sends the user to create a PIN; any other value
						// goes straight to the home activity.
						if (strMpin.equalsIgnoreCase("0")) {
							migratemPin("create");
						} else {

							migrate();
						}
					} else if (status.equals("01")) {
						MESSAGE = "Please input valid mobile number and password !";
						// For every non-"00" status, the dialog shows the server's own text from
						// errormsg.
						ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
					} else if (status.equals("02")) {
						MESSAGE = "User not registered !";
						ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
					} else {
						ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
					}
				} else {
					// A null result, meaning no reply at all, shows this fixed network and upgrade
					// message.
					MESSAGE = "Please check your network or \n upgrade to latest \n version from plays tore !";
					ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * These are package-private fields shared by onCreateView, the click handler and the
	 * background task.
	 */
	String userMobileNnumber, userPin, displaymsg, versionupdate, popupmsg, MSG, MSG1, MSG2, MSG_TYPE;
	int verCode;
	private String jsonStr;
	String MasterCardNumber;
	String NameOnMasterCard;
	String CardIssueDate;
	String CardExpiryDate;
	String strCardCVV;
	String isMpinSet;

	/**
	 * Writes each profile value under its fixed key in the "PREFERENCE" store. The card details
	 * come from the instance fields filled by the parser, not from parameters. An exception stops
	 * the remaining writes without notice.
	 */
	private void SaveUserData(String firstName, String lastName, String dob1, String email, String custmoreId,
			String balance1, String cardNumber1, String expiryDate1, String userMobileNnumber1, String userPin,
			String itsMyKey, String profilepic1, String complete, String versionupdate) {

		try {
			SaveUtils.saveUserFirstname("PREFERENCE", getActivity(), "FIRST_NAME", firstName);
			SaveUtils.saveUserLastName("PREFERENCE", getActivity(), "LAST_NAME", lastName);
			SaveUtils.saveUserDOB("PREFERENCE", getActivity(), "DOB", dob1);
			SaveUtils.saveUserEmailId("PREFERENCE", getActivity(), "EMAIL_ID", email);
			SaveUtils.saveUserCustomerId("PREFERENCE", getActivity(), "CUSTOMER_ID", custmoreId);
			SaveUtils.saveUserBalance("PREFERENCE", getActivity(), "BALANCE", balance1);
			SaveUtils.saveUserCardNumber("PREFERENCE", getActivity(), "CARD_NUMBER", cardNumber1);
			SaveUtils.saveUserExpiryDate("PREFERENCE", getActivity(), "EXPIRY_DATE", expiryDate1);
			SaveUtils.saveUserMobileNumber("PREFERENCE", getActivity(), "MOBILE_NUMBER", userMobileNnumber1);
			SaveUtils.saveTransKey("PREFERENCE", getActivity(), "TRANSACTION_KEY", itsMyKey);

			// An empty appstatus value is stored as null rather than as an empty string.
			if ("".equals(versionupdate)) {
				SaveUtils.saveVersionMsg("PREFERENCE", getActivity(), "VERSIONMSG", null);
			} else {
				SaveUtils.saveVersionMsg("PREFERENCE", getActivity(), "VERSIONMSG", versionupdate);
			}
			// Pre-Paid Card Detail
			SaveUtils.saveMasterCardNumber("PREFERENCE", getActivity(), "MasterCardNumber", MasterCardNumber);
			SaveUtils.saveNameOnMasterCard("PREFERENCE", getActivity(), "NameOnMasterCard", NameOnMasterCard);
			SaveUtils.saveCardIssueDate("PREFERENCE", getActivity(), "CardIssueDate", CardIssueDate);
			SaveUtils.saveCardExpiryDate("PREFERENCE", getActivity(), "CardExpiryDate", CardExpiryDate);
			SaveUtils.saveCardCVV("PREFERENCE", getActivity(), "CardCVV", strCardCVV);
		} catch (Exception e) {
		}
	}

	/**
	 * Asks for confirmation to exit. "Yes" launches the home-screen intent, which moves the app to
	 * the background without finishing its activities, and "No" just closes the dialog.
	 */
	private void showExitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setCancelable(false);
		TextView msg = new TextView(getActivity());
		msg.setText("Do you want to exit?");
		msg.setPadding(10, 35, 10, 10);
		msg.setGravity(Gravity.CENTER);
		msg.setTextSize(15F);
		builder.setView(msg);
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});

		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Swaps the fragment in frameLayout, always with the tag "forgot", and adds the change to the
	 * back stack so back restores the previous screen.
	 */
	public void replaceScreen(Fragment frag) {
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.frameLayout, frag, "forgot");
		fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		fragmentTransaction.addToBackStack("forgot");
		fragmentTransaction.commit();
	}

	public void replaceScreen(Fragment frag, Bundle b) {
		// Arguments are set before the transaction is committed, because a fragment's arguments
		// cannot be changed after it is attached.
		frag.setArguments(b);
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.frameLayout, frag, "forgot");
		fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		fragmentTransaction.addToBackStack("forgot");
		fragmentTransaction.commit();
	}

	@Override
	public void onStart() {
		super.onStart();
		// onStart also stops the disconnect timer, as onResume does, so it stays stopped while
		// this screen is visible.
		ClsAppTimer.stopDisconnectTimer();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

}
