/*
 * Keeps the most recent cursor handed out by a support library CursorLoader so callers can read it
 * later. deliverResult passes each result on first, then records it.
 */
package com.weldedor.silentmanager.view.fragment.support;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

public class ModeifiedCursorLoader extends CursorLoader {

	public ModeifiedCursorLoader(Context context) {
		super(context);
	}

	public ModeifiedCursorLoader(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		super(context, uri, projection, selection, selectionArgs, sortOrder);
	}

	private Cursor		cursor;

	@Override
	public void deliverResult(Cursor cursor) {
		super.deliverResult(cursor);
		this.cursor = cursor;
	}

	/**
	 * Returns null until the first delivery.
	 */
	public Cursor getCursor() {
		return cursor;
	}
}
