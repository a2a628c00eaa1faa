/*
 * Lets the user send money to another mobile number from this screen. Submit checks the recipient
 * number and the amount and opens a confirm dialog. Confirm starts SendMoney, which sends an
 * encrypted fund-transfer request and parses the reply into shared fields (status, errormsg, stan,
 * bal, datetime, u_name). Its onPostExecute acts on the status code. "00" runs getProPICUpload and
 * then migrate to open the success screen, and "98" forces a fresh login. The phone-book icon
 * fills the recipient field through onActivityResult, which trims the picked number down to 10
 * digits.
 */
package com.veldanor.View;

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

import com.appsflyer.AppsFlyerLib;
import com.veldanor.R;
import com.veldanor.main.ActivityHomeScreen;
import com.veldanor.main.ActivitySuccessfullScreen;
import com.veldanor.main.LoginActivity;
import com.veldanor.utils.AES;
import com.veldanor.utils.ConnectionDetector;
import com.veldanor.utils.ConstantDeclaration;
import com.veldanor.utils.DecimalDigitsInputFilter;
import com.veldanor.utils.HttpClient1;
import com.veldanor.utils.Log;
import com.veldanor.utils.SaveUtils;
import com.veldanor.utils.ServiceHandler;

import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * One onClick serves both the screen's own views and the confirm dialog's buttons, and it tells
 * them apart by view id.
 */
public class FragmentSendMoneyScreen extends Fragment implements View.OnClickListener
{
	View view;
	EditText etdToMobileNumber, etdAmount;
	TextView textTitle, textInfo, textInfo1, limitText, info_text, btnSubmit;
	ImageView phoneBook;
	String userMobileNumber, errormsg;
	Pattern regexPaste;
	Pattern regex;
	/**
	 * jsonStr, status, message, originalMessage and errormsg are written by
	 * SendMoney.doInBackground on a worker thread and read afterwards in its onPostExecute.
	 */
	String MESSAGE, jsonStr, status, message, originalMessage, stan_number;
	Dialog chooserDialog;
	ConnectionDetector cd;
	Boolean isInternetPresent = false;
	Typeface face;
	RelativeLayout mainLayout, fromOnGoWalletView, fromBankAccountView;
	/**
	 * Set from the trimmed amount and recipient fields at the moment the transfer is confirmed.
	 */
	public static String am, mb;
	public static String propic;
	/**
	 * After a "00" reply, response holds the decrypted message split on '|'. Each other array is
	 * one of those parts split on '=', so element 1 is the value.
	 */
	String[] response, stan, bal, datetime;
	public static String[]u_name;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// Inflating with a null parent means the root element's layout_* attributes are not
		// applied.
		view = inflater.inflate(R.layout.fragment_sendmoney_screen,
				null, false);
		// Records the current screen in a static field of the home activity.
		ActivityHomeScreen.whichFragment = "SENDMONEY_SCREEN";
		
		/** Getting data from database */
		getDataFromDatabase();
		
		/** Setting up view for showing on page */
		setUpViews();
		
		/** Checking apps flyer setup */
		ConstantDeclaration.appsFlyersSetUpViews(getActivity());
		
		/** updating that user is on SENDMONEY SCREEN */
		ConstantDeclaration.AppSFlyersClickEvent(getActivity(), "Send Money Screen");
		
