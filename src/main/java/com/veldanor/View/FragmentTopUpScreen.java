/*
 * Lets the user top up another mobile number. It checks a recipient number and an amount, asks for
 * confirmation, sends an encrypted request in the background and then opens a success screen. The
 * submit click runs the checks and opens the confirmation dialog. That dialog's confirm button
 * stores the amount and number in static fields and starts SendMoney. On success SendMoney starts
 * getProPICUpload, which calls migrate to pass the parsed reply to the next activity. The
 * recipient can also be picked from contacts, with the number reduced to ten digits. The tasks and
 * dialogs share the fragment's fields (status, reply arrays, MESSAGE).
 */
package com.veldanor.View;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldanor.R;
import com.veldanor.main.ActivityHomeScreen;
import com.veldanor.main.ActivitySuccessfullScreen;
import com.veldanor.main.LoginActivity;
import com.veldanor.utils.AES;
import com.veldanor.utils.ConnectionDetector;
import com.veldanor.utils.ConstantDeclaration;
import com.veldanor.utils.DecimalDigitsInputFilter;
import com.veldanor.utils.HttpClient1;
import com.veldanor.utils.SaveUtils;
import com.veldanor.utils.ServiceHandler;

import java.util.regex.Pattern;

import org.json.JSONObject;

public class FragmentTopUpScreen extends Fragment implements View.OnClickListener {
	View view;
	String stan_number, jsonStr;
	TextView info_text, txtBalanceRs;
	EditText etdAmount, etdToMobileNumber;
	TextView btnSubmit;
	ImageView phoneBook;
	Dialog chooserDialog;
	Typeface face;
	String userMobileNumber;
	TextView limitText;
	ConnectionDetector cd;
	Boolean isInternetPresent = false;
	Pattern regex;
	Pattern regexPaste;
	RelativeLayout fromOnGoWalletView, fromBankAccountView, mainLayout;
	/**
	 * Each array holds one pipe-separated reply field split on '='. Index 1 is the value.
	 * SendMoney fills them and migrate reads them.
	 */
	String[] stan, bal, response, datetime;
	String status, errormsg, message, originalMessage, MESSAGE;
	/**
	 * Matched in onActivityResult to tell the contact-picker result apart from any other result.
	 */
	static final int PICK_CONTACT_REQUEST = 1; // The request code
	/**
	 * Public static, so other classes can still read them after this fragment is gone. mb and am
	 * are set on confirm, and propic by getProPICUpload.
	 */
	public static String propic,mb,am;
	public static String[] u_name;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater
				.inflate(R.layout.fragment_topup_screen, null, false);
		// Records on the home activity that the top-up screen is the one showing.
		ActivityHomeScreen.whichFragment = "TOPUP";
		
		
		getDataFromDatabase();
		setUpViews();
		ConstantDeclaration.appsFlyersSetUpViews(getActivity());
		ConstantDeclaration.AppSFlyersClickEvent(getActivity(),"Top Up Screen");

