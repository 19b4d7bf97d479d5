package com.zensadex.android.voicecontrolcommons.account;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;
import android.widget.ImageView;

import com.zensadex.android.voicecontrolcommons.util.AndroidUtils;

/**
 * The phone owner's picture (the profile contact's photo), scaled to a size, for the chat rows of
 * the user. Without a photo the image view keeps its own picture.
 */
public final class AccountInfo {
	private final Context context;
	private final int size;
	private Bitmap picture;
	private boolean loaded;

	public AccountInfo(Context context, int size) {
		this.context = context;
		this.size = size;
	}

	public void loadPicture(ImageView imageView) {
		if (!this.loaded) {
			this.loaded = true;
			Cursor cursor = null;
			try {
				cursor = this.context.getContentResolver().query(ContactsContract.Profile.CONTENT_URI,
						new String[] { ContactsContract.Profile.PHOTO_URI }, null, null, null);
				if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null)
					this.picture = AndroidUtils.decodeSampledStream(this.context, Uri.parse(cursor.getString(0)), this.size);
			} catch (Exception e) {
				Log.w(getClass().getSimpleName(), e);
			} finally {
				if (cursor != null)
					cursor.close();
			}
		}
		if (this.picture != null)
			imageView.setImageBitmap(this.picture);
	}
}
