/*
 * Groups the icon view and name text view shown for one file.
 */
package com.valvatro;

import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder {
	/**
	 * Icon that stores the icon of the file
	 */
	protected ImageView icon;

	/**
	 * Text that stores the name of the file
	 */
	protected TextView text;	
}
