/*
 * Locks a shared file. The EXTRA_STREAM URI becomes a filesystem path, and a mini thumbnail is
 * made only for a video MIME type. Both go to Utils.startEncryptFile, and the activity then
 * finishes without showing a screen.
 */
package com.valvatro;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

/**
 * Receives an image or a video shared from the phone's gallery and locks it.
 */
public class ShareActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Uri uri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
		// A missing stream extra or a path that can't be resolved locks nothing, but the activity
		// still finishes.
		String path = uri == null ? null : getPath(uri);
		if (path != null) {
			Bitmap thumbnail = null;
			String type = getIntent().getType();
			if (type != null && type.startsWith("video/")) { //$NON-NLS-1$
				thumbnail = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
			}
			Utils.startEncryptFile(path, true, this, thumbnail);
		}
		finish();
	}

	private String getPath(Uri uri) {
		// File URIs already hold the path; any other URI is read through its MediaStore DATA
		// column, giving null when the cursor is null or empty.
		if ("file".equals(uri.getScheme())) { //$NON-NLS-1$
			return uri.getPath();
		}
		String path = null;
		Cursor c = getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
		if (c != null) {
			if (c.moveToFirst()) {
				path = c.getString(0);
			}
			c.close();
		}
		return path;
	}
}
