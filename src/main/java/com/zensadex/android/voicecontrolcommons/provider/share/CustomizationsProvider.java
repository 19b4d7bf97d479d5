/*
 * Exposes the single backup file returned by BackupWriter.getBackupFile() as a read-only content
 * provider, so other apps can read its metadata and open it through the URI built by
 * getContentUri. query answers with one synthetic row describing that file, getType always reports
 * the same MIME type, and openFile hands out a read-only descriptor, while insert, delete and
 * update all throw. query, getType and openFile never read the URI passed in, so any path under
 * the authority resolves to the same file.
 */
package com.zensadex.android.voicecontrolcommons.provider.share;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.backup.BackupWriter;

import java.io.File;
import java.io.FileNotFoundException;

public class CustomizationsProvider extends ContentProvider {

	/**
	 * Reported both by getType and in the MIME_TYPE column of query.
	 */
	private static final String BACKUP_FILE_TYPE = "application/kxml";

	/**
	 * Joins the authority string resource with a fixed file-name path; the path is only cosmetic,
	 * because no method here reads it.
	 */
	public static Uri getContentUri(final Context context) {
		final String providerAuthorities = context
				.getString(R.string.customizations_provider_authorities);
		return Uri.parse("content://" + providerAuthorities + "/KLets_Customizations.kxml");
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		getContext();
		File backupFile = BackupWriter.getBackupFile();
		// With no projection the row carries just display name and size; the MediaStore
		// DISPLAY_NAME and SIZE constants below use the same column names as these
		// OpenableColumns, so both slots get filled.
		if (projection == null) {
			projection = new String[] { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE };
		}
		// a single row describing the backup file, filled for the requested columns only
		MatrixCursor cursor = new MatrixCursor(projection);

		// getColumnIndex returns -1 for a column that is not in the projection, so each slot below
		// is filled only when the caller asked for it; any other requested column stays null in
		// the row.
		int dataIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
		int addedIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_ADDED);
		int dateModifiedIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_MODIFIED);
		int displayNameIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME);
		int mimeTypeIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.MIME_TYPE);
		int sizeIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.SIZE);
		int titleIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.TITLE);
		int idIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);

		Object[] values = new Object[projection.length];
		if (dataIndex != -1) {
			values[dataIndex] = null;
		}
		if (addedIndex != -1) {
			// lastModified is in milliseconds and the column holds seconds, e.g. 123456 ms becomes
			// 123; a missing file gives 0.
			values[addedIndex] = backupFile.lastModified() / 1000;
		}
		if (dateModifiedIndex != -1) {
			values[dateModifiedIndex] = backupFile.lastModified() / 1000;
		}
		if (displayNameIndex != -1) {
			values[displayNameIndex] = backupFile.getName();
		}
		if (mimeTypeIndex != -1) {
			values[mimeTypeIndex] = BACKUP_FILE_TYPE;
		}
		if (sizeIndex != -1) {
			// length() is 0 when the file does not exist, so the size column then reads 0 rather
			// than failing.
			values[sizeIndex] = backupFile.length();
		}
		if (titleIndex != -1) {
			values[titleIndex] = backupFile.getName();
		}
		if (idIndex != -1) {
			values[idIndex] = null;
		}
		cursor.addRow(values);
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return BACKUP_FILE_TYPE;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		getContext();
		File backupFile = BackupWriter.getBackupFile();
		// The mode argument is ignored and the file always opens read-only; a missing file makes
		// open throw FileNotFoundException to the caller.
		ParcelFileDescriptor parcel = ParcelFileDescriptor.open(backupFile,
				ParcelFileDescriptor.MODE_READ_ONLY);
		return parcel;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Writes of any kind are rejected, keeping the provider read-only.
		throw new UnsupportedOperationException();

	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
}
