/*
 * Connects an Android SearchView to a search over the message content provider. Typing runs a LIKE
 * query and shows the matching rows as suggestions: a highlighted snippet, a count of extra
 * matches, the date, the contact name, a direction icon and a photo. Subclasses supply the query
 * type, the selection clause and its arguments. They get the typed text, close events and internal
 * errors through the abstract hooks. The constructor installs the focus, close, open, text and
 * suggestion listeners, so the SearchView must already be inflated; appear, vanish, close and
 * setQuery then drive it from outside.
 */
package com.telvelix.phone.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CursorAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.telvelix.phone.R;
import com.telvelix.phone.api.SipMessage;
import com.telvelix.phone.models.CallerInfo;
import com.telvelix.phone.utils.contacts.ContactsWrapper;
import com.telvelix.phone.utils.tracking.FirebaseTracking;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

public abstract class SearchingHelper
{

	/**
	 * Columns read from the message provider; id is aliased to _id because CursorAdapter needs a
	 * column with that name.
	 */
	public String[] mySearchQueryProjections =
			{
					"contact",
					"body",
					"sender",
					"full_sender",
					"group_id",
					"receiver",
					"date",
					"id AS _id"
			};
	public String[] myContactSearchQueryProjections =
			{
					"DISTINCT contact",
					"body",
					"sender",
					"full_sender",
					"group_id",
					"receiver",
					"date",
					"id AS _id"
			};
	/**
	 * Slot 0 is overwritten with the current %text% pattern on each filter run, before the
	 * provider query is made.
	 */
	public String[] mySearchQueryQueries = new String[1];


	public Context myContext;
	public SearchView mySearchView;
	/**
	 * Holds the last non-empty text typed; empty text and null leave it unchanged.
	 */
	public String myQueriedText;

	/**
	 * Label sent with both the search_opened and search_selected tracking events.
	 */
	public abstract String getQueryType();

	/**
	 * Receives the %text% pattern and returns the arguments that fill the placeholders in
	 * getSelection.
	 */
	public abstract String[] getQueries(String filtered);

	public abstract String getSelection();

	/**
	 * Called with every non-null typed text, including empty, and with null when the view closes.
	 */
	public abstract void onQueryText(String newText);

	public abstract void onSearchClose();

	/**
	 * Called when publishResults gets a null constraint or a null cursor, after the exception has
	 * been logged.
	 */
	public abstract void onInternalError(Exception searchException);

	public Function<String, Void> myQueryCallback;

	/**
	 * Fraction of the screen width assumed to be available for snippet text; it sets how many
	 * characters the snippet tries to fit.
	 */
	public float getWidthRatio()
	{
		return 0.84f;
	}

	public void onSelection(int position, SearchView searchView)
	{
		Bundle bundle = new Bundle();
		bundle.putString(
				"type",
				getQueryType());
		FirebaseTracking.reportButtonClick(myContext, "search_selected", bundle);
	}

	public void onSearchOpen()
	{
		Bundle bundle = new Bundle();
		bundle.putString(
				"type",
				getQueryType());
		FirebaseTracking.reportButtonClick(myContext, "search_opened", bundle);
	}

	public int getIconColor()
	{
		return Color.WHITE;
	}

