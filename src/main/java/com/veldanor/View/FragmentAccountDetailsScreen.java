/*
 * Shows and edits the signed-in user's profile. It fills the name, mobile, email and date-of-birth
 * fields from stored preferences, fetches the profile picture when the view is created, and lets
 * the user pick a new picture, change the birth date, submit profile changes or change the
 * password in a dialog. onClick routes every tap by view id, including taps on buttons inside the
 * chooser and change-pin dialogs, which register this fragment as their listener. A new picture
 * goes through onActivityResult with request codes 0 (camera), 1 (gallery) and 2 (crop) and ends
 * as a Base64 PNG string uploaded by proUpload. Network calls run in AsyncTask inner classes that
 * share the fragment fields jsonStr, status and errormsg, written in doInBackground and read in
 * onPostExecute.
 */
package com.veldanor.View;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldanor.R;
import com.veldanor.main.ActivityHomeScreen;
import com.veldanor.main.LoginActivity;
import com.veldanor.utils.AES;
import com.veldanor.utils.ConnectionDetector;
import com.veldanor.utils.ConstantDeclaration;
import com.veldanor.utils.GraphicsUtil;
import com.veldanor.utils.HttpClient1;
import com.veldanor.utils.Log;
import com.veldanor.utils.SaveUtils;
import com.veldanor.utils.ServiceHandler;
import com.veldanor.utils.SessionManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/*
  Category : Profile 
  DESC     : to change password, update user profile WS and change profile pic */
public class FragmentAccountDetailsScreen extends Fragment implements View.OnClickListener {

	TextView btnSubmit, txtChangePin;
	Date date1, date2;
	/**
	 * The date the picker opens on. month is zero-based as in Calendar, so every displayed date
	 * adds one to it.
	 */
	private int year, month, day;
	EditText etdEmail, etdMobileNumber, etdLastName, etdFirstName,
			etdOldEnterPin, etdNewEnterPin, etdConfirmPin;
	TextView account_details_text;
	ImageView dialogCancel, userProfile;
	TextView dialogTitle;
	TextView dialogBtnSubmit, txtDateOfBirth, txtBalanceRs;
	Typeface face;
	Boolean isInternetPresent = false;
	ConnectionDetector cd;
	Dialog dialog;
	Calendar cal;
	/**
	 * jsonStr is shared by all the tasks below. Each task writes it in doInBackground and reads it
	 * in onPostExecute, so it holds whichever response was written last.
	 */
	String jsonStr, message, originalMessage, userMobileNumber, MobileNo,
			MESSAGE, accepted_date;
	ImageView backArraow, ivBalRefresh;
	LinearLayout datePickerLayout;
	String[] bal;
	/**
	 * Base name of the camera output file, so every capture writes to the same Image.jpg and
	 * replaces the previous one.
	 */
	static String fileName = "Image";
	SessionManager session;
	/**
	 * Id handed to onCreateDialog; any other id gets null back.
	 */
	static final int DATE_PICKER_ID = 1111;
	RelativeLayout mainLayout;
	/**
	 * Holds the last Base64 picture string, either fetched by getProPICUpload or built from a
	 * chosen image. Being static, the value persists across fragment instances in the same
	 * process.
	 */
	public static String propic = "";
	Dialog chooserDialog;
	private static final String IMAGE_DIRECTORY_NAME = "CameraDemo";
	public static final int MEDIA_TYPE_IMAGE = 1;
	/**
	 * Set by the camera branch of onClick before the capture starts and read in onActivityResult
	 * for request code 0. Being static, it persists across fragment instances in the same process.
	 */
	private static Uri fileUri;
	static File outFile;
	String status, userBalance;
	String errormsg, mobileNo;
	/**
	 * Captured once in onCreateView. Above LOLLIPOP_MR1 a chosen picture is used directly; at or
	 * below it, the picture is first sent through performCrop.
	 */
	int currentapiVersion;
	View view;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept in a field because setUpViews finds its children through it, so this assignment
		// must come before setUpViews.
		view = View.inflate(getActivity(),
				R.layout.activity_account_details_screen, null);
		session = new SessionManager(getActivity());
		mobileNo = SaveUtils.getUserMobileNumber(
				"PREFERENCE", getActivity(),
				"BALANCE", null);
		// Records on the home activity's static field which screen is currently shown.
		ActivityHomeScreen.whichFragment = "EDIT_PROFILE";
		currentapiVersion = android.os.Build.VERSION.SDK_INT;
		Log.e("SDK", "" + currentapiVersion);
		cd = new ConnectionDetector(getActivity());
		// This connectivity snapshot is what updateUserInfo later checks. The password change
		// takes a fresh reading at submit time instead.
		isInternetPresent = cd.isConnectingToInternet();
		setUpViews();
		try {
			// Started after setUpViews so userProfile already exists when the task's onPostExecute
			// sets the bitmap.
			new getProPICUpload().execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
		ConstantDeclaration.appsFlyersSetUpViews(getActivity());
		ConstantDeclaration.AppSFlyersClickEvent(getActivity(), "User Profile Screen");
		// Sets year, month and day to today, so the first date picker opens on the current date.
		getCalender();
		userBalance = SaveUtils.getUserBalance(
				"PREFERENCE", getActivity(),
				"BALANCE", null);
		userMobileNumber = SaveUtils.getUserMobileNumber(
				"PREFERENCE", getActivity(),
				"MOBILE_NUMBER", null);
		// Looked up in the host activity rather than in this fragment's view, so the balance text
		// belongs to the activity layout.
		txtBalanceRs = (TextView) getActivity().findViewById(R.id.txtBalanceRs);
		txtBalanceRs.setText(userBalance);
		return view;
	}

