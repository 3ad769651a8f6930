/*
 * Builds the save directory as storage root + module + "/files"; only the SD-card branch adds a
 * trailing slash.
 */
package com.drarerel.ecsh.common;

import android.content.Context;

public class FileManager {
	public static String getSaveFilePath(Context _context) {
		if (CommonUtil.hasSDCard()) {
			return CommonUtil.getRootFilePath() + Common.getModule(_context) + "/files/";
		} else {
			return CommonUtil.getRootFilePath() + Common.getModule(_context) + "/files";
		}
	}
}
