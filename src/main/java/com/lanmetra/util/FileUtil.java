/*
 * Reads text from assets, files and streams, and downloads URLs into app-private or external
 * storage files. Both download helpers open an output stream and pass it to saveFileFromUrl, which
 * copies the connection's bytes and closes both streams. They return true only when the whole copy
 * succeeds. External downloads first refresh the static storage flags through
 * checkExternalStorageState, and errors are logged rather than thrown, so callers must check for
 * null or false.
 */
package com.lanmetra.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;
import android.widget.ProgressBar;

import com.lanmetra.thechurchapp.TheChurchApp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class FileUtil {

	/**
	 * These flags only hold the state seen by the most recent checkExternalStorageState call.
	 */
	private static boolean externalStorageAvailable = false;
	private static boolean externalStorageWriteable = false;

	public static AssetManager getAssets() {
		return TheChurchApp.getContext().getAssets();
	}

	/**
	 * Returns null if the asset can't be opened or read.
	 */
	public static String getAssetContents(String filePath) {
		String contents = null;
		AssetManager am = getAssets();

		try (InputStream inputStream = am.open(filePath)) {
			contents = inputStreamToString(inputStream);
		} catch (IOException e) {
			Log.e("FileUtil", e.toString());
		}

		return contents;
	}

	public static void printAssets() {
		AssetManager am = getAssets();

		try {
			LogUtil.d("FileUtil", "assets:");
			String[] files = am.list("/");
			for (String file : files) {
				LogUtil.d("FileUtil", file);
			}
		} catch (IOException e) {
			Log.e("FileUtil", e.toString());
		}
	}

	public static String getFileContents(File file) {
		String contents = null;
		
		try (FileInputStream inputStream = new FileInputStream(file)) {
			contents = inputStreamToString(inputStream);
		} catch (IOException e) {
			Log.e("FileUtil", e.toString());
		}
		
		return contents;
	}

	public static void printFiles(File file) {
		LogUtil.d("FileUtil", "files:");
		for (String aFile : file.list()) {
			LogUtil.d("FileUtil", aFile);
		}
	}

	public static void testFile(String tag, File file) {
		final int contentLength = 50;
		String contents = getFileContents(file);
		
		if (contents == null) {
			LogUtil.d(tag, "The file (" + file.toString() + ") was null");
		} else {
			int contentsLength = contents.length();
			LogUtil.d(tag, "The file (" + file.toString() + ") begins: ");
			// Logs at most the first 50 characters, so a 12-character file is logged whole.
			LogUtil.d(tag, contents.substring(0, contentsLength < contentLength? contentsLength : contentLength) + "...");
		}
	}

	public static void checkExternalStorageState() {
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			externalStorageAvailable = true;
			externalStorageWriteable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// We can only read the media
			externalStorageAvailable = true;
			externalStorageWriteable = false;
		} else {
			// Something else is wrong. It may be one of many other states, but
			// all we need to know is we can neither read nor write
			externalStorageAvailable = false;
			externalStorageWriteable = false;
		}
	}

	public static File getExternalFileDirectory() {
		File sdDir = Environment.getExternalStorageDirectory();
		// Builds <external storage>/Android/data/<package name>/files.
		File appDir = new File(sdDir, "/Android/data/" + AppUtil.getApplicationPackageName() + "/files");
		return appDir;
	}

	public static boolean externalFileFromUrl(String path, String filename, ProgressBar pb) {
		checkExternalStorageState();

		boolean fileCreated = false;

		if (!externalStorageWriteable) {
			Log.w("FileUtil", "Could not save file, external storage is not writable");
			return fileCreated;
		}

		File appDir = getExternalFileDirectory();
		// mkdirs also returns false when the directory already exists, so existence is checked
		// separately below.
		appDir.mkdirs();

		if (!appDir.exists()) {
			Log.w("FileUtil", appDir.toString() + " does not exist");
			return fileCreated;
		}

		File file = new File(appDir, filename);
		FileOutputStream fos = null;

		try {
			file.createNewFile();
			fos = new FileOutputStream(file);
			fileCreated = saveFileFromUrl(path, fos, pb);
		} catch (IOException e) {
			Log.e("FileUtil", "[creating file in external storage] " + e.toString(), e);
		}

		return fileCreated;

	}

	public static boolean localFileFromUrl(String path, String filename, ProgressBar pb) {
		boolean fileCreated = false;
		FileOutputStream fos = null;
		try {
			fos = AppUtil.getContext().openFileOutput(filename, Context.MODE_PRIVATE);
			fileCreated = saveFileFromUrl(path, fos, pb);
		} catch (FileNotFoundException e) {
			Log.e("FileUtil", "[creating file in private storage] " + e.toString(), e);
		}

		return fileCreated;
	}

	private static boolean saveFileFromUrl(String path, FileOutputStream fos, ProgressBar pb) {
		boolean fileCreated = false;
		// Listing fos as a resource makes this block close it, so callers hand over the stream and
		// must not use it afterwards.
		try (fos; InputStream instream = new URL(path).openConnection().getInputStream()) {

			byte[] buffer = new byte[1024 * 8];

			int count;
			while ((count = instream.read(buffer)) > 0) {
				fos.write(buffer, 0, count);
			}

			instream.close();
			fos.close();

			fileCreated = true;
		} catch (IOException e) {
			Log.e("FileUtil", e.toString(), e);
		}

		return fileCreated;
	}
	
	public static String inputStreamToString(InputStream inputStream) throws IOException {
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		byte[] buf = new byte[1024 * 4];
		int bytes;
		while ( (bytes=inputStream.read(buf)) != -1){
			byteStream.write(buf, 0, bytes);
		}

		// The bytes are decoded with the platform default charset.
		return byteStream.toString();
	}

	
	public static String inputStreamToStringWithByteLimit(InputStream inputStream, int limit) throws IOException {
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		byte[] buf = new byte[1024 * 4];
		int bytes;
		int totalBytes = 0;
		while ( (bytes=inputStream.read(buf)) != -1){
			byteStream.write(buf, 0, bytes);
			totalBytes += bytes;
			// The limit is checked only after each whole read, so the result can exceed it by up
			// to one buffer. With a limit of 5000 and full 4096-byte reads, two reads run and 8192
			// bytes come back.
			if (totalBytes < limit) {
				continue;
			} else {
				break;
			}
		}

		return byteStream.toString();
	}
	
	public static String getFileExtension(String path) {
		if (path == null) {
			return null;
		} else {
			int mid= path.lastIndexOf(".");
			if (mid < 0) {
				return "";
			} else {
				// Keeps the text after the last dot up to its first non-word character,
				// lowercased. "photo.JPG?size=2" gives "jpg", while "README" or a name ending in a
				// dot gives "".
				String[] ext = path.substring(mid+1,path.length()).split("\\W");
				return ext != null ? ext[0].toLowerCase() : "";
			}
		}
	}

}
