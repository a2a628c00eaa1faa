/*
 * Hosts the signed-in main screen: a left drawer menu, a header showing a title, the user's name
 * and balance, and a container into which each feature fragment is swapped. onCreate reads saved
 * user details from the "PREFERENCE" store, wires the views in setUpViews and shows
 * FragmentHomeScreen. After that, drawer taps, header buttons and onArticleSelected callbacks swap
 * fragments and retitle the header. Inner AsyncTask classes fetch the balance, profile picture,
 * map points, vehicle data and a street address over HTTP. They write their results into activity
 * fields and public static fields that other screens read. FragmentLoginScreen.role selects
 * between a four-row and a nine-row drawer, and only role "A" polls the balance every ten seconds.
 */
package com.veldanor.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.text.Html;
import android.util.Base64;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.veldanor.R;
import com.veldanor.View.FragmentAccountDetailsScreen;
import com.veldanor.View.FragmentAddMoneyFirstScreen;
import com.veldanor.View.FragmentCreatemPinScreen;
import com.veldanor.View.FragmentHomeScreen;
import com.veldanor.View.FragmentLoginScreen;
import com.veldanor.View.FragmentRequestCard;
import com.veldanor.View.FragmentSendMoneyScreen;
import com.veldanor.View.FragmentTopUpScreen;
import com.veldanor.View.Fragment_CardAddress;
import com.veldanor.View.Fragment_FundTransfer;
import com.veldanor.View.Fragment_RFID;
import com.veldanor.View.Fragment_View_Card;
import com.veldanor.map.GPSTracker;
import com.veldanor.map.MapsActivity;
import com.veldanor.utils.AES;
import com.veldanor.utils.ClsAppTimer;
import com.veldanor.utils.ConnectionDetector;
import com.veldanor.utils.ConstantDeclaration;
import com.veldanor.utils.GraphicsUtil;
import com.veldanor.utils.HttpClient1;
import com.veldanor.utils.Log;
import com.veldanor.utils.SaveUtils;
import com.veldanor.utils.ServiceHandler;
import com.veldanor.utils.SessionManager;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements three callbacks so one object handles header and dialog clicks (onClick), drawer row
 * taps (onItemClick) and home-fragment selections (onArticleSelected). View ids from several
 * layouts, including the chooser dialog, share the single onClick switch.
 */
public class ActivityHomeScreen extends FragmentActivity implements View.OnClickListener,AdapterView.OnItemClickListener,FragmentHomeScreen.OnHeadlineSelectedListener {
	private TextView txtTitle,txtAccountSettingOption,txtAddFavoritesOption,txtComingSoon,txtUserName,txtBalanceRs,
	location, availableText;
	private LinearLayout locationLayout, profileLayout;
	private FrameLayout fullLayout,offerFramelayout,notificationFramelayout,settingsframelayout,container;
	private ImageView buttonOffer,buttonNotification,buttonSettings,btnCancelOffer,btnCancelNotificaion,btnCancelSettings,userProfile,
	                    imgTitle, ivGoBack, ivBalRefresh;
/**
 * Static so dialogs, task classes and logout paths all reach the same SessionManager; each
 * onCreate replaces it with a new instance.
 */
public static SessionManager session;
private ImageView menuButton;
private DrawerLayout dLayout;
private ListView dList;
private ImageView buttonMap,buttonFavourite;

/**
 * Only the lengths of these arrays are used, because AllDrawerMenus.getCount returns the length.
 * allOption_c gives nine rows (positions 0 to 8) and allOption_A gives four (0 to 3). Labels and
 * icons come from getView, and onItemClick must map the same positions.
 */
private String [] allOption_c={"a","b","c","d","e","f","g","h","j"};
private String [] allOption_A={"a","b","c","d"};
String[] tabtitles_for_c = {"Pay Auto / Taxi", "Pay Merchant", "Send Money"};
String[] tabtitles_for_A = {"Pay Auto / Taxi", "Pay Merchant", "Top Up"};
int i = 0;

/**
 * getOutputMediaFile returns a file only when it is passed this value; any other type yields null.
 */
private static final int MEDIA_TYPE_IMAGE = 1;
private static Uri fileUri;
private static String fileName="Image";
private static File outFile;
private static final String IMAGE_DIRECTORY_NAME = "CameraDemo";
/**
 * Tracks whether the drawer is open. The menu button flips it, and RightMenuListener also sets it
 * when the user swipes. onBackPressed checks it first, so Back closes an open drawer before doing
 * anything else.
 */
private boolean isOpen=false;

/**
 * propic holds the Base64 text of the user's picture and is static so it survives new instances.
 * setUpViews decodes it when it is non-empty and otherwise starts getProPICUpload, and sign-out
 * resets it to empty. PreRegistrationRequest writes the vehicle fields, and callRequestUserID and
 * shoPopUp read them.
 */
public static String propic="",map_details="",strVehicleNo="",strVehicleType="",strVehicleFuelGrade="",strVehicleFuelCapacity="";
/**
 * Parallel lists filled by getAllMapsDetailsService, where index i in each list belongs to the
 * same JSON record. They must be cleared and appended together or their entries stop lining up.
 */
public static  ArrayList<String> listOfFirstName = new ArrayList<String>();
public static  ArrayList<String> listOfLastName = new ArrayList<String>();
public static  ArrayList<String> listOfAddress = new ArrayList<String>();
public static  ArrayList<String> listOfLat = new ArrayList<String>();
public static  ArrayList<String> listOfLan = new ArrayList<String>();
public static  ArrayList<String> listOfRole = new ArrayList<String>();
public  static String RECHARGE_MOBILE_NUMBER = "",RECHARGE_OPERATOR_NAME = "",RECHARGE_AMOUNT = "",RECHARGE_USER_NAME = "";
static String session_email,session_name;
String errormsg;
InputStream inputStream;
HttpEntity resEntity;
Runnable myRunnable;
PendingIntent pendingIntent;
AlarmManager alarmManager;
BroadcastReceiver myReceiver;
Timer timer;
/**
 * Set to the wall-clock time of each touch in dispatchTouchEvent.
 */
private long lastActivity;
String[] merchant_response_array;
/**
 * migrate reads index 1 of each array as the value when the array has more than one element, and
 * otherwise sends an empty string.
 */
private String[] merchant_stan,merchant_bal,merchant_datetime;
public static String[] merchant_transactionMessage,merchant_u_name;
String strProfilePic,msg,orgnMsg,pop_message;
Handler myHandler;
public static String RECHARGE_CODE;
private Typeface face;
private String userFirstName,userMobileNumber,userBalance;
/**
 * whichFragment names the screen in the container. onBackPressed compares it with "HOME_SCREEN"
 * and "FragQRDecoder2" to choose between the exit dialog and a return to the home fragment.
 */
public static String whichFragment,merchant_strBillNo;
private static String merchant_strRemarks;
private String MESSAGE;
private Dialog chooserDialog;
private String[] bal;
/**
 * jsonStr is shared by proUpload and CheckBalance, which both write the raw reply into it. status
 * is read by CheckBalance.onPostExecute.
 */
private String jsonStr,status,message,originalMessage,strLinkWithMasterpassResponse;
/**
 * nfcResponse is pipe-separated: getMerchantProPICUpload sends field 0 to getPic, migrate takes
 * field 2 as the bill number, and it is then set to null. whatAction is one of "SIGNOUT", "EXIT"
 * or "changeMpin".
 */
private String nfcResponse,whatAction;
private GPSTracker gps;
private Geocoder geocoder;
/**
 * Both coordinates stay 0.0 until onResume reads them from gps. Retrievedata builds its geocoding
 * query from them.
 */
private double longitude, latitude;
private Activity activity;
private int currentapiVersion;
private Intent intent;
/**
 * Shared by AllDrawerMenus.getView, which reassigns it on every call before using it, so it
 * carries nothing from one row to the next.
 */
private ViewHolder holder;
Boolean isInternetPresent = false;
	// Connection detector class
ConnectionDetector cd;
ImageView userProfileBig,bigViewCancel;
public static String merchant_am, merchant_propic;
private Uri mCropImagedUri;
Bundle savedInstanceState;


