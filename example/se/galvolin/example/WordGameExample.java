package se.galvolin.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

import se.galvolin.androidpermissiongranter.PermissionGranter;
import se.galvolin.notification.LocalNotificationHandler;

/**
 * Plays the Unity game's part: the calls its C# scripts make into the plug-in, with Robolectric as
 * the Android host and a user who grants the permission. It prints what happens and checks nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class WordGameExample {
	
	@Test
	public void play() throws Exception {
		
		// 1. The game starts: Android creates the application, the activity becomes current.
		Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		System.out.println("Application: " + activity.getApplication().getClass().getName());
		
		// 2. The game checks the camera permission and asks for it.
		System.out.println("hasPermission(CAMERA): " + PermissionGranter.hasPermission(Manifest.permission.CAMERA));
		PermissionGranter.grantPermission(Manifest.permission.CAMERA);
		idle();
		
		// 3. The user grants it in the system's dialog.
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		Intent answer = new Intent()
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[] { Manifest.permission.CAMERA })
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] { PackageManager.PERMISSION_GRANTED });
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, answer);
		idle();
		for (ShadowLog.LogItem message : ShadowLog.getLogsForTag("UnityPlayer")) {
			System.out.println("To the game: " + message.msg);
		}
		
		// 4. The game schedules a reminder; its alarm goes off.
		LocalNotificationHandler.scheduleNotification(activity, 10, "Your turn", "Your opponent played a word", true, true);
		ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
		alarms.peekNextScheduledAlarm().operation.send();
		idle();
		ShadowNotificationManager notifications = shadowOf(activity.getSystemService(NotificationManager.class));
		for (Notification notification : notifications.getAllNotifications()) {
			System.out.println("Posted: " + notification.extras.getString(Notification.EXTRA_TITLE) + " / "
			                   + notification.extras.getString(Notification.EXTRA_TEXT));
		}
		
		// 5. The game cancels every notification.
		LocalNotificationHandler.cancelAllNotifications(activity);
		System.out.println("After cancelAllNotifications: " + notifications.getAllNotifications().size()
		                   + " shown, " + alarms.getScheduledAlarms().size() + " scheduled");
	}
	
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
