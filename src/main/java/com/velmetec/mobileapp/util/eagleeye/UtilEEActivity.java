/*
 * Starts screens after login or for camera settings, and turns an access-period error string into
 * a readable dialog. showAccessPeriodErrorDialog parses the string, and
 * convertAccessPeriodToTimeRange formats each period. That method in turn builds each "HHmm" time
 * from the hour, minute and suffix helpers. The methods share no state.
 */
package com.velmetec.mobileapp.util.eagleeye;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.velmetec.mobileapp.ActivityCameraSettings;
import com.velmetec.mobileapp.ActivityDashboard;
import com.velmetec.mobileapp.ActivityMasterAccount;
import com.velmetec.mobileapp.R;
import com.velmetec.mobileapp.model.EENUser;
import com.velmetec.mobileapp.util.UtilSharedPrefs;
import com.velmetec.mobileapp.util.UtilString;
import com.velmetec.mobileapp.view.dialog.DialogTextMinimal;

import io.realm.Realm;

public class UtilEEActivity {

	static long debouncer = 0;

	/**
	 * A null cameraId starts nothing; otherwise the ID goes to the settings screen under
	 * "KEY_CAMERAID".
	 */
	public static void navigateToActivitySettings(Activity activity, String cameraId) {
		if(cameraId == null) {
			return;
		}

		Intent intent = new Intent(activity, ActivityCameraSettings.class);
		intent.putExtra("KEY_CAMERAID", cameraId);
		activity.startActivity(intent);
	}

	/**
	 * Reads the stored user from the default Realm, which try-with-resources closes after
	 * navigating. is_master 1 opens the master-account screen, 0 opens the dashboard with the
	 * incoming Uri passed on, and any other value starts nothing and leaves the caller open.
	 * finish() takes the calling screen off the back stack.
	 */
	public static void navigateToActivityAfterLogin(final Activity activity, Uri data) {
		try(Realm realm = Realm.getDefaultInstance()) {
			EENUser user = EENUser.get(realm);

			// The master-account flag is stored as true when the owner and active account IDs
			// differ, ignoring case.
			UtilSharedPrefs.updateIsMasterAccount(activity, !user.realmGet$owner_account_id().equalsIgnoreCase(user.realmGet$active_account_id()));

			if(user.realmGet$is_master() == 1) {
				Intent intent = new Intent(activity, ActivityMasterAccount.class);
				activity.startActivity(intent);
				activity.finish();
			}
			else if(user.realmGet$is_master() == 0) {
				Intent intent = new Intent(activity, ActivityDashboard.class);
				intent.setData(data);
				activity.startActivity(intent);
				activity.finish();
			}
		}
	}

