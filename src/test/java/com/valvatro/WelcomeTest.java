/*
 * Robolectric tests of the password screen, started fresh for each test through Start.launch; the
 * cast requires that screen to be Welcome. Each action types into passwordText and clicks a
 * button. The test then reads the toast and checks which buttons are visible.
 */
package com.valvatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The launcher screen: set, enter and remove the password. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

	private Welcome welcome;

	@Before
	public void setUp() throws Exception {
		welcome = (Welcome) Start.launch();
	}

	private void click(int buttonId, String password) {
		((EditText) welcome.findViewById(R.id.passwordText)).setText(password);
		// The field is set before each click, so an empty string exercises the no-password case.
		welcome.findViewById(buttonId).performClick();
	}

	private void assertSetState(boolean passwordStored) {
		// With a stored password only Enter and Remove show, and without one only Set shows.
		// Hidden buttons are INVISIBLE, not GONE.
		assertEquals(passwordStored ? View.INVISIBLE : View.VISIBLE, welcome.findViewById(R.id.Set).getVisibility());
		assertEquals(passwordStored ? View.VISIBLE : View.INVISIBLE, welcome.findViewById(R.id.Enter).getVisibility());
		assertEquals(passwordStored ? View.VISIBLE : View.INVISIBLE, welcome.findViewById(R.id.Remove).getVisibility());
	}

	@Test
	public void launcherShowsOnlySetPasswordWhenNoneIsStored() {
		assertEquals(View.VISIBLE, welcome.findViewById(R.id.passwordText).getVisibility());
		assertSetState(false);
	}

	@Test
	public void setPassword() {
		// An empty password is refused and leaves the screen in its no-password state.
		click(R.id.Set, "");
		assertEquals("Please enter password.", ShadowToast.getTextOfLatestToast());
		assertSetState(false);

		click(R.id.Set, "secret");
		assertEquals("Password saved.", ShadowToast.getTextOfLatestToast());
		assertSetState(true);
	}

	@Test
	public void enterOpensTheGalleryOnlyWithTheRightPassword() {
		click(R.id.Set, "secret");

		click(R.id.Enter, "");
		assertEquals("Please enter password.", ShadowToast.getTextOfLatestToast());
		click(R.id.Enter, "wrong");
		assertEquals("Incorrect password. Access Denied!", ShadowToast.getTextOfLatestToast());
		// A wrong password starts no activity.
		assertEquals(null, shadowOf(welcome).getNextStartedActivity());

		click(R.id.Enter, "secret");
		// Success clears the typed password.
		assertEquals("", ((EditText) welcome.findViewById(R.id.passwordText)).getText().toString());
		Intent started = shadowOf(welcome).getNextStartedActivity();
		// The action is resolved through the manifest to check that it reaches GalleryView.
		assertEquals("com.valvatro.SelectorActivity", started.getAction());
		ResolveInfo info = welcome.getPackageManager().resolveActivity(started, 0);
		assertEquals(GalleryView.class.getName(), info.activityInfo.name);

		StringBuilder pageViews = new StringBuilder();
		// Page views are read from the analytics tracker's log lines. The trailing newline keeps
		// "/Login" from matching "/LoginSuccess", and the collected log serves as the failure
		// message.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleAnalyticsTracker")) {
			pageViews.append(item.msg).append('\n');
		}
		assertTrue(pageViews.toString(), pageViews.toString().contains("trackPageView /Login\n"));
		assertTrue(pageViews.toString(), pageViews.toString().contains("trackPageView /LoginSuccess\n"));
	}

	@Test
	public void removePassword() {
		click(R.id.Set, "secret");

		click(R.id.Remove, "");
		assertEquals("Please enter password.", ShadowToast.getTextOfLatestToast());
		click(R.id.Remove, "wrong");
		assertEquals("Password incorrect and cannot be removed.", ShadowToast.getTextOfLatestToast());
		// A wrong password keeps the stored one, so the buttons stay as they were.
		assertSetState(true);

		click(R.id.Remove, "secret");
		assertEquals("Password removed successfully.", ShadowToast.getTextOfLatestToast());
		assertSetState(false);
	}
}
