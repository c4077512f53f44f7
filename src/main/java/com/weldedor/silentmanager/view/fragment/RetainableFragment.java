/*
 * Holds one contact adapter that survives activity re-creation. onCreate marks the fragment
 * retained and builds the adapter once, binding the contact display name to the contact_name view.
 * onActivityCreated then hands the adapter each new activity, and other fragments fetch it through
 * the getter.
 */
package com.weldedor.silentmanager.view.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.provider.ContactsContract;

import com.weldedor.silentmanager.free.R;
import com.weldedor.silentmanager.model.AddContactExpandableAdapter;

public class RetainableFragment extends Fragment {

	private AddContactExpandableAdapter	contactExpandableAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Because the fragment is retained, onCreate runs only once across configuration changes,
		// so the adapter is built only once.
		setRetainInstance(true);
		String[] from = new String[] { ContactsContract.Contacts.DISPLAY_NAME };
		int[] to = new int[] { R.id.contact_name };
		contactExpandableAdapter = new AddContactExpandableAdapter(getActivity(), getActivity().getApplicationContext(), null,
				R.layout.contact_item_add_activity, from, to);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The retained adapter follows the current activity, so it keeps no destroyed one.
		contactExpandableAdapter.setActivity(getActivity());
	}

	/**
	 * Null until onCreate has run.
	 */
	public AddContactExpandableAdapter getContactExpandableAdapter() {
		return contactExpandableAdapter;
	}
}
