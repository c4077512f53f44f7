/*
 * Lets the user pick contacts and stores the checked ones through DB. Below Honeycomb it uses
 * support-library fragments, and otherwise framework fragments. In both cases a data fragment
 * tagged "allContactFragmentData" provides the AddContactExpandableAdapter, and a list fragment
 * fills changable_content. The add button writes the checked contacts and returns RESULT_OK. Back
 * asks for confirmation while contacts are checked, and a banner ad loads only in the free
 * package.
 */
package com.weldedor.silentmanager.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.ExceptionReporter;
import com.dorravel.ads.AdMobListener;
import com.dorravel.analytics.AnalyticsExceptionParser;
import com.dorravel.app.AnalyticsApplication;
import com.weldedor.silentmanager.Contact;
import com.weldedor.silentmanager.DB;
import com.weldedor.silentmanager.free.R;
import com.weldedor.silentmanager.model.AddContactExpandableAdapter;
import com.weldedor.silentmanager.util.ContactUtil;
import com.dorravel.util.PackageUtil;
import com.weldedor.silentmanager.view.fragment.support.RetainableFragment;
import com.weldedor.silentmanager.view.fragment.support.UnaddedContactListFragment;

import java.util.List;

public class AddActivity extends FragmentActivity {

	private AdView adView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		final FragmentManager fm = getSupportFragmentManager(); 
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_add_contact);
			// This branch must match the one in getAdapter, because each branch looks up the data
			// fragment in a different fragment manager.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
				
				// If a data fragment is already found by tag, it is reused rather than added
				// again, so a recreated activity keeps the same adapter.
				if (fm.findFragmentByTag("allContactFragmentData") == null) {
					RetainableFragment mRetainableFragment = new RetainableFragment();
					FragmentTransaction fragmentTransaction = fm.beginTransaction();
					fragmentTransaction.add(mRetainableFragment, "allContactFragmentData");
					fragmentTransaction.commit();
				}
				// Runs the pending commit now, so the data fragment can be found by tag right away
				// instead of later.
				fm.executePendingTransactions();
				// This runs only on a fresh start, because after recreation the fragment manager
				// restores the list fragment itself, and adding it again would stack a duplicate.
				if (savedInstanceState == null) {
					FragmentTransaction fragmentTransaction = fm.beginTransaction();
					fragmentTransaction.add(R.id.changable_content, new UnaddedContactListFragment(), "allContactListFragment");
					fragmentTransaction.commit();
				}
			}else{
				if (getFragmentManager().findFragmentByTag("allContactFragmentData") == null) {
					com.weldedor.silentmanager.view.fragment.RetainableFragment mRetainableFragment = new com.weldedor.silentmanager.view.fragment.RetainableFragment();
					android.app.FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
					fragmentTransaction.add(mRetainableFragment, "allContactFragmentData");
					fragmentTransaction.commit();
				}
				fm.executePendingTransactions();
				if (savedInstanceState == null) {
					android.app.FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
					fragmentTransaction.add(R.id.changable_content, new com.weldedor.silentmanager.view.fragment.UnaddedContactListFragment(), "allContactListFragment");
					fragmentTransaction.commit();
				}
			}
			
		adsStuff();
		prepareAddContactsButton();
	}
	
	public void prepareAddContactsButton() {
		View addButton = findViewById(R.id.add_contact_button);
		addButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				((AnalyticsApplication) getApplication()).createEvent("ui_action", "button_press", "add_contact", "add_contact");
				List<Contact> contacts = getAdapter().getCheckedContacts();

				// The database is opened before the size check and closed on both branches below.
				final DB db = new DB(AddActivity.this);
				db.open();
				// When no contact is checked, nothing is written: the toast is shown and the
				// screen stays open.
				if (contacts.size() != 0) {

					for (final Contact c : contacts) {
						// Each checked contact is passed to ContactUtil.getContactDetails before
						// it is inserted; the call's return value is not used.
						ContactUtil.getContactDetails(AddActivity.this, c);
						db.insertContact(c);
					}
					contacts.clear();
					db.close();
					// RESULT_OK tells the caller that contacts were stored.
					setResult(RESULT_OK);
					finish();
				} else {
					db.close();
					Toast.makeText(AddActivity.this, R.string.no_contact_to_add_message, Toast.LENGTH_SHORT).show();

				}
			}

		});
	}
	
	/**
	 * Precondition: onCreate has added the data fragment under its tag. Otherwise the lookup
	 * yields null and the call on it throws a NullPointerException.
	 */
	protected AddContactExpandableAdapter getAdapter(){
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
			return ((RetainableFragment) getSupportFragmentManager().findFragmentByTag("allContactFragmentData")).getContactExpandableAdapter();
		}else{
			return ((com.weldedor.silentmanager.view.fragment.RetainableFragment) getFragmentManager().findFragmentByTag("allContactFragmentData")).getContactExpandableAdapter();
		}
		
	}
	
	@Override
	protected void onStart() {
	  super.onStart();
	  // If the default handler is the Analytics ExceptionReporter, its parser is replaced by
	  // AnalyticsExceptionParser; any other handler is left as it is.
	  Thread.UncaughtExceptionHandler ueh = Thread.getDefaultUncaughtExceptionHandler();
	  if(ueh instanceof ExceptionReporter){
		  ((ExceptionReporter)ueh).setExceptionParser(new AnalyticsExceptionParser());
	  }
	  
	}
	
	@Override
	public void onBackPressed() {
		// With contacts checked, back opens a dialog where yes finishes without saving them and no
		// only dismisses the dialog. With none checked, the default back handling runs.
		if (getAdapter().getCheckedContacts().size() != 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.add_checked_contacts_warning);
			builder.setPositiveButton(this.getResources().getString(android.R.string.yes),
					new DialogInterface.OnClickListener() {

						  	public void onClick(DialogInterface dialogInterface, int i) {
						  		AddActivity.this.finish();						  	
						  	}
					});
			builder.setNegativeButton(this.getResources().getString(android.R.string.no),
					new DialogInterface.OnClickListener() {

						  	public void onClick(DialogInterface dialogInterface, int i) {
						  	
						  		
						  	}
					});

			
			builder.show();
		} else {
			super.onBackPressed();
			return;
		}
	}
	
	
	private void adsStuff(){
        adView = (AdView)this.findViewById(R.id.adView);
        // The paid package hides the ad view instead of loading an ad into it.
        if (PackageUtil.isFree(this)) {
        	adView.setAdListener(new AdMobListener(this));
	        AdRequest.Builder b = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID");
	        AdRequest adRequest = b.build();
			adView.loadAd(adRequest);
        }else{
        	adView.setVisibility(View.GONE);
        }
        
	}

	@Override
	protected void onDestroy() {
		if(adView != null){
			adView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		  // The ad view pauses and resumes together with the activity.
		  adView.pause();
		  super.onPause();
		}

	@Override
	public void onResume() {
	  super.onResume();
	  adView.resume();
	}
	
}
