/*
 * Headless fragment that asks for one runtime permission and reports the result to Unity.
 * newInstance stores the permission id in the arguments. onCreate either requests the permission
 * or, if it is already granted or the device is below Android M, reports success at once.
 * onRequestPermissionsResult reports the grant or denial. In each path the fragment removes itself
 * afterwards.
 */
package se.galvolin.androidpermissiongranter;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

import java.util.Random;

public class PermissionRequestFragment extends Fragment {
	
	private String m_requestedPermission;
	private int m_requestCode;
	
	static PermissionRequestFragment newInstance(String permissionId) {
		
		PermissionRequestFragment f = new PermissionRequestFragment();
		
		Bundle args = new Bundle();
		args.putString("permissionId", permissionId);
		
		f.setArguments(args);
		
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Missing arguments leave an empty permission id, which is then checked and sent as is.
		m_requestedPermission = getArguments() != null ? getArguments().getString("permissionId") : "";
		
		boolean requestedPermission = false;
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
		    && !PermissionGranter.hasPermission(m_requestedPermission)) {
			
			Random r = new Random();
			// Only a result carrying this code is reported to Unity; the fragment is removed
			// either way. A negative code would get no result, so it is kept non-negative.
			m_requestCode = r.nextInt(Integer.MAX_VALUE);
			
			requestPermissions(new String[] { m_requestedPermission }, m_requestCode);
			
			requestedPermission = true;
		}
		
		// No request was made, so success is sent now and the fragment removes itself, since no
		// result callback will come.
		if (!requestedPermission) {
			UnityPlayer.UnitySendMessage(PermissionGranter.UNITY_CALLBACK_GAMEOBJECT_NAME,
			                             PermissionGranter.UNITY_SUCCESS_CALLBACK_NAME, m_requestedPermission);
			
			FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
			fragmentTransaction.remove(this);
			fragmentTransaction.commit();
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        
		if (requestCode == m_requestCode) {
            
			// An empty result array, as when the request is cancelled, is reported as a denial.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                
				UnityPlayer.UnitySendMessage(PermissionGranter.UNITY_CALLBACK_GAMEOBJECT_NAME,
				                             PermissionGranter.UNITY_SUCCESS_CALLBACK_NAME, m_requestedPermission);
			}
			else
				UnityPlayer.UnitySendMessage(PermissionGranter.UNITY_CALLBACK_GAMEOBJECT_NAME,
				                             PermissionGranter.UNITY_FAIL_CALLBACK_NAME, m_requestedPermission);
		}
        
		// Removal runs even when the code does not match, so a stray result still ends the
		// fragment.
		FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		fragmentTransaction.remove(this);
		fragmentTransaction.commit();
	}
}
