/*
 * Appends text as one line to a named file in the app's external cache directory. Each call opens
 * the file in append mode, writes, flushes and closes it, printing and swallowing every I/O error.
 * Before Froyo the directory path is built from the external storage root and the package name. If
 * no cache directory is available the call does nothing.
 */
package com.lorvebex.gpsodometer;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public final class LogFileWriter {

	public static void appendToCacheFile(final Context context, final String filename, final String pTxt) {
		String txt = pTxt;
		// "a" becomes "a\n" and "a\n" stays as is, so each call adds exactly one line ending; ""
		// writes just "\n".
		if(!txt.endsWith("\n")) txt += "\n";
		
		File cacheDir = null;
		// getExternalCacheDir returns null when external storage is unavailable, which the null
		// check below turns into a silent no-op.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			cacheDir = context.getExternalCacheDir();
		}
		else {
			final String cacheDirPath = "/" + context.getApplicationInfo().packageName + "/cache/";
			final File sdCard = Environment.getExternalStorageDirectory();
			cacheDir = new File(sdCard.getAbsolutePath() + cacheDirPath);
		}
		
		if(cacheDir != null) {
			cacheDir.mkdirs();
			final File cacheFile = new File(cacheDir, filename);
			
			BufferedOutputStream buf = null;
			try {
				FileOutputStream fileOutputStream = new FileOutputStream(cacheFile, true);
				buf = new BufferedOutputStream(fileOutputStream);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			if(buf != null) {
				// Encodes with the platform's default charset.
				final OutputStreamWriter osw = new OutputStreamWriter(buf);
				try {
					osw.write(txt);
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					// Flushed and closed in separate try blocks so close still runs if write or
					// flush fails.
					osw.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					osw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}// end if buf != null
		}
	}
}
