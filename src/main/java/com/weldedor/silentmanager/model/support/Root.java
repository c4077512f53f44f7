/*
 * Support-library twin of the framework Root: it feeds the adapter with contact cursors from a
 * support LoaderManager. The search query travels in a Bundle under "search" from load or reload
 * to onCreateLoader, which picks a name search when the query is non-empty and the full list
 * otherwise. Finished cursors are swapped into the adapter, and a reset clears it.
 */
package com.weldedor.silentmanager.model.support;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.weldedor.silentmanager.DB;
import com.weldedor.silentmanager.model.AddContactExpandableAdapter;
import com.weldedor.silentmanager.util.ContactUtil;

public class Root implements LoaderManager.LoaderCallbacks<Cursor> {
  private FragmentActivity activity;
  private AddContactExpandableAdapter contactExpandableAdapter;
  private int loaderId;
  private String searchQuery = "";

  /**
   * Throws ClassCastException unless the activity is a FragmentActivity, which
   * getSupportLoaderManager requires.
   */
  public Root(final Activity activity, final AddContactExpandableAdapter adapter, final int loaderId) {
    this.activity = (FragmentActivity) activity;
    this.contactExpandableAdapter = adapter;
    this.loaderId = loaderId;
  }

  /**
   * Hides the soft keyboard only when some view currently holds focus.
   */
  public void exitKeyboard() {
    InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    View v = activity.getCurrentFocus();
    if (v != null) {
      inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
  }

  private Loader<Cursor> getBlockedContactList(final String newFilter, final Context context) {
    // Both queries receive the id list from DB as their filter.
    String filter = DB.getMasterIdsAsListString(activity);
    // The default empty query skips the name search and loads everything.
    if (newFilter.length() != 0) {
      return ContactUtil.searchForContactInContactListByNameAsSupportLoader(newFilter, filter, context);
    } else {
      return ContactUtil.getContactsAsSupportLoader(context, filter);
    }
  }

  @Override
  public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
    String newFilter = args.getString("search");
    return getBlockedContactList(newFilter, activity);
  }

  @Override
  public void onLoadFinished(final Loader<Cursor> loader, final Cursor data) {
    // The replaced cursor is returned unclosed; the loader manages its lifetime.
    contactExpandableAdapter.swapCursor(data);
  }

  @Override
  public void onLoaderReset(final Loader<Cursor> loader) {
    // Clearing the cursor here stops the adapter from reading a cursor the loader is about to
    // close.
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
    // Creates the loader once; later calls with the same id keep the old loader and query.
    activity.getSupportLoaderManager().initLoader(this.loaderId, args, this);
  }

  public void reload() {
    Bundle args = new Bundle();
    args.putString("search", this.getSearchQuery());
    // Rebuilds the loader with the current searchQuery, so call setSearchQuery first.
    activity.getSupportLoaderManager().restartLoader(this.loaderId, args, this);
  }
}
