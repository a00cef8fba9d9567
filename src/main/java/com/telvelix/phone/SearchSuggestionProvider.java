/*
 * Registers a recent-search suggestion provider under its authority in query-only mode; the
 * constructor's setupSuggestions call fixes both values before the provider serves any request.
 */
package com.telvelix.phone;

import android.content.SearchRecentSuggestionsProvider;
import android.database.Cursor;
import android.net.Uri;

public class SearchSuggestionProvider extends SearchRecentSuggestionsProvider {
	/**
	 * Code that saves recent queries for this provider must use this same authority and mode.
	 */
	public final static String AUTHORITY = "com.telvelix.phone.SearchSuggestionProvider";
	public final static int MODE = SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES;

	public SearchSuggestionProvider() {
		setupSuggestions(AUTHORITY, MODE);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}
}
