package se.galvolin.notification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Calendar;

public class LocalNotificationHandler {
	
	private static final String LOG_TAG = "Unity";
	
	private static final String SHARED_PREFS_NOTIFICATIONS_REQUEST_CODE_CSV = "NotificationRequestCodeCSV";
	                                                                                                       
	/**
	 * Schedule notification alarm.
	 * 
	 * @param activity        Current Android activity context.
	 * @param secondsFromNow  Delay to notification in seconds.
	 * @param title           Notification title.
	 * @param text            Notification text.
	 * @param vibrate         Flag to vibrate.
	 * @param sound           Flag to playsound.
	 * 
	 */
	public static void scheduleNotification(Activity activity, int secondsFromNow, String title, String text,
	                                        boolean vibrate, boolean sound) {
		
		// A delay of zero schedules nothing and records no code. A negative delay is still
		// scheduled, at a time already past, which the alarm manager fires at once.
		if (secondsFromNow != 0) {
			
			Log.d(LOG_TAG, "Schedule notification alarm in " + secondsFromNow + " seconds with title: " + title + " and text: "
			      + text);
			
			// Create request code.
			int requestCode = (int) Calendar.getInstance().getTimeInMillis();
			
			// Creates a countdown.
			Intent notificationIntent = new Intent(activity, LocalNotificationReceiver.class);
			notificationIntent.putExtra(NotificationStatics.INTENT_EXTRA_TITLE, title);
			notificationIntent.putExtra(NotificationStatics.INTENT_EXTRA_TEXT, text);
			notificationIntent.putExtra(NotificationStatics.INTENT_EXTRA_VIBRATE, vibrate);
			notificationIntent.putExtra(NotificationStatics.INTENT_EXTRA_SOUND, sound);
			
			// The request code keeps this alarm's pending intent distinct from earlier ones and
			// lets cancelAllNotifications rebuild it. Casting the millisecond time to int keeps
			// the low 32 bits, so it can be negative; 4294967396 ms becomes 100. A code whose
			// pending intent still exists, as after a call in the same millisecond, is stepped past.
			while (PendingIntent.getBroadcast(activity, requestCode, notificationIntent, PendingIntent.FLAG_NO_CREATE) != null)
				requestCode++;
			PendingIntent intentForNotification = PendingIntent.getBroadcast(activity, requestCode, notificationIntent,
			                                                                 0);
			
			// Set notification alarm.
			Calendar calendar = Calendar.getInstance();
			calendar.add(Calendar.SECOND, secondsFromNow);
			
			long alarmTime = calendar.getTimeInMillis();
			
			AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
			
			// RTC_WAKEUP uses wall clock time and wakes the device when the alarm is due.
			alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime, intentForNotification);
			
			// Codes are kept as one comma separated string, such as "100,-5" after two alarms;
			// cancelAllNotifications walks this list.
			addRequestCodeToSharedPreferences(activity, "" + requestCode);
			
			Log.i(LOG_TAG, "Set notification alarm with requestCode " + requestCode);
		}
	}
	
	/**
	 * Cancel all notification that have been registered in shared preferences as well as the ones showing.
	 * 
	 * @param activity    Current Android activity context.
	 * 
	 */
	public static void cancelAllNotifications(Activity activity) {
		
		// Remove notifications from the notification bar.
		NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// Clears notifications already showing; alarms still pending are cancelled below from the
		// stored codes.
		notificationManager.cancelAll();
		
		// Remove all registered notification alarms in shared preferences.
		String notificationRequestCodes = getNotificationAlarm(activity);
		
		// Empty means no alarm was recorded since the last cancel, or the key was never written.
		if (!notificationRequestCodes.equals("")) {
			
			String[] requestCodes = notificationRequestCodes.split(",");
			for (String requestCodeStr : requestCodes) {
				
				// An entry that does not parse becomes 0, and the pending intent with code 0 is
				// rebuilt and cancelled instead.
				int requestCode = getIntValue(requestCodeStr);
				
				// Rebuild the pending intent the alarm was scheduled with.
				Intent notificationIntent = new Intent(activity, LocalNotificationReceiver.class);
				// Must match the scheduled intent in component and request code; extras are not
				// part of that match, so they can be left out here.
				PendingIntent intentForNotification = PendingIntent.getBroadcast(activity, requestCode,
				                                                                 notificationIntent, 0);
				
				// Cancel the notification alarm.
				AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
				alarmManager.cancel(intentForNotification);
				
				Log.d(LOG_TAG, "Cancelled alarm with requestCode " + requestCode);
			}
		}
		else {
			Log.d(LOG_TAG, "NotificationRequestCodes from SharedPrefs was empty, nothing to remove!");
		}
		
		// The list is cleared even when it was empty, so the next schedule starts a fresh list.
		removeNotificationAlarm(activity);
	}
	
	/**
	 * Add the request code to the collection in SharedPreferences.
	 * 
	 * @param mContext      Current Android context.
	 * @param requestCode   Request code of the scheduled alarm.
	 */
	private static void addRequestCodeToSharedPreferences(Context mContext, String requestCode) {
		
		Log.i(LOG_TAG, "At addRequestCodeToSharedPreferences");
		
		String notificationRequestCodeCSV = getNotificationAlarm(mContext);
		
		// An empty stored value means no codes yet, so the first one is written without a leading
		// comma.
		if (!notificationRequestCodeCSV.equals("")) {
			
			notificationRequestCodeCSV += "," + requestCode;
			
			Log.i(LOG_TAG, "Added as notificationRequestCodeCSV: " + notificationRequestCodeCSV);
		}
		else {
			notificationRequestCodeCSV = requestCode;
		}
		
		// Finally set notification data as the shared preference.
		setNotificationAlarm(mContext, notificationRequestCodeCSV);
	}
	
	/**
	 * Gets the notification alarm values (data sent to notification) stored in shared preferences.
	 * 
	 * @param c     Current Android context.
	 * 
	 * @return      The notification alarm data stored in the shared preferences.
	 */
	private static String getNotificationAlarm(Context c) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
		return prefs.getString(SHARED_PREFS_NOTIFICATIONS_REQUEST_CODE_CSV, "");
	}

	/**
	 * Sets the notification alarm values (data sent to notification) in shared preferences.
	 * 
	 * @param c     Current Android context.
	 * @param notifAlarm    The notification alarm data to save in shared preferences.
	 */
	private static void setNotificationAlarm(Context c, String notifAlarm) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
		// commit writes synchronously, so the list is saved before the method returns.
		prefs.edit().putString(SHARED_PREFS_NOTIFICATIONS_REQUEST_CODE_CSV, notifAlarm).commit();
	}
	
	/**
	 * Removes the notification alarm values (data sent to notification) from shared preferences.
	 * 
	 * @param c     Current Android context.
	 */
	private static void removeNotificationAlarm(Context c) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
		prefs.edit().remove(SHARED_PREFS_NOTIFICATIONS_REQUEST_CODE_CSV).commit();
	}
	
	/**
	 * Converting request code String to int.
	 * If Failed, returns 0.
	 * 
	 * @param   requestCode    A request code as a String.
	 * 
	 * @return  The request code as an int.
	 */
	private static int getIntValue(String requestCode) {
		
		// Returned as is when parsing fails.
		int intValue = 0;
		
		try {
			intValue = Integer.valueOf(requestCode);
		}
		catch (NumberFormatException e) {
			Log.e(LOG_TAG, "Failed to convert request code String to int.");
			e.printStackTrace();
		}
		
		return intValue;
	}
}