	/**
	 * @param activity the hosting activity
	 * @param searchView the search view to set up
	 */
	public SearchingHelper(final Activity activity, final SearchView searchView)
	{
		myContext = activity;
		mySearchView = searchView;

		//set search icon color
		int id = searchView.getContext().getResources().getIdentifier("android:id/search_button", null, null);

		// The search button is looked up by its framework name at runtime; if the layout lacks it,
		// searchIcon is null and tinting throws.
		ImageView searchIcon = (ImageView) searchView.findViewById(id);
		searchIcon.setColorFilter(getIconColor(), PorterDuff.Mode.SRC_IN);

		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		float width = metrics.widthPixels;

		// Example: a 1080-pixel-wide screen with the default 0.84 ratio gives 907 pixels for
		// snippet text.
		final int screen_width_ratio = (int) (width * getWidthRatio());

		searchView.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if(!hasFocus)
				{
					searchView.setIconified(true);
				}
			}
		});
		searchView.setOnCloseListener(new SearchView.OnCloseListener()
		{
			@Override
			public boolean onClose()
			{
				// Passing null tells the subclass the query is gone before onSearchClose runs;
				// returning false lets SearchView carry out its own collapse.
				SearchingHelper.this.onQueryText(null);
				SearchingHelper.this.onSearchClose();
				return false;
			}
		});
		//open method
		searchView.setOnSearchClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Bundle bundle = new Bundle();
				// The keyboard is requested explicitly when the icon expands the view.
				InputMethodManager inputMethodManager = (InputMethodManager) searchView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.showSoftInput(mySearchView, 0);
				SearchingHelper.this.onSearchOpen();
			}
		});
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
		{
			// These caches live as long as this listener and are shared by every query. One maps
			// numbers to contact photos; the other maps receiver or full sender to display names.
			Map<String, Bitmap> myImageMap = new HashMap<>(10);
			Map<String, String> myNumberMap = new HashMap<>(10);

			// Direction icons and the fallback photo are decoded once here rather than for each
			// row.
			Bitmap incoming_origin = BitmapFactory.decodeResource(activity.getResources(),
					R.drawable.call_status_incoming);
			Bitmap outgoing_origin = BitmapFactory.decodeResource(activity.getResources(),
					R.drawable.call_status_outgoing);

			Bitmap default_contact_photo = BitmapFactory
					.decodeResource(activity.getResources(),
							R.drawable.contact_default);

			@Override
			public boolean onQueryTextSubmit(String query)
			{
				// Submitting runs exactly the same path as typing the text.
				return onQueryTextChange(query);
			}

			/**
			 * When using the {@link SearchView}, the query string will be emptied when the menu item is collapsed.
			 * If you need to get the query string after the SearchView has been collapsed, then keep track of it manually
			 * by listening to this callback or {@link #onQueryTextSubmit}.
			 */
			@Override
			public boolean onQueryTextChange(String newText)
			{
				//don't filter for null or effective null
				if(newText == null)
				{
					// A null text is only logged; no search runs and the subclass is not told.
					String error_text = "newText == null";
					Exception exception = new Exception(error_text);
					Crashlytics.logException(exception);
					return false;
				}
				else
				{
					SearchingHelper.this.onQueryText(newText);
				}
				// Empty text has already reached the subclass above, but it skips the query and
				// keeps the previous myQueriedText.
				if(!"".equals(newText))
				{
					myQueriedText = newText;
				}
				else
				{
					if(newText.length() == 0)
					{
						return false;
					}
				}

				//run query and return results
				Filter f = new Filter()
				{
					// A new Filter is built per keystroke. Filter runs performFiltering on a
					// worker thread and publishResults on the UI thread, so this field carries the
					// cursor between them instead of FilterResults.
					public Cursor wordSearchCursor = null;

					@Override
					protected FilterResults performFiltering(CharSequence constraint)
					{
						// Example: typing hi gives %hi%, which matches any value containing hi in
						// a LIKE clause.
						String like_lower = new StringBuilder("%").append(constraint.toString()).append("%").toString();
						mySearchQueryQueries[0] = like_lower;

						ContentResolver cr = activity.getContentResolver();

						// The query can return null; publishResults checks for that before
						// building the adapter.
						wordSearchCursor = cr.query(
								SipMessage.MESSAGE_URI,
								mySearchQueryProjections,
								getSelection(),
								getQueries(like_lower),
								null);
						return null;
					}

					@Override
					protected void publishResults(
							CharSequence constraint,
							FilterResults results)
					{
						// Both guards report through onInternalError and leave the previous
						// suggestions in place.
						if(constraint == null)
						{
							String error_text =
									"constraint is null.  Exiting search results";
							Exception exception =
									new Exception(error_text);
							Crashlytics.logException(exception);
							onInternalError(exception);
							return;
						}
						if(wordSearchCursor == null)
						{
							String error_message =
									"word-search-cursor is null.  Exiting search results";
							Exception exception =
									new Exception(error_message);
							Crashlytics.logException(exception);
							onInternalError(exception);
							return;
						}
						// The receiver column is listed twice so the same column feeds both the
						// name text and the direction icon; the binder tells them apart by view
						// id.
						final SimpleCursorAdapter mAdapter = new SimpleCursorAdapter(
								activity,
								R.layout.app_search_suggestion,
								wordSearchCursor,

								new String[]{"body", "group_id", "date", "receiver", "receiver", "contact"},
								new int[]{R.id.txt_msg, R.id.txt_occurance, R.id.txt_date, R.id.txt_contact, R.id.img_origin, R.id.img_contact},

								// orFlags
								0)
						{
						};

						mAdapter.setViewBinder(new SimpleCursorAdapter.ViewBinder()
						{
							// Set from the first body view measured, so the three values stay
							// fixed for the rest of this adapter.
							int char_length = -1;
							int chars_per_line = 0;
							int total_max_characters = 0;
							int highlight_color = activity.getResources().getColor(R.color.brand_color);

							// Column indexes are resolved once from this run's cursor; each
							// setViewValue call compares against them to pick what it binds.
							final int group_index = wordSearchCursor.getColumnIndex("group_id");
							final int body_index = wordSearchCursor.getColumnIndex("body");

							final int date_index = wordSearchCursor.getColumnIndex("date");

							final int to_index =
									wordSearchCursor.getColumnIndex("receiver");
							final int from_index =
									wordSearchCursor.getColumnIndex("sender");
							final int contact_index =
									wordSearchCursor.getColumnIndex("contact");
							final int full_from_index =
									wordSearchCursor.getColumnIndex("full_sender");

							public boolean setViewValue(View view, Cursor cursor, int columnIndex)
							{

								if(columnIndex == body_index)
								{
									String body = cursor.getString(body_index);
									TextView text_body = (TextView) view;

									if(char_length == -1)
									{
										// The width of one a glyph stands in for the average
										// character width. Example: 907 pixels at 18 pixels per
										// character gives 50 per line and a 150-character,
										// three-line budget.
										char_length = (int) text_body.getPaint().measureText("a", 0, 1);
										chars_per_line = screen_width_ratio / char_length;
										total_max_characters = 3 * chars_per_line;
									}

									// The snippet begins about half the spare budget before the
									// match, and moves further back when the text after the match
									// is shorter than that half. Example: budget 150, query hi,
									// match at 200 in a 260-character body: remaining 148, back
									// 74, post 58, post_add -16, start 110.
									int length = body.length();
									String query_body = body.toLowerCase();
									String query_string = constraint.toString().toLowerCase();
									int pos = query_body.indexOf(query_string);
									int query_end = pos + constraint.length();
									int remaining = total_max_characters - constraint.length();
									int back = remaining / 2;
									int post = length - query_end;
									int post_add = post - back >= 0 ? 0 : post - back;

									int start = pos - back + post_add;
									// If the match is not found, pos is -1 and start goes
									// negative, so it is clamped and the body shows from its
									// beginning.
									start = Math.max(start, 0);
									try
									{
										// Trimmed so no leading space follows the ellipsis; the
										// ellipsis is added only when the front was cut.
										String shortBody = body.substring(start, length).trim();
										if(start > 0)
										{
											shortBody = "\u2026" + shortBody;
										}
										SpannableString spanString = new SpannableString(shortBody);
										// The match is searched for again because trimming and the
										// ellipsis shift its position; a miss is logged and the
										// unstyled snippet is shown.
										int pos_highlight = shortBody.toLowerCase().indexOf(query_string);

										if(pos_highlight >= 0)
										{
											spanString.setSpan(new ForegroundColorSpan(highlight_color), pos_highlight, pos_highlight + query_string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
											spanString.setSpan(new StyleSpan(Typeface.BOLD), pos_highlight, pos_highlight + query_string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
										}
										else
										{
											Crashlytics
													.logException(new Exception(
															"Search index failure for Span"));
										}
										text_body.setText(spanString);
									}
									catch(Exception e)
									{
										//set just plain body
										Crashlytics.logException(e);
										// Any exception while cutting or styling falls back to the
										// whole body as plain text.
										text_body.setText(body);
									}
									return true;
								}

								//set occurrences
								if(columnIndex == group_index)
								{
									final String body = cursor.getString(body_index);
									TextView text_occur = (TextView) view;

									String query_string = constraint.toString().toLowerCase();
									String query_body = body.toLowerCase();

									int index = 0;
									// Starting at -1 counts matches beyond the first, and
									// advancing by one counts overlapping matches. Example: body
									// aaa with query aa finds indexes 0 and 1, shown as +1.
									int occurrences = -1;
									do
									{
										index = query_body.indexOf(query_string, index);
										if(index > -1)
										{
											occurrences++;
											index++;

										}
									}
									while(index > -1);

									if(occurrences > 0)
									{
										text_occur.setText(new StringBuilder("+").append(Integer.valueOf(occurrences)).toString());
										text_occur.setVisibility(View.VISIBLE);
									}
									else
									{
										// INVISIBLE rather than GONE keeps the badge's space in
										// the row layout.
										text_occur.setVisibility(View.INVISIBLE);
									}
									return true;
								}

								if(columnIndex == date_index)
								{
									// The date column is read as a long and turned into display
									// text by MyUtils.
									long date = cursor.getLong(columnIndex);
									String date_string = MyUtils.getMilliConvertsion(activity, date);
									TextView text_date = (TextView) view;
									text_date.setText(date_string);
									return true;
								}

								// Both views mapped to receiver arrive here; the view id decides
								// whether this call fills the name or the direction icon.
								if(columnIndex == to_index)
								{
									if(view.getId() == R.id.txt_contact)
									{
										// The name lookup tries the receiver key first, then the
										// full sender key, matching the two keys the cache is
										// filled under below.
										String contact_string = myNumberMap.get(cursor.getString(to_index));
										//non-direct message
										if(contact_string == null)
										{

											contact_string = myNumberMap.get(cursor.getString(full_from_index));
										}
										//new number
										if(contact_string == null)
										{
											StringBuilder builder = new StringBuilder();
											String sender = cursor.getString(from_index);
											String receiver = cursor.getString(to_index);
											String full_from = cursor.getString(full_from_index);
											// is_rec holds only when both sender fields are SELF.
											// The group numbers then come from sender and
											// receiver, otherwise from full sender and sender.
											boolean is_rec = full_from.equals(sender) && sender.equals("SELF");
											String[] group = is_rec?
													MyUtils.getGroupNumbers(sender, receiver):
													MyUtils.getGroupNumbers(full_from, sender);
											String[] group_name = MyUtils.getGroupName(activity, group);
											// Several names are each followed by two spaces,
											// leaving a trailing gap; a single name is used as is.
											if(group_name.length > 1)
											{
												for(String single: group_name)
												{
													builder.append(single + "  ");
												}
											}
											else
											{
												builder.append(group_name[0]);
											}
											contact_string = builder.toString();
											// Stored under receiver for sent rows and under full
											// sender otherwise, so the lookups above find it next
											// time.
											myNumberMap.put(is_rec? receiver: full_from, builder.toString());
										}
										TextView contact_text = (TextView) view;
										mAdapter.setViewText(contact_text, contact_string);
										return true;
									}
									else if(view.getId() == R.id.img_origin)
									{
										ImageView origin = (ImageView) view;
										String direction = cursor.getString(from_index);
										// A SELF sender shows the outgoing icon; any other sender
										// shows the incoming one.
										Bitmap cached_origin = direction.equals("SELF") ? outgoing_origin : incoming_origin;
										origin.setImageBitmap(cached_origin);
										return true;
									}
								}

								if(columnIndex == contact_index)
								{
									ImageView pic = (ImageView) view;
									String number = cursor.getString(from_index);

									// For sent rows the photo belongs to the receiver, not the
									// sender.
									if(number.equals("SELF"))
									{
										number = cursor.getString(to_index);
									}
									Bitmap cached = myImageMap.get(number);

									if(cached == null)
									{
										CallerInfo callerInfo = ContactsWrapper.getInstance().findCallerInfo(activity, number);
										if(callerInfo != null && callerInfo.contactContentUri != null)
										{
											cached = ContactsWrapper.getInstance().getContactPhoto(activity, callerInfo.contactContentUri, false, null);
										}
										// Numbers with no photo are cached with the default image
										// too, so each number is looked up at most once per
										// listener.
										if(cached != null)
										{
											myImageMap.put(number, cached);
										}
										else
										{
											cached = default_contact_photo;
											myImageMap.put(number, default_contact_photo);
										}
									}
									pic.setImageBitmap(cached);
									return true;
								}

								// Returning false lets SimpleCursorAdapter bind any other column
								// in its default way.
								return false;
							}
						});
						// The old adapter is swapped out after the new one is set.
						// changeCursor(null) closes its cursor, so each query's cursor is released
						// when the next results arrive.
						CursorAdapter previousAdapter = searchView.getSuggestionsAdapter();
						searchView.setSuggestionsAdapter(mAdapter);
						if(previousAdapter != null && previousAdapter != mAdapter)
						{
							previousAdapter.changeCursor(null);
						}
					}
				};
				// Results arrive later through publishResults, so this method returns before the
				// list updates.
				f.filter(newText);
				return false;
			}

			//stores the query callback
			public void setOnQuery(Function<String, Void> function)
			{
				myQueryCallback = function;
			}
		});
		SearchView.OnSuggestionListener listener = new SearchView.OnSuggestionListener()
		{

			@Override
			public boolean onSuggestionSelect(int position)
			{
				// Selection and click both only report tracking; click returns false so SearchView
				// still applies its default handling.
				onSelection(position, searchView);
				return true;
			}

			@Override
			public boolean onSuggestionClick(int position)
			{
				onSelection(position, searchView);
				return false;
			}
		};
		searchView.setOnSuggestionListener(listener);
	}

	public void appear()
	{
		mySearchView.setVisibility(View.VISIBLE);
	}

	public void vanish()
	{
		// Collapsing and hiding the keyboard come first, so the view is not left expanded or with
		// the keyboard up when it is removed from the layout.
		close();
		mySearchView.setVisibility(View.GONE);
	}

	public SearchView getView()
	{
		return mySearchView;
	}

	public void setIconify(boolean iconify)
	{
		mySearchView.setIconified(iconify);
	}

	public void close()
	{
		// Collapses the view, which can fire the close listener, then hides any keyboard attached
		// to its window.
		mySearchView.setIconified(true);
		InputMethodManager imm = (InputMethodManager) mySearchView.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mySearchView.getWindowToken(), 0);
	}

	public void setQuery(String query, boolean submit)
	{
		// With submit true, SearchView also calls onQueryTextSubmit, which here runs the same
		// search as typing.
		mySearchView.setQuery(query, submit);
	}

	public String getQueriedText()
	{
		return myQueriedText;
	}
}
