/*
 * Runs as a test only for its output: it launches the manifest's launcher activity through
 * Robolectric and prints the content view tree, one line per view. WelcomeTest reuses launch().
 */
package com.valvatro;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as the phone's launcher would and prints what its first screen shows.
 * Run with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	/** Finds the MAIN/LAUNCHER activity in the manifest and starts it. */
	static Activity launch() throws Exception {
		String packageName = RuntimeEnvironment.getApplication().getPackageName();
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(packageName);
		// getComponent names the resolved class, and asSubclass throws if that class is not an
		// Activity.
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		return Robolectric.buildActivity(launcher, intent).setup().get();
	}

	@Test
	public void start() throws Exception {
		Activity activity = launch();
		System.out.println("Started " + activity.getClass().getName());
		print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "");
	}

	private static void print(View view, String indent) {
		// Any view that is not VISIBLE, whether INVISIBLE or GONE, prints as hidden.
		String line = indent + view.getClass().getSimpleName()
				+ (view.getVisibility() == View.VISIBLE ? " (shown)" : " (hidden)");
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// A null hint prints as an empty string, so the word null never shows.
			line += " text=\"" + text.getText() + "\" hint=\"" + (text.getHint() == null ? "" : text.getHint()) + "\"";
		}
		System.out.println(line);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				// Walks depth-first with two more spaces per level, so each child prints under its
				// parent.
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}
}