		return view;
	}

	
	/**
	 * Reads the saved number under the PREFERENCE store, key MOBILE_NUMBER, with null as the
	 * default.
	 */
	private void getDataFromDatabase() {
		userMobileNumber = SaveUtils.getUserMobileNumber(
				"PREFERENCE", getActivity(),
				"MOBILE_NUMBER", null);
	}

	/**
	 * Runs from both onCreateView and onResume. Each run rebinds the views and listeners and reads
	 * the balance and connectivity again.
	 */
	private void setUpViews() {
		cd = new ConnectionDetector(getActivity());
		// Only a snapshot. The confirm button checks connectivity again before sending.
		isInternetPresent = cd.isConnectingToInternet();
		face = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/Hero.otf");
		txtBalanceRs = (TextView) view.findViewById(R.id.txtBalanceRs);
		// Shows the saved BALANCE value through the same preference getter used for the mobile
		// number.
		txtBalanceRs.setText(SaveUtils.getUserMobileNumber(
				"PREFERENCE", getActivity(),
				"BALANCE", null));
		mainLayout = (RelativeLayout) view.findViewById(R.id.mainLayout);
		mainLayout.setOnClickListener(this);

		info_text = (TextView) view.findViewById(R.id.info_text);
		info_text.setTypeface(face);
		etdAmount = (EditText) view.findViewById(R.id.etdAmount);
		etdAmount.setTypeface(face);
		etdToMobileNumber = (EditText) view.findViewById(R.id.etdMobileNumber);
		etdToMobileNumber.setTypeface(face);
		btnSubmit = (TextView) view.findViewById(R.id.btnSubmit);
		btnSubmit.setTypeface(face);
		btnSubmit.setOnClickListener(this);
		// Typing is limited by DecimalDigitsInputFilter, but submit still checks the text before
		// parsing it.
		etdAmount.setFilters(new InputFilter[] { new DecimalDigitsInputFilter(12, 2) });
		limitText = (TextView) view.findViewById(R.id.limit);
		limitText.setTypeface(face);
		phoneBook = (ImageView) view.findViewById(R.id.phoneBook);
		phoneBook.setOnClickListener(this);
		
	}

	@Override
	public void onResume() {
		super.onResume();
		getDataFromDatabase();
		setUpViews();
		// onActivityResult runs before onResume. So a number picked from contacts stays, but the
		// amount is cleared on every return to the screen.
		etdAmount.setText("");
	}

	@Override
	public void onClick(View v) {
		// One listener serves the background layout, submit, the phone-book icon and the three
		// controls of the confirmation dialog.
		switch (v.getId()) {
		case R.id.btnSubmit:
			if (etdToMobileNumber.getText().toString().trim() != null
					&& etdToMobileNumber.getText().toString().trim().length() > 0) {
				// Any trimmed entry under ten characters is rejected. Longer entries go on to the
				// next checks.
				if (etdToMobileNumber.getText().toString().trim().length() < 10) {
					MESSAGE = "Enter valid mobile number  !";
					ConstantDeclaration.showMessageDialog(getActivity(),
							MESSAGE);
				} else if (etdToMobileNumber.getText().toString().trim().equals(FragmentLoginScreen.mb_no)) {
					MESSAGE = "Use different mobile number !";
					ConstantDeclaration.showMessageDialog(getActivity(),
							MESSAGE);
				} else {
					// Empty text, "0.00" and "." are caught here before Double.parseDouble sees
					// them. "0" or "0.5" passes here and is then rejected by the "< 1" check.
					if (etdAmount.getText().toString().trim().length() > 0
							&& etdAmount.getText().toString().trim() != null
							&& !etdAmount.getText().toString().trim()
									.equalsIgnoreCase("0.00")
							&& !etdAmount.getText().toString().trim().equals(".")) {
						if (Double.parseDouble(etdAmount.getText().toString()
								.trim()) < 1) {
							MESSAGE = "Amount should be more thane Rs. 1 !";
							ConstantDeclaration.showMessageDialog(
									getActivity(), MESSAGE);
						}else if (Double.parseDouble(etdAmount.getText().toString()
								.trim()) > 5000001) {
							MESSAGE = "Amount should be less than Rs. 50,00,000 !";
							ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
						}
						else {
							// Only reached when the number and the amount both pass every check.
							showConfirmDialog();
						}
					} else {
						MESSAGE = "Enter amount !";
						ConstantDeclaration.showMessageDialog(getActivity(),
								MESSAGE);
					}
				}
			} else {
				MESSAGE = "Enter mobile number !";
				ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
			}

			break;

		case R.id.mainLayout:
			ConstantDeclaration.hideKeyboard(getActivity(), getActivity(), view);
			break;
		// The cancel icon and back both just close the dialog, and the typed values stay.
		case R.id.cancelDialogView:
			chooserDialog.dismiss();
			break;
		case R.id.txtBack:
			chooserDialog.dismiss();
			break;
		case R.id.txtConfirm:
			// Keeps the confirmed values in static fields. SendMoney itself reads the EditText
			// contents again to build its request.
			am = etdAmount.getText().toString().trim();
		   mb = etdToMobileNumber.getText().toString().trim();
			cd = new ConnectionDetector(getActivity());
			isInternetPresent = cd.isConnectingToInternet();
			// The dialog is dismissed only when online. Offline, the message appears while the
			// dialog stays open.
			try {
			if (isInternetPresent) {
				chooserDialog.dismiss();
				new SendMoney().execute();
				
			} else {
				MESSAGE = "No internet connection !";
				ConstantDeclaration.showMessageDialog(getActivity(),
						MESSAGE);

			}
			 }
			 catch (Exception e) {
			try{
			e.printStackTrace();
			 }
			catch(Exception e1)
			{
			e1.printStackTrace();
			}
			 }
			break;
		case R.id.phoneBook:
			ConstantDeclaration.hideKeyboard(getActivity(), getActivity(), view);
			getNumberFromPhoneBook();
			break;
		}

	}


	/**
	 * Builds a new non-cancelable dialog on each call, so only its three controls close it. The
	 * amount is shown through getRoundOffValue, and the dialog's controls are handled by this
	 * fragment's onClick.
	 */
	private void showConfirmDialog()
	{	
		chooserDialog = new Dialog(getActivity());
		chooserDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		chooserDialog.setContentView(R.layout.dialog_confirm_view);
		chooserDialog.setCancelable(false);
		TextView payTo = (TextView) chooserDialog.findViewById(R.id.payTo);
		payTo.setText("Top up to");
		TextView title_view = (TextView)chooserDialog.findViewById(R.id.title_text);
		title_view.setTypeface(face);
		TextView pay_details = (TextView) chooserDialog
				.findViewById(R.id.payDetails);
		TextView payAmount = (TextView) chooserDialog
				.findViewById(R.id.payAmount);
		pay_details.setText(etdToMobileNumber.getText().toString().trim());
		payAmount.setText(ConstantDeclaration.getRoundOffValue(etdAmount
				.getText().toString().trim()));

		ImageView cancelDialog = (ImageView) chooserDialog
				.findViewById(R.id.cancelDialogView);
		TextView txtBack = (TextView) chooserDialog.findViewById(R.id.txtBack);
		txtBack.setTypeface(face);
		TextView txtConfirm = (TextView) chooserDialog
				.findViewById(R.id.txtConfirm);
		txtConfirm.setTypeface(face);
		txtBack.setOnClickListener(this);
		txtConfirm.setOnClickListener(this);
		cancelDialog.setOnClickListener(this);
		chooserDialog.show();
	}

	/**
	 * Opens the contact picker limited to phone entries. The pick comes back to onActivityResult
	 * under PICK_CONTACT_REQUEST.
	 */
	private void getNumberFromPhoneBook() {
		Intent pickContactIntent = new Intent(
				Intent.ACTION_PICK,
				Uri.parse("content://contacts"));
		pickContactIntent.setType(Phone.CONTENT_TYPE); // Show user only
														// contacts w/ phone
														// numbers
		startActivityForResult(pickContactIntent, PICK_CONTACT_REQUEST);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Check which request it is that we're responding to
		if (requestCode == PICK_CONTACT_REQUEST) {
			// Make sure the request was successful
			if (resultCode == Activity.RESULT_OK) {
				// Get the URI that points to the selected contact
				Uri contactUri = data.getData();
				// Only the NUMBER column is needed
				String[] projection = { Phone.NUMBER };

				// Query the selected contact for its NUMBER column
				Cursor cursor = getActivity().getContentResolver().query(
						contactUri, projection, null, null, null);
				// Assumes the picked contact's URI returns at least one row.
				cursor.moveToFirst();

				// Retrieve the phone number from the NUMBER column
				int column = cursor.getColumnIndex(Phone.NUMBER);
				// Spaces and dashes are removed, so the length checks below count digits plus any
				// leading symbols.
				String no = cursor.getString(column).replace(" ", "")
						.replace("-", "");
				cursor.close();
				// Lengths 13 and 11 are cut to their last ten characters, for example "0" plus ten
				// digits becomes substring(1, 11). Length 10 is kept as is, and any other length
				// is an error. A ten-digit result starting with 1 or 2 is also rejected.
				if (no.toString().trim().length() > 10) {
					String mobileNo;
					if (no.toString().trim().length() == 13) {
						mobileNo = no.substring(3, 13);
						if (!mobileNo.toString().startsWith("2")
								&& !mobileNo.toString().startsWith("1")) {
							etdToMobileNumber.setText(mobileNo);
							etdAmount.requestFocus();
						} else {
							errorMessage();
						}
					} else if (no.toString().trim().length() == 11) {
						mobileNo = no.substring(1, 11);
						if (!mobileNo.toString().startsWith("2")
								&& !mobileNo.toString().startsWith("1")) {
							etdToMobileNumber.setText(mobileNo);
							etdAmount.requestFocus();
						} else {
							errorMessage();
						}
					} else {
						errorMessage();
					}
				} else if (no.toString().trim().length() == 10) {
					if (!no.toString().startsWith("2")
							&& !no.toString().startsWith("1")) {
						etdToMobileNumber.setText(no);
						etdAmount.requestFocus();
					} else {
						errorMessage();
					}
				} else {
					errorMessage();
				}
			}
		}
	}
	/**
	 * Passes WHICH_SCREEN=TOPUP plus the value half of the stan, balance and date-time fields. A
	 * field without '=' is sent as "". The host activity is finished afterwards.
	 */
	private void migrate() {
		Intent sendMoneyCompleteActivity = new Intent(getActivity(), ActivitySuccessfullScreen.class);

        sendMoneyCompleteActivity.putExtra("WHICH_SCREEN", "TOPUP");

		// Reached only after a "00" reply, when SendMoney has filled stan, bal and datetime.
		if (stan.length > 1) {
			sendMoneyCompleteActivity.putExtra("STAN",
					"" + stan[1]);
		} else {
			sendMoneyCompleteActivity.putExtra("STAN", "");
		}

		if (bal.length > 1) {
			sendMoneyCompleteActivity.putExtra("BAL", ""
					+ bal[1]);
		} else {
			sendMoneyCompleteActivity.putExtra("BAL", "");
		}

		if (datetime.length > 1) {
			sendMoneyCompleteActivity.putExtra("DATETIME",
					"" + datetime[1]);
		} else {
			sendMoneyCompleteActivity.putExtra("DATETIME", "");
		}

		startActivity(sendMoneyCompleteActivity);
		getActivity().finish();

		
	}
		

	/**
	 * The dialog cannot be cancelled, so Ok is the only way out. Ok clears saved data, logs the
	 * session out, opens LoginActivity and finishes the host.
	 */
	public void userSessionExipred() {
		AlertDialog.Builder exitDialogBox = new AlertDialog.Builder(
				getActivity());
		exitDialogBox.setCancelable(false);
		TextView exitMessage = new TextView(getActivity());
		exitMessage.setText("Session expired" + "\n"
				+ "You will need to login again !");
		exitMessage.setPadding(10, 35, 10, 10);
		exitMessage.setGravity(Gravity.CENTER);
		exitMessage.setTextSize(15);
		exitDialogBox.setView(exitMessage);
		exitDialogBox.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						ConstantDeclaration.ClearUserSavedData(getActivity());
						ActivityHomeScreen.session.logoutUser();
						Intent intent = new Intent(getActivity(),
								LoginActivity.class);
						startActivity(intent);
						getActivity().finish();

					}
				});
		AlertDialog alert = exitDialogBox.create();
		alert.show();
	}

	/**
	 * Empties the number field so a rejected contact number does not stay on screen.
	 */
	private void errorMessage() {
		etdToMobileNumber.setText("");
		MESSAGE = "Not valid mobile number";
		ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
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
	}

	
	

	/**
	 * Builds the request in doInBackground, parses the reply into the fragment's fields, and picks
	 * the outcome in onPostExecute.
	 */
	private class SendMoney extends AsyncTask<String, Void, String> {
		private ProgressDialog dialog;
		/**
		 * doInBackground appends the query to this field. A new task is created on each confirm,
		 * so the parameters are appended only once per request.
		 */
		private String URL = ConstantDeclaration.url
				+ "?TxnType=FUNDTRANSFER";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try
			{
			// The progress dialog cannot be cancelled. Any error while showing it, for example
			// with no attached activity, is swallowed.
			dialog = ProgressDialog.show(getActivity(), "", getResources()
					.getString(R.string.pro_dialog_title), true);
			dialog.setCancelable(false);
			dialog.show();
			 }
			 catch (Exception e) {
			}
		}

		@Override
		protected String doInBackground(String... args) {
			status = null;
			String s = null;
			try{
			ServiceHandler sh = new ServiceHandler();
			try {
				// The plain message is FROMMOB, TOMOB, AMOUNT, TRANTYPE=TOPUP and GUID as
				// pipe-separated pairs, encrypted with the saved transaction key. AMOUNT is in
				// hundredths: 12.5 becomes Math.round(12.5 * 100) = 1250. If encryption throws,
				// the URL keeps only the TxnType query and the call still goes out.
				URL = URL
						+ "&MOBILENO="
						+ FragmentLoginScreen.mb_no
						+ "&Msg="
						+ AES.encrypt(
								"FROMMOB" + "="
										+ FragmentLoginScreen.mb_no
										+ "|TOMOB"
										+ "="
										+ etdToMobileNumber.getText().toString()
												.trim()
										+ "|AMOUNT"
										+ "="
										+ Math.round(Double
												.parseDouble(etdAmount.getText()
														.toString().trim())
												* (Math.pow(10, 2)))
										+ "|TRANTYPE"
										+ "=" + "TOPUP"+ "|"+"GUID"+"="+ConstantDeclaration.GUID
										,
								SaveUtils.getTransKey(
										"PREFERENCE",
										getActivity(),
										"TRANSACTION_KEY",
										null));
			} catch (Exception e) {
				e.printStackTrace();
			}
			jsonStr = sh.makeServiceCall(getActivity(), URL,
					1);
			if (jsonStr != null) {
				// An HTML page counts as a failure. The message and field clearing run on the UI
				// thread, and status stays null.
				if (jsonStr.contains("<!DOCTYPE html>")) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							MESSAGE = "Something went wrong !";
							ConstantDeclaration.showMessageDialog(
									getActivity(), MESSAGE);
							etdToMobileNumber.setText("");
							etdAmount.setText("");
						}
					});
				} else {
					try {
						JSONObject jsonObj = new JSONObject(jsonStr);
						status = jsonObj.get("status").toString();
						// On "00" the reply is decrypted with the fixed AES_KEY, not the
						// transaction key. Fields 0, 2, 3 and 4 are read, and field 1 is not.
						if (status.equals("00")) {
							message = jsonObj.get("Msg")
									.toString();
							originalMessage = AES.decrypt(
									message,
									ConstantDeclaration.AES_KEY);

							// Decrypted reply is pipe-separated key=value pairs
							response = originalMessage.split("\\|");
							stan = response[0].split("\\=");
							bal = response[2].split("\\=");
							datetime = response[3].split("\\=");
							u_name =  response[4].split("\\=");
						} else {
							errormsg = jsonObj.get("Msg")
									.toString();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// Returns the raw reply. It is null when no reply came back or when an outer exception
			// occurred.
			s = jsonStr;
			} catch (Exception e) {
			}
			return s;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try
			{
			dialog.dismiss();
		
					// A null result is shown as a timeout. For "01", "03" and "04" the server's
					// own Msg text is shown. If status is still null, status.equals throws, the
					// exception is swallowed and no dialog appears.
					if (result != null) {
						if (status.equals("00")) {
							
						
							// The success screen opens only after the picture lookup finishes.
							new getProPICUpload().execute();
						} else if (status.equals("01")) {
							MESSAGE = "Transaction failed\n please try again !";
							ConstantDeclaration.showMessageDialog(
									getActivity(), errormsg);
						} else if (status.equals("03")) {
							MESSAGE = "Transaction failed\n please try again !";
							ConstantDeclaration.showMessageDialog(
									getActivity(), errormsg);
						} else if (status.equals("04")) {
							MESSAGE = "Transaction failed\n please try again !";
							ConstantDeclaration.showMessageDialog(
									getActivity(), errormsg);
						} else if (status.equals("98")) {
							userSessionExipred();
						} else {
							MESSAGE = "Something went wrong !";
							ConstantDeclaration.showMessageDialog(
									getActivity(), MESSAGE);
						}
					} else {
						MESSAGE = "Request timed out \n please try again !";
						ConstantDeclaration.showMessageDialog(getActivity(),
								MESSAGE);
					}
				
			} catch (Exception e) {
			}

		}
	}
	
	/**
	 * Looks up a picture for the recipient number with HttpClient1 and stores it in the static
	 * propic. Failures are swallowed.
	 */
	private class getProPICUpload extends AsyncTask<Void, Void, Void> {
		private ProgressDialog dialog;
          
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = ProgressDialog.show(getActivity(), "", getResources()
					.getString(R.string.pro_dialog_title), true);
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try{
			HttpClient1 hp = new HttpClient1();
			propic = hp.getDataFromUrl(etdToMobileNumber.getText().toString(),"getPic");
			if(propic.equals(""));
		    }
		    catch(Exception e)
		    {
			  
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try
			{
			dialog.dismiss();
			// Runs whether the picture lookup succeeded or not, so a confirmed top-up always
			// reaches the success screen.
			migrate();
		       }
			catch(Exception e)
			{
			}
		}
	}
	

}
