/*
 * Shows contacts not yet added, in a list backed by the adapter kept in the retained data
 * fragment, and lets the user check contacts and filter them by a query. Every query source feeds
 * Root.setSearchQuery followed by Root.reload: the action bar search view on API 14 and up, the
 * inline search field below that, and collapse or resume resetting to an empty query.
 * Root.exitKeyboard runs on pause and on a search submit. The data fragment tagged
 * allContactFragmentData must be added before this fragment's onCreate, or the adapter lookup
 * throws a NullPointerException.
 */
package com.weldedor.silentmanager.view.fragment;

import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.dorravel.app.AnalyticsApplication;
import com.weldedor.silentmanager.free.R;
import com.weldedor.silentmanager.model.AddContactExpandableAdapter;
import com.weldedor.silentmanager.model.Root;

public class UnaddedContactListFragment extends Fragment {

	private RetainableFragment			retainableFragment;

	private AddContactExpandableAdapter	contactExpandableAdapter;

	private Root root;
	
	/**
	 * Loader number handed to Root.
	 */
	private static int LOADER_NO = -1;

	/**
	 * Set only when the options menu is built, so it stays null on the pre-API-14 path, where
	 * setHasOptionsMenu is never called.
	 */
	private MenuItem searchMenuItem;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		retainableFragment = (RetainableFragment) getFragmentManager().findFragmentByTag("allContactFragmentData");
		contactExpandableAdapter = retainableFragment.getContactExpandableAdapter();
		// Root is built fresh for each instance of this fragment, while the adapter it drives is
		// the retained one shared through the data fragment.
		root = new Root(getActivity(), contactExpandableAdapter, LOADER_NO);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		getActivity().getMenuInflater().inflate(R.menu.fragment_menu, menu);
		searchMenuItem = menu.findItem(R.id.menu_search);
		SearchView actionView = (SearchView) searchMenuItem.getActionView();

		// Clicking the search item logs an analytics event and then expands the search view
		// itself; the result of expandActionView becomes the handled flag.
		searchMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
				application.createEvent("ui_action", "button_press",
						"search_for_contact", "search_for_contact");
				return item.expandActionView();
			}
		});
		
		// Collapsing the search view clears the query, and each change of the typed text
		// re-filters the list.
		searchMenuItem.setOnActionExpandListener(new ExpandListener());
		actionView.setOnQueryTextListener(new QueryTextListener());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// On a first creation Root.load runs; when state was saved, e.g. after rotation, reload is
		// used instead.
		if (savedInstanceState == null) {
			root.load();
		} else {
			root.reload();
		}
		View contentView = inflater.inflate(R.layout.main_fragmenttable, container, false);

		// API 14+ uses the action bar search view instead of the inline search field
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			setHasOptionsMenu(true);
			contentView.findViewById(R.id.search_text).setVisibility(View.GONE);
		}

		// The inline field is wired even when it is hidden on API 14 and up, so its listeners stay
		// attached but receive no typing.
		ListView listView = (ListView) contentView.findViewById(R.id.listView1);
		EditText searchText = (EditText) contentView.findViewById(R.id.search_text);
		listView.setAdapter(contactExpandableAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// The row tag is cast to ContactHolder, so every row view the adapter returns must
				// carry one.
				AddContactExpandableAdapter.ContactHolder contactHolder = (AddContactExpandableAdapter.ContactHolder) view
						.getTag();
				contactExpandableAdapter.setCheckedContact(contactHolder);

				AnalyticsApplication application = (AnalyticsApplication) UnaddedContactListFragment.this.getActivity()
						.getApplication();
				application.createEvent("ui_action", "button_press",
						"check_contact", "check_contact");
			}
		});

		listView.setTextFilterEnabled(true);
		searchText.setOnEditorActionListener(new EditorActionListener());
		searchText.addTextChangedListener(new TextWatcher());
		return contentView;
	}

	@Override
	public void onPause() {
		// Null when the options menu was never created; collapsing an expanded search view also
		// fires ExpandListener, which clears the query.
		if (searchMenuItem != null) {
			searchMenuItem.collapseActionView();
		}
		root.exitKeyboard();
		super.onPause();
	}

	@Override
	public void onResume() {
		// Each resume starts from an empty query and reloads, so a filter typed before the pause
		// does not carry over.
		root.setSearchQuery("");
		root.reload();
		super.onResume();
	}

	private final class EditorActionListener implements TextView.OnEditorActionListener {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

			boolean processed = false;

			// Only the keyboard's search action is consumed; any other action returns false and
			// keeps its default handling.
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				root.exitKeyboard();
				processed = true;
			}
			return processed;
		}
	}

	private final class TextWatcher implements android.text.TextWatcher {
		@Override
		public void onTextChanged(CharSequence query, int i, int j, int k) {
			// Each change sets the field's whole text as the query and reloads at once.
			root.setSearchQuery(query.toString());
			root.reload();
		}

		@Override
		public void afterTextChanged(Editable arg0) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
	}

	private final class ExpandListener implements MenuItem.OnActionExpandListener {

		@Override
		public boolean onMenuItemActionCollapse(MenuItem item) {
			// Returning true lets the collapse go ahead after the query has been cleared.
			root.setSearchQuery("");
			root.reload();
			return true;
		}

		@Override
		public boolean onMenuItemActionExpand(MenuItem item) {
			// Expansion is always allowed.
			return true;
		}
	}

	private final class QueryTextListener implements SearchView.OnQueryTextListener {

		@Override
		public boolean onQueryTextChange(String query) {
			root.setSearchQuery(query);
			root.reload();
			return true;
		}

		@Override
		public boolean onQueryTextSubmit(String query) {
			// Submitting only dismisses the keyboard, because change events have already applied
			// the query.
			root.exitKeyboard();
			return true;
		}
	}
}
