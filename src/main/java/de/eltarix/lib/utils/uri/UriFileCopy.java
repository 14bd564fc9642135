package de.eltarix.lib.utils.uri;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;

import de.eltarix.lib.tracelog.Logger;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Copies a file given by URI/URL to the given target folder.
 */
public final class UriFileCopy {
	public static final UriFileCopy INSTANCE = new UriFileCopy();
	private UriFileCopy() {
	}

	private static final String STORAGE_AUTHORITY = "com.android.externalstorage.documents";
	private static final String DOWNLOAD_AUTHORITY = "com.android.providers.downloads.documents";
	private static final String MEDIA_AUTHORITY = "com.android.providers.media.documents";
	private static final String GDRIVE1_AUTHORITY = "com.google.android.apps.docs.storage";
	private static final String GDRIVE2_AUTHORITY = "com.google.android.apps.docs.storage.legacy";

	/**
	 * Copies the file given by its Uri to the target app directory.
	 *
	 * @param appCtx the app context
	 * @param uri the Uri to the file to be copied
	 *
	 * @return the file copy
	 */
	public final File copyUriToApp(Context appCtx, Uri uri) {
		// Copies are written to the cache directory, so the system may delete them when storage
		// runs low.
		File cache = appCtx.getCacheDir();
		try {
			return this.copyFileToAppDir(appCtx, cache, uri);
		} catch (Exception e) {
			// The checked Exception from the helpers reaches the caller unchanged, even though
			// this method declares none.
			throw UriFileCopy.<RuntimeException>sneakyThrow(e);
		}
	}

	/**
	 * Copies the file given by its uri to the target path in the app directory.
	 *
	 * @param appCtx the app context
	 * @param targetDir the target directory for the file copy
	 * @param uri URI to the file
	 *
	 * @return the copied file
	 */
	private final File copyFileToAppDir(Context appCtx,
		File targetDir,
		Uri uri) throws Exception {
		String authority;
		File res = null;

		// Only document URIs from the listed providers are dispatched here. Unknown authorities
		// and non-document URIs fall through to the scheme check below.
		if (DocumentsContract.isDocumentUri(appCtx, uri)) {
			String authorityTmp = uri.getAuthority();
			if (authorityTmp == null) {
				// A switch on a null String throws NullPointerException, so null is mapped to a
				// value that matches no case.
				authorityTmp = "";
			}
			switch (authorityTmp) {
				case STORAGE_AUTHORITY:
					return this.copyFromSDCard(appCtx, targetDir, uri);
				case DOWNLOAD_AUTHORITY:
					return this.copyFromDownloads(appCtx, targetDir, uri);
				case MEDIA_AUTHORITY:
					return this.copyFromMedia(appCtx, targetDir, uri);
				case GDRIVE1_AUTHORITY:
				case GDRIVE2_AUTHORITY:
					return this.copyFromGoogleDrive(appCtx, targetDir, uri);
				default:
					break;
			}
		}

		String scheme = uri.getScheme();
		if (scheme != null) {
			// Lowercasing with a fixed locale keeps "FILE" and "CONTENT" matching regardless of
			// the device language.
			Locale US = Locale.US;
			authority = scheme.toLowerCase(US);
		} else {
			authority = "";
		}

		if (authority.equals("content")) {
			res = this.copyFromMedia(appCtx, targetDir, uri);
		} else if (authority.equals("file")) {
			res = this.copyFromFileScheme(targetDir, uri);
		}
		// Any scheme other than content or file yields null.
		return res;
	}

	/**
	 * Copies SDCard files to app folder.
	 *
	 * @param appCtx the app context
	 * @param targetDir the target directory of the file
	 * @param uri URI to the file
	 *
	 * @return the file copy
	 */
	@SuppressLint("NewApi")
	private final File copyFromSDCard(Context appCtx,
		File targetDir,
		Uri uri) throws Exception {
		try {
			String docId = DocumentsContract.getDocumentId(uri);
			// The document id has the form "volume:path", for example "primary:Download/a.txt"
			// giving ["primary", "Download/a.txt"]. An id without a colon yields null.
			List<String> split = Arrays.asList(docId.split(":", -1));
			if (split.size() < 2) {
				return null;
			}

			File file;
			if ("primary".equalsIgnoreCase(split.get(0))) {
				file = new File(Environment.getExternalStorageDirectory() + "/" + split.get(1));
			} else {
				file = new File("storage/" + docId.replace(":", "/"));
			}

			String name = file.getName();
			return this.copyFileStream(targetDir, name, null, file);
		} catch (Exception e) {
			Logger.INSTANCE.e(e, "copy-sdcard");
			// Every handler rethrows as a plain Exception whose message starts with a source tag.
			// The original stack trace survives only in the log.
			throw new Exception("[SD-Card] " + e.getMessage());
		}
	}

	/**
	 * Copies downloaded files to app folder.
	 *
	 * @param appCtx the app context
	 * @param targetDir the target directory of the file
	 * @param uri URI to the file
	 *
	 * @return the file copy
	 */
	@SuppressLint("NewApi")
	private final File copyFromDownloads(Context appCtx,
		File targetDir,
		Uri uri) throws Exception {
		File file = null;
		ParcelFileDescriptor pfd = null;
		try {
			pfd = appCtx.getContentResolver().openFileDescriptor(uri, "r", null);
			// A provider that returns no descriptor gives null. In every case the descriptor is
			// closed in finally, after the copy has finished.
			if (pfd == null) {
				return null;
			}
			String name = getDisplayName(appCtx, uri);
			// Without a display name nothing is copied and null is returned.
			if (name != null) {
				// keep only the last path segment so the copy stays inside the target directory
				name = new File(name).getName();
				file = this.copyFileStream(targetDir, name, pfd.getFileDescriptor(), null);
			}
		} catch (Exception e) {
			Logger.INSTANCE.e(e, "copy-downloads");
			throw new Exception("[Downloads] " + e.getMessage());
		} finally {
			if (pfd != null) {
				pfd.close();
			}
		}
		return file;
	}

