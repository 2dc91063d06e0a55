/*
 * Shows the files recorded by DBFileSaveHelper as locked in a horizontal gallery, with a larger
 * preview and the path of the selected entry, and lets the user unlock or open one. A background
 * SetterThread polls the volatile selectedPosition written by the gallery listener and posts
 * code-200 messages to UIHandler, which updates the preview on the UI thread. Launch runs
 * LaunchAsyncTask, which either copies the locked file to a temp file with its first block shifted
 * back or starts JettyHelper and hands a localhost URL to the playback activity, reporting
 * progress through code-201 messages. Unlock renames the .lck file back, subtracts one from its
 * first bytes in place, removes the database row and rescans media. encryptedFiles is the list
 * that the adapter, handler and task all index by selectedPosition.
 */
package com.valvatro;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvatro.database.DBFileSaveHelper;
import com.valvatro.database.FileMetaDataVO;
import com.valvatro.jetty.JettyHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URLEncoder;
import java.util.ArrayList;

public class GalleryView extends Activity implements View.OnClickListener {

	/**
	 * Created with the activity on the main thread, so messages sent to it from SetterThread and
	 * LaunchAsyncTask are handled on the UI thread.
	 */
	private UIHandler handler = new UIHandler();
	private Button launchButton;
	/**
	 * Decoded copy written by handleImageLaunch for the viewer; deleted in onActivityResult once a
	 * launched activity returns.
	 */
	private File tempFile;
	private ProgressDialog progressDialog;
	private FileMetaDataVO fileMetaDataVO;
	ImageView imageView;
	private ImageAdapter imageAdapter;
	private TextView textView;
	boolean up = false;
	int x = 0;
	/**
	 * Position last previewed; starts at -1 so SetterThread's first pass differs from
	 * selectedPosition 0 and posts a preview.
	 */
	int previewPosition = -1;
	/**
	 * Written by the gallery's selection listener on the UI thread and read by SetterThread and
	 * LaunchAsyncTask, hence volatile; it indexes encryptedFiles.
	 */
	volatile int selectedPosition = 0;
	/**
	 * Set true by SetterThread.run itself and cleared in onDestroy to end its polling loop.
	 */
	volatile boolean runThread = false;
	/**
	 * Rows from DBFileSaveHelper.getAllFiles; getFilePath holds the unlocked path, while the file
	 * on disk sits at that path plus ".lck".
	 */
	private ArrayList<FileMetaDataVO> encryptedFiles;

	/** Called when the activity is first created. */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView so the title-bar spinner toggled by UIHandler is
		// available.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		DBFileSaveHelper dbFileSaveHelper = new DBFileSaveHelper(getApplicationContext());
		encryptedFiles = dbFileSaveHelper.getAllFiles();

		Toast.makeText(getBaseContext(), "Displaying file please wait...", Toast.LENGTH_SHORT).show();

		// The polling thread is started only when there is something to preview; runThread is
		// still false here because the thread sets it itself.
		if (!runThread && encryptedFiles.size() > 0) {
			// keeps the preview in step with the selected gallery item
			SetterThread setterThread = new SetterThread(GalleryView.this);
			Thread thread = new Thread(setterThread);
			thread.start();
		}

		if (encryptedFiles.size() == 0) {
			Toast
					.makeText(
							getBaseContext(),
							"No files found. Please lock some images/videos from phone gallery via Share command.",
							Toast.LENGTH_LONG).show();
		}

		setContentView(R.layout.galleryviewmain);

		// One dialog shared by all launches; 201 messages set its percent out of 100, and the user
		// cannot cancel it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setCancelable(false);
		progressDialog.setMessage("Decrypting file before launch...");
		progressDialog.setMax(100);

		final Gallery ga = (Gallery) findViewById(R.id.Gallery01);
		imageAdapter = new ImageAdapter(this);
		ga.setAdapter(imageAdapter);

