/*
 * Static helpers used across the app: package version lookups, wall-clock timestamps, a persistent
 * per-install random id, soft keyboard control, and toasts, alerts, browser, dialer and share
 * intents. Helpers without a Context parameter reach the application context through TheChurchApp,
 * while UI helpers take the caller's Context. The intent helpers catch launch failures and show a
 * toast instead of throwing.
 */
package com.lanmetra.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.InputType;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.thechurchapp.harvest.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class AppUtil {
	public static final String UNIQUE_ID_KEY = "app_install_uid";
	
	public static Context getContext()
	{
		return TheChurchApp.getContext();
	}
	
	public static String getSDKVersion()
	{
	    return Build.VERSION.SDK;
	}
	
	public static String getVersionCode()
	{
		PackageManager pm = getContext().getPackageManager();
		String applicationPackageName = getContext().getPackageName();
		// This text is returned when the package lookup fails, so callers always get a string.
		String versionCode = "Unavailable";
		
		try
		{
			PackageInfo packageInfo = pm.getPackageInfo(applicationPackageName, 0);
			versionCode = Integer.toString(packageInfo.versionCode);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Log.e("VersionCode", e.toString());
		}
		return versionCode;
	}
	
	public static String getVersionName()
	{
		PackageManager pm = getContext().getPackageManager();
		String applicationPackageName = getContext().getPackageName();
		String versionName = "Unavailable";
		
		try
		{
			PackageInfo packageInfo = pm.getPackageInfo(applicationPackageName, 0);
			versionName = packageInfo.versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Log.e("VersionCode", e.toString());
		}
		return versionName;
	}
	
	public static String getApplicationPackageName()
	{
		return getContext().getPackageName();
	}
	
	public static Date now()
	{
		Calendar calendar = Calendar.getInstance();		
		return calendar.getTime();
	}
	
	public static long getTimestamp()
	{
		return now().getTime();
	}

	public static long getTimestampSeconds()
	{
		return getSeconds(getTimestamp());
	}

	/**
	 * Rounds to the nearest second instead of truncating: 1499 ms gives 1, and 1500 ms gives 2.
	 */
	public static long getSeconds(long milliseconds)
	{
		return Math.round(milliseconds / 1000.0);
	}
	
	/**
	 * A stored value below 1, including the default 0 when the key is absent, means there is no id
	 * yet. A new one is then generated and committed synchronously, so later calls return the same
	 * value.
	 */
	public static String getOrCreateUID() {
		SharedPreferences prefs = TheChurchApp.getSharedPreferences();
		long uid = prefs.getLong(UNIQUE_ID_KEY, 0);				
		if (uid < 1) {
			uid = generateUID();
			
			SharedPreferences.Editor editor = prefs.edit();
			editor.putLong(UNIQUE_ID_KEY, uid);
			editor.commit();
		}		
		return String.valueOf(uid);
	}
	
	
	private static long generateUID() {
		Random randomNumberGenerator	= new Random();
		return Math.abs(randomNumberGenerator.nextInt());
	}
	
	public static void setFirstResponder(EditText editText, Context context) {
		if (editText != null) {
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
		}
	}
	
	public static void hideSoftKeyboard(EditText editText, Context context) {
		if (editText != null) {
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			// The field is left with TYPE_NULL after the keyboard is hidden. Callers that want
			// typing again must restore its input type themselves.
			editText.setInputType(InputType.TYPE_NULL);
		}
	}
	
	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
	
	public static void debugToast(String text) {
		debugToast(TheChurchApp.getContext(), text);
	}

	public static void debugToast(Context context, String text) {
	}
	
	public static void showAlert(Context context, String title, String text ) {
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
		alertBuilder.setTitle(title);
		alertBuilder.setMessage(text);
		AlertDialog alert = alertBuilder.create();
		alert.show();
	}
	
	public static void launchBrowser(Context c, URL url)
	{
		try
		{
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url.toExternalForm()));
			c.startActivity(intent);
		}
		catch (Exception e)
		{
			AppUtil.showToast(c, "Could not launch browser");
			Log.e("AppUtil", "Intent calling external browser failed", e);
		}		
	}
	
	public static void launchBrowser(Context c, String url)
	{
		URL myURL = null;
		try
		{
			myURL = new URL(url);
		}
		catch (MalformedURLException e)
		{
			Log.e("AppUtil", "Malformed URL", e);
		}
		// On a malformed URL myURL is still null here. The overload below then fails inside its
		// try block, and the user sees the could not launch browser toast.
		launchBrowser(c, myURL);
	}
	
	public static void callPhoneNumber(Context c, String phoneNumber)
	{
		// Keeps only digits and plus signs, e.g. "+44 (0) 12-34" becomes "+4401234".
		phoneNumber = phoneNumber.replaceAll("[^\\d+]", "");
		try
		{
			Intent intent = new Intent(Intent.ACTION_DIAL);
			intent.setData(Uri.parse("tel:" + phoneNumber));
			c.startActivity(intent);
		}
		catch (Exception e)
		{
			AppUtil.showToast(c, c.getString(R.string.error_cannot_place_call));
			Log.e("AppUtil", "Call failed to " + phoneNumber, e);
		}
	}
	
	public static void shareEmail(Context c, String subject, String body)
	{
		try
		{
			Intent i = new Intent(Intent.ACTION_SEND);
			// Subject and body are optional, and a null one is simply left out of the intent.
			if (subject != null)
				i.putExtra(Intent.EXTRA_SUBJECT, subject);
			if (body != null)
				i.putExtra(Intent.EXTRA_TEXT, body);
			i.setType("text/plain");
			// Wrapping the intent in a chooser lets the user pick the sending app, with the
			// email_chooser string as the chooser's title.
			c.startActivity(Intent.createChooser(i, c.getString(R.string.email_chooser)));
		}
		catch (Exception e)
		{
			AppUtil.showToast(c, "Could not launch email application");
			Log.e("AppUtil","Could not send email", e);
		}
	}
	
}
