/*
 * Locks a file in place: saveFileToStore records its path, image flag and an optional Base64 PNG
 * thumbnail through DBFileSaveHelper, then the file is renamed with a .lck suffix and encryptFile
 * shifts its leading bytes through a RandomAccessFile opened before the rename. getBytes,
 * changeBytes and writeBytes form the byte pipeline: they read at most the first 1024 bytes, add a
 * fixed amount to each and write them back at offset 0. Finally the original path is passed to the
 * media scanner, and a toast reports the outcome.
 */
package com.valvatro;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.widget.Toast;

import com.valvatro.database.DBFileSaveHelper;
import com.valvatro.database.FileMetaDataVO;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class Utils {
	
	/**
	 * Does nothing and shows no message when filePath does not exist. Any exception along the way,
	 * including a failed rename, shows the error toast instead of reaching the caller.
	 */
	public static void startEncryptFile(String filePath, boolean displayMsg, Context context, Bitmap bitmap) {
		try {
			File selectedFile = new File(filePath); 
			if (selectedFile.exists()) {
				String name = selectedFile.getName();
				// The handle is opened before the rename and keeps addressing the same file
				// afterwards, so encryptFile changes the renamed .lck file.
				RandomAccessFile rf = new RandomAccessFile(selectedFile, "rw"); //$NON-NLS-1$

				// The metadata row is saved before the rename, so the stored path is the name
				// without the .lck suffix.
				try {
					// Save file into file storage 
					saveFileToStore(selectedFile, context, bitmap);

					// rename before encrypting, so that a file that cannot be renamed is left unchanged
					if (!selectedFile.renameTo(new File(selectedFile.getPath() + ".lck"))) { //$NON-NLS-1$
						throw new IOException("Unable to rename " + selectedFile.getPath()); //$NON-NLS-1$
					}

					// perform encryption
					encryptFile(rf);
				} finally {
					// Closed in finally so the handle is released even when the rename or the
					// write throws.
					rf.close();
				}

				// Scans the original path, which no longer exists after the rename.
				removeFileFromMediaStore(name, selectedFile.getParent(),context);

				if (displayMsg) {
					Toast.makeText(context, "File encrypted successfully.",
							Toast.LENGTH_SHORT).show();
				}
			}
		} catch (Exception e) {
			Toast.makeText(context,
							"An error occured while encrypting this file.",
							Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	/**
	 * Only the bytes that getBytes returns are changed; the rest of the file keeps its content.
	 */
	private static void encryptFile(RandomAccessFile rf)
			throws FileNotFoundException, IOException {
		// get the bytes that have to be encrypted
		byte[] readBytes = getBytes(rf);

		// Change the bytes
		changeBytes(readBytes, 1);

		// write changed bytes to file
		writeBytes(rf, readBytes);
	}

	private static void writeBytes(RandomAccessFile rf, byte[] readBytes)
			throws FileNotFoundException, IOException {
		rf.seek(0);
		rf.write(readBytes);
	}

	/**
	 * Adds change to each byte with wrapping byte arithmetic: with change 1, 0x7F becomes 0x80 and
	 * 0xFF becomes 0x00, so a second pass with -1 restores the original values.
	 */
	private static void changeBytes(byte[] readBytes, int change) {
		for (int index = 0; index < readBytes.length; index++) {
			readBytes[index] += change;
		}
	}

	private static byte[] getBytes(RandomAccessFile rf)
			throws FileNotFoundException, IOException {
		rf.seek(0);
		long totalFileSize = rf.length();
		byte[] readBytes;

		// Caps the buffer at 1024 bytes: a 5000-byte file yields 1024 bytes, a 300-byte file
		// yields all 300, and an empty file yields an empty array.
		if (totalFileSize > 1024) {
			readBytes = new byte[1024];
		} else {
			readBytes = new byte[(int) totalFileSize];
		}

		rf.read(readBytes);
		return readBytes;
	}

	// Remove the file element from the media store

	private static void removeFileFromMediaStore(String name, String parent, Context context) {
		try {
			MediaScannerConnection.scanFile(context, new String[] { new File(parent, name).getPath() }, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
	
	/**
	 * The image flag comes only from the extension, matched case-insensitively, so a bitmap passed
	 * by the caller can store a thumbnail while the flag stays IS_NOT_IMAGE.
	 */
	private static void saveFileToStore(File selectedFile, Context context, Bitmap bitmap) {
		DBFileSaveHelper dbFileSaveHelper = new DBFileSaveHelper(context);		
		// Opens its own DBFileSaveHelper for this one insert and closes it at the end.
		dbFileSaveHelper.open();
		FileMetaDataVO fileMetaDataVO = new FileMetaDataVO();
		fileMetaDataVO.setFilePath(selectedFile.getPath());
		boolean isImage = false;
		if(selectedFile.getPath().toLowerCase().endsWith(".jpg")) //$NON-NLS-1$
			isImage = true;
		else if(selectedFile.getPath().toLowerCase().endsWith(".jpeg")) //$NON-NLS-1$
			isImage = true;
		else if(selectedFile.getPath().toLowerCase().endsWith(".png")) //$NON-NLS-1$
			isImage = true;
		else if(selectedFile.getPath().toLowerCase().endsWith(".gif")) //$NON-NLS-1$
			isImage = true;
		else if(selectedFile.getPath().toLowerCase().endsWith(".bmp")) //$NON-NLS-1$
			isImage = true;
		// A bitmap passed by the caller takes precedence; otherwise an image file is decoded and
		// shrunk, and a null result leaves imgdata unset.
		if(bitmap != null) {			
			byte[] imageBytes = convertBitmapToBytes(bitmap);
			String imageString = Base64EncodingDecoding.encode(imageBytes);
			fileMetaDataVO.setImageData(imageString);
		} else if(isImage) {						
			Bitmap bmp = readSizeImage(selectedFile);
			if(bmp != null) {
				byte[] imageBytes = convertBitmapToBytes(bmp);
				String imageString = Base64EncodingDecoding.encode(imageBytes);
				fileMetaDataVO.setImageData(imageString);
			}
		}
		fileMetaDataVO.setIsImage(isImage ? "IS_IMAGE" : "IS_NOT_IMAGE"); //$NON-NLS-1$ //$NON-NLS-2$
		dbFileSaveHelper.addFileMetaDataVO(fileMetaDataVO);
		dbFileSaveHelper.close();		
	}
	
	/**
	 * Returns null when decoding fails or memory runs out; an undecodable file gives a null
	 * bitmap, whose getWidth call throws and is caught below.
	 */
	private static Bitmap readSizeImage(File selectedFile) {		
		try {
			FileInputStream fis = new FileInputStream(selectedFile);
			
			Bitmap icon = BitmapFactory.decodeStream(fis);		       
			fis.close();

	        int width = icon.getWidth();
	        int height = icon.getHeight();
	         
	        // create a matrix for the manipulation
	        Matrix bMatrix = new Matrix();
	        // resize the bit map
	        int newWidth = 150;
	        int newHeight = 120;
	        
	        // Scales each axis separately to 150x120, ignoring aspect ratio: a 600x480 image
	        // scales by 0.25 on both axes, a 300x300 one by 0.5 and 0.4.
	        float scaleWidth = ((float) newWidth) / width;
	        float scaleHeight = ((float) newHeight) / height;	         
	        bMatrix.postScale(scaleWidth, scaleHeight);
	        // recreate the new Bitmap and set it back
	        return Bitmap.createBitmap(icon, 0, 0, width, height, bMatrix, true);
		} catch (OutOfMemoryError ome) {
			// OutOfMemoryError is an Error, not an Exception, so it needs its own catch to reach
			// the null return.
			ome.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}	       
		return null;
	}
	
	private static byte[] convertBitmapToBytes(Bitmap bmp) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Encodes to PNG in memory; these bytes are what gets Base64-encoded into imgdata.
		bmp.compress(Bitmap.CompressFormat.PNG, 80, baos);
		return baos.toByteArray();
	}
}
