/*
 * Thin calls into android.util.Base64 with DEFAULT flags on both sides, so encoded text is
 * line-wrapped and decode reads it back.
 */
package com.valvatro;

import android.util.Base64;

/**
 * Turns the thumbnails of locked files into text for the file store and back.
 */
public class Base64EncodingDecoding {

	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.DEFAULT);
	}

	public static byte[] decode(String data) {
		return Base64.decode(data, Base64.DEFAULT);
	}
}
