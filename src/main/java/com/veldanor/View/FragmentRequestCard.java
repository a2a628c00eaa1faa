/*
 * Shows a form for a mobile number and, on submit, sends a SENDOTP request to the service on a
 * background task. The number travels both as a plain parameter and inside an AES-encrypted
 * payload marked for a physical card. The task parses the JSON reply into fields that
 * onPostExecute reads afterwards. Status "00" opens the OTP-entry screen, "98" forces a logout,
 * and other codes show a dialog.
 */
package com.veldanor.View;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.veldanor.R;
import com.veldanor.main.ActivityHomeScreen;
import com.veldanor.main.LoginActivity;
import com.veldanor.utils.AES;
import com.veldanor.utils.ConstantDeclaration;
import com.veldanor.utils.ServiceHandler;

import org.json.JSONObject;

/**
 * The fragment is its own click listener, and only the submit button is wired to it.
 */
public class FragmentRequestCard extends Fragment implements View.OnClickListener
{	
	View rootView;
	EditText etdMobileNumber;
	TextView btnSubmit;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.fragment_request_card, container, false);
		
		// Each time the view is created, this value is written to the home activity's static
		// screen marker.
		ActivityHomeScreen.whichFragment = "SENDMONEY_SCREEN";
		
		// This has to run after inflation, because the view lookups search rootView.
		setUpWidgets();
		
		return rootView;
	}
	
	private void setUpWidgets() 
	{
		etdMobileNumber = (EditText) rootView.findViewById(R.id.etdMobileNumber);
		btnSubmit = (TextView) rootView.findViewById(R.id.btnSubmit);
		
		btnSubmit.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) 
	{
		switch (view.getId()) 
		{
			case R.id.btnSubmit: 
			{
				// Blank or whitespace-only input stops here with a dialog, so the background task
				// never starts and no request is sent.
				if(etdMobileNumber.getText().toString().trim().isEmpty()) 
				{
					ConstantDeclaration.showMessageDialog(getActivity(), "Please enter mobile number !");
				}
				else
				{
					new SendOtp().execute();
				}	
			}
		}	
	}
	
	
	// Requests an OTP for the entered mobile number to order a physical card
	private class SendOtp extends AsyncTask<String, Void, String>
	{
		private ProgressDialog dialog;
		String jsonStr;
		/**
		 * Each task instance starts from the base URL, so repeated submits never stack parameters
		 * from an earlier request.
		 */
		String URL = ConstantDeclaration.url + "?TxnType=SENDOTP";
		
		/**
		 * doInBackground writes these fields on the worker thread, and onPostExecute reads them
		 * only after it returns.
		 */
		String status;
		String msg;
		String orgnMsg;
		String errormsg;
		
		String MESSAGE;
		
		@Override
		protected void onPreExecute() 
		{ 
			super.onPreExecute();
			try 
			{
				dialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pro_dialog_title), true);
				// Because the dialog can't be cancelled, it stays up until onPostExecute dismisses
				// it.
				dialog.setCancelable(false);
	            dialog.show();
			}
			catch (Exception e) 
			{

			}
		}
		
		@Override
		protected String doInBackground(String... params)
		{
			String s = null;
			try
			{	
				ServiceHandler sh = new ServiceHandler();
				try 
				{
					// The encrypted part is "MOBILENO=<number>|PHYSICALCARD=PHYSICALCARD". If
					// encryption throws, the whole expression fails before the assignment, so URL
					// stays at the bare "?TxnType=SENDOTP" form.
					URL = URL + "&MOBILENO=" + etdMobileNumber.getText().toString().trim() + "" +
								"&Msg=" + AES.encrypt("" +
										  				"MOBILENO="+etdMobileNumber.getText().toString().trim()+
										  				"|" +
										  				"PHYSICALCARD="+"PHYSICALCARD"+"" +
										  			"", ConstantDeclaration.AES_KEY);
				} 
				catch (Exception e) 
				{					
					e.printStackTrace();
				}			
				jsonStr = sh.makeServiceCall(getActivity(), URL, 1);
				
				// An HTML page instead of JSON is treated as a failure. The dialog is posted to
				// the UI thread because this code runs off it.
				if(jsonStr.contains("<!DOCTYPE html>"))
				{
					getActivity().runOnUiThread(new Runnable()
					{
						@Override
						public void run() 
						{
							MESSAGE = "Something went wrong !";
							ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
						}
					});
				}
				else
				{
					if (jsonStr != null)  
					{
						try 
						{
							JSONObject jsonObj = new JSONObject(jsonStr);
							status = jsonObj.get("status").toString();
							
							// Only on "00" is the reply's Msg decrypted into orgnMsg; any other
							// status keeps the raw Msg in errormsg for display.
							if(status.equals("00"))
							{
								msg = jsonObj.get("Msg").toString();
								orgnMsg = AES.decrypt(msg, ConstantDeclaration.AES_KEY);
							}
							else
							{
								errormsg = jsonObj.get("Msg").toString();
							}
						} 
						catch (Exception e) 
						{
							e.printStackTrace();
						}
					}
		            else 
		            {
		            	MESSAGE = "Something went wrong!";
		            	ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
		            }
				}
				// The raw reply becomes the result, so onPostExecute sees null only when the call
				// returned nothing or an exception escaped before this line.
				s = jsonStr;
			}
			catch(Exception e)
			{}			
			return s;

		}

		
		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			try 
			{
				dialog.dismiss();
				
				// A null result is reported as a timeout, whatever the actual cause.
				if(result==null)
				{
					MESSAGE = "Request timed out \n please try again !";
	            	ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
				}
				else
				{
					try
					{
						// For example, a reply of {"status":"00","Msg":...} builds a bundle with
						// WHICH_SCREEN=PHYSICALCARD and the trimmed number, then swaps in the OTP
						// screen.
						if(status.equals("00"))
						{
							Bundle b = new Bundle();
							b.putString("WHICH_SCREEN", "PHYSICALCARD");
							b.putString("MOBILE_NUMBER",etdMobileNumber.getText().toString().trim());
							replaceScreen(new FragmentEnterOtpScreen(), b);
						}
						else if(status.equals("01"))
						{
							MESSAGE = "Wrong OTP enterd !";
			            	ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
						}
						else if(status.equals("02"))
						{
							MESSAGE = "Wrong OTP enterd !";
			            	ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
						}
						else if(status.equals("03"))
						{
							MESSAGE = "Wrong OTP enterd !";
			            	ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
						}
						else if (status.equals("98")) 
						{
							userSessionExipred();
						}
						else
						{
							MESSAGE = "Unable to proceed !";
			            	ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
						}
						// The input is cleared after every status branch, including after
						// navigating to the OTP screen.
						etdMobileNumber.setText("");
					}
					catch (Exception e) 
					{
						e.printStackTrace();
					}
				}
				
			} 
			catch (Exception e) 
			{				
			}					
		}
	}
	
	/**
	 * The only way out of this non-cancellable dialog is Ok. That logs out the shared session,
	 * opens LoginActivity and finishes the current activity, so back won't return here.
	 */
	private void userSessionExipred()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setCancelable(false);
		TextView msg = new TextView(getActivity());
		msg.setText("Session expired\nYou will need to login again !");
		msg.setPadding(10, 35, 10, 10);
		msg.setGravity(Gravity.CENTER);
		msg.setTextSize(15);
		builder.setView(msg);
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() 
		{
		    @Override
		    public void onClick(DialogInterface dialog, int which) 
		    {
			    ActivityHomeScreen.session.logoutUser();
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
				getActivity().finish();
		    }
		});

		AlertDialog alert = builder.create();
		alert.show();
	}
	
	
	/**
	 * The arguments are attached before the commit. The new fragment replaces the content of
	 * R.id.container under the tag "forgot", and the back stack entry lets back return to this
	 * form.
	 */
	public void replaceScreen(Fragment frag, Bundle b)
	{
		frag.setArguments(b);
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.container, frag, "forgot");
		fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		fragmentTransaction.addToBackStack("forgot");
		fragmentTransaction.commit();
	}
}
