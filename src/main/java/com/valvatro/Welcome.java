/*
 * Serves as the password gate: it reads the stored password through DBAdapter and shows either the
 * Set button alone or the Enter and Remove buttons. onClick routes presses by button label to
 * savePassword, startNextActivity or removePassword, each opening and closing the database around
 * its reads and writes; saving and removing call init again to refresh the buttons. A correct
 * password launches SelectorActivity for a result, and when it returns or Back is pressed the task
 * moves to the background instead of finishing. An analytics session runs from onCreate to
 * onDestroy.
 */
package com.valvatro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

/**
 * This class is the Log In Screen of the Application. User needs to enter a password
 * to proceed with the application.
 */

public class Welcome extends Activity implements View.OnClickListener{
	
	GoogleAnalyticsTracker tracker;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// The tracker must be started here because startNextActivity and onDestroy use it.
		tracker = GoogleAnalyticsTracker.getInstance();
		// Start the tracker, dispatching every 30 seconds
		tracker.startNewSession("UA-00000000-0", 30, Welcome.this); //$NON-NLS-1$

		setContentView(R.layout.welcome);
		init();
	}

	private void init() {
		DBAdapter db = new DBAdapter(this);
		db.open();

		String password = db.getPassword();

		db.close();

		// A null or empty stored password both count as unset, which shows only the Set button.
		if (password != null && !password.equals("")) { //$NON-NLS-1$
			Button b = (Button) findViewById(R.id.Set);
			b.setVisibility(View.INVISIBLE);
			
			b = (Button) findViewById(R.id.Enter);
			b.setVisibility(View.VISIBLE);
			b.setOnClickListener(this);			
						
			b = (Button) findViewById(R.id.Remove);
			b.setVisibility(View.VISIBLE);
			b.setOnClickListener(this);
		} else {
			Button b = (Button) findViewById(R.id.Set);
			b.setVisibility(View.VISIBLE);
			b.setOnClickListener(this);

			b = (Button) findViewById(R.id.Enter);
			b.setVisibility(View.INVISIBLE);
			// Hidden buttons still get listeners; only visibility differs between the two states.
			b.setOnClickListener(this);
			
			b = (Button) findViewById(R.id.Remove);
			b.setVisibility(View.INVISIBLE);
			b.setOnClickListener(this);
		}
		TextView txt = (TextView) findViewById(R.id.passwordText);
		// Clears the password field each time the buttons are refreshed.
		txt.setText(""); //$NON-NLS-1$
	}

	@Override
	public void onClick(View v) {
		if (v instanceof Button) {
			Button b = (Button) v;
			// Dispatch compares the visible button text exactly, so a label changed in the layout
			// stops its action from running.
			if (b.getText().equals("SET PASSWORD")) { //$NON-NLS-1$
				savePassword();
			} else if (b.getText().equals("ENTER")) { //$NON-NLS-1$
				startNextActivity();
			} else if (b.getText().equals("REMOVE")) { //$NON-NLS-1$
				removePassword();
			}
		}
	}

	private void startNextActivity() {
		tracker.trackPageView("/Login");
		EditText password = (EditText) findViewById(R.id.passwordText);
		
		if (password.getText().toString().equals("")) { //$NON-NLS-1$
			Toast.makeText(this, "Please enter password.", Toast.LENGTH_SHORT)
					.show();
		} else {
			DBAdapter db = new DBAdapter(this);
			db.open();

			String pass = db.getPassword();

			db.close();
			if (pass.equals(password.getText().toString())) {
				// The field is cleared before leaving, so the typed password is gone when this
				// screen shows again.
				password.setText(""); //$NON-NLS-1$
				
				tracker.trackPageView("/LoginSuccess");
				
				Intent intent = new Intent(
						"com.valvatro.SelectorActivity"); //$NON-NLS-1$
				// The result arrives in onActivityResult, which sends the task to the background.
				startActivityForResult(intent, 123);
			} else {
				Toast.makeText(this, "Incorrect password. Access Denied!",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void removePassword() {
		EditText password = (EditText) findViewById(R.id.passwordText);
		
		if (password.getText().toString().equals("")) { //$NON-NLS-1$
			Toast.makeText(this, "Please enter password.", Toast.LENGTH_SHORT)
					.show();
		} else {
			DBAdapter db = new DBAdapter(this);
			db.open();

			String pass = db.getPassword();

			db.close();
			if (pass.equals(password.getText().toString())) {
				// Reopened for the delete because the database was closed right after the read.
				db.open();
				db.deletePassword();
				db.close();
				Toast.makeText(this, "Password removed successfully.",
						Toast.LENGTH_LONG).show();
				init();
			} else {
				Toast.makeText(this,
						"Password incorrect and cannot be removed.",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void savePassword() {
		EditText password = (EditText) findViewById(R.id.passwordText);

		if (password.getText().toString().equals("")) { //$NON-NLS-1$
			Toast.makeText(this, "Please enter password.", Toast.LENGTH_SHORT)
					.show();
		} else {
			DBAdapter db = new DBAdapter(this);
			db.open();
			String pass = db.getPassword();
			db.close();

			// Any non-null stored value blocks saving; the old password has to be removed first.
			if (pass != null) {
				Toast.makeText(this, "Password already set.",
						Toast.LENGTH_SHORT).show();
			} else {
				
				pass = password.getText().toString();
				db.open();
				db.insertPassword(pass);
				db.close();
				Toast.makeText(this, "Password saved.", Toast.LENGTH_LONG)
						.show();
				init();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back sends the whole task to the background instead of finishing, and returning true
			// consumes the key.
			moveTaskToBack(true);
		} else {
			return (super.onKeyDown(keyCode, event));
		}
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Whatever the result code, leaving SelectorActivity hides the app rather than showing the
		// login screen again.
		moveTaskToBack(true);
	}
	
	/** Called before the activity is destroyed. */
	@Override
	protected void onDestroy() {
	  super.onDestroy();
	  // Stop the tracker when it is no longer needed.
	  tracker.stopSession();
	}
}