	private void getCalender() {
		// Get current date by calander
		final Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Sets accepted_date to today minus 15 * 365 = 5475 days in GMT. Leap days are ignored, so
	 * this age cutoff lands a few days after the same calendar date fifteen years back.
	 */
	private void setUpViews() {
		cal = Calendar.getInstance();
		cal.setTimeZone(TimeZone.getTimeZone("GMT"));
		cal.add(Calendar.DATE, -(15 * 365));
		accepted_date = getDate(cal);
		face = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/Hero.otf");
		txtDateOfBirth = (TextView) view.findViewById(R.id.txtDateOfBirth);
		txtDateOfBirth.setTypeface(face);
		// The stored birth date is shown only when it is non-null and non-empty, with slashes
		// turned into dashes to fit the dd-MM-yyyy parse on submit. Otherwise the layout's own
		// text stays, which updateUserProfile compares against "Date of birth".
		if (SaveUtils.getUserDOB("PREFERENCE",
				getActivity(), "DOB", null) != null
				&& !SaveUtils.getUserDOB("PREFERENCE",
						getActivity(), "DOB", null)
						.equalsIgnoreCase("")) {
			txtDateOfBirth.setText(SaveUtils.getUserDOB(
					"PREFERENCE", getActivity(),
					"DOB", null).replace("/", "-"));
		}
		btnSubmit = (TextView) view.findViewById(R.id.btnSubmit);
		btnSubmit.setTypeface(face);
		etdFirstName = (EditText) view.findViewById(R.id.etdFirstName);
		etdFirstName.setText(SaveUtils.getUserFirstName(
				"PREFERENCE", getActivity(),
				"FIRST_NAME", null));
		etdFirstName.setTypeface(face);
		etdLastName = (EditText) view.findViewById(R.id.etdLastName);
		etdLastName.setText(SaveUtils.getUserFirstName(
				"PREFERENCE", getActivity(),
				"LAST_NAME", null));
		etdLastName.setTypeface(face);
		userProfile = (ImageView) view.findViewById(R.id.userProfile);
		userProfile.setOnClickListener(this);
		datePickerLayout = (LinearLayout) view
				.findViewById(R.id.datePickerLayout);
		datePickerLayout.setOnClickListener(this);
		etdMobileNumber = (EditText) view.findViewById(R.id.etdMobileNumber);
		etdMobileNumber.setText(SaveUtils.getUserFirstName(
				"PREFERENCE", getActivity(),
				"MOBILE_NUMBER", null));
		etdMobileNumber.setTypeface(face);
		etdEmail = (EditText) view.findViewById(R.id.etdEmail);
		etdEmail.setText(SaveUtils.getUserFirstName(
				"PREFERENCE", getActivity(),
				"EMAIL_ID", null));
		etdEmail.setTypeface(face);
		txtChangePin = (TextView) view.findViewById(R.id.txtChangePin);
		txtChangePin.setTypeface(face);
		txtChangePin.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
		backArraow = (ImageView) view.findViewById(R.id.backArraow);
		// Read with an empty-string default. It becomes the last pipe-separated field of the
		// profile update.
		MobileNo = SaveUtils.getStringData("PREFERENCE",
				getActivity(), "MOBILE_NUMBER", "");
		backArraow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			}
		});
	}

	/**
	 * Formats as day-month-year with a one-based month and no zero padding. For example, day 5
	 * with month index 2 gives "5-3-" followed by the year. SimpleDateFormat with dd-MM-yyyy still
	 * parses these unpadded numbers.
	 */
	public static String getDate(Calendar cal) {
		return cal.get(Calendar.DATE) + "-" + (cal.get(Calendar.MONTH) + 1)
				+ "-" + cal.get(Calendar.YEAR);
	}

	/**
	 * A single dispatcher for all clickable views, including those inside the dialogs that pass
	 * this fragment as their listener.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.userProfile:
			showChooserDialog();
			break;
		case R.id.chooseCamera:
			// The output URI is computed before launch and kept in the static fileUri. The camera
			// writes to that file, so the result intent carries no image.
			fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, fileUri), 0);
			chooserDialog.dismiss();
			break;
		case R.id.chooseGallery:
			// Request code 1. The picked image's URI arrives in the result intent's data.
			startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1);
			chooserDialog.dismiss();
			break;
		case R.id.datePickerLayout:
			// Opens on year, month and day, which after a pick hold the last picked date.
			onCreateDialog(DATE_PICKER_ID).show();
			break;
		case R.id.btnSubmit:
			// date1 is the age cutoff and date2 is the entered birth date. If the text does not
			// parse, for example the placeholder, the ParseException is caught and date2 keeps its
			// earlier value, which is null on the first submit. In that case the update goes ahead
			// without an age check.
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
			try {
				date1 = sdf.parse(accepted_date);
				date2 = sdf.parse(txtDateOfBirth.getText().toString());
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			// Checks run in order: first name, then last name, then age. The first failure shows
			// its message and stops.
			if (etdFirstName.getText().toString().trim().length() > 0) {
				if (etdLastName.getText().toString().trim().length() > 0) {
					if (date2 != null) {
						// compareTo is at least zero when the birth date is on or before the
						// cutoff. A birth date one day after the cutoff gives a negative result
						// and shows the age message, while equal dates pass.
						if (date1.compareTo(date2) >= 0) {
							updateUserInfo();
						} else {
							MESSAGE = "Please Select Date Of Birth older than 15 years !";
							ConstantDeclaration.showMessageDialog(
									getActivity(), MESSAGE);
						}
					} else {
						updateUserInfo();
					}
				} else {
					MESSAGE = "Enter Last Name !";
					ConstantDeclaration.showMessageDialog(getActivity(),
							MESSAGE);
				}
			} else {
				MESSAGE = "Enter First Name !";
				ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
			}
			break;
		case R.id.txtChangePin: {
			/** change pin functionality in dialog */
			dialog = new Dialog(getActivity());
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_change_pin);
			dialog.setCanceledOnTouchOutside(false);
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			Window window = dialog.getWindow();
			lp.copyFrom(window.getAttributes());
			// Attributes are copied from the window before the width is widened to the full
			// screen, so the other window settings are kept.
			lp.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
			lp.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);
			dialogTitle = (TextView) dialog.findViewById(R.id.title_text);
			dialogTitle.setTypeface(face);
			dialogCancel = (ImageView) dialog.findViewById(R.id.cancelDialogView);
			etdOldEnterPin = (EditText) dialog.findViewById(R.id.etdOldEnterPin);
			etdNewEnterPin = (EditText) dialog.findViewById(R.id.etdNewEnterPin);
			etdConfirmPin = (EditText) dialog.findViewById(R.id.etdConfirmPin);
			TextView dialogBtnSubmit = (TextView) dialog.findViewById(R.id.btnChangePINSubmit);

			dialogBtnSubmit.setTypeface(face);
			// The submit button reports back to this fragment's onClick under the
			// btnChangePINSubmit case.
			dialogBtnSubmit.setOnClickListener(this);
			dialogCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
			break;
		}
		case R.id.mainLayout:
			ConstantDeclaration.hideKeyboard(getActivity(), getActivity(), null);
			break;
		case R.id.btnChangePINSubmit: {
			// Checks run in this order: all three fields are non-empty, old is at least 6
			// characters, new and confirm are at least 7, new equals confirm, confirm differs from
			// old, and confirm matches the regex. The first failure shows its message. For
			// example, "Abc1!ef" (7 characters, one of each required class) passes every check
			// when the old password is different.
			PasswordValidator passwordValidator = new PasswordValidator();
			if (etdOldEnterPin.getText().toString().trim().length() > 0) {
				if (etdNewEnterPin.getText().toString().trim().length() > 0) {
					if (etdConfirmPin.getText().toString().trim().length() > 0) {
						if (etdOldEnterPin.getText().toString().trim().length() >= 6) {
							if (etdNewEnterPin.getText().toString().trim().length() >= 7
									&& etdConfirmPin.getText().toString().trim()
											.length() >= 7) {
								if (etdNewEnterPin.getText().toString().trim()
										.equals(
												etdConfirmPin.getText()
														.toString().trim())) {
									// Compared ignoring case, so an old "Secret1!" and a new
									// "secret1!" count as the same password and are rejected.
									if (!etdOldEnterPin
											.getText()
											.toString()
											.trim()
											.equalsIgnoreCase(
													etdConfirmPin.getText()
															.toString().trim())) {
										if (passwordValidator.validate(etdConfirmPin.getText()
												.toString().trim())) {
											// Connectivity is read again here rather than trusting
											// the snapshot taken in onCreateView.
											cd = new ConnectionDetector(
													getActivity());
											isInternetPresent = cd
													.isConnectingToInternet();
											try {
												if (isInternetPresent) {
													// The dialog is dismissed before the task starts.
													// The task then reads the old and confirm fields
													// from the dismissed dialog's views.
													dialog.dismiss();
													// On API 11 and above, the task runs on the thread
													// pool, so it can run alongside other tasks. Older
													// versions use plain execute.
													if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
														new ChangePasswordService()
																.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
													} else {
														new ChangePasswordService()
																.execute();
													}
												} else {
													MESSAGE = "No internet connection !";
													ConstantDeclaration
															.showMessageDialog(
																	getActivity(),
																	MESSAGE);
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
										}else{
											MESSAGE = "New Password must contain 1 Upper case, 1 Lower case, 1 Number and 1 Special character.";
											ConstantDeclaration.showMessageDialog(
													getActivity(), MESSAGE);
										}
									} else {
										MESSAGE = "Can not update same password !";
										ConstantDeclaration.showMessageDialog(
												getActivity(), MESSAGE);
									}
								} else {
									MESSAGE = "Re-enterd password mis-matched !";
									ConstantDeclaration.showMessageDialog(
											getActivity(), MESSAGE);
								}
							} else {
								MESSAGE = "New Password length should be more than 6 characters !";
								ConstantDeclaration.showMessageDialog(
										getActivity(), MESSAGE); 
							}
						} else {
							MESSAGE = "Old Password length should be more than 5 characters !";
							ConstantDeclaration.showMessageDialog(
									getActivity(), MESSAGE);
						}
					} else {
						MESSAGE = "Confirm password !";
						ConstantDeclaration.showMessageDialog(getActivity(),
								MESSAGE);
					}
				} else {
					MESSAGE = "Enter new password !";
					ConstantDeclaration.showMessageDialog(getActivity(),
							MESSAGE);
				}
			} else {
				MESSAGE = "Enter old password !";
				ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
			}
			break;
		}
		}
	}

	public Uri getOutputMediaFileUri(int type) {
		return Uri.fromFile(getOutputMediaFile(type));
	}

	/**
	 * Always targets the same outFile under the external storage root. That file is returned only
	 * when the Pictures subdirectory exists or can be created and type equals MEDIA_TYPE_IMAGE.
	 * Otherwise, or on any exception, the result is null.
	 */
	private static File getOutputMediaFile(int type) {
		File mediaFile = null;
		try {
			// External sdcard location
			File mediaStorageDir = new File(
					Environment
							.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
					IMAGE_DIRECTORY_NAME);
			File outDirectory = new File(Environment
					.getExternalStorageDirectory()
					+ "/Acme Media/");
			if (!outDirectory.exists()) {
				outDirectory.mkdirs();
			}
			// A fixed path built from fileName, so repeated captures overwrite one file.
			outFile = new File(outDirectory.getAbsolutePath() + "/" + fileName
					+ ".jpg");
			if (mediaStorageDir.exists() || mediaStorageDir.mkdirs()) {
				if (type == MEDIA_TYPE_IMAGE) {
					new File(mediaStorageDir.getPath() + File.separator
							+ "IMG_jordan.jpg");
					mediaFile = outFile;
				}
			}
		} catch (Exception e) {
		}
		return mediaFile;
	}

	//Category : Profile Frag   Desc : update User profile
	private void updateUserInfo() {
		try {
			if (isInternetPresent) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					new updateUserProfile().executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					new updateUserProfile().execute();
				}
			} else {
				ConstantDeclaration.showMessageDialog(getActivity(),
						"No internet connection !");
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Stores the picked date back into year, month and day, so the next picker opens there. The
	 * text has no padding and ends with a space. For example, month index 0 and day 7 give "7-1-"
	 * plus the year plus " ". DateFormat.parse reads from the start and ignores the trailing
	 * space.
	 */
	private DatePickerDialog.OnDateSetListener pickerListener = new DatePickerDialog.OnDateSetListener() {
		// the callback received when the user "sets" the Date in the
		// DatePickerDialog
		@Override
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;
			// Show selected date
			txtDateOfBirth.setText(new StringBuilder().append(day)
					.append("-").append((month + 1)).append("-")
					.append(year).append(" "));
		}
	};

	/**
	 * Called directly from onClick rather than by the framework. Only DATE_PICKER_ID yields a
	 * dialog.
	 */
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DATE_PICKER_ID:
			// open datepicker dialog.
			// set date picker for current date
			// add pickerListener listner to date picker
			return new DatePickerDialog(getActivity(), pickerListener, year,
					month, day);
		}
		return null;
	}

	/**
	 * A non-cancelable dialog whose OK button is the only way out. It clears saved data, logs out
	 * through the home activity's static session and opens LoginActivity. It is shown after a
	 * successful password change.
	 */
	private void gotoLogin(final String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setCancelable(false);
		TextView msg = new TextView(getActivity());
		msg.setText(message);
		msg.setPadding(10, 28, 10, 10);
		msg.setGravity(Gravity.CENTER);
		msg.setTextSize(15.0f);
		builder.setView(msg);

		builder.setPositiveButton("ok",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						ConstantDeclaration.ClearUserSavedData(getActivity());
						ActivityHomeScreen.session.logoutUser();
						Intent intent = new Intent(getActivity(),
								LoginActivity.class);
						startActivity(intent);
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	//Category : Profile Frag   Desc : if session expired show and move to login page
	private void userSessionExipred() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setCancelable(false);
		TextView msg = new TextView(getActivity());
		msg.setText("Session expired\nYou will need to login again !");
		msg.setPadding(10, 35, 10, 10);
		msg.setGravity(Gravity.CENTER);
		msg.setTextSize(15.0f);
		builder.setView(msg);

		builder.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						ConstantDeclaration.ClearUserSavedData(getActivity());
						ActivityHomeScreen.session.logoutUser();
						Intent intent = new Intent(getActivity(),
								LoginActivity.class);
						startActivity(intent);
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Non-cancelable, so it closes only through the cancel icon or when onClick handles a camera
	 * or gallery choice. Any exception while building it is swallowed and no dialog appears.
	 */
	private void showChooserDialog() {
		try {
			chooserDialog = new Dialog(getActivity());
			chooserDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			chooserDialog.setContentView(R.layout.dialog_chooser_view);
			chooserDialog.setCancelable(false);
			ImageView cancelDialogView = (ImageView) chooserDialog
					.findViewById(R.id.cancelDialogView);
			cancelDialogView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					chooserDialog.dismiss();
				}
			});
			ImageView chooseCamera = (ImageView) chooserDialog
					.findViewById(R.id.chooseCamera);
			ImageView chooseGallery = (ImageView) chooserDialog
					.findViewById(R.id.chooseGallery);
			chooseCamera.setOnClickListener(this);
			chooseGallery.setOnClickListener(this);
			chooserDialog.show();
		} catch (Exception e) {
		}
	}

	/**
	 * Code 0 reads the camera file from fileUri, code 1 reads the gallery URI from data, and any
	 * other code (crop uses 2) decodes the file at mCropImagedUri. On API 23 and above, codes 0
	 * and 1 use the bitmap directly; below that, they call performCrop, whose result returns here
	 * with code 2. Every path that uploads shows a circular bitmap, encodes a PNG to Base64 into
	 * propic and uploads it. Exceptions are swallowed; for example, null data from a cancelled
	 * gallery pick ends without any change.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			if (requestCode == 0) {
				// The camera result carries no data because EXTRA_OUTPUT was set, so the path
				// comes from fileUri.
				String selectedImagePath = fileUri.getPath();
				Uri newuri = Uri.parse("file://" + selectedImagePath);
				Uri picUri = newuri;
				if (currentapiVersion > Build.VERSION_CODES.LOLLIPOP_MR1) {
					Bitmap bitmap = MediaStore.Images.Media.getBitmap(
							getActivity().getContentResolver(), picUri);
					GraphicsUtil graphicUtil = new GraphicsUtil();
					userProfile.setImageBitmap(graphicUtil.getCircleBitmap(
							bitmap, 16));
					userProfile.setScaleType(ImageView.ScaleType.FIT_XY);
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// PNG is lossless, so the quality value 100 has no effect. Base64.DEFAULT
					// wraps the output into lines.
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
					propic = Base64.encodeToString(baos.toByteArray(),
							Base64.DEFAULT);
					new proUpload(propic).execute();
				} else {
					performCrop(picUri);
				}
			} else if (requestCode == 1) {
				Uri selectedImageUri = data.getData();
				if (currentapiVersion > Build.VERSION_CODES.LOLLIPOP_MR1) {
					Bitmap bitmap = MediaStore.Images.Media.getBitmap(
							getActivity().getContentResolver(), selectedImageUri);
					GraphicsUtil graphicUtil = new GraphicsUtil();
					userProfile.setImageBitmap(graphicUtil.getCircleBitmap(
							bitmap, 16));
					userProfile.setScaleType(ImageView.ScaleType.FIT_XY);
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
					propic = Base64.encodeToString(baos.toByteArray(),
							Base64.DEFAULT);
					new proUpload(propic).execute();
				} else {
					performCrop(selectedImageUri);
				}
			} else {
				Bitmap pic = BitmapFactory.decodeFile(mCropImagedUri.getPath());
				GraphicsUtil graphicUtil = new GraphicsUtil();
				userProfile.setImageBitmap(graphicUtil.getCircleBitmap(pic, 16));
				userProfile.setScaleType(ImageView.ScaleType.FIT_XY);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				pic.compress(Bitmap.CompressFormat.PNG, 100, baos);
				propic = Base64.encodeToString(baos.toByteArray(),
						Base64.DEFAULT);
				new proUpload(propic).execute();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Set by performCrop before the crop activity starts and read in onActivityResult when the
	 * result comes back.
	 */
	Uri mCropImagedUri;

	/**
	 * Asks a crop activity for a 200 by 200 image written into a new file. return-data is false,
	 * so the result arrives as that file rather than inside the intent.
	 */
	private void performCrop(Uri uri) {
		Intent cropIntent = null;
		File f = null;
		try {
			cropIntent = new Intent("com.android.camera.action.CROP");
			cropIntent.setDataAndType(uri, "image/*");
			cropIntent.putExtra("crop", "true");
			cropIntent.putExtra("aspectX", 0);
			cropIntent.putExtra("aspectY", 0);
			cropIntent.putExtra("outputX", 200);
			cropIntent.putExtra("outputY", 200);

			cropIntent.putExtra("return-data", false);

			// The name carries a timestamp, and the empty file is created up front so the crop
			// activity has an existing target.
			f = createNewFile("CROP_");
			try {
				f.createNewFile();
			} catch (Exception e) {
			}

			mCropImagedUri = Uri.fromFile(f);

			cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCropImagedUri);
			startActivityForResult(cropIntent, 2);
		} catch (Exception e) {
			mCropImagedUri = Uri.fromFile(f);
			cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCropImagedUri);
			startActivityForResult(cropIntent, 2);
		}
	}

	/**
	 * A null or empty prefix becomes "IMG_". The name is the prefix plus the current milliseconds
	 * plus ".jpg", for example "CROP_" followed by the millisecond count. mkdir creates only one
	 * level, under the external storage root. A file that already exists is deleted and recreated
	 * empty.
	 */
	private File createNewFile(String prefix) {
		if (prefix == null || "".equalsIgnoreCase(prefix)) {
			prefix = "IMG_";
		}

		File newDirectory = new File(Environment.getExternalStorageDirectory()
				+ "/mypics/");
		if (!newDirectory.exists()) {
			if (newDirectory.mkdir()) {
			}
		}
		File file = new File(newDirectory, (prefix + System.currentTimeMillis()
				+ ".jpg"));
		if (file.exists()) {
			file.delete();
			try {
				file.createNewFile();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return file;
	}

	// Category : Profile Frag  Desc : user Balnce Update
	private class CheckBalance extends AsyncTask<Void, Void, Void> {
		private ProgressDialog dialog;
		private String URL = ConstantDeclaration.url
				+ "?TxnType=CHKBALM";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				// The progress dialog is shown only when the role is not "A". onPostExecute
				// dismisses it under the same condition.
				if (!FragmentLoginScreen.role.equalsIgnoreCase("A")) {
					// Displays the progress dialog while executing the
					// background the task
					dialog = ProgressDialog.show(getActivity(), "",
							"Updating balance...", true);
					dialog.setCancelable(false);
					dialog.show();
				}
			} catch (Exception e) {
			}
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				/** Creating service handler class instance */
				ServiceHandler sh = new ServiceHandler();
				/** Making a request to url and getting response */
				try {
					// The query is appended to the URL field. This is safe only because an
					// AsyncTask instance can be executed once.
					URL += "&MOBILENO=" + userMobileNumber
							+ "&Msg="
							+ AES.encrypt(
									"MOBILENO" + "="
											+ userMobileNumber
											+ "|"
											+ "GUID" + "="
											+ ConstantDeclaration.GUID,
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
				/** parse json data */
				if (jsonStr != null) {
					try {
						JSONObject jsonObj = new JSONObject(jsonStr);
						status = jsonObj.get("status")
								.toString();
						if (status.equals("00")) {
							message = jsonObj.get("Msg")
									.toString();
							originalMessage = AES.decrypt(message,
									ConstantDeclaration.AES_KEY);
							String[] fields = originalMessage
									.split("\\|");
							bal = fields[0].split("\\=");
							SaveUtils.saveUserFirstname(
									"PREFERENCE",
									getActivity(),
									"BALANCE", bal[1]);
							// doInBackground runs on a worker thread, so the balance text is
							// updated through runOnUiThread.
							getActivity().runOnUiThread(new Runnable() {

								@Override
								public void run() {
									txtBalanceRs.setText(SaveUtils
											.getUserMobileNumber(
													"PREFERENCE",
													getActivity(),
													"BALANCE",
													null));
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
				if (!FragmentLoginScreen.role.equalsIgnoreCase("A")) {
					// Dismiss the progress dialog
					dialog.dismiss();
				}
				if (status.equals("00")) {

				} else if (status.equals("01")) {

				}
			} catch (Exception e) {
			}
		}
	}

	// Category : Profile Frag   Desc : Up user profile pic WS
	private class proUpload extends AsyncTask<Void, Void, Void> {
		String profilePictureString;
		private ProgressDialog dialog;

		public proUpload(String profilePictureString) {
			this.profilePictureString = profilePictureString;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				dialog = ProgressDialog.show(getActivity(), "",
						"Please wait...", true);
				dialog.setCancelable(false);
				dialog.show();
			} catch (Exception e) {
			}
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				HttpClient1 hp = new HttpClient1();
				jsonStr = hp.getDataFromUrl(FragmentLoginScreen.mb_no + "|"
						+ profilePictureString, "uploadPic");
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				dialog.dismiss();
				byte[] encodeByte = Base64.decode(profilePictureString,
						Base64.DEFAULT);
				Bitmap bitmap = BitmapFactory.decodeByteArray(encodeByte, 0,
						encodeByte.length);
				GraphicsUtil graphicUtil = new GraphicsUtil();
				userProfile.setImageBitmap(graphicUtil.getCircleBitmap(bitmap,
						16));
			} catch (Exception e) {
			}
		}
	}

	// Category : Profile Frag   Desc : Get profile pic WS
	private class getProPICUpload extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				HttpClient1 hp = new HttpClient1();
				propic = hp.getDataFromUrl(FragmentLoginScreen.mb_no, "getPic");
				if (propic.equals("")) {
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				if (!propic.equals("")) {
					byte[] encodeByte = Base64.decode(propic, Base64.DEFAULT);
					Bitmap bitmap = BitmapFactory.decodeByteArray(encodeByte, 0,
							encodeByte.length);
					GraphicsUtil graphicUtil = new GraphicsUtil();
					userProfile.setImageBitmap(graphicUtil.getCircleBitmap(
							bitmap, 16));
				}
			} catch (Exception e) {
			}
		}
	}

	public class PasswordValidator {

		/**
		 * Requires at least one digit, one lowercase letter, one uppercase letter and one of the
		 * listed special characters, with a total length of 6 to 20. For example, "abc1!ef" fails
		 * for lack of an uppercase letter.
		 */
		private static final String PASSWORD_PATTERN = "((?=.*\\d)(?=.*[a-z])(?=.*[A-Z])(?=.*[.!@#$%&*()_+=|<>?{}\\[\\]~-]).{6,20})";

		private Pattern pattern;
		private Matcher matcher;

		public PasswordValidator(){
			pattern = Pattern.compile(PASSWORD_PATTERN);
		}

		/**
		 * Validate password with regular expression
		 * @param password password for validation
		 * @return true valid password, false invalid password
		 */
		public boolean validate(final String password){

			// matches() tests the whole string, so a 21-character password fails even when it
			// contains every required class.
			matcher = pattern.matcher(password);
			return matcher.matches();

		}
	}

	/**
	 * Sends "first|last|dob|MobileNo" with the operation FunUpdateUserProfile. The response is
	 * pipe-separated: "00" saves the names and birth date locally and reopens the home activity,
	 * while "01|reason" shows "reason". Any other status shows nothing.
	 */
	private class updateUserProfile extends AsyncTask<Void, Void, Void> {
		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				dialog = ProgressDialog.show(getActivity(), "",
						"Please wait...", true);
				dialog.setCancelable(false);
				dialog.show();
			} catch (Exception e) {
			}
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				HttpClient1 hp = new HttpClient1();
				// The birth date is sent empty while the text still equals the placeholder "Date
				// of birth", compared ignoring case.
				if (txtDateOfBirth.getText().toString()
						.equalsIgnoreCase("Date of birth")) {
					String dob = "";

					jsonStr = hp.getDataFromUrl(etdFirstName.getText()
							.toString()
							+ "|"
							+ etdLastName.getText().toString()
							+ "|"
							+ dob
							+ "|" + MobileNo, "FunUpdateUserProfile");
				} else {
					jsonStr = hp.getDataFromUrl(etdFirstName.getText()
							.toString()
							+ "|"
							+ etdLastName.getText().toString()
							+ "|"
							+ txtDateOfBirth.getText().toString()
							+ "|" + MobileNo, "FunUpdateUserProfile");
				}

			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				dialog.dismiss();
				if (jsonStr.split("\\|")[0].equals("00")) {
					MESSAGE = "Profile updated successfully";
					ConstantDeclaration.showMessageDialog(getActivity(),
							MESSAGE);
					SaveUtils.saveUserFirstname(
							"PREFERENCE", getActivity(),
							"FIRST_NAME", etdFirstName
									.getText().toString());
					SaveUtils.saveUserLastName(
							"PREFERENCE", getActivity(),
							"LAST_NAME", etdLastName
									.getText().toString());
					SaveUtils.saveUserDOB("PREFERENCE",
							getActivity(), "DOB",
							txtDateOfBirth.getText().toString());
					Intent intent = new Intent(getActivity(),
							ActivityHomeScreen.class);
					startActivity(intent);
				} else if (jsonStr.split("\\|")[0].equalsIgnoreCase("01")) {
					ConstantDeclaration.showMessageDialog(getActivity(),
							jsonStr.split("\\|")[1]);
				}
			} catch (Exception e) {
			}
		}
	}

	// Category : Profile Frag   Desc : Change Password WS
	private class ChangePasswordService extends
			AsyncTask<String, Void, String> {
		private ProgressDialog dialog;
		private String URL = ConstantDeclaration.url
				+ "?TxnType=CHANGEPASSWORD";
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				// Displays the progress dialog while executing the background
				// the task
				dialog = ProgressDialog.show(getActivity(), "",
						getResources().getString(R.string.pro_dialog_title),
						true);

				dialog.setCancelable(false);
				dialog.show();
			} catch (Exception e) {
			}
		}

		@Override
		protected String doInBackground(
				String... params) {
			String s = null;
			try {
				SaveUtils.getTransKey(
						"PREFERENCE", getActivity(),
						"TRANSACTION_KEY", null);
				/** Creating service handler class instance */
				ServiceHandler sh = new ServiceHandler();
				/** Making a request to url and getting response */
				try {
					URL += "&MOBILENO="
							+ SaveUtils.getUserMobileNumber(
									"PREFERENCE",
									getActivity(),
									"MOBILE_NUMBER", null)
							+ "&Msg="
							+ AES.encrypt(
									"MOBILENO"
											+ "="
											+ SaveUtils
													.getUserMobileNumber(
															"PREFERENCE",
															getActivity(),
															"MOBILE_NUMBER",
															null)
											+ "|"
											+ "OLDPASS"
											+ "="
											+ etdOldEnterPin.getText()
													.toString().trim()
											+ "|"
											+ "NEWPASS"
											+ "="
											+ etdConfirmPin.getText()
													.toString().trim()
											+ "|"
											+ "GUID"
											+ "="
											+ ConstantDeclaration.GUID,
									ConstantDeclaration.AES_KEY);
				} catch (Exception e) {
					e.printStackTrace();
				}
				jsonStr = sh.makeServiceCall(getActivity(), URL,
						1);
				// A response containing an HTML doctype is treated as an error page and reported
				// on the UI thread. A null response makes this call throw; the outer catch then
				// leaves s null, and onPostExecute shows the timed-out message.
				if (jsonStr.contains("<!DOCTYPE html>")) {
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							MESSAGE = "Something went wrong !";
							ConstantDeclaration.showMessageDialog(
									getActivity(), MESSAGE);
						}
					});
				} else {
					/** parse json data */
					if (jsonStr != null) {
						try {
							JSONObject jsonObj = new JSONObject(jsonStr);
							status = jsonObj.get("status")
									.toString();
							// errormsg is read only for non-"00" statuses. The later "01" and "02"
							// branches show it.
							if (!status.equals("00")) {
								errormsg = jsonObj.get(
										"errormsg")
										.toString();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				s = jsonStr;
			} catch (Exception e) {
			}
			return s;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// Dismiss the progress dialog
				dialog.dismiss();
				// A null result means no usable response, so the method returns before the status
				// checks.
				if (result == null) {
					MESSAGE = "Request timed out \n please try again !";
					ConstantDeclaration
							.showMessageDialog(getActivity(), MESSAGE);
					return;
				}
			} catch (Exception e) {
				return;
			}
			try {
				// "00" sends the user to log in again through gotoLogin. "01" and "02" show the
				// server's errormsg, "98" ends the session, and any other status shows a generic
				// message.
				if (status.equals("00")) {
					MESSAGE = "Password changed successfully \n Please login again !";
					gotoLogin(MESSAGE);
				} else if (status.equals("01")) {
					MESSAGE = "Something went wrong\n please try again !";
					ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
				} else if (status.equals("02")) {
					MESSAGE = "Something went wrong\n please try again !";
					ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
				} else if (status.equals("98")) {
					userSessionExipred();
				} else {
					MESSAGE = "Something went wrong!";
					ConstantDeclaration
							.showMessageDialog(getActivity(), MESSAGE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
