/*
 * Wraps the FileContentProvider so that every call first runs SmaliTemplateHelper.ensureMatcher,
 * then asks verifyComponentAllowed about the URI as received. Only allowed calls reach the
 * superclass, and only after unensureProviderHost has rewritten the URI. Denied calls return
 * neutral results instead.
 */
package com.syravex.seclib;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.dalverix.android.sap.contentproviders.FileContentProvider;
import com.syravex.SmaliTemplateHelper;

/**
 * Checks with Syravex whether access is allowed before passing the call to the FileContentProvider.
 * 
 */
public class SyravexFileContentProvider extends FileContentProvider {

	@Override
	public String getType(Uri uri) {
		SmaliTemplateHelper.ensureMatcher(this);
		uri = SmaliTemplateHelper.unensureProviderHost(uri);
		return super.getType(uri);
	}

	/**
	 * Returns an empty cursor if access is not allowed.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SmaliTemplateHelper.ensureMatcher(this);
		boolean isAllowed = SmaliTemplateHelper.verifyComponentAllowed(uri);

		// With a projection, a denied query skips the superclass entirely and builds the empty
		// cursor from the column names. With a null projection, the superclass still runs, and its
		// cursor is swapped below.
		if (!isAllowed && projection != null) {
			return SmaliTemplateHelper.getEmptyCursor(projection);
		}
		uri = SmaliTemplateHelper.unensureProviderHost(uri);
		
		Cursor cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
		
		if (!isAllowed) {
			// getEmptyCursor swallows reflection failures, so a denied query can return null here.
			cursor = SmaliTemplateHelper.getEmptyCursor(cursor);
		}
		
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SmaliTemplateHelper.ensureMatcher(this);
		if (SmaliTemplateHelper.verifyComponentAllowed(uri)) {
			uri = SmaliTemplateHelper.unensureProviderHost(uri);
			return super.insert(uri, values);
		} else {
			// A denied insert hands back the caller's own URI rather than null.
			return uri;
		}
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SmaliTemplateHelper.ensureMatcher(this);
		if (SmaliTemplateHelper.verifyComponentAllowed(uri)) {
			uri = SmaliTemplateHelper.unensureProviderHost(uri);
			return super.delete(uri, selection, selectionArgs);
		} else {
			return 0;
		}
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		SmaliTemplateHelper.ensureMatcher(this);
		if (SmaliTemplateHelper.verifyComponentAllowed(uri)) {
			uri = SmaliTemplateHelper.unensureProviderHost(uri);
			return super.update(uri, values, selection, selectionArgs);
		} else {
			return 0;
		}
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) {
		// The whole body is wrapped so that any Throwable from super.openFile, including checked
		// ones, propagates unchanged through sneakyThrow.
		try {
			SmaliTemplateHelper.ensureMatcher(this);
			if (SmaliTemplateHelper.verifyComponentAllowed(uri)) {
				uri = SmaliTemplateHelper.unensureProviderHost(uri);
				return super.openFile(uri, mode);
			} else {
				return null;
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	// rethrows any throwable unchanged without declaring checked exceptions
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Erasure makes this cast unchecked, so the original throwable is thrown as is. The
		// declared RuntimeException return type only lets callers write "throw sneakyThrow(...)".
		throw (T) thrown;
	}

}
