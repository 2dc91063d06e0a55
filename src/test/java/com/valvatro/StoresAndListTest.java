/*
 * Two Robolectric checks. The directory list activity builds with a list view, and
 * DBFileSystemAdapter stores one filesystem string that reads back and can be deleted.
 */
package com.valvatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The directory list screen and the filesystem value store. */
@RunWith(RobolectricTestRunner.class)
public class StoresAndListTest {

	@Test
	public void directoryListActivityOpens() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DirectoryListActivity.class);
		DirectoryListActivity activity = Robolectric.buildActivity(DirectoryListActivity.class, intent).setup().get();
		assertNotNull(activity.getListView());
	}

	@Test
	public void fileSystemValueIsStoredReadAndDeleted() {
		DBFileSystemAdapter adapter = new DBFileSystemAdapter(RuntimeEnvironment.getApplication()).open();
		// A fresh store reads as null before anything is inserted, and reads as null again after
		// delete.
		assertNull(adapter.getFileSystem());
		adapter.insertFileSystem("/sdcard");
		assertEquals("/sdcard", adapter.getFileSystem());
		// Returns true here, where a value was stored.
		assertTrue(adapter.deleteFileSystem());
		assertNull(adapter.getFileSystem());
		// open() returns the adapter used for every call, and close() ends its use.
		adapter.close();
	}
}
