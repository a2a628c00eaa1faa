/*
 * Runs an add-money payment in a WebView and turns the gateway's return address into a result
 * screen. onCreate reads the AMOUNT and MODE extras, and setUpViews loads the add-money page with
 * the amount, the mobile number and the GUID as query parameters. The Callback client checks each
 * finished page for the return address. A RSPCODE of 00 goes straight to the success screen, 01
 * sends the returned references through AddMoneyService, whose decrypted reply may also lead
 * there, and 02 shows the gateway's text. The stan, bal and datetime fields are filled on both
 * paths and must be set before migrate runs.
 */
package com.veldanor.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldanor.R;
import com.veldanor.View.FragmentLoginScreen;
import com.veldanor.utils.AES;
import com.veldanor.utils.ClsAppTimer;
import com.veldanor.utils.ConnectionDetector;
import com.veldanor.utils.ConstantDeclaration;
import com.veldanor.utils.Log;
import com.veldanor.utils.SaveUtils;
import com.veldanor.utils.ServiceHandler;
import com.veldanor.utils.SessionManager;

import java.net.URLEncoder;

import org.json.JSONObject;

public class ActivityAddMoneyNextScreen extends Activity{
	
	private WebView addMoneyWebView;
	
	private Typeface face;
	private Intent intent;
	/**
	 * Both come from the launching intent's extras; onCreate parses pay_amount with
	 * Double.parseDouble, so a non-numeric amount throws there.
	 */
	private String pay_amount = null,payment_mode = null;
	private String URL = null;
	/**
	 * Each holds one key=value pair split on '=', so index 1 is the value; they are filled from
	 * the return address or from the decrypted service reply.
	 */
	private String[] stan,bal,datetime;
	private TextView addmoney_text;
	private ImageView backArraow;
	private String MESSAGE;
    /**
     * Key/value pairs taken by position from the decline address; each is null when its part is
     * missing.
     */
    private String AGSRRNString[], THIRDPARTYRRNString[], BANKRRNString[], TARNDATETIMEString[], RSPCODEString[], RSPCODEStatus[];
	private SessionManager session;
	String AGSRRN,THIRDPARTYRRN,BANKRRN,TARNDATETIME,RSPCODE;
	private String URL_STRING,jsonStr;
	 
	  
	
	
	int i = 0;
	private ConnectionDetector cd;
	private Boolean isInternetPresent = false;
	String msg;
	ProgressDialog progDailog;
	private String response[],message,status,errormsg,originalMessage;
	public static String amount,am;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addmoney_next_screen);
		session = new SessionManager(getApplicationContext());
		URL_STRING = ConstantDeclaration.AddMoneyUrl;
		// The launching intent must carry extras, or getString is called on null.
		Bundle bundle = getIntent().getExtras();
		pay_amount = bundle.getString("AMOUNT");
		payment_mode = bundle.getString("MODE");
		// Parsing normalises the amount in the query, e.g. "100" becomes "100.0".
		URL = "https://uat.wallet-gateway.example:7789/WALLET/Request.aspx"+
				"?customer_id_of_billldesk="+ConstantDeclaration.generateNumber()+
				"&amount="+Double.parseDouble(pay_amount)+
				"&mobile_number="+SaveUtils.getUserMobileNumber("PREFERENCE", ActivityAddMoneyNextScreen.this, "MOBILE_NUMBER", null)+
				"&APPGUID="+ConstantDeclaration.GUID;
		Log.e("pay_amount",""+pay_amount);
		am = pay_amount;
		setUpViews();
		
		ConstantDeclaration.appsFlyersSetUpViews(ActivityAddMoneyNextScreen.this);
		ConstantDeclaration.AppSFlyersClickEvent(ActivityAddMoneyNextScreen.this, "Add Money Screen");
	}
 

	@SuppressLint("SetJavaScriptEnabled")
	private void setUpViews() {
		cd = new ConnectionDetector(ActivityAddMoneyNextScreen.this);
		isInternetPresent = cd.isConnectingToInternet();
		face = Typeface.createFromAsset(getAssets(), "fonts/Hero.otf");
		addmoney_text = (TextView) findViewById(R.id.addmoney_text);
		addmoney_text.setTypeface(face);
		
		Log.e("LOAD URL", "" + URL);
		try {
	        	// The page address is AddMoneyUrl plus URL-encoded amount, mobile number and GUID,
	        	// e.g. ?amount=100&mobile_number=...&APPGUID=...; if any step throws, the WebView
	        	// stays unloaded but the back arrow below is still wired.
	        	StringBuffer buffer = new StringBuffer(URL_STRING);
				buffer.append("?amount=" + URLEncoder.encode(pay_amount));
				buffer.append("&mobile_number=" + URLEncoder.encode(SaveUtils.getUserMobileNumber("PREFERENCE", ActivityAddMoneyNextScreen.this, "MOBILE_NUMBER", null)));
				buffer.append("&APPGUID="+URLEncoder.encode(ConstantDeclaration.GUID));
				addMoneyWebView = (WebView) findViewById(R.id.addMoneyWebView);
				addMoneyWebView.getSettings().setBuiltInZoomControls(true);
				// Clearing the cache and history makes the payment page load fresh and leaves no
				// earlier page to go back to.
				addMoneyWebView.clearCache(true);
				addMoneyWebView.clearHistory();
				addMoneyWebView.getSettings().setJavaScriptEnabled(true);
				addMoneyWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
				// Callback opens UPI links in other apps and reads the result once the return page
				// has loaded.
				addMoneyWebView.setWebViewClient(new Callback());
				addMoneyWebView.loadUrl(buffer.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		backArraow = (ImageView)findViewById(R.id.backArraow);
		// Both the arrow and the hardware back key go through goBack's confirm dialog.
		backArraow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MESSAGE = "Do you want to go back ?";
				goBack(MESSAGE); 
			}
		});
		
	}

	
	/**
	 * WebViewClient that routes UPI links out of the WebView and parses the gateway result from
	 * the return address.
	 */
	private class Callback extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			Log.e("PageStart", "");
        }
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean b = false;
			// Returning true stops the WebView from loading the address itself; UPI pay links go
			// to an ACTION_VIEW intent, and all other addresses keep the default handling.
			if(url.contains("upi://pay?pa")){
				try {
					 Intent i = new Intent(Intent.ACTION_VIEW);
					 i.setData(Uri.parse(url));
					 startActivity(i);
					 b = true;
				}catch(Exception ex){
					// No app takes the link: the page stays, as the WebView cannot load it.
					b = true;
				}
			}else{
				b = super.shouldOverrideUrlLoading(view, url);
			}
			return b;
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			Log.e("PageEnd", "");
			
			try {
				// Only the page whose address contains AddMoneyReturn is parsed; the whole parse
				// sits in one try, so an address without a query, or with fewer parameters than
				// expected, is only logged.
				if(url.contains(ConstantDeclaration.AddMoneyReturn)){
					String urlParts[] = url.split("\\?");
					Log.e("URL", "" + url);
					// For example ...?A=1&RSPCODE=00 gives params "A=1" and "RSPCODE=00"; each
					// parameter containing RSPCODE is split on '='.
					String params[] = urlParts[1].split("\\&");
					String rspCode[] = null;
					for (int i = 0; i < params.length; i++) {
						if(params[i].contains("RSPCODE")){
							rspCode = params[i].split("\\=");
							// Matching uses contains, so the order of these checks decides the
							// branch: a value containing 00 takes the success path before 01 or 02
							// is tried.
							if(rspCode[1].contains("00")){
								Log.e("Success", "Transaction Success");
								// Parameters are taken by position, not by name: the second, third
								// and fourth fill stan, bal and datetime.
								String[] string = url.split("\\?")[1].split("\\&");
								stan = string[1].split("\\=");
								bal = string[2].split("\\=");
								datetime = string[3].split("\\=");
								migrate();
							}else if(rspCode[1].contains("01")){
								Log.e("Failuire", "Transaction Failed");
								MESSAGE = "Transaction Decline !";
								// The dialog appears at once while the references are still sent
								// to the service below, so its result can arrive while this dialog
								// is open.
								showMessageDialog(MESSAGE);
								// Collect the returned references and send them to the add money service
								String[] string;
								try{
									// Each position is read in its own try, so a missing part
									// nulls only its own array; positions 0 to 4 fill the five
									// arrays in the order shown.
									string = url.split("\\?")[1].split("\\&");
								}catch(Exception ex){
									string = null;
								}
								try{
									AGSRRNString = string[0].split("\\=");
								}catch(Exception ex){
									AGSRRNString = null;
								}
								
								try{
									THIRDPARTYRRNString = string[1].split("\\=");
								}catch(Exception ex){
									THIRDPARTYRRNString = null;
								}
								
								try{
									BANKRRNString = string[2].split("\\=");
								}catch(Exception ex){
									BANKRRNString = null;
								}
								
								try{
									TARNDATETIMEString = string[3].split("\\=");
								}catch(Exception ex){
									TARNDATETIMEString = null;
								}
								
								try{
									RSPCODEString = string[4].split("\\=");
								}catch(Exception ex){
									RSPCODEString = null;
								}
								new AddMoneyService().execute();
							}else if(rspCode[1].contains("02")){
								String[] string = url.split("\\?")[1].split("\\&");
								// For code 02 the second parameter carries the text shown; %20
								// becomes a space and "&amps;" is replaced too.
								RSPCODEStatus = string[1].split("\\=");
								MESSAGE = RSPCODEStatus[1].replace("%20", " ").replace("&amps;", " ");
								showMessageDialog(MESSAGE);
							}
						}
					}
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
        }
		@Override
		public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			Log.e("Receive Error","");
		}
	}
	
	/**
	 * Add Money Service  *	*/
	private class AddMoneyService extends AsyncTask<String, Void, String> {
		/**
		 * Base request for the ADDMBAL transaction; doInBackground appends the mobile number and
		 * an encrypted Msg.
		 */
		private String URL = ConstantDeclaration.url+"?TxnType=ADDMBAL";
		private ProgressDialog dialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				// Not cancelable, so the dialog stays until onPostExecute dismisses it.
				dialog = ProgressDialog.show(ActivityAddMoneyNextScreen.this, "", getResources().getString(R.string.pro_dialog_title), true);
				dialog.setCancelable(false);
				dialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected String doInBackground(String... urls) {
			try {
				ServiceHandler sh = new ServiceHandler();
				String strAGSRRNString = "";
				// Each value is index 1 of its pair; a null array or a missing value leaves an
				// empty string, so the request is still sent.
				try{strAGSRRNString = AGSRRNString[1];}catch(Exception ex){}
				String strTHIRDPARTYRRNString = "";
				try{strTHIRDPARTYRRNString = THIRDPARTYRRNString[1];}catch(Exception ex){}
				String strBANKRRNString = "";
				try{strBANKRRNString = BANKRRNString[1];}catch(Exception ex){}
				String strTARNDATETIMEString = "";
				try{strTARNDATETIMEString = TARNDATETIMEString[1];}catch(Exception ex){}
				String strRSPCODEString ="";
				try{strRSPCODEString = RSPCODEString[1];}catch(Exception ex){}
				
				try {
					Log.e("add money pay_amount", ""+Double.parseDouble(pay_amount));
					Log.e("msg", "MOBILENO=" + SaveUtils.getUserMobileNumber("PREFERENCE", ActivityAddMoneyNextScreen.this, "MOBILE_NUMBER", null) +
							"|AMOUNT="+Double.parseDouble(pay_amount) +
							"|AGSRRN=" + strAGSRRNString +
							"|THIRDPARTYRRN="+strTHIRDPARTYRRNString +
							"|BANKRRN="+strBANKRRNString + "|TARNDATETIME="+ strTARNDATETIMEString +
							"|RSPCODE="+strRSPCODEString + "|GUID="+ConstantDeclaration.GUID);
					// Msg is the pipe-separated list
					// MOBILENO=...|AMOUNT=...|AGSRRN=...|...|GUID=..., encrypted with the stored
					// transaction key; if building it throws, the assignment never happens and the
					// base request is sent without these parameters.
					URL = URL + "&MOBILENO=" + SaveUtils.getUserMobileNumber("PREFERENCE", ActivityAddMoneyNextScreen.this, "MOBILE_NUMBER", null) +
							"&Msg=" + AES.encrypt("MOBILENO=" + SaveUtils.getUserMobileNumber("PREFERENCE", ActivityAddMoneyNextScreen.this, "MOBILE_NUMBER", null) +
							"|AMOUNT="+Double.parseDouble(pay_amount) +
							"|AGSRRN=" + strAGSRRNString +
							"|THIRDPARTYRRN="+strTHIRDPARTYRRNString +
							"|BANKRRN="+strBANKRRNString +
							"|TARNDATETIME="+ strTARNDATETIMEString +
							"|RSPCODE="+strRSPCODEString + "|GUID="+ConstantDeclaration.GUID , SaveUtils.getTransKey("PREFERENCE", ActivityAddMoneyNextScreen.this, "TRANSACTION_KEY", null));
					Log.e("ADD MOB::", "" + URL);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// This call blocks on the background thread; the reply is kept in the activity's
				// jsonStr field.
				jsonStr = sh.makeServiceCall(ActivityAddMoneyNextScreen.this,URL,1);
				Log.e("Response: ", "> " + jsonStr);
				if (jsonStr != null) {
					// An HTML page instead of JSON is treated as a server error; its dialog has to
					// be posted with runOnUiThread because this code runs off the main thread.
					if(jsonStr.contains("<!DOCTYPE html>")){
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								MESSAGE = "Something Went Wrong !";
								ConstantDeclaration.showMessageDialog(ActivityAddMoneyNextScreen.this,MESSAGE);
							}
						});
					}else{
						try {
							JSONObject jsonObj = new JSONObject(jsonStr);
							status = jsonObj.get("status").toString();
							// On status 00, Msg is decrypted with AES_KEY and split on '|':
							// element 0 fills bal, 1 fills stan and 2 fills datetime, each still a
							// key=value pair.
							if(status.equals("00")){
								message = jsonObj.get("Msg").toString();
								originalMessage = AES.decrypt(message,ConstantDeclaration.AES_KEY);
								response = originalMessage.split("\\|");
								stan = response[1].split("\\=");
								bal = response[0].split("\\=");
								datetime = response[2].split("\\=");
							}else{
								// Other statuses carry their text in errormsg, which onPostExecute
								// shows for 01 and 02.
								errormsg = jsonObj.get("errormsg").toString(); 
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				return jsonStr;
			} catch (Exception e) {
				// Any unexpected failure returns null, which onPostExecute reports as a request
				// timeout.
				return null;
			}
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				dialog.dismiss();
				if (result != null) {
					try {
						if (status.equals("00")){ 
							migrate();
						} else if (status.equals("01")) {
							MESSAGE = "Transaction Failed!";
							showMessageDialog(errormsg);
						} else if (status.equals("02")) {
							MESSAGE = "Transaction Failed!";
							showMessageDialog(errormsg);
						} else if(status.equals("98")){
							 userSessionExipred();
						}else {
							MESSAGE = "Unable to Transaction !";
							showMessageDialog(MESSAGE);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					MESSAGE = "Request Timeout \n please try again !";
					ConstantDeclaration.showMessageDialog(ActivityAddMoneyNextScreen.this,MESSAGE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Opens the success screen with STAN, BAL and DATETIME, each taken from index 1 of its pair or
	 * left empty when the pair has no value (e.g. "X=250" gives "250", a bare "X" gives ""), then
	 * finishes this screen so back does not return to the payment page.
	 */
	private void migrate(){
		Intent intent = new Intent(this, ActivitySuccessfullScreen.class);
		intent.putExtra("WHICH_SCREEN", "ADDMONEY");
		if(stan.length > 1){
			intent.putExtra("STAN", ""+stan[1]);
		}else{
			intent.putExtra("STAN", "");
		}
		if(bal.length > 1){
			intent.putExtra("BAL", ""+bal[1]);	
		}else{
			intent.putExtra("BAL", "");	
		}
		if(datetime.length > 1){
			// Encoded spaces are restored for display, e.g. "12%2030" becomes "12 30".
			intent.putExtra("DATETIME", ""+datetime[1].replace("%20", " ").replace("&amps;", "  "));
		}else{
			intent.putExtra("DATETIME", "");
		}
		startActivity(intent);
		finish();
	}
	
	
	/*** Show message Dialog, closes the screen on ok *	*/
	private void showMessageDialog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ActivityAddMoneyNextScreen.this);
		// Not cancelable, so back presses and taps outside cannot dismiss it.
		builder.setCancelable(false);
		TextView tv = new TextView(ActivityAddMoneyNextScreen.this);
		tv.setText(msg);
		tv.setPadding(10, 28, 10, 10);
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(15f);
		builder.setView(tv);
		builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	
	@Override
	public void onBackPressed() {
		MESSAGE = "Do you want to go back ?";
		goBack(MESSAGE);
	}
	
	/**
	 * Confirms leaving: Yes opens the home screen and finishes this one, dropping the payment
	 * page, while No only dismisses the dialog.
	 */
	private void goBack(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ActivityAddMoneyNextScreen.this);
		builder.setCancelable(false);
		TextView tv = new TextView(ActivityAddMoneyNextScreen.this);
		tv.setText(message);
		tv.setPadding(10, 28, 10, 10);
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(15f);
		builder.setView(tv);
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				intent = new Intent(ActivityAddMoneyNextScreen.this, ActivityHomeScreen.class);
				startActivity(intent);
				finish();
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
	
	/*** Session expired *	*/
	private void userSessionExipred(){
		AlertDialog.Builder builder = new AlertDialog.Builder(ActivityAddMoneyNextScreen.this);
		builder.setCancelable(false);
		TextView tv = new TextView(ActivityAddMoneyNextScreen.this);
		tv.setText("Session expired\nYou will need to login again !");
		tv.setPadding(10, 35, 10, 10);
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(15f);
		builder.setView(tv);
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Saved data is cleared and the user logged out through ActivityHomeScreen's
				// static session before the login screen opens, so that static field must already
				// be set.
				ConstantDeclaration.ClearUserSavedData(ActivityAddMoneyNextScreen.this);
				ActivityHomeScreen.session.logoutUser();
				Intent intent = new Intent(ActivityAddMoneyNextScreen.this, LoginActivity.class);
				startActivity(intent);
				finish();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	@Override
	public void onStart() {
		super.onStart();
	}
	@Override
	public void onResume() {
		super.onResume();
		// After the app comes back from the background, checkLogin runs when the saved logged-in
		// flag is false; each resume and each touch restarts the disconnect timer.
		if(ClsAppTimer.wasInBackground){
			if(!SaveUtils.getLogInFlag("PREFERENCE", ActivityAddMoneyNextScreen.this, "LOGGED_IN_FLAG", false)){
			session.checkLogin("BackGround");  
			}
		}
		ClsAppTimer.resetDisconnectTimer();
	 }

	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		ClsAppTimer.resetDisconnectTimer();
	}
}
