/*
 * Robolectric tests that lock a PNG and a random-byte clip.mp4 through Utils.startEncryptFile,
 * open GalleryView the way the password screen does, and drive its gallery, Launch and Unlock
 * widgets. Preview and launch results arrive on other threads, so checks poll with waitFor, which
 * also idles the main looper so posted UI work runs. Files are locked before startGallery, and the
 * tests expect the list to show them as soon as setup ends.
 */
package com.valvatro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.valvatro.database.DBFileSaveHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.function.BooleanSupplier;

/** The gallery of locked files: view an image, play a video, unlock. */
@RunWith(RobolectricTestRunner.class)
public class GalleryViewTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private ActivityController<? extends GalleryView> controller;
	private GalleryView gallery;
	private File image;
	private File video;
	private byte[] imageBytes;
	private byte[] videoBytes;

	/** A PNG of random pixels, larger than the 1024 bytes that locking shifts. */
	static File writePng(File file) throws Exception {
		// The fixed seed gives the same image on every run, and random pixels compress poorly,
		// which keeps the PNG above 1024 bytes.
		Random random = new Random(7);
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 40; x++) {
			for (int y = 0; y < 30; y++) {
				bitmap.setPixel(x, y, 0xff000000 | random.nextInt(0xffffff));
			}
		}
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Tries up to 200 rounds 50 ms apart, about 10 seconds; the final assert fails the test if
		// the condition never held.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	private void lockImageAndVideo() throws Exception {
		image = writePng(folder.newFile("photo.png"));
		imageBytes = Files.readAllBytes(image.toPath());
		video = folder.newFile("clip.mp4");
		// 3000 bytes reach past the 1024 that locking shifts, so both the shifted and the
		// untouched parts get checked.
		videoBytes = new byte[3000];
		new Random(3).nextBytes(videoBytes);
		Files.write(video.toPath(), videoBytes);
		// Locked in this order; the tests rely on the image being item 0 and the video item 1.
		Utils.startEncryptFile(image.getPath(), false, RuntimeEnvironment.getApplication(), null);
		Utils.startEncryptFile(video.getPath(), false, RuntimeEnvironment.getApplication(), null);
	}

	/** Starts the screen behind the password as Welcome does, through the manifest. */
	private void startGallery() throws Exception {
		Intent intent = new Intent("com.valvatro.SelectorActivity");
		// The action is resolved through the manifest, so the test uses whatever class is declared
		// for it, and asSubclass fails fast if that class is not a GalleryView.
		String name = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
		controller = Robolectric.buildActivity(Class.forName(name).asSubclass(GalleryView.class), intent).setup();
		gallery = controller.get();
	}

	private Gallery items() {
		return (Gallery) gallery.findViewById(R.id.Gallery01);
	}

	private void select(final int position) throws Exception {
		items().setSelection(position);
		// Both fields must reach the position, so the selection has been handled and its preview
		// shown before the test goes on.
		waitFor(() -> gallery.selectedPosition == position && gallery.previewPosition == position);
	}

	private Intent launch() throws Exception {
		gallery.findViewById(R.id.Launch).performClick();
		// peek leaves the intent queued so that the following get can take it.
		waitFor(() -> shadowOf(gallery).peekNextStartedActivity() != null);
		return shadowOf(gallery).getNextStartedActivity();
	}

	private static long previewThreads() {
		// Counts live threads that have a GalleryView$SetterThread frame on their stack. Callers
		// compare the count before and after, since threads from other screens may still be
		// running.
		return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
				.anyMatch(frame -> frame.getClassName().endsWith("GalleryView$SetterThread"))).count();
	}

	private int placeholderOf(ImageView view) {
		// Gives -1 for a drawable that was not built from a resource, such as a decoded thumbnail
		// bitmap.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void galleryListsLockedFilesAndPreviewFollowsSelection() throws Exception {
		lockImageAndVideo();
		startGallery();

		assertEquals(2, items().getAdapter().getCount());
		ImageView imageItem = (ImageView) items().getAdapter().getView(0, null, items());
		assertTrue(imageItem.getDrawable() instanceof BitmapDrawable);
		// The image item shows a decoded bitmap, while the video item, locked with no thumbnail,
		// shows the videos drawable.
		assertEquals(-1, placeholderOf(imageItem));
		ImageView videoItem = (ImageView) items().getAdapter().getView(1, null, items());
		assertEquals(R.drawable.videos, placeholderOf(videoItem));

		TextView path = (TextView) gallery.findViewById(R.id.textView1);
		ImageView preview = (ImageView) gallery.findViewById(R.id.ImageView01);
		// The preview starts at item 0; the path text and the placeholder then follow each new
		// selection.
		waitFor(() -> image.getPath().equals(path.getText().toString()));
		assertEquals(R.drawable.images, placeholderOf(preview));
		select(1);
		waitFor(() -> video.getPath().equals(path.getText().toString()));
		assertEquals(R.drawable.videos, placeholderOf(preview));
	}

	@Test
	public void closingTheScreenStopsItsPreviewThread() throws Exception {
		lockImageAndVideo();
		startGallery();
		select(0);
		long running = previewThreads();

		controller.pause().stop().destroy();
		// Compared with the count taken before teardown rather than with zero, so threads left by
		// other tests don't matter.
		waitFor(() -> previewThreads() < running);
	}

	@Test
	public void withNoLockedFilesEveryActionSaysSo() throws Exception {
		startGallery();
		assertEquals(0, items().getAdapter().getCount());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No files found."));
		// Reset between clicks so each assertion sees the toast of that action, not an earlier
		// one.
		ShadowToast.reset();
		gallery.findViewById(R.id.Launch).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No files found."));
		ShadowToast.reset();
		gallery.findViewById(R.id.Unlock).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No files found."));
	}

	@Test
	public void launchShowsADecryptedCopyOfTheImage() throws Exception {
		lockImageAndVideo();
		startGallery();
		select(0);

		Intent view = launch();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("image/png", view.getType());
		File temp = new File(view.getData().getPath());
		assertArrayEquals(imageBytes, Files.readAllBytes(temp.toPath()));

		// Delivering the viewer's result must delete the decrypted temporary copy.
		shadowOf(gallery).receiveResult(view, 0, null);
		assertFalse(temp.exists());
	}

	@Test
	public void launchOfAFileWhoseLockedCopyIsGoneFails() throws Exception {
		lockImageAndVideo();
		startGallery();
		select(0);
		// With the .lck file gone, launch must report failure instead of starting a viewer.
		assertTrue(new File(image.getPath() + ".lck").delete());

		gallery.findViewById(R.id.Launch).performClick();
		waitFor(() -> "Failed to launch file".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void launchStreamsTheVideoFromTheLocalServer() throws Exception {
		lockImageAndVideo();
		startGallery();
		select(1);

		Intent playback = launch();
		assertEquals("com.valvatro.VideoPlayback", playback.getAction());
		assertEquals(VideoPlayback.class.getName(),
				gallery.getPackageManager().resolveActivity(playback, 0).activityInfo.name);
		String url = playback.getStringExtra("PLAYBACK_URL");
		// The port matches JettyHelper.PORT, and the path is form-encoded as UTF-8 in the query.
		assertEquals("http://localhost:15802/?video=" + URLEncoder.encode(video.getPath(), "UTF-8"), url);

		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		assertEquals("video/mp4", connection.getContentType());
		try (InputStream in = connection.getInputStream()) {
			// The bytes match the original, so the server undid the shift of the first 1024 bytes.
			assertArrayEquals(videoBytes, in.readAllBytes());
		}
		// A path with no matching .lck file gets a 404.
		connection = (HttpURLConnection) new URL("http://localhost:15802/?video="
				+ URLEncoder.encode(image.getPath() + ".none", "UTF-8")).openConnection();
		assertEquals(404, connection.getResponseCode());
	}

	@Test
	public void videoPlaybackPlaysTheGivenUrlWithControls() {
		String url = "http://localhost:15802/?video=%2Fsdcard%2Fclip.mp4";
		Intent intent = new Intent("com.valvatro.VideoPlayback").putExtra("PLAYBACK_URL", url);
		VideoPlayback playback = Robolectric.buildActivity(VideoPlayback.class, intent).setup().get();
		VideoView videoView = (VideoView) playback.findViewById(R.id.VideoView);
		assertEquals(Uri.parse(url).toString(), shadowOf(videoView).getVideoURIString());
		// VideoView has no public getter for its controller, so the private field is read
		// reflectively.
		assertTrue(ReflectionHelpers.getField(videoView, "mMediaController") instanceof MediaController);
	}

	@Test
	public void unlockRestoresTheSelectedFile() throws Exception {
		lockImageAndVideo();
		startGallery();
		select(1);

		gallery.findViewById(R.id.Unlock).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("File decrypted successfully"));
		// Unlock restores the original bytes and removes the .lck file. It also drops the database
		// row and the gallery item, and hands the restored path to the media scanner.
		assertArrayEquals(videoBytes, Files.readAllBytes(video.toPath()));
		assertFalse(new File(video.getPath() + ".lck").exists());
		assertEquals(1, new DBFileSaveHelper(gallery).getAllFiles().size());
		assertEquals(image.getPath(), new DBFileSaveHelper(gallery).getAllFiles().get(0).getFilePath());
		assertEquals(1, items().getAdapter().getCount());
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(video.getPath()));
	}

	@Test
	public void unlockOfAFileWhoseLockedCopyIsGoneKeepsItListed() throws Exception {
		lockImageAndVideo();
		startGallery();
		select(1);
		assertTrue(new File(video.getPath() + ".lck").delete());

		gallery.findViewById(R.id.Unlock).performClick();
		// A failed unlock creates no plain file and keeps both the row and the gallery item.
		assertEquals("An error occured while decrypting this file.", ShadowToast.getTextOfLatestToast());
		assertFalse(video.exists());
		assertEquals(2, new DBFileSaveHelper(gallery).getAllFiles().size());
		assertEquals(2, items().getAdapter().getCount());
	}
}
