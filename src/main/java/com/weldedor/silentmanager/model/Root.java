/*
 * Connects a loader of contact rows to an AddContactExpandableAdapter through the framework
 * LoaderManager. load and reload pack the current search query into a Bundle. onCreateLoader reads
 * it back and chooses a name search or the full list, and each finished cursor is swapped into the
 * adapter. setSearchQuery has to be called before reload for a new query to take effect.
 */
package com.weldedor.silentmanager.model;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.weldedor.silentmanager.DB;
import com.weldedor.silentmanager.util.ContactUtil;

public class Root implements LoaderManager.LoaderCallbacks<Cursor> {
  private FragmentActivity activity;
  private AddContactExpandableAdapter contactExpandableAdapter;
  private int loaderId;
  private String searchQuery = "";

  /**
   * The activity must be a FragmentActivity, or this cast throws ClassCastException.
   */
  public Root(final Activity activity, final AddContactExpandableAdapter adapter, final int loaderId) {
    this.activity = (FragmentActivity) activity;
    this.contactExpandableAdapter = adapter;
    this.loaderId = loaderId;
  }

  /**
   * Hides the soft keyboard for whichever view has focus; with nothing focused it does nothing.
   */
  public void exitKeyboard() {
    InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    View v = activity.getCurrentFocus();
    if (v != null) {
      inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
  }

  private Loader<Cursor> getBlockedContactList(final String newFilter, final Context context) {
    // The id list from DB is passed as the filter to both queries.
    String filter = DB.getMasterIdsAsListString(activity);
    // An empty query, which is the default, loads the whole list instead of searching.
    if (newFilter.length() != 0) {
      return ContactUtil.searchForContactInContactListByNameAsLoader(newFilter, filter, context);
    } else {
      return ContactUtil.getContactsAsLoader(context, filter);
    }
  }

  @Override
  public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
    String newFilter = args.getString("search");
    return getBlockedContactList(newFilter, activity);
  }

  @Override
  public void onLoadFinished(final Loader<Cursor> loader, final Cursor data) {
    // swapCursor does not close the old cursor; closing it is left to the LoaderManager.
    contactExpandableAdapter.swapCursor(data);
  }

  @Override
  public void onLoaderReset(final Loader<Cursor> loader) {
    // The adapter drops its cursor before the loader closes it, so no row reads a closed cursor.
    contactExpandableAdapter.swapCursor(null);
  }

  public String getSearchQuery() {
    return searchQuery;
  }

  public void setSearchQuery(String searchQuery) {
    this.searchQuery = searchQuery;
  }

  public void load() {
    Bundle args = new Bundle();
    args.putString("search", this.getSearchQuery());
    // initLoader reuses an existing loader with this id and ignores the new args, so a changed
    // query needs reload.
    activity.getLoaderManager().initLoader(this.loaderId, args, this);
  }

  public void reload() {
    Bundle args = new Bundle();
    args.putString("search", this.getSearchQuery());
    // restartLoader discards the old loader and builds a new one from the current query.
    activity.getLoaderManager().restartLoader(this.loaderId, args, this);
  }
}
