/*
 * Checks that Robolectric, starting the app as Android would, creates a FabricMultidexApplication.
 */
package se.galvolin.fabricmultidex;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FabricMultidexApplicationTest {
	
	@Test
	public void androidStartsTheMultidexApplication() {
		Application application = RuntimeEnvironment.getApplication();
		
		assertTrue(application instanceof FabricMultidexApplication);
		// A base context shows that the application was attached before use.
		assertNotNull(application.getBaseContext());
	}
}
