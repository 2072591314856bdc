/*
 * Resolves names against one folder on external storage and can check for an entry there or create
 * a subfolder.
 */
package com.soltalix.aiyou.photo;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * The folder on external storage where cropped photos are kept.
 */
public class PictrueFileUtils {
	public static final String SDPATHONE = Environment.getExternalStorageDirectory().getPath() + "/Aiyoufmats/";

	public static boolean isFileExist(String fileName) {
		return new File(SDPATHONE + fileName).exists();
	}

	public static File createSDDir(String dirName) throws IOException {
		File dir = new File(SDPATHONE + dirName);
		// mkdirs also creates missing parent folders; an IOException is thrown only when the
		// folder is absent and could not be made.
		if (!dir.exists() && !dir.mkdirs()) {
			throw new IOException("cannot create " + dir);
		}
		return dir;
	}
}