	/**
	 * The order of steps matters. session must exist before checkLogin runs. getDataFromDataBase
	 * must run before setUpViews, because setUpViews shows userFirstName and userBalance and reads
	 * FragmentLoginScreen.role to choose the drawer. The home fragment goes into the container
	 * last with a plain replace, so it is not placed on the back stack.
	 */
	@SuppressLint("SetTextI18n")
    @Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_screen);
		activity = this;
		gps = new GPSTracker(this);
		geocoder = new Geocoder(this, Locale.getDefault());
		session = new SessionManager(getApplicationContext());
		// The session check runs only when the saved login flag is false, and it passes
		// "HomeScreen" as the caller label.
		if (!SaveUtils.getLogInFlag("PREFERENCE", this, "LOGGED_IN_FLAG", false)) {
			session.checkLogin("HomeScreen");
		}
		getDataFromDataBase();
		setUpViews();
		ConstantDeclaration.appsFlyersSetUpViews(this);
		ConstantDeclaration.AppSFlyersClickEvent(this, "Main Screen");
		currentapiVersion = Build.VERSION.SDK_INT;
		Log.e("SDK",""+currentapiVersion);
		FragmentHomeScreen fth = new FragmentHomeScreen();
		FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentManager.beginTransaction().replace(R.id.container, fth).commit();
		txtTitle.setText("ongo");
		menuButton.setImageResource(R.drawable.menu_icon);
	}

	/**
	 * Copies the user's first name, mobile number, balance and role from the "PREFERENCE" store
	 * into fields. It runs from onCreate and again on every onResume, so the header shows values
	 * saved meanwhile by other screens or by CheckBalance. A missing key gives null, and a null
	 * role is stored into FragmentLoginScreen.role unchanged.
	 */
	private void getDataFromDataBase() {
		userFirstName = SaveUtils.getUserFirstName("PREFERENCE", this, "FIRST_NAME", null);
		userMobileNumber = SaveUtils.getUserMobileNumber("PREFERENCE", this, "MOBILE_NUMBER", null);
		userBalance = SaveUtils.getUserBalance("PREFERENCE", this, "BALANCE", null);
		FragmentLoginScreen.role = SaveUtils.getUserRole("PREFERENCE", this, "USER_ROLE", null);
	}

	/**
	 * Finds and wires every header, overlay and drawer view and applies the asset font to the text
	 * views. It then fills in the name and balance and reloads the session values. Finally it
	 * picks the drawer adapter and starts the picture fetch, plus the balance polling for role
	 * "A".
	 */
	@SuppressLint("LongLogTag")
	private void setUpViews() {
		face=Typeface.createFromAsset(getAssets() , "fonts/Hero.otf");
		txtComingSoon=(TextView)findViewById(R.id.txtComingSoon);
		txtComingSoon.setTypeface(face);

		imgTitle = (ImageView) findViewById(R.id.imgTitle);
		buttonOffer=(ImageView)findViewById(R.id.buttonOffer);
		buttonNotification=(ImageView)findViewById(R.id.buttonNotification);
		buttonSettings=(ImageView)findViewById(R.id.buttonSetting);
		ivGoBack = (ImageView) findViewById(R.id.ivGoBack);
		ivGoBack.setOnClickListener(this);
		buttonOffer.setOnClickListener(this);
		buttonNotification.setOnClickListener(this);
		buttonSettings.setOnClickListener(this);
		availableText = (TextView) findViewById(R.id.availableText);
		availableText.setTypeface(face);
		locationLayout = (LinearLayout) findViewById(R.id.locationLayout);
		profileLayout = (LinearLayout) findViewById(R.id.profileLayout);
		profileLayout.setOnClickListener(this);
		ivBalRefresh = (ImageView) findViewById(R.id.ivBalRefresh);
		ivBalRefresh.setOnClickListener(this);

		offerFramelayout=(FrameLayout)findViewById(R.id.offerView);
		notificationFramelayout=(FrameLayout)findViewById(R.id.notificationView);
		settingsframelayout=(FrameLayout)findViewById(R.id.settingView);
		location=(TextView)findViewById(R.id.location);
		location.setOnClickListener(this);
		container=(FrameLayout)findViewById(R.id.container);

		btnCancelOffer=(ImageView)findViewById(R.id.btnCancelOffer);
		btnCancelNotificaion=(ImageView)findViewById(R.id.btnCancelNotification);
		btnCancelSettings=(ImageView)findViewById(R.id.btnCancelSetting);

		btnCancelOffer.setOnClickListener(this);
		btnCancelNotificaion.setOnClickListener(this);
		btnCancelSettings.setOnClickListener(this);


		txtTitle=(TextView)findViewById(R.id.txtTitle);
		txtTitle.setTypeface(face);
		fullLayout=(FrameLayout)findViewById(R.id.fullLayout);

		txtAccountSettingOption=(TextView)findViewById(R.id.txtAccount);
		txtAddFavoritesOption=(TextView)findViewById(R.id.txtAddFavorites);
		txtAccountSettingOption.setTypeface(face);
		txtAddFavoritesOption.setTypeface(face);
		txtAccountSettingOption.setOnClickListener(this);
		txtAddFavoritesOption.setOnClickListener(this);

		userProfile=(ImageView)findViewById(R.id.userProfile);
		txtUserName=(TextView)findViewById(R.id.txtUserName);
		txtUserName.setTypeface(face);
		txtUserName.setText(userFirstName);

		txtBalanceRs=(TextView)findViewById(R.id.txtBalanceRs);
		txtBalanceRs.setText(userBalance);
		txtBalanceRs.setTypeface(face);

		// A picture already cached in propic is decoded from Base64 and drawn as a circular bitmap
		// with argument 16. Any decode failure is caught, so a bad cache only leaves the layout's
		// default image.
		if(!propic.equals("")){
			try {
				byte[] encodeByte = Base64.decode(propic, Base64.DEFAULT);
				Bitmap bitmap = BitmapFactory.decodeByteArray(
						encodeByte, 0, encodeByte.length);
				GraphicsUtil graphicUtil = new GraphicsUtil();
				userProfile.setImageBitmap(graphicUtil.getCircleBitmap(bitmap, 16));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		menuButton=(ImageView)findViewById(R.id.homeButton);
		dLayout=(DrawerLayout)findViewById(R.id.drawer_layout);
		dList=(ListView)findViewById(R.id.left_drawer);
		dList.setItemsCanFocus(true);

		// When the saved login flag is true, the mobile number, role and transaction key are
		// reloaded into FragmentLoginScreen's static fields with empty-string defaults. The role
		// check below, CheckBalance and the picture requests then read these values.
		if(SaveUtils.getLogInFlag("PREFERENCE", this, "LOGGED_IN_FLAG", false)) {
			FragmentLoginScreen.mb_no = SaveUtils.getUserMobileNumber("PREFERENCE", this, "MOBILE_NUMBER", "");
			FragmentLoginScreen.role = SaveUtils.getUserRole("PREFERENCE", this, "USER_ROLE", "");
			FragmentLoginScreen.session_key = SaveUtils.getTransKey("PREFERENCE", this, "TRANSACTION_KEY", "");
			Log.e("FragmentLoginScreen.mb_no :: ", "" + FragmentLoginScreen.mb_no);
			Log.e("FragmentLoginScreen.role :: ", "" + FragmentLoginScreen.role);
		}
		// Role "A" gets the four-row menu and any other role gets the nine-row one. A null role
		// throws inside the try, and the drawer then has no adapter.
		try {
			if(FragmentLoginScreen.role.equalsIgnoreCase("A")){
				dList.setAdapter(new AllDrawerMenus(allOption_A));
			}else{
				dList.setAdapter(new AllDrawerMenus(allOption_c));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		menuButton.setOnClickListener(this);
		dList.setOnItemClickListener(this);
		dLayout.setDrawerListener(new RightMenuListener());

		// A saved version message, if one exists, is shown in a dialog each time this screen is
		// created.
		String vr_msg=SaveUtils.getVersionMsg("PREFERENCE", this, "VERSIONMSG", null);
		if(vr_msg != null)
			ConstantDeclaration.showMessageDialog(this, SaveUtils.getVersionMsg("PREFERENCE", this, "VERSIONMSG", null));

		// Fetches the picture from the server only when nothing is cached, so repeated visits in
		// the same process reuse propic.
		if(propic.equals("")) {
			try {
				new getProPICUpload().execute();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Only role "A" starts the repeating balance check. Other roles refresh the balance only
		// through the refresh icon.
		try {
			if(FragmentLoginScreen.role.equalsIgnoreCase("A"))
				callAsynchronousTask();
		} catch (Exception e) {
			e.printStackTrace();
		}

		buttonMap=(ImageView)findViewById(R.id.buttonMap);
		buttonMap.setOnClickListener(this);
		buttonFavourite=(ImageView)findViewById(R.id.buttonFavourite);
		buttonFavourite.setOnClickListener(this);

	}// end of setUpViews()

	/**
	 * Callback from FragmentHomeScreen that retitles the header. Positions 0 to 9 hide the logo
	 * image, show the text title with a fixed caption and hide the favourite button. Position 100,
	 * which onBackPressed sends when returning home, and any other value bring the logo back. For
	 * example, position 4 sets "send money", and position 6 sets the same words with a trailing
	 * space.
	 */
	@SuppressLint("SetTextI18n")
	@Override
	public void onArticleSelected(int position) {
		switch (position){
			case 0:
				imgTitle.setVisibility(View.GONE);
				txtTitle.setVisibility(View.VISIBLE);
				txtTitle.setText("add money");
				buttonFavourite.setVisibility(View.GONE);
				break;
			case 1:
				imgTitle.setVisibility(View.GONE);
				txtTitle.setVisibility(View.VISIBLE);
				txtTitle.setText("pay now");
				buttonFavourite.setVisibility(View.GONE);
				break;
			case 2:
				imgTitle.setVisibility(View.GONE);
				txtTitle.setVisibility(View.VISIBLE);
				txtTitle.setText("pay shop");
				buttonFavourite.setVisibility(View.GONE);
				break;
			case 3:
				imgTitle.setVisibility(View.GONE);
				txtTitle.setVisibility(View.VISIBLE);
				txtTitle.setText("Pay by MasterPass QR");
				buttonFavourite.setVisibility(View.GONE);
				break;
			case 4:
				imgTitle.setVisibility(View.GONE);
				txtTitle.setVisibility(View.VISIBLE);
				txtTitle.setText("send money");
				buttonFavourite.setVisibility(View.GONE);
				break;
			case 5:
				imgTitle.setVisibility(View.GONE);
				txtTitle.setVisibility(View.VISIBLE);
				txtTitle.setText("recharge");
				buttonFavourite.setVisibility(View.GONE);
				break;
			case 6:
				imgTitle.setVisibility(View.GONE);
				txtTitle.setVisibility(View.VISIBLE);
				txtTitle.setText("send money ");
				buttonFavourite.setVisibility(View.GONE);
				break;
			case 7:
				imgTitle.setVisibility(View.GONE);
				txtTitle.setVisibility(View.VISIBLE);
				txtTitle.setText("offers ");
				buttonFavourite.setVisibility(View.GONE);
				break;
			case 8:
				imgTitle.setVisibility(View.GONE);
				txtTitle.setVisibility(View.VISIBLE);
				txtTitle.setText("virtual mastercard");
				buttonFavourite.setVisibility(View.GONE);
				break;
			case 9:
				imgTitle.setVisibility(View.GONE);
				txtTitle.setVisibility(View.VISIBLE);
				txtTitle.setText("about us ");
				buttonFavourite.setVisibility(View.GONE);
				break;

			case 100:
				imgTitle.setVisibility(View.VISIBLE);
				txtTitle.setVisibility(View.GONE);
				buttonFavourite.setVisibility(View.GONE);
				break;

			default:
				imgTitle.setVisibility(View.VISIBLE);
				txtTitle.setVisibility(View.GONE);
				txtTitle.setText("ongo");
				buttonFavourite.setVisibility(View.GONE);
				break;
		}
	}
	/**
	 * One handler for the header buttons, the overlay close icons, the settings entry and the
	 * chooser dialog views. The menu button toggles the drawer according to isOpen and hides all
	 * three overlays either way. The settings, offer and notification buttons each show exactly
	 * one overlay and close the drawer.
	 */
	@SuppressLint("RtlHardcoded")
	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.homeButton:
				if(isOpen){
					dLayout.closeDrawers();
					isOpen=false;
					viewHide();
				}else {
					dLayout.openDrawer(Gravity.LEFT);
					isOpen=true;
					viewHide();
				}
				break;
			case R.id.ivGoBack:
				onBackPressed();
				break;
			case R.id.buttonSetting:
				offerFramelayout.setVisibility(View.GONE);
				notificationFramelayout.setVisibility(View.GONE);
				settingsframelayout.setVisibility(View.VISIBLE);
				dLayout.closeDrawers();
				break;

			case R.id.buttonOffer:
				offerFramelayout.setVisibility(View.VISIBLE);
				notificationFramelayout.setVisibility(View.GONE);
				settingsframelayout.setVisibility(View.GONE);
				dLayout.closeDrawers();
				break;

			case R.id.buttonNotification:
				offerFramelayout.setVisibility(View.GONE);
				notificationFramelayout.setVisibility(View.VISIBLE);
				settingsframelayout.setVisibility(View.GONE);
				dLayout.closeDrawers();
				break;

			// Starts the map data fetch. MapsActivity opens only after the reply has been parsed.
			case R.id.buttonMap:
				try {
					new getAllMapsDetailsService().execute();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			// Starts a manual balance check. Non-"A" roles see a blocking progress dialog while it
			// runs.
			case R.id.ivBalRefresh:
				new CheckBalance().execute();
				break;

			case R.id.profileLayout:
				dLayout.closeDrawers();
				break;

			case R.id.location:
				dLayout.closeDrawers();
				break;

			case R.id.btnCancelOffer:
				offerFramelayout.setVisibility(View.GONE);
				break;

			case R.id.btnCancelNotification:
				notificationFramelayout.setVisibility(View.GONE);
				break;

			case R.id.btnCancelSetting:
				settingsframelayout.setVisibility(View.GONE);
				break;

			case R.id.txtAccount:
				settingsframelayout.setVisibility(View.GONE);
				dLayout.closeDrawers();
				callViewProfile();
				break;

			// These ids belong to the chooser dialog built in showChooserDialog, which registers
			// this activity as their listener. chooserDialog therefore already exists when they
			// fire.
			case R.id.cancelDialogView:
				chooserDialog.dismiss();
				break;

			// The camera and gallery options both start the same gallery pick for any image type
			// with request code 1, then close the chooser, including when starting the pick
			// throws.
			case R.id.chooseCamera:
			case R.id.chooseGallery:
				try {
					Intent galleryIntent = new Intent(Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					galleryIntent.setType("image/*");
					startActivityForResult(Intent.createChooser(galleryIntent,
							"Select File"), 1);
					chooserDialog.dismiss();
				} catch (Exception e) {
					chooserDialog.dismiss();
				}
				break;
		}
	}

	/**
	 * Chooses between fetching vehicle data and showing it. A null, empty or literal "null"
	 * vehicle number starts PreRegistrationRequest. Any other value opens the info popup straight
	 * from the cached static fields.
	 */
	private void callRequestUserID(){
		if(strVehicleNo != null){
			if(strVehicleNo.isEmpty() || strVehicleNo.equals("null"))
				checkVehicleData();
			else {
				try {
					shoPopUp();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}else
			checkVehicleData();
	}

	/**
	 * Starts the vehicle lookup. Its reply either shows the popup or opens Fragment_RFID.
	 */
	private void checkVehicleData(){
		new PreRegistrationRequest().execute();
	}

	/**
	 * Shows a dialog that cannot be cancelled with Back, listing the cached vehicle number, type,
	 * fuel grade and tank capacity. The close icon only dismisses it. The Submit label dismisses
	 * it and starts RequestUserIDService.
	 */
	@SuppressLint("SetTextI18n")
	private void shoPopUp() {
		final Dialog sDialog = new Dialog(this);
		sDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		sDialog.setContentView(R.layout.dialog_info_view);
		sDialog.setCancelable(false);
		RelativeLayout tab = (RelativeLayout) sDialog.findViewById(R.id.tab);
		ImageView sDialogView = (ImageView) sDialog.findViewById(R.id.sDialogView);
		tab.setVisibility(View.VISIBLE);

		// Null values become empty strings so the dialog text never shows the word null. The
		// static fields stay changed afterwards.
		if(strVehicleNo == null)
			strVehicleNo = "";
		if(strVehicleType == null)
			strVehicleType = "";
		if(strVehicleFuelCapacity == null)
			strVehicleFuelCapacity = "";
		if(strVehicleFuelGrade == null)
			strVehicleFuelGrade = "";

		TextView infoText = (TextView) sDialog.findViewById(R.id.lableText_info);
		infoText.setText("Vehicle Number : "+strVehicleNo+"\n\nVehicle type : "+strVehicleType+"\n\nFuel grade : "+strVehicleFuelGrade+"\n\nTank capacity(ltrs.) : "+strVehicleFuelCapacity);
		infoText.setTypeface(face);
		TextView title_view = (TextView) sDialog.findViewById(R.id.title_text);
		title_view.setText("vehicle info.");
		title_view.setTypeface(face);
		sDialogView.setVisibility(View.VISIBLE);
		sDialogView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sDialog.dismiss();
			}
		});

		TextView txtDissmiss = (TextView) sDialog.findViewById(R.id.txtDissmiss);
		txtDissmiss.setText("Submit");
		txtDissmiss.setTypeface(face);
		txtDissmiss.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					sDialog.dismiss();
					new RequestUserIDService().execute();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		sDialog.show();
	}
	/**
	 * Puts Fragment_RFID in the container with an unnamed back stack entry, so Back returns to the
	 * previous fragment. The caption set here overwrites any caption the caller set just before.
	 */
	@SuppressLint("SetTextI18n")
	private void callVehicleRegistration() {
		txtTitle.setText("Vehicle Registration");
		Fragment_RFID myScreen = new Fragment_RFID();
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction ft = manager.beginTransaction();
		ft.replace(R.id.container, myScreen);
		ft.addToBackStack(null);
		ft.commit();
	}

	/**
	 * Maps drawer rows to actions by role, and the positions must match the labels
	 * AllDrawerMenus.getView draws for the same role. For role "A": 0 add money, 1 top up, 2
	 * history activity, 3 sign-out dialog. For other roles, 0 to 8 are add money, a coming-soon
	 * message, history, mPIN change, RFID, fund transfer, card details, card request and sign-out.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		try {
			// Any exception here, including one from a null role, is caught at the end, so the tap
			// then has no effect.
			if(FragmentLoginScreen.role.equalsIgnoreCase("A")) {
				if (position == 0) {
					viewHide();
					dLayout.closeDrawers();
					callAddMoney();
				} else if (position == 1) {
					viewHide();
					dLayout.closeDrawers();
					callTopUpScreen();
				} else if (position == 2) {
					viewHide();
					dLayout.closeDrawers();
					intent = new Intent(this, ActivityTransactionHistoryScreen.class);
					startActivity(intent);
				} else if (position == 3) {
					dLayout.closeDrawers();
					settingsframelayout.setVisibility(View.GONE);
					whatAction = "SIGNOUT";
					showExitDialog(whatAction);
				}
			}else{
				if(position==0){
					dLayout.closeDrawers();
					callAddMoney();
				}else if(position==1){
					dLayout.closeDrawers();
					ConstantDeclaration.showMessageDialog(this,"Coming Soon !");
				}else if(position==2){
					dLayout.closeDrawers();
					intent = new Intent(this, ActivityTransactionHistoryScreen.class);
					startActivity(intent);
				}else if(position==3){
					settingsframelayout.setVisibility(View.GONE);
					whatAction="changeMpin";
					imgTitle.setVisibility(View.GONE);
					txtTitle.setVisibility(View.VISIBLE);
					txtTitle.setText("Change mPIN");
					migratemPin("change");
					dLayout.closeDrawers();
				}else if(position==4){
					dLayout.closeDrawers();
					imgTitle.setVisibility(View.GONE);
					txtTitle.setVisibility(View.VISIBLE);
					txtTitle.setText("RFID");
					callVehicleRegistration();
				}else if(position==5){
					settingsframelayout.setVisibility(View.GONE);
					dLayout.closeDrawers();
					imgTitle.setVisibility(View.GONE);
					txtTitle.setVisibility(View.VISIBLE);
					txtTitle.setText("Fund Transfer");
					replaceFragment(new Fragment_FundTransfer());
				}else if(position == 6){
					settingsframelayout.setVisibility(View.GONE);
					dLayout.closeDrawers();
					imgTitle.setVisibility(View.GONE);
					txtTitle.setVisibility(View.VISIBLE);
					txtTitle.setText("Card Details");
					replaceFragment(new Fragment_View_Card());
				}else if (position == 7){
					settingsframelayout.setVisibility(View.GONE);
					dLayout.closeDrawers();
					imgTitle.setVisibility(View.GONE);
					txtTitle.setVisibility(View.VISIBLE);
					txtTitle.setText("Request Card");
					replaceFragment(new FragmentRequestCard());
				}else if(position==8){
					settingsframelayout.setVisibility(View.GONE);
					whatAction="SIGNOUT";
					showExitDialog(whatAction);
					dLayout.closeDrawers();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}// end of onItemClick()

	/**
	 * Hides the offer, notification and settings overlays together. It is used whenever the drawer
	 * is toggled or a drawer row opens a new screen.
	 */
	private void viewHide() {
		offerFramelayout.setVisibility(View.GONE);
		notificationFramelayout.setVisibility(View.GONE);
		settingsframelayout.setVisibility(View.GONE);
	}

	/**
	 * Runs the login check only when the app was in the background and the saved flag is false. It
	 * then restarts the disconnect timer, reloads the saved user details into the header and
	 * refreshes the GPS state.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(ClsAppTimer.wasInBackground){
			if(!SaveUtils.getLogInFlag("PREFERENCE", this, "LOGGED_IN_FLAG", false)) {
				session.checkLogin("BackGround");
			}
		}
		ClsAppTimer.resetDisconnectTimer();
		try {
			AppsFlyerLib.onActivityResume(this);
			getDataFromDataBase();
			txtBalanceRs.setText(userBalance);
			txtUserName.setText("Hello "+userFirstName+" !");
			txtUserName.setTypeface(face);
			// The provider flags are written straight into GPSTracker's static fields, and
			// canGetLocation is forced to true before gps is asked for coordinates. When GPS is
			// off, the settings dialog is shown instead, on every resume until GPS is turned on.
			GPSTracker.isGPSEnabled = GPSTracker.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			GPSTracker.isNetworkEnabled = GPSTracker.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			GPSTracker.canGetLocation = true;
			if (GPSTracker.isGPSEnabled != false) {
				if (gps.canGetLocation()) {
					longitude = gps.getLongitude();
					latitude = gps.getLatitude();
				}
			} else {
				showSettingsAlert();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

    /**
     * Back first closes an open drawer. On the home screen it asks whether to exit. Otherwise it
     * clears the whole back stack and shows a fresh FragmentHomeScreen with the logo title. The
     * FragQRDecoder2 branch also resets whichFragment to "HOME_SCREEN" and adds the new home
     * fragment instead of replacing.
     */
    @Override
	public void onBackPressed() {
		if(isOpen){
			dLayout.closeDrawers();
			isOpen=false;
			viewHide();
		}else if(whichFragment.equalsIgnoreCase("HOME_SCREEN")){
			whatAction="EXIT";
			showExitDialog(whatAction);
		}else if(whichFragment.equalsIgnoreCase("FragQRDecoder2")){
			whichFragment = "HOME_SCREEN";
			onArticleSelected(100);
			FragmentManager fm = getSupportFragmentManager();
			int count = fm.getBackStackEntryCount();
			fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			FragmentHomeScreen fth = new FragmentHomeScreen();
			FragmentManager fragmentManager = getSupportFragmentManager();
			fragmentManager.beginTransaction().add(R.id.container, fth).commit();
		}else {
			onArticleSelected(100);
			getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			FragmentHomeScreen fth = new FragmentHomeScreen();
			FragmentManager fragmentManager = getSupportFragmentManager();
			fragmentManager.beginTransaction().replace(R.id.container, fth).commit();
		}
	}

	/**
	 * Builds a Yes/No dialog that cannot be cancelled with Back. "SIGNOUT" clears saved user data,
	 * resets propic, logs the session out, stores a false login flag and a null DYNAMIC_TEXT3,
	 * then finishes. "EXIT" opens the launcher home screen in a new task and finishes. Any other
	 * value gives an empty message, and Yes then does nothing.
	 */
	@SuppressLint("SetTextI18n")
	private void showExitDialog(final String whatAction) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(false);
			final TextView msg = new TextView(this);

			if(whatAction.equalsIgnoreCase("SIGNOUT"))
				msg.setText("Do you want to Sign Out?");
			else if(whatAction.equalsIgnoreCase("EXIT"))
				msg.setText("Do you want to Exit?");

			msg.setPadding(10, 35, 10, 10);
			msg.setGravity(Gravity.CENTER);
			msg.setTextSize(15);
			builder.setView(msg);
			builder.setPositiveButton("Yes",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
						                    int which) {

							if(whatAction.equalsIgnoreCase("SIGNOUT")){
								ConstantDeclaration.ClearUserSavedData(ActivityHomeScreen.this);
								ActivityHomeScreen.propic = "";
								session.logoutUser();
								SaveUtils.saveLoginFlag("PREFERENCE", ActivityHomeScreen.this, "LOGGED_IN_FLAG", false);
								SaveUtils.saveDynamicText3("PREFERENCE", ActivityHomeScreen.this, "DYNAMIC_TEXT3", null);
								finish();
							}else if(whatAction.equalsIgnoreCase("EXIT")){
								Intent intent = new Intent(Intent.ACTION_MAIN);
								intent.addCategory(Intent.CATEGORY_HOME);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);
								finish();
							}
						}
					});
			builder.setNegativeButton("No",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keeps the dialog in chooserDialog because onClick dismisses it through that field. Back
	 * cannot cancel it, so only the cancel icon or one of the two choices closes it.
	 */
	private void showChooserDialog() {
		try {
			chooserDialog=new Dialog(ActivityHomeScreen.this);
			chooserDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			chooserDialog.setContentView(R.layout.dialog_chooser_view);
			chooserDialog.setCancelable(false);

			ImageView cancelDialogView=(ImageView) chooserDialog.findViewById(R.id.cancelDialogView);
			cancelDialogView.setOnClickListener(this);

			ImageView chooseCamera=(ImageView) chooserDialog.findViewById(R.id.chooseCamera);
			ImageView chooseGallery=(ImageView) chooserDialog.findViewById(R.id.chooseGallery);

			chooseCamera.setOnClickListener(this);
			chooseGallery.setOnClickListener(this);
			chooserDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Resolves a content Uri to the file path in its DATA column, using the activity's managed
	 * query and the first row. An empty result makes getString throw, and a missing column makes
	 * getColumnIndexOrThrow throw.
	 */
	@SuppressWarnings("static-access")
	public String getPath(Uri uri, Activity activity) {
		String[] projection = { MediaStore.MediaColumns.DATA };
		Cursor cursor = activity
				.managedQuery(uri, projection, null, null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}
	/**
	 * Returns a .jpg file in a mypics folder on external storage, named with the prefix plus the
	 * current millisecond count. A null or empty prefix becomes "IMG_", so the name is IMG_
	 * followed by the millis and .jpg. The file is created on disk only if one with that name
	 * already existed; it is then deleted and recreated empty.
	 */
	private File createNewFile(String prefix){
		if(prefix==null || "".equalsIgnoreCase(prefix)){
			prefix="IMG_";
		}
		File newDirectory=new File(Environment.getExternalStorageDirectory()+"/mypics/");
		if(!newDirectory.exists()){
			if( newDirectory.mkdir() ){}
		}
		File file = new File(newDirectory,(prefix+System.currentTimeMillis()+".jpg"));
		if(file.exists()){
			file.delete();
			try {
				file.createNewFile();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return file;
	}

	/**
	 * Wraps the file from getOutputMediaFile in a file Uri. Uri.fromFile throws on the null that
	 * comes back for any type other than MEDIA_TYPE_IMAGE.
	 */
	private Uri getOutputMediaFileUri(int type) {
		return Uri.fromFile(getOutputMediaFile(type));
	}

	/**
	 * returning image file
	 */
	private static File getOutputMediaFile(int type) {
		// Creates the "Demo Studio" folder on external storage and points the static outFile at
		// Image.jpg inside it. It returns that file only when type is MEDIA_TYPE_IMAGE and the
		// CameraDemo folder under the public pictures directory exists or can be made. In every
		// other case, and on any exception, it returns null.
		File file = null;
		try {
			File mediaStorageDir = new File(
					Environment
							.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
					IMAGE_DIRECTORY_NAME);

			File outDirectory=new File(Environment.getExternalStorageDirectory()+"/Demo Studio/");
			if(!outDirectory.exists()){
				outDirectory.mkdirs();
			}
			outFile = new File(outDirectory.getAbsolutePath()	+ "/" + fileName+".jpg");
			if( mediaStorageDir.exists() || mediaStorageDir.mkdirs()){
				File mediaFile;
				if (type == MEDIA_TYPE_IMAGE) {

					mediaFile = new File(mediaStorageDir.getPath()+ File.separator + "IMG_"+"robin"+".jpg");
					file = outFile;
				}
			}
		} catch (Exception e) {}
		return file;
	}
	// ----------------------end of source code for photos---------------------------------------- //
	private void shareThis() {
		// Opens a chooser for an email-style share of the store link. It adds one labeled
		// text/plain intent for each installed text/plain sender whose package name contains one
		// of four fixed fragments. A package whose name contains "android.email" instead becomes
		// the target package of the email intent itself.
		getResources();
		Intent emailIntent = new Intent();
		emailIntent.setAction(Intent.ACTION_SEND);
		emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("<p>https://play.google.com/store/apps/details?id=com.example.wallet&hl=en</p>"));
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "ongo");
		emailIntent.setType("message/rfc822");
		PackageManager pm = getPackageManager();
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		Intent openInChooser = Intent.createChooser(emailIntent, "Share Using");
		List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
		List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
		for (int i = 0; i < resInfo.size(); i++) {
			ResolveInfo ri = resInfo.get(i);
			String packageName = ri.activityInfo.packageName;
			if(packageName.contains("android.email")) {
				emailIntent.setPackage(packageName);
			} else if(packageName.contains("twitter") || packageName.contains("facebook") || packageName.contains("mms") || packageName.contains("android.gm")) {
				Intent intent = new Intent();
				intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
				intent.setAction(Intent.ACTION_SEND);
				intent.setType("text/plain");
				if(packageName.contains("twitter")) {
					intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("<p>https://play.google.com/store/apps/details?id=com.example.wallet&hl=en</p>"));
				} else if(packageName.contains("facebook")) {
					intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("<p>https://play.google.com/store/apps/details?id=com.example.wallet&hl=en</p>"));
				} else if(packageName.contains("mms")) {
					intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("<p>https://play.google.com/store/apps/details?id=com.example.wallet&hl=en</p>"));
				} else if(packageName.contains("android.gm")) {
					intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("<p>https://play.google.com/store/apps/details?id=com.example.wallet&hl=en</p>"));
					intent.putExtra(Intent.EXTRA_SUBJECT, "ongo");
					intent.setType("message/rfc822");
				}
				// Each extra intent keeps the resolved app's own label and icon, so it appears in
				// the chooser like a normal entry.
				intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon));
			}
		}
		LabeledIntent[] extraIntents = intentList.toArray(new LabeledIntent[intentList.size()]);
		openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
		startActivity(openInChooser);
	}

	/**
	 * Shares a fixed promotional text that ends with the user's mobile number from
	 * FragmentLoginScreen.mb_no as the referral code. FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET keeps
	 * the receiving app's screen out of this task once the task is reset.
	 */
	private void shareTextUrl() {
		Intent share = new Intent(android.content.Intent.ACTION_SEND);
		share.setType("text/plain");
		share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		// Add data to the intent, the receiving app will decide
		// what to do with it.
		share.putExtra(Intent.EXTRA_SUBJECT, "ongo app for auto rickshaw fare payment");
		share.putExtra(Intent.EXTRA_TEXT, "Hi, I just used Ongo app for auto rickshaw fare payment. No Change No. Problem.\n"+
				"Ab mobile se do autorickshaw ke paise.\nYou can download Ongo from Play Store or App Store.\n" +
				"https://wallet.example/get" +"\n"+
				"Referral code : " +FragmentLoginScreen.mb_no);

		startActivity(Intent.createChooser(share, "Share App!"));
	}

	/**
	 * Keeps isOpen in step when the drawer is opened or closed by a swipe rather than the menu
	 * button. On every slide step it brings the drawer view to the front and requests layout so
	 * the drawer draws above the content.
	 */
	private class RightMenuListener implements DrawerLayout.DrawerListener{

		@Override
		public void onDrawerSlide(View drawerView, float slideOffset) {
			dLayout.bringChildToFront(drawerView);
			dLayout.requestLayout();
		}

		@Override
		public void onDrawerOpened(View drawerView) {
			isOpen=true;
		}

		@Override
		public void onDrawerClosed(View drawerView) {
			isOpen=false;
		}

		@Override
		public void onDrawerStateChanged(int newState) {

		}

	}


	/**
	 * Adapter for the drawer list. It counts rows from the array it is given and draws each row's
	 * icon and label from the position and the current role, so the role and the array must match.
	 */
	@SuppressLint("InflateParams")
	class AllDrawerMenus extends BaseAdapter{

		private static final int OTHER_INDEX = 1;
		String[] allOption;

		public AllDrawerMenus( String [] allOption ) {
			this.allOption = allOption;
		}

		@Override
		public int getItemViewType(int position) {
			return OTHER_INDEX;
		}

		@Override
		public int getCount() {
			return allOption.length;
		}

		/**
		 * Returns null for every row; onItemClick works from the position alone.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("SetTextI18n")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			

			// Rows are recycled. A new row is inflated and its ViewHolder stored as the tag only
			// when no recycled view is passed in.
			if (convertView == null)
			{
				convertView = getLayoutInflater().inflate(R.layout.view_drawer_item, null);
				holder = new ViewHolder();
				holder.imgItem = (ImageView) convertView.findViewById(R.id.item);
				holder.txtDrawerItem=(TextView) convertView.findViewById(R.id.txtDrawerItem);
				convertView.setTag(holder);
			}
			else holder = (ViewHolder) convertView.getTag();
			try {

				// Role "A" rows are 0 Add Money, 1 Top Up, 2 Transaction History and 3 Sign Out,
				// matching the role "A" branch of onItemClick.
				if(FragmentLoginScreen.role.equalsIgnoreCase("A")){

					if (position == 0) {
						holder.imgItem.setImageResource(R.drawable.drawer_pay_shop);
						holder.txtDrawerItem.setTypeface(face);
						holder.txtDrawerItem.setText("Add Money");
					} else if (position == 1) {
						holder.imgItem.setImageResource(R.drawable.drawer_add_money);
						holder.txtDrawerItem.setTypeface(face);
						holder.txtDrawerItem.setText("Top Up");
					} else if (position == 2) {
						holder.imgItem.setImageResource(R.drawable.drawer_transaction_history);
						holder.txtDrawerItem.setTypeface(face);
						holder.txtDrawerItem.setText("Transaction History");
					} else if (position == 3) {
						holder.imgItem.setImageResource(R.drawable.drawer_profile);
						holder.txtDrawerItem.setTypeface(face);
						holder.txtDrawerItem.setText("Sign Out");
					}

				}else{
					// Rows for other roles follow the same order as their branch of onItemClick,
					// from Add Money at 0 to Sign Out at 8.
					if(position==0){
						holder.imgItem.setImageResource(R.drawable.drawer_recharge);
						holder.txtDrawerItem.setTypeface(face);
						holder.txtDrawerItem.setText("Add Money");
					}else if(position==1){
						holder.imgItem.setImageResource(R.drawable.drawer_nearby);
						holder.txtDrawerItem.setTypeface(face);
						holder.txtDrawerItem.setText("Nearby");
					}else if(position==2){
						holder.imgItem.setImageResource(R.drawable.drawer_transaction_history);
						holder.txtDrawerItem.setTypeface(face);
						holder.txtDrawerItem.setText("Transaction History");
					}else if(position==3){
						holder.imgItem.setImageResource(R.drawable.drawer_profile);
						holder.txtDrawerItem.setTypeface(face);
						holder.txtDrawerItem.setText("Change mPIN");
					}else if(position==4){
						holder.imgItem.setImageResource(R.drawable.rfid_icon);
						holder.txtDrawerItem.setTypeface(face);
						holder.txtDrawerItem.setText("RFID");
					}else if (position==5){
						holder.imgItem.setImageResource(R.drawable.transfer);
						holder.txtDrawerItem.setTypeface(face);
						holder.txtDrawerItem.setText("Fund Transfer");
					}else if (position==6){
						holder.imgItem.setImageResource(R.drawable.viewcard);
						holder.txtDrawerItem.setTypeface(face);
						holder.txtDrawerItem.setText("Card Detail");
					}else if (position==7){
						holder.imgItem.setImageResource(R.drawable.req_card);
						holder.txtDrawerItem.setTypeface(face);
						holder.txtDrawerItem.setText("Request Card");
					}else if(position==8){
						holder.imgItem.setImageResource(R.drawable.logout);
						holder.txtDrawerItem.setTypeface(face);
						holder.txtDrawerItem.setText("Sign Out");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}

	}

	/**
	 * Caches a row's icon and label views so getView does not repeat findViewById on recycled
	 * rows.
	 */
	private class ViewHolder{
		public ImageView imgItem,drawerUserProfile;
		public TextView txtDrawerItem,txtUserName;
	
	}

	/**
	 * Reverse-geocodes latitude and longitude through the public geocoding web service.
	 * doInBackground reads the whole response into a string and parses it into jsonObject.
	 * onPostExecute picks a place name and a city from the first result to fill the location
	 * banner.
	 */
	class Retrievedata extends AsyncTask<String, Void, String> {
		JSONObject jsonObject;

		@Override
		protected String doInBackground(String... strings) {
			try {
				String url = "http://maps.google.com/maps/api/geocode/json?latlng="+ latitude + "," + longitude + "&sensor=true";
				Log.e("URL",url);
				HttpGet httpGet = new HttpGet(url);
				HttpClient client = new DefaultHttpClient();
				HttpResponse response;
				StringBuilder stringBuilder = new StringBuilder();
				try {
					response = client.execute(httpGet);
					HttpEntity entity = response.getEntity();
					InputStream stream = entity.getContent();
					int b;
					while ((b = stream.read()) != -1) {
						stringBuilder.append((char) b);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				// jsonObject starts empty so onPostExecute has a non-null object even when the
				// request failed. getJSONArray then throws JSONException, which is caught, and the
				// banner stays unchanged.
				jsonObject = new JSONObject();
				try {
					jsonObject = new JSONObject(stringBuilder.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@SuppressLint("SetTextI18n")
		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			try {
				JSONObject jsonlocation = jsonObject.getJSONArray("results").getJSONObject(0);
				JSONObject firstResult = jsonObject.getJSONArray("results").getJSONObject(0);
				// Components are taken by fixed index: index 1 as the place and index 5 as the
				// city. A result with fewer than six components throws, and nothing is shown.
				JSONObject exactLocationComponent = firstResult.getJSONArray("address_components").getJSONObject(1);
				JSONObject cityComponent = firstResult.getJSONArray("address_components").getJSONObject(5);
				String exact_location = exactLocationComponent.getString("long_name");
				String city = cityComponent.getString("long_name");
				String exact_location_type = exactLocationComponent.getString("types");
				locationLayout.setVisibility(View.VISIBLE);
				String location_string = jsonlocation.getString("formatted_address");
				Log.e("test", "formattted address:" + location_string);
				try {
					// Only the text before the first comma of the place name is kept, so "Sector
					// 17, North" becomes "Sector 17". A name without a comma makes indexOf return
					// -1, substring throws, and the fixed fallback text is shown instead.
					location.setText("You are at "+ exact_location.substring(0, exact_location.indexOf(",")) + ","+ city);
				} catch ( Exception e) {
					e.printStackTrace();
					location.setText("You are in Navi Mumbai");
				}
				location.setSelected(true);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Polls the balance with a Timer that fires at once and then every 10000 ms (10 s) on its own
	 * thread. Each run posts to a Handler created on the calling UI thread, because CheckBalance,
	 * as an AsyncTask, has to be started from that thread.
	 */
	private void callAsynchronousTask() {
		final Handler handler = new Handler();
		final Timer timer = new Timer();
		TimerTask doAsynchronousTask = new TimerTask() {
			@Override
			public void run() {
				// The timer cancels itself on the first tick after the activity is finishing or
				// destroyed, so no balance request starts for a closed screen.
				if (isFinishing() || isDestroyed()) { timer.cancel(); return; }
				handler.post(new Runnable() {
					@Override
					public void run() {
						try {
							new CheckBalance().execute();
						} catch (Exception e) {}
					}
				});
			}
		};
		timer.schedule(doAsynchronousTask, 0, 10000); //execute in every 10s
	}

	/**
	 * Uploads a Base64 picture to the uploadPic service as "mobile|picture", behind a progress
	 * dialog that cannot be cancelled. It then shows the same Base64 string as the circular
	 * profile image, whatever the server reply stored in jsonStr says.
	 */
	private class proUpload extends AsyncTask<Void, Void,Void>{
		private ProgressDialog dialog;
		String profilePictureString;

		public proUpload(String profilePictureString) {
			this.profilePictureString=profilePictureString;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				dialog = ProgressDialog.show(ActivityHomeScreen.this, "", "Please wait...",true);
				dialog.setCancelable(false);
				dialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				HttpClient1 hp = new HttpClient1();
				jsonStr = hp.getDataFromUrl(FragmentLoginScreen.mb_no+"|"+profilePictureString, "uploadPic");
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				dialog.dismiss();
				byte[] encodeByte = Base64.decode(profilePictureString, Base64.DEFAULT);
				Bitmap bitmap = BitmapFactory.decodeByteArray(
						encodeByte, 0, encodeByte.length);
				GraphicsUtil graphicUtil = new GraphicsUtil();
				userProfile.setImageBitmap(graphicUtil.getCircleBitmap(bitmap, 16));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}


	}

	/**
	 * Moves to ActivitySuccessfullScreen for a merchant payment and finishes this activity. Field
	 * 2 of the pipe-separated nfcResponse becomes the bill number, so "A|B|C" gives "C", and the
	 * remarks are set to "NA". STAN, BAL and DATETIME take index 1 of their arrays, so
	 * {"STAN","42"} gives "42", and a one-element array gives an empty string.
	 */
	private void migrate(){
		merchant_strBillNo = nfcResponse.split("\\|")[2];
		merchant_strRemarks = "NA";
		Intent intent = new Intent(this, ActivitySuccessfullScreen.class);
		intent.putExtra("WHICH_SCREEN", "PAYMERCHANT_FROM_HOME");
		if (merchant_stan.length > 1)
			intent.putExtra("STAN", ""+merchant_stan[1]);
		else
			intent.putExtra("STAN", "");
		if (merchant_bal.length > 1)
			intent.putExtra("BAL", ""+merchant_bal[1]);
		else
			intent.putExtra("BAL", "");
		if (merchant_datetime.length > 1)
			intent.putExtra("DATETIME", ""+merchant_datetime[1]);
		else
			intent.putExtra("DATETIME", "");

		startActivity(intent);
		finish();
	}

	/*--------------------------get Map Details---------------------------------------*/
	private class getAllMapsDetailsService extends AsyncTask<Void, Void, Void>{
		/**
		 * Fetches user location records for the map using ConstantDeclaration.GUID, behind a
		 * progress dialog that cannot be cancelled. MapsActivity opens only after the static
		 * parallel lists have been refilled.
		 */
		private ProgressDialog dialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = ProgressDialog.show(ActivityHomeScreen.this, "", "Processing..",true);
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				HttpClient1 hp = new HttpClient1();
				map_details = hp.getDataFromUrl(ConstantDeclaration.GUID, "FunGetLatLongUserDetails");
				Log.e("Response: ", "> " + map_details);
			} catch (Exception e) {}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			dialog.dismiss();
			try {
				// An empty reply does nothing. "No Response From Server" shows a generic error.
				// Anything else is parsed as a JSON array; if parsing fails after the clears, the
				// lists stay empty and MapsActivity does not open.
				if(!map_details.equals("") && !map_details.equalsIgnoreCase("No Response From Server")) {
					listOfFirstName.clear();
					listOfLastName.clear();
					listOfAddress.clear();
					listOfLat.clear();
					listOfLan.clear();
					listOfRole.clear();
					JSONArray jsonArray = new JSONArray(map_details);
					// Every record must have all six keys, because getString throws on a missing
					// one. One bad record stops the loop with the lists partly filled, and the map
					// screen is not opened.
					for(int i=0;i<jsonArray.length();i++){
						JSONObject obj = jsonArray.getJSONObject(i);
						listOfFirstName.add(obj.getString("First_Name").toString());
						listOfLastName.add(obj.getString("Last_Name").toString());
						listOfAddress.add(obj.getString("Address").toString());
						listOfLat.add(obj.getString("Lat").toString());
						listOfLan.add(obj.getString("Lot").toString());
						listOfRole.add(obj.getString("Role").toString());
					}
					intent = new Intent(ActivityHomeScreen.this, MapsActivity.class);
					startActivity(intent);
				} else if(map_details.equalsIgnoreCase("No Response From Server")) {
					MESSAGE = "Something went wrong !";
					ConstantDeclaration.showMessageDialog(ActivityHomeScreen.this, MESSAGE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}


	}
	/*-----------------------------------END------------------------------------*/


	/*---------------------------Session expired-----------------------------------------*/
	public void userSessionExipred(){
		// Public, so it can be called from outside this class when a session expires. It shows a
		// one-button dialog that clears saved user data, logs out, opens LoginActivity and
		// finishes this screen.
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(false);
			final TextView msg=new TextView(this);
			msg.setText("Session expired\nYou will need to login again !");
			msg.setPadding(10, 35, 10, 10);
			msg.setGravity(Gravity.CENTER);
			msg.setTextSize(15);
			builder.setView(msg);
			builder.setPositiveButton("Ok",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							ConstantDeclaration.ClearUserSavedData(ActivityHomeScreen.this);
							session.logoutUser();
							Intent intent = new Intent(ActivityHomeScreen.this,
									LoginActivity.class);
							startActivity(intent);
							finish();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/*-----------------------------------END---------------------------------------*/

	private class LogoutTimerTask extends TimerTask {
		/**
		 * Does the same clear, logout and switch to LoginActivity as the expired-session dialog,
		 * but without asking, from the Timer's background thread.
		 */
		@Override
		public void run() {
			ConstantDeclaration.ClearUserSavedData(ActivityHomeScreen.this);
			session.logoutUser();
			Intent intent = new Intent(ActivityHomeScreen.this,	LoginActivity.class);
			startActivity(intent);
			finish();
		}
	}


	/**
	 * Restarts ClsAppTimer's disconnect timer when the screen becomes visible; onResume, onPause
	 * and onUserInteraction do the same.
	 */
	@Override
	public void onStart() {
		super.onStart();
		ClsAppTimer.resetDisconnectTimer();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onPause() {
		super.onPause();
		ClsAppTimer.resetDisconnectTimer();
	}
	/**
	 * Switches the header to a text title and swaps in the add-money screen through
	 * replaceFragment, which avoids stacking a second copy of the same screen.
	 */
	@SuppressLint("SetTextI18n")
	private void callAddMoney() {
		imgTitle.setVisibility(View.GONE);
		txtTitle.setVisibility(View.VISIBLE);
		txtTitle.setText("Add money");
		buttonFavourite.setVisibility(View.GONE);
		replaceFragment(new FragmentAddMoneyFirstScreen());
	}
	/**
	 * Same pattern as callAddMoney, for the send-money screen.
	 */
	@SuppressLint("SetTextI18n")
	private void callSendMoney() {
		imgTitle.setVisibility(View.GONE);
		txtTitle.setVisibility(View.VISIBLE);
		txtTitle.setText("send money");
		buttonFavourite.setVisibility(View.GONE);
		replaceFragment(new FragmentSendMoneyScreen());
	}
	/**
	 * Pushes the account details fragment with an unnamed back stack entry and sets the caption
	 * "pay shop" without changing which title view is visible.
	 */
	@SuppressLint("SetTextI18n")
	private void callViewProfile() {
		txtTitle.setText("pay shop");
		FragmentAccountDetailsScreen fragmentAccountDetailsScreen=new FragmentAccountDetailsScreen();
		FragmentManager fragmentManagerAccountDetails=getSupportFragmentManager();
		FragmentTransaction fragmentTransactionAccountDetails=fragmentManagerAccountDetails.beginTransaction();
		fragmentTransactionAccountDetails.replace(R.id.container,fragmentAccountDetailsScreen);
		fragmentTransactionAccountDetails.addToBackStack(null);
		fragmentTransactionAccountDetails.commit();
	}

	/**
	 * Shows FragmentTopUpScreen with an unnamed back stack entry. It sets no caption text, so the
	 * text title keeps its previous words.
	 */
	private void callTopUpScreen(){
		imgTitle.setVisibility(View.GONE);
		txtTitle.setVisibility(View.VISIBLE);
		buttonFavourite.setVisibility(View.GONE);
		FragmentTopUpScreen fragmentTopUpScreen = new FragmentTopUpScreen();
		FragmentManager fragmentManagerTopUp = getSupportFragmentManager();
		FragmentTransaction fragmentTransactionTopUp = fragmentManagerTopUp.beginTransaction();
		fragmentTransactionTopUp.replace(R.id.container, fragmentTopUpScreen);
		fragmentTransactionTopUp.addToBackStack(null);
		fragmentTransactionTopUp.commit();
	}

	/**
	 * Uses the fragment's class name as the back stack name, and popBackStackImmediate(name, 0)
	 * first pops any entries above an entry with that name. A new transaction is committed only
	 * when the fragment that was showing is of another class and nothing was popped. For example,
	 * choosing Fund Transfer from home pushes it under its class name, and choosing it again while
	 * it is shown adds nothing.
	 */
	private void replaceFragment(Fragment genFragment) {
		FragmentManager manager = getSupportFragmentManager();
		String backStateName = genFragment.getClass().getName();
		Fragment currentFrag = manager.findFragmentById(R.id.container);
		Log.e("Current Fragment", "" + currentFrag);
		boolean fragmentPopped = manager.popBackStackImmediate(backStateName,0);
		int countFrag = manager.getBackStackEntryCount();
		Log.e("Count", "" + countFrag);
		if (currentFrag == null || !currentFrag.getClass().getName().equalsIgnoreCase(genFragment.getClass().getName())) {
			FragmentTransaction ft = manager.beginTransaction();
			if (!fragmentPopped) {
				ft.replace(R.id.container, genFragment);
				ft.addToBackStack(backStateName);
				ft.commit();
			}
			currentFrag = manager.findFragmentById(R.id.container);
			Log.e("Current Fragment", "" + currentFrag);
		}
	}

	/**
	 * Public entry point that sets b as the fragment's arguments, then replaces the container
	 * content with the tag "successful", a fade transition and the back stack name "forgot". The
	 * arguments are set before the commit because a fragment refuses setArguments once it has been
	 * added.
	 */
	public void replaceScreen(Fragment frag, Bundle b) {
		frag.setArguments(b);
		FragmentManager fragmentManager=getSupportFragmentManager();
		FragmentTransaction fragmentTransaction=fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.container, frag,"successful");
		fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		fragmentTransaction.addToBackStack("forgot");
		fragmentTransaction.commit();
	}

	/**
	 * Opens FragmentCreatemPinScreen with WHICH_SCREEN set to type (the drawer passes "change")
	 * and the mobile number loaded by getDataFromDataBase.
	 */
	private void migratemPin(String type) {
		Bundle b=new Bundle();
		b.putString("WHICH_SCREEN", type);
		b.putString("MOBILE_NUMBER", userMobileNumber);
		replaceScreen(new FragmentCreatemPinScreen(),b);
	}

	/**
	 * Records the time of each touch in lastActivity, then passes the event on unchanged.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		lastActivity = (new Date()).getTime();
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Every user interaction restarts the disconnect timer, so activity on this screen keeps
	 * resetting it.
	 */
	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		ClsAppTimer.resetDisconnectTimer();
	}

	/**
	 * A dialog that cannot be cancelled with Back. Settings opens the system location settings
	 * with request code 100, and Cancel only closes it. On return, onResume shows it again while
	 * GPS is still off.
	 */
	private void showSettingsAlert(){
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle("GPS settings");
		alertDialog.setCancelable(false);
		alertDialog.setMessage("GPS is not enabled. Do you want to go to settings menu?");
		alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivityForResult(intent, 100);
				dialog.dismiss();
			}
		});
		alertDialog.setNegativeButton("Cancel",	new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alertDialog.show();
	}


	/*----------------------Check Balance-----------------------*/

	private class CheckBalance extends AsyncTask<Void, Void, Void>{
		/**
		 * Fetches the balance. The URL carries the mobile number and an AES-encrypted
		 * "MOBILENO=...|GUID=..." message keyed with the saved transaction key. The reply's Msg is
		 * decrypted with ConstantDeclaration.AES_KEY, and the value of its first field is saved
		 * and shown.
		 */
		private ProgressDialog dialog;
		/**
		 * The URL belongs to this instance, and an AsyncTask instance can run only once, so the
		 * parameters appended in doInBackground are added a single time.
		 */
		private String URL = ConstantDeclaration.url +"?TxnType=CHKBALM";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				// Only non-"A" roles get a blocking progress dialog. Role "A" runs this task every
				// ten seconds from callAsynchronousTask, and onPostExecute repeats the same check
				// before dismissing.
				if(!FragmentLoginScreen.role.equalsIgnoreCase("A")){
					dialog = ProgressDialog.show(ActivityHomeScreen.this, "","Updating balance...", true);
					dialog.setCancelable(false);
					dialog.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		protected Void doInBackground(Void... arg0) {

			try {
				ServiceHandler sh = new ServiceHandler();
				try {
					//make message
					URL += "&MOBILENO="+userMobileNumber
							+"&Msg="+AES.encrypt("MOBILENO="+userMobileNumber+"|GUID="+ConstantDeclaration.GUID, SaveUtils.getTransKey("PREFERENCE", ActivityHomeScreen.this, "TRANSACTION_KEY", null));
				} catch (Exception e) {
					e.printStackTrace();
				}
				jsonStr = sh.makeServiceCall(ActivityHomeScreen.this,URL, 1);
				if (jsonStr != null) {
					try {
						JSONObject jsonObj = new JSONObject(jsonStr);
						status = jsonObj.get("status").toString();
						// Only status "00" updates the balance. A decrypted message whose first
						// pipe field is "key=250.00" splits into {"key","250.00"}. "250.00" is
						// then saved under BALANCE and read back from the same key onto the header
						// on the UI thread.
						if(status.equals("00")){
							message = jsonObj.get("Msg").toString();
							originalMessage = AES.decrypt(message, ConstantDeclaration.AES_KEY);
							String[] messageFields = originalMessage.split("\\|");
							bal = messageFields[0].split("\\=");
							SaveUtils.saveUserFirstname("PREFERENCE", ActivityHomeScreen.this, "BALANCE",bal[1]);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									txtBalanceRs.setText(SaveUtils.getUserMobileNumber("PREFERENCE", ActivityHomeScreen.this, "BALANCE", null));
								}
							});
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				if(!FragmentLoginScreen.role.equalsIgnoreCase("A"))
					dialog.dismiss();
				if(status.equals("00")){

				} else if(status.equals("01")) {

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}


	} // end of Checkbalance
	/*--------------------------------------END------------------------------------*/

	private class getMerchantProPICUpload extends AsyncTask<Void, Void,Void>{
		/**
		 * Fetches the merchant picture for field 0 of nfcResponse into the static merchant_propic,
		 * then calls migrate. nfcResponse is cleared only after migrate has read field 2, and an
		 * exception from migrate leaves it set.
		 */
		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				dialog = ProgressDialog.show(ActivityHomeScreen.this, "", getResources().getString(R.string.pro_dialog_title),true);
				dialog.setCancelable(false);
				dialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				HttpClient1 hp = new HttpClient1();
					merchant_propic = hp.getDataFromUrl(nfcResponse.split("\\|")[0], "getPic");
				try {
					if(merchant_propic.equals("")){
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception e) {}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				dialog.dismiss();
				migrate();
				nfcResponse = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}


	}

	/*-------------------------------get Profile Pro Upload pic--------------------------*/

	private class getProPICUpload extends AsyncTask<Void, Void,Void>{
		/**
		 * Fetches the user's own picture by mobile number in the background, with no dialog. The
		 * reply stays in the static propic, so later home screens decode it instead of fetching
		 * again, and a non-empty reply is drawn at once as the circular profile image.
		 */
		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
	 	}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				HttpClient1 hp = new HttpClient1();
				propic = hp.getDataFromUrl(FragmentLoginScreen.mb_no, "getPic");
				try {
					if(propic.equals("")){
					}
				} catch (Exception e) {}
			} catch (Exception e) {}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				if(!propic.equals("")){
					byte[] encodeByte = Base64.decode(propic, Base64.DEFAULT);
					Bitmap bitmap = BitmapFactory.decodeByteArray(
							encodeByte, 0, encodeByte.length);
					GraphicsUtil graphicUtil = new GraphicsUtil();
					userProfile.setImageBitmap(graphicUtil.getCircleBitmap(bitmap, 16));
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}


	}
	/*--------------------------------------END------------------------------------*/

	/*------------------------------Pre Request----------------------*/
	private class PreRegistrationRequest extends AsyncTask<String, Void, String>{
		/**
		 * Looks up saved vehicle data by sending the mobile number followed by four empty pipe
		 * fields to Usp_InsertIntoVehicle. This class's own jsonStr, status and vehicle fields
		 * hide the activity's fields of the same names, which is why results are written through
		 * ActivityHomeScreen explicitly.
		 */
		private ProgressDialog dialog;
		String jsonStr = "", status = "",errormsg = "",strVehicleNo="",
				strVehicleType="",strVehicleFuelGrade="",strVehicleCapacity="";
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				dialog = ProgressDialog.show(ActivityHomeScreen.this, "",getResources().getString(R.string.pro_dialog_title),true);
				dialog.setCancelable(false);
				dialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}


		@Override
		protected String doInBackground(String... arg0) {
			String s = null;
			try {
				com.veldanor.utils.HttpClient hp = new com.veldanor.utils.HttpClient();
				jsonStr = hp.getDataFromUrl(SaveUtils.getUserMobileNumber("PREFERENCE", ActivityHomeScreen.this, "MOBILE_NUMBER", null)+"||||", "Usp_InsertIntoVehicle");
				s = jsonStr;
			} catch (Exception e) {}
			return s;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				dialog.dismiss();
				if (result != null) {
					if (!result.isEmpty()) {
						try {
							JSONArray jsonArray = new JSONArray(jsonStr);
							// With several records, the last record's values win. An empty array
							// leaves status as "", which leads to callVehicleRegistration.
							for(int i=0;i<jsonArray.length();i++){
								JSONObject obj = jsonArray.getJSONObject(i);
								status = obj.getString("STATUSCODE").toString();
								errormsg = obj.getString("STATUSDESC").toString();
								ActivityHomeScreen.strVehicleNo = obj.getString("VEHICLENO").toString();
								ActivityHomeScreen.strVehicleType = obj.getString("VEHICLETYPE").toString();
								ActivityHomeScreen.strVehicleFuelGrade = obj.getString("FUELTYPE").toString();
								ActivityHomeScreen.strVehicleFuelCapacity = obj.getString("TANKCAPACITY").toString();
							}
							// Status "00" or "01" shows the info popup with the stored vehicle
							// values, and any other status opens the RFID registration fragment. A
							// null, empty or unparseable reply shows a timeout message.
							if(status.equals("00")){
								shoPopUp();
							} else if(status.equals("01")){
								shoPopUp();
							}else
								callVehicleRegistration();

						} catch (Exception e) {
							MESSAGE = "Request timed out \n please try again !";
							ConstantDeclaration.showMessageDialog(ActivityHomeScreen.this, MESSAGE);
						}
					} else {
						MESSAGE = "Request timed out \n please try again !";
						ConstantDeclaration.showMessageDialog(ActivityHomeScreen.this, MESSAGE);
					}
				} else {
					MESSAGE = "Request timed out \n please try again !";
					ConstantDeclaration.showMessageDialog(ActivityHomeScreen.this, MESSAGE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	/*----------------------------------Request UserID-------------------------------*/
	private class RequestUserIDService extends AsyncTask<Void, Void,Void>{
		/**
		 * Sends the mobile number to RequestTagId. After closing the progress dialog, it shows the
		 * raw reply string, whatever it contains, in a message dialog.
		 */
		private ProgressDialog dialog;
		String strGetRequestID="";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				dialog = ProgressDialog.show(ActivityHomeScreen.this, "",
						getResources().getString(R.string.pro_dialog_title),true);
				dialog.setCancelable(false);
				dialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				com.veldanor.utils.HttpClient hp = new com.veldanor.utils.HttpClient();
				strGetRequestID = hp.getDataFromUrl(FragmentLoginScreen.mb_no, "RequestTagId");
			} catch (Exception e) {}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				Log.e("strGetRequestID",""+strGetRequestID);
				dialog.dismiss();

				ConstantDeclaration.showMessageDialog(ActivityHomeScreen.this, strGetRequestID);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