		launchButton = (Button) findViewById(R.id.Launch);
		launchButton.setOnClickListener(this);

		Button unLockButton = (Button) findViewById(R.id.Unlock);
		unLockButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (encryptedFiles.size() == 0) {
					Toast
							.makeText(
									getBaseContext(),
									"No files found. Please lock some images/videos from gallery via Share command.",
									Toast.LENGTH_LONG).show();
				} else {
					// Unlocks the current selection; its locked file is expected at the stored
					// path plus ".lck".
					FileMetaDataVO fileMetaDataVO = encryptedFiles.get(selectedPosition);
					File selectedFile = new File(fileMetaDataVO.getFilePath() + ".lck");
					String path = fileMetaDataVO.getFilePath();

					DBFileSaveHelper dbFileSaveHelper = new DBFileSaveHelper(getApplicationContext());

					try {
						// rename before decrypting, so that a missing or stuck locked file stays listed and locked
						File newFile = new File(path);
						if (!selectedFile.renameTo(newFile)) {
							throw new IOException("Unable to rename " + selectedFile.getPath());
						}

						// Opens the renamed file for read and write so decryptFile can rewrite its
						// first block in place; closed in finally even if decryption throws.
						RandomAccessFile raf = new RandomAccessFile(newFile, "rw");
						try {
							decryptFile(raf);
						} finally {
							raf.close();
						}

						// Reached only after the rename and decryption both succeed; the row is
						// removed by the unlocked path.
						dbFileSaveHelper.open();
						System.out.println(dbFileSaveHelper.removeFileMetaDataVO(path));
						dbFileSaveHelper.close();

						// Asks the media scanner to index the restored file so it appears in the
						// phone gallery again.
						addFileToMediaStore(newFile);

						Toast
								.makeText(
										getApplicationContext(),
										"File decrypted successfully and restored to Phone Gallery. This may take some time...",
										Toast.LENGTH_SHORT).show();

						// Reloads the list and installs a fresh adapter so the gallery's items
						// match the table after the removal.
						encryptedFiles = dbFileSaveHelper.getAllFiles();

						imageAdapter = new ImageAdapter(getApplicationContext());
						ga.setAdapter(imageAdapter);

						// With no entries left, the preview area is blanked because no item
						// remains to show.
						if (encryptedFiles.size() == 0) {
							textView.setText("");
							imageView.setImageBitmap(null);
						}
					} catch (Exception e) {
						Toast.makeText(getApplicationContext(), "An error occured while decrypting this file.",
								Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}
			}
		});

		imageView = (ImageView) findViewById(R.id.ImageView01);
		textView = (TextView) findViewById(R.id.textView1);

		// Only records the position; the preview itself is refreshed by SetterThread within about
		// 50 ms.
		ga.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				selectedPosition = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				Toast.makeText(getBaseContext(), "Nothing Selected.", Toast.LENGTH_SHORT).show();
			}
		});

	}

	@Override
	protected void onDestroy() {
		// Stops SetterThread's loop; it exits at its next check of the flag.
		runThread = false;
		super.onDestroy();
	}

	/**
	 * Reverses the lock on an open file: reads at most the first 1024 bytes, subtracts one from
	 * each and writes them back over the same offsets, leaving every later byte untouched.
	 */
	private void decryptFile(RandomAccessFile raf) throws FileNotFoundException, IOException {
		byte[] readBytes = getBytes(raf);
		changeBytes(readBytes, -1);
		writeBytes(raf, readBytes);
	}

	/**
	 * Adds count to every byte in place, wrapping because the compound assignment narrows back to
	 * byte: with count -1, 0x41 becomes 0x40 and 0x00 becomes 0xFF.
	 */
	private void changeBytes(byte[] readBytes, int count) {
		for (int i = 0; i < readBytes.length; i++) {
			readBytes[i] += count;
		}
	}

	/**
	 * Reads from offset 0 into a buffer of min(length, 1024) bytes: a 300-byte file yields a
	 * 300-byte array, a 5000-byte file a 1024-byte one, an empty file an empty array.
	 */
	private byte[] getBytes(RandomAccessFile raf) throws FileNotFoundException, IOException {
		byte[] readBytes;
		raf.seek(0);
		long totalFileSize = raf.length();

		if (totalFileSize > 1024) {
			readBytes = new byte[1024];
		} else {
			readBytes = new byte[(int) totalFileSize];
		}

		raf.read(readBytes);
		return readBytes;
	}

	/**
	 * Seeks back to 0 because getBytes left the file pointer after the block it read; the write
	 * then overwrites exactly that many bytes.
	 */
	private void writeBytes(RandomAccessFile raf, byte[] readBytes) throws FileNotFoundException, IOException {
		raf.seek(0);
		raf.write(readBytes);
	}

	private void addFileToMediaStore(File selectedFile) {
		// No MIME type or completion callback is passed; the scan runs asynchronously.
		MediaScannerConnection.scanFile(this, new String[] { selectedFile.getPath() }, null, null);
	}

	@Override
	public void onClick(View v) {
		// Only the launch button is routed here; unlock has its own listener.
		if (v == launchButton) {
			if (encryptedFiles.size() == 0) {
				Toast
						.makeText(
								getBaseContext(),
								"No files found. Please lock some images/videos from gallery via Share command.",
								Toast.LENGTH_LONG).show();
			} else {
				// Reset before the task starts so the previous launch's final percent is not
				// shown.
				progressDialog.setProgress(0);

				new LaunchAsyncTask().execute(new Object());

				progressDialog.show();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result, for either the video (123) or image (200) request, deletes the decoded temp
		// copy; tempFile stays null until an image has been launched.
		if (tempFile != null) {
			tempFile.delete();
		}
	}

	/**
	 * Takes 200 messages to refresh the preview for selectedPosition and 201 messages to move the
	 * launch progress dialog.
	 */
	class UIHandler extends Handler {

		// Gets the msg
		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);

			switch (message.what) {
			// 200: preview update for the selected item
			case 200:

				// SetterThread sends only IS_NOT_IMAGE and puts no DATA in its bundle; DATA is
				// read only in the IS_IMAGE branch.
				byte[] data = (byte[]) message.getData().get("DATA");
				String imageType = message.getData().getString("IMAGE_TYPE");
				if (imageType.equals("IMAGE_LOADING")) {
					setProgressBarIndeterminateVisibility(true);
					Toast.makeText(getBaseContext(), "Displaying file please wait...", Toast.LENGTH_SHORT).show();
				} else if (imageType.equals("IS_IMAGE")) {
					setProgressBarIndeterminateVisibility(false);
					// Catching Error as well as Exception means an OutOfMemoryError from decoding
					// falls back to the generic image icon instead of ending the app.
					try {
						imageView.setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
					} catch (Exception expt) {
						Toast.makeText(getBaseContext(), "Unable to preview file.", Toast.LENGTH_SHORT).show();
						imageView.setImageResource(R.drawable.images);
						expt.printStackTrace();
					} catch (Error error) {
						Toast.makeText(getBaseContext(), "Unable to preview file.", Toast.LENGTH_SHORT).show();
						imageView.setImageResource(R.drawable.images);
						error.printStackTrace();
					}

					FileMetaDataVO fileMetaDataVO = encryptedFiles.get(selectedPosition);
					textView.setText(fileMetaDataVO.getFilePath());

				} else if (imageType.equals("IS_NOT_IMAGE")) {
					setProgressBarIndeterminateVisibility(false);
					FileMetaDataVO fileMetaDataVO = encryptedFiles.get(selectedPosition);
					textView.setText(fileMetaDataVO.getFilePath());

					if (fileMetaDataVO.getFilePath().endsWith(".lck")) {
						imageView.setImageResource(R.drawable.iconlock);
					} else if (fileMetaDataVO.getFilePath().toLowerCase().endsWith(".3gp")) {
						imageView.setImageResource(R.drawable.videos);
					} else if (fileMetaDataVO.getFilePath().toLowerCase().endsWith(".3gpp")) {
						imageView.setImageResource(R.drawable.videos);
					} else if (fileMetaDataVO.getFilePath().toLowerCase().endsWith(".mp4")) {
						imageView.setImageResource(R.drawable.videos);
					} else if (fileMetaDataVO.getFilePath().toLowerCase().endsWith(".wmv")) {
						imageView.setImageResource(R.drawable.videos);
					} else if (fileMetaDataVO.getFilePath().toLowerCase().endsWith(".avi")) {
						imageView.setImageResource(R.drawable.videos);
					} else if (fileMetaDataVO.getFilePath().toLowerCase().endsWith(".mpg")) {
						imageView.setImageResource(R.drawable.videos);
					} else if (fileMetaDataVO.getFilePath().toLowerCase().endsWith(".mp3")) {
						imageView.setImageResource(R.drawable.audio);
					} else if (fileMetaDataVO.getFilePath().toLowerCase().endsWith(".midi")) {
						imageView.setImageResource(R.drawable.audio);
					} else if (fileMetaDataVO.getFilePath().toLowerCase().endsWith(".mid")) {
						imageView.setImageResource(R.drawable.audio);
					} else if (fileMetaDataVO.getFilePath().toLowerCase().endsWith(".amr")) {
						imageView.setImageResource(R.drawable.audio);
					} else if (fileMetaDataVO.getFilePath().toLowerCase().endsWith(".aac")) {
						imageView.setImageResource(R.drawable.audio);
					} else if (fileMetaDataVO.getFilePath().toLowerCase().endsWith(".m4a")) {
						imageView.setImageResource(R.drawable.audio);
					} else if (fileMetaDataVO.getFilePath().toLowerCase().endsWith(".txt")) {
						imageView.setImageResource(R.drawable.text);
					} else if (fileMetaDataVO.getFilePath().toLowerCase().endsWith(".jpg")) {
						imageView.setImageResource(R.drawable.images);
					} else if (fileMetaDataVO.getFilePath().toLowerCase().endsWith(".jpeg")) {
						imageView.setImageResource(R.drawable.images);
					} else if (fileMetaDataVO.getFilePath().toLowerCase().endsWith(".png")) {
						imageView.setImageResource(R.drawable.images);
					} else if (fileMetaDataVO.getFilePath().toLowerCase().endsWith(".gif")) {
						imageView.setImageResource(R.drawable.images);
					} else if (fileMetaDataVO.getFilePath().toLowerCase().endsWith(".bmp")) {
						imageView.setImageResource(R.drawable.images);
					} else if (fileMetaDataVO.getFilePath().toLowerCase().endsWith("/")) {
						imageView.setImageResource(R.drawable.folder);
					} else if (fileMetaDataVO.getFilePath().toLowerCase().endsWith(".zip")) {
						imageView.setImageResource(R.drawable.archive);
					} else if (fileMetaDataVO.getFilePath().toLowerCase().endsWith(".gzip")) {
						imageView.setImageResource(R.drawable.archive);
					} else if (fileMetaDataVO.getFilePath().toLowerCase().endsWith(".gz")) {
						imageView.setImageResource(R.drawable.archive);
					} else
						imageView.setImageResource(R.drawable.unknown);
				}
				break;

			// Progress update; a PROGRESS_ERROR string also shows a toast and closes the dialog,
			// which is how LaunchAsyncTask reports failure.
			case 201:
				Bundle bundle = message.getData();
				int percent = bundle.getInt("PROGRESS_PERCENT");
				progressDialog.setProgress(percent);
				if (bundle.getString("PROGRESS_ERROR") != null) {
					Toast.makeText(getBaseContext(), bundle.getString("PROGRESS_ERROR"), Toast.LENGTH_LONG).show();
					progressDialog.dismiss();
				}
				break;
			}
		}

	}

	/**
	 * Polls every 50 ms and posts a preview message only when the selection has moved since the
	 * last post.
	 */
	class SetterThread implements Runnable {

		private GalleryView galleryView;

		public SetterThread(GalleryView galleryView) {
			this.galleryView = galleryView;
		}

		@Override
		public void run() {
			// Set inside the thread so that onDestroy can clear it at any time; the loop checks it
			// before each pass.
			runThread = true;
			while (runThread) {
				try {
					if (previewPosition == selectedPosition) {
						Thread.sleep(50);
						continue;
					}
					// Recorded before sending so each change of selection produces exactly one
					// message.
					previewPosition = selectedPosition;
					Bundle bundle = new Bundle();
					bundle.putString("IMAGE_TYPE", "IS_NOT_IMAGE");
					Message message = Message.obtain();
					message.what = 200;
					message.setData(bundle);
					// Targets the passed activity's handler so handleMessage runs on the UI
					// thread.
					message.setTarget(galleryView.handler);
					message.sendToTarget();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Opens the selected entry off the UI thread: image entries are decoded to a temp file and
	 * shown with ACTION_VIEW, all others are streamed through the local Jetty server.
	 */
	class LaunchAsyncTask extends AsyncTask {

		@Override
		protected Object doInBackground(Object... params) {
			try {
				// Kept in the activity field; any exception from either path becomes a 201 message
				// carrying 100 percent and an error text.
				fileMetaDataVO = encryptedFiles.get(selectedPosition);
				if (fileMetaDataVO.getIsImage().equals("IS_IMAGE")) {
					handleImageLaunch(fileMetaDataVO);
				} else {
					handleVideoLaunch(fileMetaDataVO);
				}
			} catch (Exception e) {
				e.printStackTrace();

				Bundle bundle = new Bundle();
				bundle.putInt("PROGRESS_PERCENT", 100);
				bundle.putString("PROGRESS_ERROR", "Failed to launch file");
				Message message = Message.obtain();
				message.what = 201;
				message.setData(bundle);
				message.setTarget(handler);
				message.sendToTarget();
			}
			// Reached after success or failure, so the dialog closes either way.
			progressDialog.dismiss();
			return null;
		}

		/**
		 * Waits for JettyHelper.isRunning, sleeping 5 s between checks and reporting i*20 percent;
		 * after five waits (20, 40, 60, 80, 100, about 25 s) a server still not running makes it
		 * throw, and doInBackground reports the error.
		 */
		private void handleVideoLaunch(FileMetaDataVO fileMetaDataVO) throws Exception {
			JettyHelper.start();
			int i = 1;
			while (!JettyHelper.isRunning) {
				if (i > 5) {
					throw new Exception("Unable to launch video");
				}
				Thread.sleep(5000);
				Bundle bundle = new Bundle();
				bundle.putInt("PROGRESS_PERCENT", i * 20);

				Message message = Message.obtain();
				message.what = 201;
				message.setData(bundle);
				message.setTarget(handler);
				message.sendToTarget();

				i++;
			}

			String filePath = fileMetaDataVO.getFilePath();
			// The one-argument URLEncoder.encode uses the platform default charset; spaces become
			// '+' and '/' becomes %2F, so the whole path fits in one query parameter.
			filePath = URLEncoder.encode(filePath);
			// Points the playback activity at the local server on JettyHelper.PORT; request code
			// 123 leads to onActivityResult when it returns.
			String url = "http://localhost:" + JettyHelper.PORT + "/?video=" + filePath;
			Intent videoPlayback = new Intent("com.valvatro.VideoPlayback");
			videoPlayback.putExtra("PLAYBACK_URL", url);
			startActivityForResult(videoPlayback, 123);
		}

		/**
		 * Copies path plus ".lck" to a temp file 1024 bytes at a time, subtracting one from each
		 * byte of the first block only, then opens the copy; the locked file itself is left as it
		 * is.
		 */
		private void handleImageLaunch(FileMetaDataVO fileMetaDataVO) throws Exception {
			tempFile = File.createTempFile(System.currentTimeMillis() + "", ".txt");
			FileInputStream fis = new FileInputStream(new File(fileMetaDataVO.getFilePath() + ".lck"));
			FileOutputStream fos = new FileOutputStream(tempFile);
			// available() serves as the total for percentages: for a 3000-byte file reporting
			// 3000, blocks of 1024, 1024 and 952 give 34, 68 and 100.
			long available = fis.available();
			long bytesWritten = 0;
			byte[] dataArray = new byte[1024];
			int count = fis.read(dataArray);
			boolean bytesDecrypted = false;

			while (count != -1) {
				// only the first block is shifted when locked
				if (!bytesDecrypted) {
					for (int i = 0; i < count; i++) {
						dataArray[i] = (byte) (dataArray[i] - 1);
					}
					bytesDecrypted = true;
				}
				fos.write(dataArray, 0, count);
				bytesWritten = bytesWritten + count;
				int percent = (int) ((bytesWritten * 100) / available);
				Bundle bundle = new Bundle();
				bundle.putInt("PROGRESS_PERCENT", percent);

				Message message = Message.obtain();
				message.what = 201;
				message.setData(bundle);
				message.setTarget(handler);
				message.sendToTarget();
				count = fis.read(dataArray);
			}

			fis.close();
			fos.close();

			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			// The MIME type comes from the text after the last '.', lowercased, so "IMG_1.JPG"
			// gives "jpg"; the temp file's own .txt suffix has no effect since the type is set
			// explicitly.
			intent.setDataAndType(Uri.fromFile(tempFile), MimeTypeMap.getSingleton().getMimeTypeFromExtension(
					fileMetaDataVO.getFilePath().toLowerCase().substring(fileMetaDataVO.getFilePath().lastIndexOf('.') + 1)));
			startActivityForResult(intent, 200);
		}

	}

	/**
	 * Supplies one 150x120 thumbnail per entry, reading the activity's current encryptedFiles on
	 * every call.
	 */
	public class ImageAdapter extends BaseAdapter {
		int imageBackground;
		private Context ctx;

		public ImageAdapter(Context c) {

			ctx = c;
			// Reads galleryItemBackground from the theme's Gallery1 styleable, with 1 returned
			// when the attribute is unset; the TypedArray is recycled right after.
			TypedArray ta = obtainStyledAttributes(R.styleable.Gallery1);
			imageBackground = ta.getResourceId(R.styleable.Gallery1_android_galleryItemBackground, 1);
			ta.recycle();
		}

		@Override
		public int getCount() {
			return encryptedFiles.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView i = null;
			// Reuses convertView when it is an ImageView, otherwise creates a new one.
			if (convertView != null && convertView instanceof ImageView) {
				i = (ImageView) convertView;
			} else {
				i = new ImageView(ctx);
			}

			FileMetaDataVO fileMetaDataVO = encryptedFiles.get(position);

			// Image entries always decode their stored Base64 thumbnail; other entries use a
			// stored thumbnail when one is present and otherwise a type icon picked by the same
			// suffix rules as UIHandler.
			if (fileMetaDataVO.getIsImage().equals("IS_IMAGE")) {
				String imageString = fileMetaDataVO.getImageData();
				byte[] imageBytes = Base64EncodingDecoding.decode(imageString);
				i.setImageBitmap(BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length));
			} else if (fileMetaDataVO.getIsImage().equals("IS_NOT_IMAGE")) {
				if (fileMetaDataVO.getImageData() != null && fileMetaDataVO.getImageData().length() != 0) {
					String imageString = fileMetaDataVO.getImageData();
					byte[] imageBytes = Base64EncodingDecoding.decode(imageString);
					i.setImageBitmap(BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length));
				} else {
					if (fileMetaDataVO.getFilePath().endsWith(".lck")) {
						i.setImageResource(R.drawable.iconlock);
					} else if (fileMetaDataVO.getFilePath().toLowerCase().endsWith(".3gp")) {
						i.setImageResource(R.drawable.videos);
					} else if (fileMetaDataVO.getFilePath().toLowerCase().endsWith(".3gpp")) {
						i.setImageResource(R.drawable.videos);
					} else if (fileMetaDataVO.getFilePath().toLowerCase().endsWith(".mp4")) {
						i.setImageResource(R.drawable.videos);
					} else if (fileMetaDataVO.getFilePath().toLowerCase().endsWith(".wmv")) {
						i.setImageResource(R.drawable.videos);
					} else if (fileMetaDataVO.getFilePath().toLowerCase().endsWith(".avi")) {
						i.setImageResource(R.drawable.videos);
					} else if (fileMetaDataVO.getFilePath().toLowerCase().endsWith(".mpg")) {
						i.setImageResource(R.drawable.videos);
					} else if (fileMetaDataVO.getFilePath().toLowerCase().endsWith(".mp3")) {
						i.setImageResource(R.drawable.audio);
					} else if (fileMetaDataVO.getFilePath().toLowerCase().endsWith(".midi")) {
						i.setImageResource(R.drawable.audio);
					} else if (fileMetaDataVO.getFilePath().toLowerCase().endsWith(".mid")) {
						i.setImageResource(R.drawable.audio);
					} else if (fileMetaDataVO.getFilePath().toLowerCase().endsWith(".amr")) {
						i.setImageResource(R.drawable.audio);
					} else if (fileMetaDataVO.getFilePath().toLowerCase().endsWith(".aac")) {
						i.setImageResource(R.drawable.audio);
					} else if (fileMetaDataVO.getFilePath().toLowerCase().endsWith(".m4a")) {
						i.setImageResource(R.drawable.audio);
					} else if (fileMetaDataVO.getFilePath().toLowerCase().endsWith(".txt")) {
						i.setImageResource(R.drawable.text);
					} else if (fileMetaDataVO.getFilePath().toLowerCase().endsWith(".jpg")) {
						i.setImageResource(R.drawable.images);
					} else if (fileMetaDataVO.getFilePath().toLowerCase().endsWith(".jpeg")) {
						i.setImageResource(R.drawable.images);
					} else if (fileMetaDataVO.getFilePath().toLowerCase().endsWith(".png")) {
						i.setImageResource(R.drawable.images);
					} else if (fileMetaDataVO.getFilePath().toLowerCase().endsWith(".gif")) {
						i.setImageResource(R.drawable.images);
					} else if (fileMetaDataVO.getFilePath().toLowerCase().endsWith(".bmp")) {
						i.setImageResource(R.drawable.images);
					} else if (fileMetaDataVO.getFilePath().toLowerCase().endsWith("/")) {
						i.setImageResource(R.drawable.folder);
					} else if (fileMetaDataVO.getFilePath().toLowerCase().endsWith(".zip")) {
						i.setImageResource(R.drawable.archive);
					} else if (fileMetaDataVO.getFilePath().toLowerCase().endsWith(".gzip")) {
						i.setImageResource(R.drawable.archive);
					} else if (fileMetaDataVO.getFilePath().toLowerCase().endsWith(".gz")) {
						i.setImageResource(R.drawable.archive);
					} else {
						i.setImageResource(R.drawable.unknown);
					}
				}
			}

			// FIT_XY stretches every thumbnail to the fixed 150x120 cell whatever its aspect
			// ratio.
			i.setScaleType(ImageView.ScaleType.FIT_XY);
			i.setLayoutParams(new Gallery.LayoutParams(150, 120));
			i.setBackgroundResource(imageBackground);
			return i;
		}

	}

}