	/**
	 * A null string shows a toast instead of the dialog. Otherwise the string must contain both
	 * "access_period=" and "; timezone=", as in "access_period=4-0900-1730,5-1700-0500;
	 * timezone=X". The timezone is everything after the last "timezone=". The periods are the text
	 * between the markers, split on commas, and each one becomes its own line under the timezone.
	 */
	public static void showAccessPeriodErrorDialog(Context context, String completeAccessPeriodString) {
		String errorMessage = context.getString(R.string.error_out_of_access_period);

		if(completeAccessPeriodString != null) {
			String timezone = completeAccessPeriodString.substring(completeAccessPeriodString.lastIndexOf("timezone=") + "timezone=".length());
			String accessPeriodCommaSeparatedString = completeAccessPeriodString.substring(completeAccessPeriodString.lastIndexOf("access_period=") + "access_period=".length(), completeAccessPeriodString.lastIndexOf("; timezone="));
			String[] accessPeriodArray = accessPeriodCommaSeparatedString.split(",");
			String errorTimerangeList = "";

			for(String accessPeriod : accessPeriodArray) {
				errorTimerangeList += convertAccessPeriodToTimeRange(context, accessPeriod) + "\n";
			}

			errorMessage +=
					"\n\n" +
					timezone + "\n" +
					errorTimerangeList;

			DialogTextMinimal dialog = new DialogTextMinimal(context, errorMessage);
			dialog.show();
		}
		else {
			Toast.makeText(context, context.getString(R.string.error_fetching_access_period), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Each period has the form "D-HHmm-HHmm", where D is 0 (Monday) to 6 (Sunday). Any other day
	 * code keeps the Monday string that dayString starts with. For example, "4-0900-1730" gives
	 * the day_friday text followed by ": 09:00am—05:30pm".
	 */
	private static String convertAccessPeriodToTimeRange(Context context, String accessPeriodString) {
		int dashCharLocation = accessPeriodString.indexOf("-");
		String dayStringCode = accessPeriodString.substring(0, dashCharLocation);
		String dayString = context.getString(R.string.day_monday);

		switch(dayStringCode) {
			case "0": dayString = context.getString(R.string.day_monday); break;
			case "1": dayString = context.getString(R.string.day_tuesday); break;
			case "2": dayString = context.getString(R.string.day_wednesday); break;
			case "3": dayString = context.getString(R.string.day_thursday); break;
			case "4": dayString = context.getString(R.string.day_friday); break;
			case "5": dayString = context.getString(R.string.day_saturday); break;
			case "6": dayString = context.getString(R.string.day_sunday); break;
		}

		// The part after the first dash must split into at least two times; otherwise timerange[1]
		// throws.
		String[] timerange = accessPeriodString.substring(dashCharLocation + 1).split("-");
		String hoursOfOnePeriodStart = timerange[0];
		String start = convertHourMinuteToHumanReadableTime(hoursOfOnePeriodStart);
		String hoursOfOnePeriodStop = timerange[1];
		String stop = convertHourMinuteToHumanReadableTime(hoursOfOnePeriodStop);

		// Comparing the strings matches numeric order because both times have four digits. When
		// the start is later, the range wraps past midnight: "5-1700-0500" becomes
		// "12:00am—05:00am, 05:00pm—11:59pm".
		if(hoursOfOnePeriodStart.compareTo(hoursOfOnePeriodStop) <= 0) {
			return dayString + ": " + start + "\u2014" + stop;//Note: Using a unicode em dash
		}
		else {//ee_dev_help: Convert this 5p-5am range into the equivalent range of 12am-5am, 5pm-11:59pm
			return dayString + ": 12:00am\u2014" + stop + ", " + start + "\u201411:59pm";//Note: Using a unicode em dash
		}
	}

	// Converts an "HHmm" string into a 12-hour time such as "05:30pm"
	private static String convertHourMinuteToHumanReadableTime(String hourMinuteString) {
		return getHourFromHourMinute(hourMinuteString) + ":" + getMinuteFromHourMinute(hourMinuteString) + getSuffixFromHourMinute(hourMinuteString);
	}

	private static String getHourFromHourMinute(String hourMinuteString) {
		// Input that is not four characters long gives "00" here, "" for the minutes and "TM" for
		// the suffix, so it is shown as "00:TM".
		if(hourMinuteString.length() != 4) {
			return "00";
		}

		int hour = Integer.parseInt(hourMinuteString.substring(0, 2));

		// The hour is taken modulo 12, with 0 shown as 12, so 17 gives "05" and 00 and 12 give "12".
		return UtilString.convertIntToString(hour % 12 == 0 ? 12 : hour % 12, 2);
	}

	private static String getMinuteFromHourMinute(String hourMinuteString) {
		if(hourMinuteString.length() != 4) {
			return "";
		}

		return hourMinuteString.substring(2, 4);
	}

	private static String getSuffixFromHourMinute(String hourMinuteString) {
		if(hourMinuteString.length() != 4) {
			return "TM";
		}

		// Hours 12–23 are pm and 00–11 are am, so "1200" shows as "12:00pm" and "0000" as
		// "12:00am".
		if(Integer.parseInt(hourMinuteString.substring(0, 2)) >= 12) {
			return "pm";
		}
		else {
			return "am";
		}
	}
}
