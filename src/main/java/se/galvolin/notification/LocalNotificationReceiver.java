/*
 * Broadcast receiver that turns a scheduled alarm intent into a visible notification. It reads the
 * title, text, vibrate and sound extras that LocalNotificationHandler put on the intent. It uses
 * the application's icon as the large icon when that lookup succeeds and a drawable named
 * notification_icon as the small icon. Tapping the notification opens UnityPlayerActivity.
 */
package se.galvolin.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.unity3d.player.UnityPlayerActivity;

import java.util.Calendar;

public class LocalNotificationReceiver extends BroadcastReceiver {
	
	private static final String LOG_TAG = "Unity";
	
	private static final String NOTIFICATION_ICON_NAME = "notification_icon";
	private static final String NOTIFICATION_LARGE_ICON_NAME = "notification_large_icon";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		Log.d(LOG_TAG, "At the onReceive of the LocalNotificationReceiver");
		// Navigates to UnityPlayerActivity when interacting with the notification.
		Intent resultIntent = new Intent(context, UnityPlayerActivity.class);
		// Request code 0 and no flags: every notification shares this one pending intent, which
		// only starts the activity.
		PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, 0);
		
		// Stays 0 if the lookup fails, which skips the large icon below.
		int largeIcon = 0;
		
		try {
			String packagename = context.getPackageName();
			PackageManager unityPackageManager = context.getPackageManager();
			ApplicationInfo unityApplicationInfo = unityPackageManager.getApplicationInfo(packagename,
			                                                                              PackageManager.GET_META_DATA);
			unityPackageManager.getResourcesForApplication(unityApplicationInfo);
			
			largeIcon = unityApplicationInfo.icon;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		// Get the resource id for the NOTIFICATION_ICON_NAME if there is one.
		int icon = context.getResources().getIdentifier(NOTIFICATION_ICON_NAME, "drawable", context.getPackageName());
		Log.d(LOG_TAG, "icon identifier: " + icon);
		
		// Create the notification.
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
		// getIdentifier returns 0 when no drawable named notification_icon exists, and that 0 is
		// passed on unchanged as the small icon.
		mBuilder.setSmallIcon(icon);
		
		if (largeIcon != 0) {
			
			mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIcon));
		}
		
		mBuilder.setContentTitle(intent.getStringExtra(NotificationStatics.INTENT_EXTRA_TITLE));
		mBuilder.setContentText(intent.getStringExtra(NotificationStatics.INTENT_EXTRA_TEXT));
		// Lights stay on; vibration and sound follow the flags the alarm was scheduled with.
		int defaults = 22 & ~NotificationCompat.DEFAULT_VIBRATE;
		// Each flag reads false when its extra is absent, so only flags that were set add
		// vibration or sound to the defaults.
		if (intent.getBooleanExtra(NotificationStatics.INTENT_EXTRA_VIBRATE, false))
			defaults |= NotificationCompat.DEFAULT_VIBRATE;
		if (intent.getBooleanExtra(NotificationStatics.INTENT_EXTRA_SOUND, false))
			defaults |= NotificationCompat.DEFAULT_SOUND;
		mBuilder.setDefaults(defaults);
		
		mBuilder.setContentIntent(resultPendingIntent);
		
		// Fire the notification.
		int notificationId = (int) Calendar.getInstance().getTimeInMillis();
		NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The id is the current time in milliseconds cut to int, so each notification normally
		// gets its own id instead of replacing an earlier one; cancelAllNotifications clears them
		// all regardless.
		mNotifyMgr.notify(notificationId, mBuilder.build());
		
		Log.d(LOG_TAG, "Created notification with title: " + intent.getStringExtra(NotificationStatics.INTENT_EXTRA_TITLE)
		      + " text: " + intent.getStringExtra(NotificationStatics.INTENT_EXTRA_TEXT));
	}
}
