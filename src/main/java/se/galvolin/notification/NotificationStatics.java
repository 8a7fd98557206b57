package se.galvolin.notification;

/**
 * Extra keys shared by the scheduler that writes them and the receiver that reads them; both sides
 * must use these constants.
 */
public class NotificationStatics {
	
	/**
	 * The title for the local notification.
	 */
	public static final String INTENT_EXTRA_TITLE = "intentExtraTitle";
	
	/**
	 * The message for the local notification.
	 */
	public static final String INTENT_EXTRA_TEXT = "intentExtraText";
	
	/**
	 * Flags for the notification's vibration and sound.
	 */
	public static final String INTENT_EXTRA_VIBRATE = "notificationVibrate";
	public static final String INTENT_EXTRA_SOUND = "notificationSound";
}
