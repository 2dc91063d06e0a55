/*
 * Robolectric tests of ShareActivity. Each one builds an ACTION_SEND intent of type image/png and
 * checks that the manifest sends it to ShareActivity. setup() then runs onCreate, and the locking
 * is finished when setup returns, so results are asserted straight after.
 */
package com.valvatro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.valvatro.database.DBFileSaveHelper;
import com.valvatro.database.FileMetaDataVO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/** A file shared to the app is locked. */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private void share(Uri uri) {
		Intent intent = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, uri);
		assertEquals(ShareActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(intent, 0).activityInfo.name);
		Robolectric.buildActivity(ShareActivity.class, intent).setup();
	}

	@Test
	public void sharedImageIsLocked() throws Exception {
		File image = GalleryViewTest.writePng(folder.newFile("shared.png"));
		byte[] original = Files.readAllBytes(image.toPath());
		// Guards the test's premise: the file must pass 1024 bytes so that both the shifted and
		// the unshifted regions are checked.
		assertTrue(original.length > 1024);

		share(Uri.fromFile(image));

		assertEquals("File encrypted successfully.", ShadowToast.getTextOfLatestToast());
		assertFalse(image.exists());
		byte[] locked = Files.readAllBytes(new File(image.getPath() + ".lck").toPath());
		for (int i = 0; i < 1024; i++) {
			// Each of the first 1024 bytes goes up by 1 and wraps through the byte cast, so 0xFF
			// becomes 0x00.
			assertEquals((byte) (original[i] + 1), locked[i]);
		}
		// Bytes from 1024 onward are unchanged, and the two ranges must also have the same length.
		assertArrayEquals(Arrays.copyOfRange(original, 1024, original.length),
				Arrays.copyOfRange(locked, 1024, locked.length));
		List<FileMetaDataVO> rows = new DBFileSaveHelper(RuntimeEnvironment.getApplication()).getAllFiles();
		assertEquals(1, rows.size());
		assertEquals(image.getPath(), rows.get(0).getFilePath());
		// Shared with an image type and no thumbnail, the row is still marked IS_IMAGE and still
		// carries thumbnail data.
		assertEquals("IS_IMAGE", rows.get(0).getIsImage());
		assertNotNull(rows.get(0).getImageData());
		// The original path is handed to the media scanner.
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(image.getPath()));
	}

	@Test
	public void fileThatCannotBeRenamedIsReportedAndLeftIntact() throws Exception {
		File image = GalleryViewTest.writePng(folder.newFile("taken.png"));
		byte[] original = Files.readAllBytes(image.toPath());
		// A directory already sitting at the .lck path blocks locking, so the error toast shows
		// and the original bytes stay as they were.
		assertTrue(new File(image.getPath() + ".lck").mkdir());

		share(Uri.fromFile(image));

		assertEquals("An error occured while encrypting this file.", ShadowToast.getTextOfLatestToast());
		assertArrayEquals(original, Files.readAllBytes(image.toPath()));
	}

	@Test
	public void sharedPathWithNoFileLocksNothing() {
		// A file URI whose file doesn't exist shows no toast and adds no row.
		share(Uri.fromFile(new File(folder.getRoot(), "missing.png")));
		assertNull(ShadowToast.getTextOfLatestToast());
		assertTrue(new DBFileSaveHelper(RuntimeEnvironment.getApplication()).getAllFiles().isEmpty());
	}

	@Test
	public void galleryContentUriIsLockedThroughItsDataColumn() throws Exception {
		ContentValues row = new ContentValues();
		row.put(MediaStore.MediaColumns.DISPLAY_NAME, "gallery.png");
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		// The test reads back the path the provider put in DATA and writes the PNG there, so
		// ShareActivity's content-URI lookup finds a real file.
		Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
		Cursor c = resolver.query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
		assertTrue(c.moveToFirst());
		File image = new File(c.getString(0));
		c.close();
		// The parent folder of that path may not exist yet.
		image.getParentFile().mkdirs();
		GalleryViewTest.writePng(image);

		share(uri);

		assertEquals("File encrypted successfully.", ShadowToast.getTextOfLatestToast());
		assertTrue(new File(image.getPath() + ".lck").exists());
	}
}