	/**
	 * Copies media files to app folder.
	 *
	 * @param appCtx the app context
	 * @param targetDir the target directory of the file
	 * @param uri URI to the file
	 *
	 * @return the file copy
	 */
	@SuppressLint("NewApi")
	private final File copyFromMedia(Context appCtx,
		File targetDir,
		Uri uri) throws Exception {
		File file = null;
		AssetFileDescriptor afd = null;
		try {
			afd = appCtx.getContentResolver().openAssetFileDescriptor(uri, "r", null);
			if (afd == null) {
				return null;
			}
			String name = getDisplayName(appCtx, uri);
			if (name != null) {
				// URL-encoding turns separators into escapes, so the copy stays a single file
				// directly inside targetDir. For example, "a/b c.txt" becomes "a%2Fb+c.txt".
				name = URLEncoder.encode(name, "utf-8");
				file = this.copyFileStream(targetDir, name, afd.getFileDescriptor(), null);
			}
		} catch (Exception e) {
			Logger.INSTANCE.e(e, "copy-media");
			throw new Exception("[Media] " + e.getMessage());
		} finally {
			if (afd != null) {
				afd.close();
			}
		}
		return file;
	}

	/**
	 * Copies google drive files to app folder.
	 *
	 * @param appCtx the app context
	 * @param targetDir the target directory of the file
	 * @param uri URI to the file
	 *
	 * @return the file copy
	 */
	@SuppressLint("NewApi")
	private final File copyFromGoogleDrive(Context appCtx,
		File targetDir,
		Uri uri) throws Exception {
		File file = null;
		AssetFileDescriptor afd = null;
		try {
			afd = appCtx.getContentResolver().openAssetFileDescriptor(uri, "r", null);
			if (afd == null) {
				return null;
			}
			String name = getDisplayName(appCtx, uri);
			if (name != null) {
				name = URLEncoder.encode(name, "utf-8");
				file = this.copyFileStream(targetDir, name, afd.getFileDescriptor(), null);
			}
		} catch (Exception e) {
			Logger.INSTANCE.e(e, "google-drive");
			throw new Exception("[Google-Drive] " + e.getMessage());
		} finally {
			if (afd != null) {
				afd.close();
			}
		}
		return file;
	}

	/**
	 * Handles the copying of a local file.
	 *
	 * @param targetDir the target directory for the file copy
	 * @param uri the Uri with the path to the file
	 *
	 * @return the file copy
	 */
	@SuppressLint("NewApi")
	private final File copyFromFileScheme(File targetDir, Uri uri) throws Exception {
		File file;
		try {
			String path = uri.getPath();
			if (path == null) {
				path = "";
			}
			file = new File(path);
			String name = file.getName();
			return this.copyFileStream(targetDir, name, null, file);
		} catch (Exception e) {
			Logger.INSTANCE.e(e, "copy-uriFile");
			throw new Exception("[File-Scheme] " + e.getMessage());
		}
	}

	/**
	 * Copies the file from a local/network source to an app folder.
	 *
	 * @param targetDir the target folder for the file copy
	 * @param targetFileName the name of the target file in app directory
	 * @param sourceDescriptor the descriptor for accessing the source file
	 * @param sourceFile the source file
	 *
	 * @return the file copy
	 */
	private final File copyFileStream(File targetDir,
		String targetFileName,
		FileDescriptor sourceDescriptor,
		File sourceFile) throws Exception {
		// With neither a descriptor nor a file there is nothing to read, so null is returned.
		if (sourceDescriptor == null && sourceFile == null) {
			return null;
		}

		File targetFile;
		try {
			targetFile = new File(targetDir, targetFileName);
			// An existing file with the same name is truncated and overwritten.
			try (FileOutputStream oStream = new FileOutputStream(targetFile)) {
				// When both sources are given, the descriptor wins.
				try (FileInputStream iStream = sourceDescriptor != null
						? new FileInputStream(sourceDescriptor)
						: new FileInputStream(sourceFile)) {
					byte[] buffer = new byte[8192];
					// read returns -1 only at the end of the stream. A zero-length read writes
					// nothing and the loop goes on.
					for (int length = iStream.read(buffer); length >= 0; length = iStream.read(buffer)) {
						oStream.write(buffer, 0, length);
					}
				}
			}
		} catch (Exception e) {
			Logger.INSTANCE.e(e, "copy-file");
			throw new Exception("[File-Stream] " + e.getMessage());
		}
		return targetFile;
	}

	/**
	 * Gets the display name of a file.
	 *
	 * @param appCtx the app context
	 * @param uri Uri to the file
	 *
	 * @return the display name of the file or `null`
	 */
	private final String getDisplayName(Context appCtx, Uri uri) throws Exception {
		Cursor cursor = null;
		try {
			// Only the display name column is requested. A null cursor or an empty result gives
			// null.
			cursor = appCtx.getContentResolver().query(uri, new String[]{"_display_name"}, null, null, null);
			if (cursor == null || !cursor.moveToFirst()) {
				return null;
			}
			int idx = cursor.getColumnIndex("_display_name");
			if (!cursor.isNull(idx)) {
				return cursor.getString(idx);
			}
			return null;
		} catch (Exception e) {
			Logger.INSTANCE.e(e, "display-name");
			throw new Exception("[Display-Name] " + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Casts to a type parameter are erased, so the original throwable is thrown as is. At the
		// call site T is inferred as RuntimeException, which lets the compiler accept it.
		throw (T) thrown;
	}
}
