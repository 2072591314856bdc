package com.soltalix.aiyou;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.soltalix.aiyou.demain.UserData;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;

/**
 * Clears the app's singletons between tests and waits for the app's background requests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	@Before
	public void resetSingletons() throws Exception {
		setStatic(UserData.class, "userData", null);
		setStatic(ExitApplication.class, "instance", null);
	}

	static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** Runs the main looper until the condition holds, for up to ten seconds. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	static Intent nextStarted(Activity activity) {
		return Shadows.shadowOf(activity).getNextStartedActivity();
	}

	static void idle() {
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}
}