		return view;
	}
	
	/************************ Getting user data from Database *******************/
	private void getDataFromDatabase()
	{
		/** Getting user mobile number from saved preferences */
		userMobileNumber = SaveUtils.getUserMobileNumber("PREFERENCE", getActivity(), "MOBILE_NUMBER", null);
	}
	
	/**************************** Setting up views *****************************/
	private void setUpViews() 
	{
		// setUpViews runs from onCreateView and again from onResume. Repeating it only looks up
		// the same views again and replaces their listeners.
		face = Typeface.createFromAsset(
				getActivity().getAssets(), "fonts/Hero.otf");
		
		/** Connection Detection */
		cd = new ConnectionDetector(getActivity());
		// This is only a snapshot, because connectivity is checked again when the transfer is
		// confirmed.
		isInternetPresent = cd.isConnectingToInternet();
		
		/** Setting Up view for visibility on fragment */
		mainLayout = (RelativeLayout) view
				.findViewById(R.id.mainLayout);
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
		etdAmount.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(12, 2)});
		
		limitText = (TextView) view.findViewById(R.id.limit);
		limitText.setTypeface(face);

		phoneBook = (ImageView) view.findViewById(R.id.phoneBook);
		phoneBook.setOnClickListener(this);

		textInfo = (TextView) view.findViewById(R.id.textInfo);
		textInfo.setTypeface(face);

		textInfo1 = (TextView) view.findViewById(R.id.textInfo1);
		textInfo1.setTypeface(face);
	}

	@Override
	public void onResume() 
	{
		// onResume follows onCreateView, so on first display the view setup runs twice and the
		// amount field starts empty.
		super.onResume();
		
		/** Activate App Flyers */
		AppsFlyerLib.onActivityResume(getActivity());
		
		/** Getting Data fromm database for use of current user session */
		getDataFromDatabase();
		
		/** Setting up views for showing on screen */
		setUpViews();
		
		/** Clearing the amount field */
		etdAmount.setText("");
	}

	@Override
	public void onClick(View v) 
	{
		switch (v.getId())
		{
		case R.id.btnSubmit:
			// Checks run in this order: empty number, fewer than 10 characters, a first digit from
			// 0 to 6, the user's own number, then the amount. The first failure shows a dialog and
			// nothing else happens. For example, "987654321" (9 characters) fails the length
			// check.
			if(etdToMobileNumber.getText().toString().trim() != null && etdToMobileNumber.getText().toString().trim().length()>0)
			{
				if(etdToMobileNumber.getText().toString().trim().length()<10)
				{
					MESSAGE = "Enter 10 digits valid mobile number !";
					ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
				}
				else if(etdToMobileNumber.getText().toString().trim().startsWith("0") || etdToMobileNumber.getText().toString().trim().startsWith("1") || etdToMobileNumber.getText().toString().trim().startsWith("2") 
						|| etdToMobileNumber.getText().toString().trim().startsWith("3") || etdToMobileNumber.getText().toString().trim().startsWith("4") || etdToMobileNumber.getText().toString().trim().startsWith("5") 
						|| etdToMobileNumber.getText().toString().trim().startsWith("6"))
				{
					// Only numbers whose first character is not a digit from 0 to 6 get past this
					// branch.
					MESSAGE = "Enter valid mobile number !";
					ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
				}
				else if(etdToMobileNumber.getText().toString().trim().equals(FragmentLoginScreen.mb_no))
				{
					// FragmentLoginScreen.mb_no holds the logged-in user's number, so the user
					// cannot send money to themself.
					MESSAGE = "Use different mobile number !";
					ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
				}
				else
				{
					// "0.00" and "." are rejected here before parseDouble, which would throw on
					// ".". Other zero forms, such as "0", reach the below-1 branch instead. For
					// example, "0.5" parses to 0.5, which is less than 1, so that message is
					// shown.
					if(etdAmount.getText().toString().trim().length()>0 && etdAmount.getText().toString().trim()!=null && !etdAmount.getText().toString().trim().equalsIgnoreCase("0.00") && !etdAmount.getText().toString().trim().equals("."))
					{
						if(Double.parseDouble(etdAmount.getText().toString().trim())<1)
						{
							MESSAGE = "Amount should be more than Rs. 1 !";
							ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
						}
						else if(Double.parseDouble(etdAmount.getText().toString().trim())>5000001.0)
						{
							MESSAGE = "Amount can not be more than Rs. 50,00,000 !";
							ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
						}
						else
						{
							// Both inputs are accepted at this point, but nothing is sent until
							// the dialog's confirm button is pressed.
							showConfirmDialog();
						}
					}
					else
					{
						MESSAGE = "Enter amount !";
						ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
					}
				}
			}
			else
			{
				MESSAGE = "Enter mobile number !";
				ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
			}
			
			break;

		// The cancel icon and the back text both close the dialog without sending.
		case R.id.cancelDialogView:
			chooserDialog.dismiss();
			break;

		case R.id.txtBack:
			chooserDialog.dismiss();
			break;

		case R.id.mainLayout: ConstantDeclaration.hideKeyboard(getActivity(), getActivity(), view); break;
		case R.id.phoneBook: ConstantDeclaration.hideKeyboard(getActivity(), getActivity(), view); getNumberFromPhoneBook(); break;
		// Confirm records the values in the static fields and checks connectivity again. SendMoney
		// reads the edit fields again itself rather than using am and mb.
		case R.id.txtConfirm: am = etdAmount
		.getText().toString().trim();
		mb=etdToMobileNumber.getText().toString().trim();
		
		/** Checking connection detection */
		cd = new ConnectionDetector(getActivity());
		isInternetPresent = cd.isConnectingToInternet();
		
		
		try
		{
			/** Checking for connection */
			if (isInternetPresent) 
			{
				// The confirm dialog is dismissed before the task starts, so only the progress
				// dialog from onPreExecute stays on screen.
				chooserDialog.dismiss();
				new SendMoney().execute();
			}
			else
			{
				MESSAGE = "No internet connection !";
				ConstantDeclaration.showMessageDialog(
						getActivity(), MESSAGE);
			}
		}
		catch (Exception e)
		{
			try
			{
				e.printStackTrace();	
			}catch(Exception e1){e1.printStackTrace();}
		}
		break;
		
		default:
			break;
		}
	}
	
	private void showConfirmDialog()
	{
		// A new dialog is built on each Submit. The dismiss cases in onClick act on whichever
		// dialog this field holds last.
		chooserDialog = new Dialog(getActivity());
		chooserDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		chooserDialog.setContentView(R.layout.dialog_confirm_view);
		// Because the dialog cannot be cancelled, the back key does not close it. Only its cancel
		// icon, back text or confirm text do.
		chooserDialog.setCancelable(false);
		TextView payTo=(TextView)chooserDialog.findViewById(R.id.payTo);
		payTo.setText("Send to");
		TextView title_view = (TextView) chooserDialog.findViewById(R.id.title_text);
		title_view.setTypeface(face);
		TextView pay_details=(TextView)chooserDialog.findViewById(R.id.payDetails);
		TextView payAmount=(TextView)chooserDialog.findViewById(R.id.payAmount);
		pay_details.setText(etdToMobileNumber.getText().toString().trim());
		// The displayed amount goes through getRoundOffValue, but the request is built from the
		// raw field text.
		payAmount.setText(ConstantDeclaration.getRoundOffValue(etdAmount.getText().toString().trim()));
		ImageView cancelDialog = (ImageView) chooserDialog.findViewById(R.id.cancelDialogView);
		TextView txtBack=(TextView)chooserDialog.findViewById(R.id.txtBack);
		txtBack.setTypeface(face);
		TextView txtConfirm=(TextView)chooserDialog.findViewById(R.id.txtConfirm);
		txtConfirm.setTypeface(face);
		txtBack.setOnClickListener(this);
		txtConfirm.setOnClickListener(this);
		cancelDialog.setOnClickListener(this);
		chooserDialog.show();
	}
	
	
	/*************************** Getting Number from Phone Book ***************************/
	private void getNumberFromPhoneBook() 
	{
		// The picker is limited to phone-number entries. The chosen entry comes back to
		// onActivityResult under PICK_CONTACT_REQUEST.
		Intent pickContactIntent = new Intent(Intent.ACTION_PICK,
				Uri.parse("content://contacts"));
		pickContactIntent.setType(Phone.CONTENT_TYPE);
		startActivityForResult(pickContactIntent, PICK_CONTACT_REQUEST);
	}

	/**
	 * Request code that onActivityResult matches to know the result came from the contact picker.
	 */
	static final int PICK_CONTACT_REQUEST = 1;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{

		try
		{
			if (requestCode == PICK_CONTACT_REQUEST)
			{
				// Any result other than OK, such as the user backing out of the picker, is ignored
				// without a message.
				if (getActivity().RESULT_OK == resultCode) 
				{
					Uri contactUri = data.getData();
					String[] projection = { Phone.NUMBER };

					Cursor cursor = getActivity().getContentResolver().query(
							contactUri, projection, null, null, null);
					// The query is made on the picked entry's URI, so the number is read from its
					// first row.
					cursor.moveToFirst();

					int column = cursor.getColumnIndex(Phone.NUMBER);
					// Spaces, hyphens and '+' are removed. For example, "+44 98765-43210" becomes
					// "449876543210", which is 12 characters.
					String number = cursor.getString(column).replace(" ", "")
							.replace("-", "").replace("+", "");
					cursor.close();

					// Numbers of 11, 12 or 13 characters keep their last 10 digits by dropping 1,
					// 2 or 3 leading characters. For example, "449876543210" becomes
					// substring(2,12), which is "9876543210". Any other length is rejected.
					if (number.toString().trim().length() > 10)
					{
						String no;
						if (number.toString().trim().length() == 13)
						{
							no = number.substring(3, 13);
							// Here only a leading 1 or 2 is rejected. The wider first-digit rule
							// runs when Submit is pressed.
							if (no.toString().startsWith("2") || no
									.toString().startsWith("1"))
							{
								errorMessage();
							}
							else
							{
								etdToMobileNumber.setText(no);
								// Once a number is accepted, focus moves to the amount field so
								// the user can type straight away.
								etdAmount.requestFocus();
							}
						}
						else if (number.toString().trim().length() == 12)
						{
							no = number.substring(2, 12);
							if (no.toString().startsWith("2") || no
									.toString().startsWith("1"))
							{
								errorMessage();
							}
							else
							{
								etdToMobileNumber.setText(no);
								etdAmount.requestFocus();
							}

						}
						else if (number.toString().trim().length() == 11)
						{
							no = number.substring(1, 11);
							if (no.toString().startsWith("2") || no
									.toString().startsWith("1"))
							{
								errorMessage();
							}
							else
							{
								etdToMobileNumber.setText(no);
								etdAmount.requestFocus();
							}
						} else
						{
							errorMessage();
						}
					}
					else if (number.toString().trim().length() == 10)
					{
						if (number.toString().startsWith("2") || number
								.toString().startsWith("1"))
						{
							errorMessage();
						}
						else
						{
							etdToMobileNumber.setText(number);
							etdAmount.requestFocus();
						}
					}
					else
					{
						errorMessage();
					}
				}
			}
		}
		catch (Exception e)
		{
			// Any exception, for example a missing row or column, clears the field and shows the
			// invalid-number message.
			errorMessage();
		}
	}
	
	/**
	 * Passes the transaction values to the success screen and then finishes the host activity, so
	 * pressing back does not return to this form.
	 */
	private void migrate()
	{
		
		Intent intent = new Intent(getActivity(), ActivitySuccessfullScreen.class);
						intent.putExtra("WHICH_SCREEN", "SENDMONEY");
						// String.split drops trailing empty strings. So "K=123" gives ["K","123"]
						// and sends "123", while "K=" gives ["K"] and sends an empty string.
						if(stan.length>1)
						{
							intent.putExtra("STAN", ""+stan[1]);	
						}
						else
						{
							intent.putExtra("STAN", "");
						}
						
						if(bal.length>1)
						{
							intent.putExtra("BAL", ""+bal[1]);
						}
						else
						{
							intent.putExtra("BAL", "");
						}
						if(datetime.length>1)
						{
							intent.putExtra("DATETIME", ""+datetime[1]);
						}
						else
						{
							intent.putExtra("DATETIME", "");
						}
						
						startActivity(intent);
						getActivity().finish();
		
	}
	
	/** Creating Session Expired Dialog */
	public void userSessionExipred()
	{
		// The dialog cannot be cancelled and has only OK. OK clears the saved user data, logs out
		// the session, opens the login screen and finishes this activity.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setCancelable(false);
		TextView msg = new TextView(getActivity());
		msg.setText("Session expired\nYou will need to login again !");
		msg.setPadding(10, 35, 10, 10);
		msg.setGravity(Gravity.CENTER);
		msg.setTextSize(15);
		builder.setView(msg);

		builder.setPositiveButton("Ok",
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog,
							int which) 
					{
						//session clear
						ConstantDeclaration.ClearUserSavedData(getActivity());
						ActivityHomeScreen.session.logoutUser();
						
						// back to login
						Intent intent = new Intent(getActivity(), LoginActivity.class);
						startActivity(intent);
						getActivity().finish();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Clears the recipient field so that a rejected number is not left in it.
	 */
	private void errorMessage()
	{
		etdToMobileNumber.setText("");
		MESSAGE="Not valid mobile number";
		ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
	}
		
/**
 * Runs only after a "00" reply. It stores the recipient's picture data in the static propic and
 * then opens the success screen. Errors are swallowed, so migrate still runs whether or not the
 * picture was fetched.
 */
private class getProPICUpload extends AsyncTask<Void, Void, Void> {

		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog=ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pro_dialog_title), true);
			dialog.setCancelable(false);
			dialog.show();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			
			try{
				HttpClient1 hp=new HttpClient1();
				// Uses the recipient field text without trimming it.
				propic =hp.getDataFromUrl(etdToMobileNumber.getText().toString(), "getPic");
				if(propic.equals(""))
				{
					
				}
			}catch(Exception e){}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			try{
				dialog.dismiss();
				migrate();
			}catch(Exception e){}
			
		}

}
	/***************************** Send Money **************************************/
	private class SendMoney extends AsyncTask<String, Void, String> 
	{
		private ProgressDialog dialog;
		/**
		 * The query is appended to this per-instance URL in doInBackground. A fresh SendMoney is
		 * created for each confirm, so the parameters are added only once.
		 */
		private String URL = ConstantDeclaration.url+"?TxnType=FUNDTRANSFER";

		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			try
			{
				dialog = ProgressDialog.show(getActivity(), "",
						getResources().getString(R.string.pro_dialog_title), true);
				dialog.setCancelable(false);
				dialog.show();
			} catch (Exception e)
			{
			}
		}

		@Override
		protected String doInBackground(String... params) 
		{
			// status is reset so that a value left from an earlier transfer cannot steer
			// onPostExecute.
			status = null;
			try 
			{
				// Creating service handler class instance
				ServiceHandler sh = new ServiceHandler();
				// The plaintext is FROMMOB, TOMOB, AMOUNT, TRANTYPE and GUID joined with '|',
				// encrypted with the transaction key saved in preferences. The sender number is
				// also sent in clear as MOBILENO. AMOUNT is the amount times 100, rounded. For
				// example, "150.75" is sent as 15075.
				URL += "&MOBILENO="+FragmentLoginScreen.mb_no+"&Msg="+AES.encrypt("FROMMOB="+ FragmentLoginScreen.mb_no +"|TOMOB="+ etdToMobileNumber.getText().toString().trim() +"|AMOUNT="+ Math.round(Double.parseDouble(etdAmount.getText().toString().trim())*100) +"|TRANTYPE=SENDMONEY|GUID="+ConstantDeclaration.GUID, SaveUtils.getTransKey("PREFERENCE", getActivity(), "TRANSACTION_KEY", null));
				 Log.e("SEND URL", ""+URL);
				//Making a request to url and getting response
				jsonStr = sh.makeServiceCall(getActivity(),URL, 1);
				Log.e("Response: ", "> " + jsonStr);
				if (jsonStr != null) 
				{
					// An HTML page instead of JSON counts as a failure. Both fields are cleared on
					// the UI thread, because views cannot be touched from this worker thread.
					if(jsonStr.contains("<!DOCTYPE html>")) 
					{
						Log.e("here", "here");
						getActivity().runOnUiThread(new Runnable() 
						{
							@Override
							public void run() 
							{
								MESSAGE="Something went wrong !";
								ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
								etdToMobileNumber.setText("");
								etdAmount.setText("");
							}
						});
					}
					else
					{
						try 
						{
							JSONObject jsonObj = new JSONObject(jsonStr);
							status = jsonObj.get("status").toString();
							
							// On "00", Msg is decrypted with ConstantDeclaration.AES_KEY, not the
							// transaction key used for the request. Parts 0, 2, 3 and 4 are then
							// split into key and value, and part 1 is not read. On any other
							// status, Msg is kept as the error text without decryption.
							if(status.equals("00"))
							{
								message= jsonObj.get("Msg").toString();
								originalMessage=AES.decrypt(message, ConstantDeclaration.AES_KEY);
								response=originalMessage.split("\\|");
								stan=response[0].split("\\=");
								bal=response[2].split("\\=");
								datetime=response[3].split("\\=");
								u_name=response[4].split("\\=");
								
							}
							else{
								errormsg = jsonObj.get("Msg").toString();
							}
						} catch (Exception e) 
						{
							e.printStackTrace();
						}
					}            	
				}
				else
				{
					Log.e("ServiceHandler", "Couldn't get any data from the url");
				}
				// A non-null return tells onPostExecute that a reply arrived. A null return, from
				// no response or an exception, leads to the timed-out message.
				return jsonStr;
			} catch (Exception e) 
			{

			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) 
		{
			super.onPostExecute(result);
			try 
			{
				dialog.dismiss();
				if(result!=null)
				{
					// "00" fetches the recipient picture and then opens the success screen, and
					// "98" ends the session. "01", "03", "04" and any other code all show the
					// server's error text.
					if(status.equals("00"))
					{
						new getProPICUpload().execute();
					}
					else if(status.equals("01"))
					{
						ConstantDeclaration.showMessageDialog(getActivity(), errormsg);

					}
					
					else if(status.equals("03"))
					{
						ConstantDeclaration.showMessageDialog(getActivity(), errormsg);

					}
					else if(status.equals("04"))
					{
						ConstantDeclaration.showMessageDialog(getActivity(), errormsg);

					}
					else if(status.equals("98"))
					{
						userSessionExipred();
					}
					
					else
					{
						ConstantDeclaration.showMessageDialog(getActivity(), errormsg);

					}
				}
				else
				{
					MESSAGE="Request timed out \n please try again !";
					ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
				}
			} 
			catch (Exception e) 
			{
			}
		}
	}

	/**
	 * These lifecycle overrides only call super. The screen's work is done in onCreateView and
	 * onResume.
	 */
	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
	}
}
