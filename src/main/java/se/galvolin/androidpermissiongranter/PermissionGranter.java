/*
 * Static entry points called from Unity: hasPermission checks a permission on the current Unity
 * activity, and grantPermission attaches a PermissionRequestFragment that requests it and reports
 * back under the names below.
 */
package se.galvolin.androidpermissiongranter;

import android.app.FragmentTransaction;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.unity3d.player.UnityPlayer;

public class PermissionGranter {
    
    public static String UNITY_CALLBACK_GAMEOBJECT_NAME = "AndroidPermissions";
    public static String UNITY_SUCCESS_CALLBACK_NAME = "OnPermissionGranted";
    public static String UNITY_FAIL_CALLBACK_NAME = "OnPermissionDenied";
    
    public static void grantPermission(String permissionId) {
        
        PermissionRequestFragment requestFragment = PermissionRequestFragment.newInstance(permissionId);
        
        FragmentTransaction ft = UnityPlayer.currentActivity.getFragmentManager().beginTransaction();
        // Container id 0 attaches the fragment without a view, only so that its onCreate starts
        // the request.
        ft.add(0, requestFragment);
        ft.commit();
    }
    
    public static boolean hasPermission(String permissionId) {
        
        // Before Android M permissions come at install, so true is returned; a missing activity
        // reads as not granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(UnityPlayer.currentActivity == null
                    || ContextCompat.checkSelfPermission(UnityPlayer.currentActivity, permissionId)
                            != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        
        return true;
    }
}
