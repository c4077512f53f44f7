/*
 * Lists contacts not yet added, using the support library fragment, with the adapter kept in the
 * retained data fragment and the inline search field as the only filter input. Text changes feed
 * Root.setSearchQuery and Root.reload, while item clicks mark a contact checked and log an
 * analytics event. The data fragment tagged allContactFragmentData must exist before onCreate,
 * since its adapter is fetched there without a null check.
 */
package com.weldedor.silentmanager.view.fragment.support;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorravel.app.AnalyticsApplication;
import com.weldedor.silentmanager.free.R;
import com.weldedor.silentmanager.model.AddContactExpandableAdapter;
import com.weldedor.silentmanager.model.support.Root;

public class UnaddedContactListFragment extends Fragment {

	private RetainableFragment			retainableFragment;

	private Root root;
	
	/**
	 * Loader number handed to Root.
	 */
	private static int LOADER_NO = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		retainableFragment = (RetainableFragment) getFragmentManager().findFragmentByTag("allContactFragmentData");
		AddContactExpandableAdapter contactExpandableAdapter = retainableFragment.getContactExpandableAdapter();
		root = new Root(getActivity(), contactExpandableAdapter, LOADER_NO);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// load is called on every view creation, including re-creation with saved state.
		root.load();
		View contentView = inflater.inflate(R.layout.main_fragmenttable, container, false);
		ListView listView = (ListView) contentView.findViewById(R.id.listView1);
		EditText searchText = (EditText) contentView.findViewById(R.id.search_text);
		// The adapter is read again from the retained fragment rather than from a field, so it is
		// the same instance Root was built with in onCreate.
		listView.setAdapter(retainableFragment.getContactExpandableAdapter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				AddContactExpandableAdapter.ContactHolder contactHolder = (AddContactExpandableAdapter.ContactHolder) view
						.getTag();
				retainableFragment.getContactExpandableAdapter().setCheckedContact(contactHolder);

				AnalyticsApplication application = (AnalyticsApplication) UnaddedContactListFragment.this.getActivity()
						.getApplication();
				application.createEvent("ui_action", "button_press",
						"check_contact", "check_contact");
			}
		});

		listView.setTextFilterEnabled(true);

		// Each time the field gains focus, a search button press is logged; losing focus logs
		// nothing.
		searchText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean state) {
				if (state) {
					AnalyticsApplication application = (AnalyticsApplication) UnaddedContactListFragment.this
							.getActivity().getApplication();
					application.createEvent("ui_action", "button_press",
							"search_for_contact", "search_for_contact");
				}
			}
		});

		searchText.setOnEditorActionListener(new EditorActionListener());
		searchText.addTextChangedListener(new TextWatcher());

		return contentView;
	}

	@Override
	public void onPause() {
		// Only the keyboard is dismissed here, as this fragment has no search view to collapse.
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
}
