/*
 * Captures recent logcat output from a chosen buffer into a private file, zips it into a fixed
 * file on external storage, and returns that zip, or null on an I/O failure. collectLogCat builds
 * the command, streams the process output to disk with AndroidUtils.copyStream, and hands the file
 * to zipFiles. Both methods release their streams through closeQuietly whether or not a step
 * fails.
 */
package com.zensadex.android.voicecontrolcommons.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class LogCatCollector {

	public static File collectLogCat(final Context context, final String buffer) {
		List<String> cmdLine = new ArrayList<String>();
		cmdLine.add("logcat");            // base command. "logcat" means current log. "logcat -d" means dump

		cmdLine.add("-b");
		cmdLine.add(buffer);

		// set other params
		final int lines = 1000;

		// The default asks for the last 1000 lines with timestamps. Below API 8 the -t pair is
		// replaced by -d, which dumps the buffer and exits, giving for example "logcat -b main -v
		// time -d".
		List<String> commandParms = new ArrayList<String>(Arrays.asList("-t", Integer.toString(lines), "-v", "time"));
		final int indexOfParam = commandParms.indexOf("-t");
		if ((indexOfParam >= 0) && (indexOfParam < commandParms.size())) {
			if (Build.VERSION.SDK_INT < 8) {
				// Removing index+1 before index keeps the first index valid; in the other order,
				// the second removal would drop -v instead of 1000.
				commandParms.remove(indexOfParam + 1);
				commandParms.remove(indexOfParam);
				commandParms.add("-d");
			}
		}

		cmdLine.addAll(commandParms);

		File testDir = context.getDir("logcat_test", Context.MODE_PRIVATE);
		//noinspection ResultOfMethodCallIgnored
		testDir.mkdirs();
		File outFile = new File(testDir, "logcat.log");

		if (outFile.exists()) {
			//noinspection ResultOfMethodCallIgnored
			outFile.delete();
		}

		File result = null;
		Process process = null;
		BufferedInputStream inputStream = null;
		FileOutputStream fos = null;
		try {
			process = Runtime.getRuntime().exec(cmdLine.toArray(new String[cmdLine.size()]));
			inputStream = new BufferedInputStream(process.getInputStream(), 16384);

			fos = new FileOutputStream(outFile, false);

			AndroidUtils.copyStream(inputStream, fos);

			// Both streams are closed here before zipping so the capture is complete on disk; the
			// finally block closes them again, which closeQuietly tolerates.
			inputStream.close();
			fos.close();

			// store the zipped log on the external storage
			String logDir = "voice-control";

			File storage = Environment.getExternalStorageDirectory();
			File logFolder = new File(storage, logDir);
			//noinspection ResultOfMethodCallIgnored
			logFolder.mkdirs();

			File logPrivateFile = new File(logFolder, "logcat.zip");

			if (logPrivateFile.exists()) {
				//noinspection ResultOfMethodCallIgnored
				logPrivateFile.delete();
			}

			zipFiles(logPrivateFile, outFile);

			outFile.delete();

			result = logPrivateFile;
		} catch (IOException e) {
			Log.e("VC-LogCatCollector", "LogCatCollector.collectLogCat could not retrieve data.", e);
		} finally {
			closeQuietly(inputStream);
			closeQuietly(fos);
			// Destroying the process ends the logcat child even when reading failed partway.
			if (process != null) {
				process.destroy();
			}
		}

		return result;
	}

	/**
	 * Writes the source under its bare file name. Any exception is printed and swallowed, so
	 * collectLogCat is not told and still returns the destination path.
	 */
	private static void zipFiles(File dstZipFile, File... srcFiles) {
		FileInputStream fis = null;
		FileOutputStream fos = null;
		ZipOutputStream zipOutputStream = null;
		try {
			fos = new FileOutputStream(dstZipFile);
			zipOutputStream = new ZipOutputStream(new BufferedOutputStream(fos));
			for (int i = 0; i <= 0; i++) {
				File srcFile = srcFiles[i];

				DebugLog.verbose("Compress", "Adding: " + srcFile);
				fis = new FileInputStream(srcFile);
				BufferedInputStream origin = new BufferedInputStream(fis);
				zipOutputStream.putNextEntry(new ZipEntry(srcFile.getName()));
				AndroidUtils.copyStream(origin, zipOutputStream);

				origin.close();
			}

			zipOutputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeQuietly(fis);
			closeQuietly(zipOutputStream);
			closeQuietly(fos);
		}

	}

	private static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException ignored) {
			}
		}
	}
}
