/*
 * Checks the bridge between the game and Android permissions on a Robolectric-built
 * UnityPlayerActivity, whose onCreate sets UnityPlayer.currentActivity. grantPermission starts a
 * permission request for result through a fragment on that activity. The tests answer it as the
 * system would, or call the fragment directly, then read the game's reply from the log that
 * UnitySendMessage writes under the tag UnityPlayer. startGame builds a new activity for each
 * test, so clearing currentActivity in one test does not reach the next.
 */
package se.galvolin.androidpermissiongranter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionGranterTest {
	
	private static final String CAMERA = Manifest.permission.CAMERA;
	
	private Activity activity;
	
	@Before
	public void startGame() {
		activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
	}
	
	@Test
	public void hasPermissionFollowsTheGrantAndNeedsAnActivity() {
		assertFalse(PermissionGranter.hasPermission(CAMERA));
		
		shadowOf(activity.getApplication()).grantPermissions(CAMERA);
		assertTrue(PermissionGranter.hasPermission(CAMERA));
		
		// With no current activity the check must answer false, even though the application now
		// holds the permission.
		UnityPlayer.currentActivity = null;
		assertFalse(PermissionGranter.hasPermission(CAMERA));
	}
	
	@Test
	public void answersReachTheGameObject() {
		// The reply goes to the GameObject AndroidPermissions, with the method chosen by the
		// result and the permission as the message.
		assertEquals("AndroidPermissions.OnPermissionGranted(" + CAMERA + ")", answer(PackageManager.PERMISSION_GRANTED, 0));
		assertEquals("AndroidPermissions.OnPermissionDenied(" + CAMERA + ")", answer(PackageManager.PERMISSION_DENIED, 0));
	}
	
	@Test
	public void alreadyGrantedIsReportedWithoutARequest() {
		shadowOf(activity.getApplication()).grantPermissions(CAMERA);
		PermissionGranter.grantPermission(CAMERA);
		// Runs the work that grantPermission posts to the main looper before anything is checked.
		shadowOf(Looper.getMainLooper()).idle();
		
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		assertEquals("AndroidPermissions.OnPermissionGranted(" + CAMERA + ")", lastMessage());
		// No fragment is left behind when no request was made.
		assertTrue(activity.getFragmentManager().getFragments().isEmpty());
	}
	
	@Test
	public void resultForAnotherRequestIsNotReported() {
		assertNull(answer(PackageManager.PERMISSION_GRANTED, 1));
	}
	
	@Test
	public void requestCodesAreNeverNegative() {
		// Each of 32 requests in a row must get a request code of zero or more.
		for (int i = 0; i < 32; i++) {
			PermissionGranter.grantPermission(CAMERA);
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(shadowOf(activity).getNextStartedActivityForResult().requestCode >= 0);
		}
	}
	
	/** Asks for the camera, answers the request with the given result and request code offset. */
	private String answer(int grantResult, int requestCodeOffset) {
		// Drops earlier log entries so that lastMessage can only see the reply to this request.
		ShadowLog.clear();
		PermissionGranter.grantPermission(CAMERA);
		shadowOf(Looper.getMainLooper()).idle();
		
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		Intent answer = new Intent()
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[] { CAMERA })
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] { grantResult });
		// Offset 0 answers the way the system would, through the activity's result; any other
		// offset hands the fragment a code that is not its own, e.g. request code 5 with offset 1
		// arrives as 6.
		if (requestCodeOffset == 0) {
			shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, answer);
		} else {
			activity.getFragmentManager().getFragments().get(0).onRequestPermissionsResult(
					request.requestCode + requestCodeOffset, new String[] { CAMERA }, new int[] { grantResult });
		}
		shadowOf(Looper.getMainLooper()).idle();
		
		// Either way the fragment must be gone once the answer is handled.
		assertTrue(activity.getFragmentManager().getFragments().isEmpty());
		return lastMessage();
	}
	
	private static String lastMessage() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("UnityPlayer");
		// Null when nothing reached the game, which resultForAnotherRequestIsNotReported expects.
		return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
	}
}
