/*
 * Checks local notifications from LocalNotificationHandler on a Robolectric activity. Each
 * schedule sets an alarm and records its request code in the default SharedPreferences, and firing
 * the alarm's PendingIntent posts the notification. cancelAllNotifications clears shown
 * notifications, pending alarms and the record. startGame keeps the shadows of the alarm and
 * notification services and the preferences, which the tests and fire inspect.
 */
package se.galvolin.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {
	
	/**
	 * Key under which the scheduled codes are kept as a comma-separated list, as the split in
	 * scheduleSetsAWakeUpAlarmAndRecordsItsCode shows.
	 */
	private static final String CODES_KEY = "NotificationRequestCodeCSV";
	/**
	 * Masks defaults down to the vibrate, sound and lights bits, so that other bits do not affect
	 * the comparisons.
	 */
	private static final int SIGNALS = Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;
	
	private Activity activity;
	private ShadowAlarmManager alarms;
	private ShadowNotificationManager notifications;
	private SharedPreferences prefs;
	
	@Before
	public void startGame() {
		activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		alarms = shadowOf(activity.getSystemService(AlarmManager.class));
		notifications = shadowOf(activity.getSystemService(NotificationManager.class));
		prefs = PreferenceManager.getDefaultSharedPreferences(activity);
	}
	
	@Test
	public void scheduleSetsAWakeUpAlarmAndRecordsItsCode() {
		long now = System.currentTimeMillis();
		LocalNotificationHandler.scheduleNotification(activity, 3600, "Your turn", "Play a word", true, false);
		
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		// A delay of 3600 seconds must land at now plus 3,600,000 ms, within 5 seconds to allow
		// for the call itself.
		assertEquals(now + 3600 * 1000, alarm.getTriggerAtMs(), 5000);
		String first = prefs.getString(CODES_KEY, "");
		// Throws unless exactly one whole-number code was recorded.
		Integer.parseInt(first);
		
		// A delay of zero schedules nothing and leaves the record unchanged.
		LocalNotificationHandler.scheduleNotification(activity, 0, "Never", "Never", true, false);
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertEquals(first, prefs.getString(CODES_KEY, ""));
		
		LocalNotificationHandler.scheduleNotification(activity, 60, "Again", "Again", true, false);
		assertEquals(2, alarms.getScheduledAlarms().size());
		String[] codes = prefs.getString(CODES_KEY, "").split(",");
		assertEquals(first, codes[0]);
		// The second schedule is appended with a code of its own.
		assertNotEquals(first, codes[1]);
	}
	
	@Test
	public void firedAlarmPostsTheNotification() throws Exception {
		Notification notification = fire("Your turn", "Play a word", true, false);
		
		assertEquals("Your turn", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Play a word", notification.extras.getString(Notification.EXTRA_TEXT));
		// The icon is looked up by name in the drawable resources; 0 would mean it is missing.
		int icon = activity.getResources().getIdentifier("notification_icon", "drawable", activity.getPackageName());
		assertNotEquals(0, icon);
		assertEquals(icon, notification.getSmallIcon().getResId());
		assertNotNull(notification.getLargeIcon());
		// Tapping the notification must open the game's activity.
		assertEquals(UnityPlayerActivity.class.getName(),
		             shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}
	
	@Test
	public void vibrateAndSoundFollowTheScheduledFlags() throws Exception {
		// Lights are on in both cases, while vibrate and sound each follow their own flag.
		assertEquals(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS, fire("a", "b", true, false).defaults & SIGNALS);
		assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS, fire("c", "d", false, true).defaults & SIGNALS);
	}
	
	@Test
	public void cancelAllRemovesShownAndScheduledNotifications() throws Exception {
		fire("Shown", "Shown", false, false);
		LocalNotificationHandler.scheduleNotification(activity, 60, "Pending", "Pending", false, false);
		LocalNotificationHandler.scheduleNotification(activity, 120, "Pending", "Pending", false, false);
		// Two, because fire took its own alarm off the list with getNextScheduledAlarm.
		assertEquals(2, alarms.getScheduledAlarms().size());
		
		LocalNotificationHandler.cancelAllNotifications(activity);
		assertTrue(notifications.getAllNotifications().isEmpty());
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		assertFalse(prefs.contains(CODES_KEY));
		
		// A second call with nothing recorded must not bring the key back.
		LocalNotificationHandler.cancelAllNotifications(activity);
		assertFalse(prefs.contains(CODES_KEY));
	}
	
	/** Schedules a notification, fires its alarm and returns what was posted, the only one shown. */
	private Notification fire(String title, String text, boolean vibrate, boolean sound) throws Exception {
		// Clears what earlier calls posted, so a test that fires twice still finds just one
		// notification.
		activity.getSystemService(NotificationManager.class).cancelAll();
		LocalNotificationHandler.scheduleNotification(activity, 1, title, text, vibrate, sound);
		// getNextScheduledAlarm also removes the alarm, and send fires its PendingIntent as the
		// alarm would. Idling then runs the resulting work on the main looper.
		alarms.getNextScheduledAlarm().operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		
		List<Notification> posted = notifications.getAllNotifications();
		assertEquals(1, posted.size());
		return posted.get(0);
	}
}
