package com.veldanor.View;

import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldanor.R;
import com.veldanor.utils.AES;
import com.veldanor.utils.ClsDatePickerDialog;
import com.veldanor.utils.ConnectionDetector;
import com.veldanor.utils.ConstantDeclaration;
import com.veldanor.utils.Log;
import com.veldanor.utils.ServiceHandler;

import org.json.JSONObject;

/**
 * Second registration step: the customer's name, date of birth and PIN. Sends them with the mobile
 * number and email of the first step (TxnType=REGISTRATION, which has the OTP sent), and on status
 * "00" opens the OTP screen.
 */
public class FragmentRegistrationNextScreen extends Fragment implements View.OnClickListener {
	public static String f_name, l_name;

	View rootView;
	EditText etdFirstName, etdLastName, etdPin, etdRePin;
	TextView txtDateOfBirth, btnBack, btnNext;
	RelativeLayout mainLayout, datePickerLayout;
	Typeface face;
	ConnectionDetector cd;
	Boolean isInternetPresent = false;
	String MESSAGE;
	String mobileNo, emailId;
	String jsonStr, status, errormsg;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_registration_next_screen, null, false);
		face = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Hero.otf");
		mobileNo = getArguments().getString("MOBILE_NUMBER");
		emailId = getArguments().getString("EMAIL_ID");
		setUpViews();
		return rootView;
	}

	private void setUpViews() {
		mainLayout = (RelativeLayout) rootView.findViewById(R.id.mainLayout);
		mainLayout.setOnClickListener(this);
		etdFirstName = (EditText) rootView.findViewById(R.id.etdFirstName);
		etdFirstName.setTypeface(face);
		etdLastName = (EditText) rootView.findViewById(R.id.etdLastName);
		etdLastName.setTypeface(face);
		datePickerLayout = (RelativeLayout) rootView.findViewById(R.id.datePickerLayout);
		datePickerLayout.setOnClickListener(this);
		txtDateOfBirth = (TextView) rootView.findViewById(R.id.txtDateOfBirth);
		txtDateOfBirth.setTypeface(face);
		etdPin = (EditText) rootView.findViewById(R.id.etdPin);
		etdPin.setTypeface(face);
		etdRePin = (EditText) rootView.findViewById(R.id.etdRePin);
		etdRePin.setTypeface(face);
		btnBack = (TextView) rootView.findViewById(R.id.btnBack);
		btnBack.setTypeface(face);
		btnNext = (TextView) rootView.findViewById(R.id.btnNext);
		btnNext.setTypeface(face);
		btnBack.setOnClickListener(this);
		btnNext.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.mainLayout:
				ConstantDeclaration.hideKeyboard(getActivity(), getActivity(), null);
				break;
			case R.id.datePickerLayout:
				new ClsDatePickerDialog().showDatePickerDialog(getActivity(), txtDateOfBirth);
				break;
			case R.id.btnBack:
				ConstantDeclaration.hideKeyboard(getActivity(), getActivity(), null);
				getFragmentManager().popBackStack();
				break;
			case R.id.btnNext:
				if (etdFirstName.getText().toString().trim().length() <= 0) {
					MESSAGE = "Enter first name !";
					ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
				} else if (etdLastName.getText().toString().trim().length() <= 0) {
					MESSAGE = "Enter last name !";
					ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
				} else if (txtDateOfBirth.getText().toString().trim().equalsIgnoreCase("Date Of Birth")) {
					MESSAGE = "Select date of birth !";
					ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
				} else if (etdPin.getText().toString().trim().length() <= 0) {
					MESSAGE = "Enter PIN !";
					ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
				} else if (etdPin.getText().toString().trim().length() < 4) {
					// The login screen takes no PIN shorter than 4 digits
					MESSAGE = "PIN length should be 4 digits !";
					ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
				} else if (!etdPin.getText().toString().trim().equals(etdRePin.getText().toString().trim())) {
					MESSAGE = "PIN does not match !";
					ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
				} else {
					cd = new ConnectionDetector(getActivity());
					isInternetPresent = cd.isConnectingToInternet();
					if (isInternetPresent) {
						f_name = etdFirstName.getText().toString().trim();
						l_name = etdLastName.getText().toString().trim();
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							new Register().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						} else {
							new Register().execute();
						}
					} else {
						MESSAGE = "No internet connection !";
						ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
					}
				}
				break;
			default:
				break;
		}
	}

	public void replaceScreen(Fragment frag, Bundle b) {
		frag.setArguments(b);
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.frameLayout, frag, "registerSecondScreen");
		fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		fragmentTransaction.addToBackStack("registerSecondScreen");
		fragmentTransaction.commit();
	}

	// Registers the details; the server sends the OTP
	private class Register extends AsyncTask<String, Void, String> {
		private ProgressDialog dialog;
		private String URL = ConstantDeclaration.url + "?TxnType=REGISTRATION";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				dialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pro_dialog_title), true);
				dialog.setCancelable(false);
				dialog.show();
			} catch (Exception e) {
			}
		}

		@Override
		protected String doInBackground(String... arg0) {
			try {
				ServiceHandler sh = new ServiceHandler();
				try {
					URL = URL + "&MOBILENO=" + mobileNo + "&Msg=" + AES.encrypt("MOBILENO=" + mobileNo
							+ "|FIRSTNAME=" + f_name + "|LASTNAME=" + l_name
							+ "|DOB=" + txtDateOfBirth.getText().toString().trim() + "|EMAIL=" + emailId
							+ "|PIN=" + etdPin.getText().toString().trim()
							+ "|GUID=" + ConstantDeclaration.GUID, ConstantDeclaration.AES_KEY);
				} catch (Exception e) {
					e.printStackTrace();
				}
				jsonStr = sh.makeServiceCall(getActivity(), URL, 1);
				Log.e("Response: ", "> " + jsonStr);
				if (jsonStr != null) {
					JSONObject jsonObj = new JSONObject(jsonStr);
					status = jsonObj.get("status").toString();
					errormsg = jsonObj.get("Msg").toString();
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
				} else if (status.equals("00")) {
					migrate();
				} else {
					ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
				}
			} catch (Exception e) {
			}
		}
	}

	private void migrate() {
		Bundle b = new Bundle();
		b.putString("WHICH_SCREEN", "REGISTER");
		b.putString("MOBILE_NUMBER", mobileNo);
		b.putString("FIRSTNAME", f_name);
		b.putString("LASTNAME", l_name);
		b.putString("DOB", txtDateOfBirth.getText().toString().trim());
		b.putString("EMAIL", emailId);
		b.putString("PIN", etdPin.getText().toString().trim());
		replaceScreen(new FragmentEnterOtpScreen(), b);
	}
}
