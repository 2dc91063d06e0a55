/*
 * When created, this list screen shows the welcome layout as its content and does nothing more.
 */
package com.valvatro;

import android.app.ListActivity;
import android.os.Bundle;

public class DirectoryListActivity extends ListActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.welcome);

    }
}
