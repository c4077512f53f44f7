/*
 * Drives an expandable list of saved contacts: each group row comes from a master cursor row, and
 * each child row shows one raw contact's name, mobile and home numbers and photo, read through
 * ContactUtil. Group binding sets the call and message toggle buttons, the alternating row colours
 * and the expansion state. The buttons' starting values are read once per id from the cursor's
 * active and active_sms columns and then kept in per-id maps; clicks flip those maps and write the
 * change back through DB. Child details are parsed once per group and cached in contacts. Deleting
 * a contact or resetting state loads a fresh master cursor from DB and notifies the list.
 */
package com.weldedor.silentmanager;

import android.app.Activity;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.provider.ContactsContract;
import android.util.SparseArray;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SimpleCursorTreeAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.dorravel.app.AnalyticsApplication;
import com.weldedor.silentmanager.free.R;
import com.weldedor.silentmanager.util.ContactUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ContactExpandableAdapter extends SimpleCursorTreeAdapter {
	/**
	 * Used for the inflaters, resources, DB instances and the application cast in the analytics
	 * calls.
	 */
	private Activity context;

	private MenuInflater menuInflater;

	private LayoutInflater layoutInflater;

	// Stores all of contacts by a map container
	private Map<Long, SparseArray<ContactDetail>> contacts;

	/**
	 * Looked up once in the constructor, so the activity's content must already hold listView1
	 * when the adapter is built.
	 */
	private ExpandableListView listView;

	// Indicates that detail information of each contacts are displayed or not
	private Map<Long, Boolean> detailed;

	// Indicates that call can activate a contact or not
	private Map<Long, Boolean> activiatedCall;

	// Indicates that message can activate a contact or not
	private Map<Long, Boolean> activiatedMessage;

	/**
	 * Ids in the order their groups were first bound.
	 */
	private ArrayList<Long> indecies;

	/**
	 * * Constructor
	 * 
	 * @param context
	 * @param cursor
	 * @param groupLayout
	 * @param collapsedGroupLayout
	 * @param groupFrom
	 * @param groupTo
	 * @param childLayout
	 * @param lastChildLayout
	 * @param childFrom
	 * @param childTo
	 */
	public ContactExpandableAdapter(Activity context, Cursor cursor,
			int groupLayout, int collapsedGroupLayout, String[] groupFrom,
			int[] groupTo, int childLayout, int lastChildLayout,
			String[] childFrom, int[] childTo) {
		super(context, cursor, groupLayout, collapsedGroupLayout, groupFrom,
				groupTo, childLayout, lastChildLayout, childFrom, childTo);
		this.context = context;
		this.menuInflater = context.getMenuInflater();
		this.layoutInflater = context.getLayoutInflater();
		contacts = new HashMap<Long, SparseArray<ContactDetail>>();
		listView = (ExpandableListView) context.findViewById(R.id.listView1);
		detailed = new HashMap<Long, Boolean>();
		activiatedCall = new HashMap<Long, Boolean>();
		activiatedMessage = new HashMap<Long, Boolean>();
		indecies = new ArrayList<Long>();
	}

	@Override
	protected Cursor getChildrenCursor(Cursor cursor) {
		// Reads the saved detail ids for the group's _id from DB as a list string and asks
		// ContactUtil for their data rows; the cursor must sit on the group's row when this is
		// called.
		return ContactUtil.getContactInformationByListOfRawContacts(DB
				.getDetailsIdAsListString(
						cursor.getLong(cursor.getColumnIndex("_id")),
						context), context);
	}

	@SuppressWarnings("null")
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		// convert layout
		View view = null;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.contact_detail, null);
		}
		view = convertView;

		// get group layout
		Cursor masterCursor = getGroup(groupPosition);
		// getGroup moves the master cursor to groupPosition, so this reads that group's id.
		long groupId = masterCursor.getLong(masterCursor.getColumnIndex("_id"));
		
		// add a group contact information
		SparseArray<ContactDetail> details = contacts.get(groupId);
		// Details are built once per group and then reused from the cache on later calls until the
		// map is replaced through setContacts.
		if (details == null) {
			// A new cursor is made on each call and closed in the finally below.
			Cursor contact = getChildrenCursor(masterCursor);
			try {
				// An empty cursor leaves details null and caches nothing, so the next call queries
				// again and this child is hidden.
				if (contact.moveToFirst()) {

					details = new SparseArray<ContactDetail>();
					ContactDetail detail = new ContactDetail();
					// Rows are read as grouped by raw contact id in column 0, and a change of id
					// closes the current ContactDetail. For ids 7, 7, 9 the first two rows fill
					// child 0, and the row with 9 appends it and starts child 1, which is appended
					// after the loop.
					long lastRawContactId = contact.getLong(0);
					int groupChildPosition = 0;

					do {
						long rawContactId = contact.getLong(0);
						if (lastRawContactId != rawContactId) {
							lastRawContactId = contact.getLong(0);
							details.append(groupChildPosition, detail);
							detail = new ContactDetail();
							groupChildPosition++;
						}
						// Columns used: 2 holds the mime type, 3 the value, 4 the phone subtype
						// and 5 the photo blob.
						String mime = contact.getString(2);
						String data = contact.getString(3); 
						int subType = contact.getInt(4);
						// Rows with a null column 1 add nothing but still count toward the raw
						// contact grouping above.
						if (!contact.isNull(1)) {

							// Only name, mobile, work mobile, home phone and photo rows are kept;
							// any other mime type or phone subtype is skipped.
							if (mime.equals(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)) {
								detail.setContactName(data);
							} else if (mime.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
									&& (subType == ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE   ||
											subType == ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE )) {
								detail.addMobile(data);
							} else if (mime.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
									&& subType == ContactsContract.CommonDataKinds.Phone.TYPE_HOME) {
								detail.addPhone(data);
							} else if (mime.equals(ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)) {
								// A photo row with a null blob leaves the photo unset, so the
								// placeholder drawable is shown.
								byte[] photoBlob = contact.getBlob(5);
								if(photoBlob != null){
									detail.setPoto(BitmapFactory.decodeByteArray(photoBlob, 
										0, photoBlob.length));
								}
							}
						}
					} while (contact.moveToNext());

					// Inside the loop a detail is only appended when the id changes, so the last
					// raw contact is appended here.
					details.append(groupChildPosition, detail);
					contacts.put(groupId, details);
				}
			} finally {
				if (contact != null && !contact.isClosed())
					contact.close();
			}

		}

		// mobile information
		StringBuilder mobiles = new StringBuilder();

		// home information
		StringBuilder phone = new StringBuilder();

		// get contact detail
		ContactDetail detail = details != null ? details.get(childPosition) : null;

		// details.get gives null for a childPosition with no parsed raw contact, e.g. when
		// getChildrenCount reports more children than were parsed, and that row is hidden below.
		if (detail != null) {

			view.setVisibility(View.VISIBLE);
			TextView contactNameValue = (TextView) view
					.findViewById(R.id.contact_name_value);
			// hide contact name when the group has only one raw contact
			if (details.size() > 1) {
				contactNameValue.setVisibility(View.VISIBLE);
				contactNameValue
						.setText(detail.getContactName() != null ? detail
								.getContactName() : "");
			} else {
				contactNameValue.setVisibility(View.GONE);
			}

			Iterator<String> iterator = detail.getMobiles().iterator();
			// get all of mobile phone number
			while (iterator.hasNext()) {
				// Every number ends with a newline; attachDataWithView removes the final one.
				mobiles.append(iterator.next() + "\n");
			}
			iterator = detail.getPhones().iterator();
			// get all of home phone number
			while (iterator.hasNext()) {
				phone.append(iterator.next() + "\n");
			}
			// Set contact information
			attachDataWithView(view, mobiles, phone);
			ImageView photoView = ((ImageView) view
					.findViewById(R.id.photo_view));
			if (detail.getPhoto() != null) {
				// add photo
				photoView.setImageBitmap(detail.getPhoto());
			} else {
				// no photo
				photoView.setImageResource(R.drawable.character);
			}

		} else {
			// no contact detail for this position
			((ImageView) view.findViewById(R.id.photo_view))
					.setImageResource(R.drawable.character);
			((TextView) view.findViewById(R.id.contact_name_value)).setText("");
			((TextView) view.findViewById(R.id.mobile_value))
					.setVisibility(View.GONE);
			((TextView) view.findViewById(R.id.home_value))
					.setVisibility(View.GONE);
			// A recycled view is hidden as well as cleared here, which is why the branch above
			// sets it visible again.
			view.setVisibility(View.GONE);
		}
		return view;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getGroupView(final int groupPosition, final boolean isExpanded,
			View convertView, final ViewGroup parent) {

		// The super call binds the groupFrom columns to the groupTo views before the extra state
		// below is applied.
		View view = super.getGroupView(groupPosition, isExpanded, convertView,
				parent);

		Cursor masterCursor = getGroup(groupPosition);
		
		// A master cursor with no rows hides the group view and skips all further binding.
		if (masterCursor.getCount() == 0) {
			view.setVisibility(View.GONE);
			return view;
		} 
		
		view.setVisibility(View.VISIBLE);

		Resources res = context.getResources();

		// Colour follows the cursor row, not the view: rows 0, 2, 4 get the first colours and rows
		// 1, 3, 5 the second.
		int columnPosition = masterCursor.getPosition();

		Long id = masterCursor.getLong(masterCursor
				.getColumnIndex("_id"));

		int active = masterCursor.getInt(masterCursor
				.getColumnIndex("active"));

		int activeSms = masterCursor.getInt(masterCursor
				.getColumnIndex("active_sms"));
		
		String lookUpKey = masterCursor.getString(masterCursor
				.getColumnIndex("lookup_key"));

		// A holder is only built when the view has none; id and lookup key are refreshed on every
		// bind.
		ContactHolder holder = (ContactHolder) view.getTag();

		if (holder == null) {
			holder = new ContactHolder();
			holder.contactNameTextView = ((TextView) view
					.findViewById(R.id.contact_name));
			holder.messageButton = ((ImageButton) view
					.findViewById(R.id.detail_button));
			holder.speakerButton = ((ImageButton) view
					.findViewById(R.id.speaker_button));
		}

		holder.contactId = id;
		holder.lookupKey = lookUpKey;
		// スクロールするたびに変化しないようにする
		if (columnPosition % 2 == 0) {
			view.setBackgroundColor(
					res.getColor(R.color.contact_first_color));
				holder.contactNameTextView.setTextColor(
						res.getColor(R.color.font_first_color));
		} else {
			view.setBackgroundColor(
					res.getColor(R.color.contact_second_color));
				holder.contactNameTextView.setTextColor(
						res.getColor(R.color.font_second_color));
		}

		// Adds each id once, in the order the groups are first bound.
		if (indecies.indexOf(id) == -1) {
			indecies.add(id);
		}
		
		// Expansion is reapplied from the detailed map on every bind, so a recycled view opens or
		// closes by the id it now shows.
		if (isDetailed(id)) {
			listView.expandGroup(groupPosition);
		} else {
			listView.collapseGroup(groupPosition);
		}

		// active_sms seeds the map only the first time an id is bound; after that the map, changed
		// by clicks, wins over the cursor value.
		if (activiatedMessage.get(id) == null) {
			if (activeSms == 1) {
				activiatedMessage.put(id, true);
			} else {
				activiatedMessage.put(id, false);
			}
		}

		if (activiatedMessage.get(id)) {
			holder.messageButton
					.setBackgroundResource(R.drawable.detaile_on);
		} else {
			holder.messageButton
					.setBackgroundResource(R.drawable.detaile_off);
		}

		// Using the holder as the tag lets the listener read the contact id at click time rather
		// than an id captured earlier.
		holder.messageButton.setTag(holder);
		holder.messageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				ContactHolder holder = (ContactHolder) view.getTag();
				// A fresh DB is opened for each click and closed in the finally even if the update
				// throws.
				DB db = new DB(holder.speakerButton.getContext());
				db.open();
				try {
					// The map is flipped first and then written to DB, so the stored flag matches
					// the new on or off image.
					toggleActiviatedMessage(holder.contactId);

					if (isActiviatedMessage(holder.contactId)) {
						db.updateActiveMessageStatus(holder.contactId, true);
						holder.messageButton
								.setBackgroundResource(R.drawable.detaile_on);
					} else {
						db.updateActiveMessageStatus(holder.contactId, false);
						holder.messageButton
								.setBackgroundResource(R.drawable.detaile_off);
					}
					((AnalyticsApplication)context.getApplication()).createEvent("ui_action", "button_press",
						      "activiateMessage_button", "activiateMessage_button");
				} finally {
					db.close();
				}

			}
		});

		holder.messageButton.setOnLongClickListener(new View.OnLongClickListener(){

			@Override
			public boolean onLongClick(View view) {

				ContactHolder holder = (ContactHolder) view.getTag();
				Toast toast = Toast.makeText(holder.messageButton.getContext(), holder.messageButton.getResources().getString(R.string.details_tooltip), Toast.LENGTH_SHORT);
			    // getLocationInWindow fills in the button's x then y, which place the tooltip
			    // toast at the button's top-left corner.
			    int rootX[]=new int[2];
			    holder.messageButton.getLocationInWindow(rootX);
			    toast.setGravity(Gravity.TOP | Gravity.LEFT, rootX[0], rootX[1]);
			    toast.show();
				return true;
			}
			
		});

		// Same first-bind seeding as for messages, here from the active column.
		if (activiatedCall.get(id) == null) {
			if (active == 1) {
				activiatedCall.put(id, true);
			} else {
				activiatedCall.put(id, false);
			}
		}

		if (activiatedCall.get(id)) {
			holder.speakerButton
					.setBackgroundResource(R.drawable.speaker_on);
		} else {
			holder.speakerButton
					.setBackgroundResource(R.drawable.speaker_off);
		}

		holder.speakerButton.setTag(holder);
		holder.speakerButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				ContactHolder holder = (ContactHolder) view.getTag();
				DB db = new DB(holder.speakerButton.getContext());
				db.open();
				try {
					// Same flip-then-store order as the message button, using the call status
					// update.
					toggleActiviated(holder.contactId);

					if (isActiviated(holder.contactId)) {
						db.updateActiveStatus(holder.contactId, true);
						holder.speakerButton
								.setBackgroundResource(R.drawable.speaker_on);
					} else {
						db.updateActiveStatus(holder.contactId, false);
						holder.speakerButton
								.setBackgroundResource(R.drawable.speaker_off);
					}
					((AnalyticsApplication)context.getApplication()).createEvent("ui_action", "button_press",
						      "activiate_button", "activiate_button");
				} finally {
					db.close();
				}
			}
		});

		holder.speakerButton.setOnLongClickListener(new View.OnLongClickListener(){

			@Override
			public boolean onLongClick(View view) {

				ContactHolder holder = (ContactHolder) view.getTag();
				Toast toast = Toast.makeText(holder.speakerButton.getContext(), holder.speakerButton.getResources().getString(R.string.activiate_tooltip), Toast.LENGTH_SHORT);
			    int rootX[]=new int[2];
			    holder.speakerButton.getLocationInWindow(rootX);
			    toast.setGravity(Gravity.TOP | Gravity.LEFT, rootX[0], rootX[1]);
			    toast.show();
				return true;
			}
			
		});

		// The holder is stored on the group view after both buttons are set, so the next bind of
		// this recycled view finds it.
		view.setTag(holder);

		holder.contactNameTextView
				.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

					@Override
					public void onCreateContextMenu(ContextMenu menu,
							final View contactView, ContextMenu.ContextMenuInfo menuInfo) {

						// The menu is inflated each time it opens, and its items read the pressed
						// view's holder tag when clicked.
						menuInflater.inflate(R.menu.activity_main_row, menu);

						menu.findItem(R.id.delete_menu).setOnMenuItemClickListener(
								new MenuItem.OnMenuItemClickListener() {

									@Override
									public boolean onMenuItemClick(
											MenuItem menuItem) {

										DB db = new DB(contactView.getContext());
										db.open();
										try {

											ContactHolder holder = (ContactHolder) contactView.getTag();

											Long contactMasterId = holder.contactId;

											// The contact is deleted from DB first, then its id is
											// dropped from the detailed, call and message maps and
											// from the order list.
											db.deleteContact(contactMasterId);

											detailed.remove(contactMasterId);
											activiatedCall
													.remove(contactMasterId);
											activiatedMessage
													.remove(contactMasterId);
											// contactMasterId is a Long, so this resolves to
											// remove(Object) and removes that id rather than an
											// element at an index.
											indecies
													.remove(contactMasterId);

											Cursor nextCursor = db
													.getAllContactsMaster();

											// changeCursor closes the old master cursor, and the
											// list then rebinds from the new one.
											changeCursor(nextCursor);

											notifyDataSetChanged();

											((AnalyticsApplication)context.getApplication()).createEvent("ui_action", "button_press",
												      "delete_button", "delete_button");
										} finally {
											db.close();
										}
										return true;
									}

								});

						menu.findItem(R.id.detail_menu).setOnMenuItemClickListener(
								new MenuItem.OnMenuItemClickListener() {

									@Override
									public boolean onMenuItemClick(
											MenuItem menuItem) {

										ContactHolder holder = (ContactHolder) contactView.getTag();
										// Opens the contact by the lookup key held in the holder.
										ContactUtil.showContact(holder.lookupKey, contactView.getContext());
										((AnalyticsApplication)context.getApplication()).createEvent("ui_action", "button_press",
											      "detail_incontact_button", "detail_incontact_button");
										return true;
									}

								});
					}
				});

		holder.contactNameTextView.setTag(holder);
		holder.contactNameTextView.setFocusable(true);
		holder.contactNameTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				view.requestFocus(View.FOCUS_UP);
				ContactHolder contactHolder = (ContactHolder) view.getTag();

				// A tap flips the detailed flag and expands or collapses at once; later binds
				// repeat the same choice from the map.
				toggleDetailed( contactHolder.contactId);

				if (isDetailed( contactHolder.contactId)) {
					// groupPosition is the one captured at bind, and since the listener is set
					// again on every bind it matches the position this view last showed.
					listView.expandGroup(groupPosition);
				} else {
					listView.collapseGroup(groupPosition);
				}
				((AnalyticsApplication)context.getApplication()).createEvent("ui_action", "button_press",
					      "detail_button", "detail_button");
			}

		});
		return view;
	}

	/**
	 * Set phone numbers to the text views
	 */
	private void attachDataWithView(View view, StringBuilder mobiles,
			StringBuilder home) {

		// ***** Attach mobile contact information
		TextView mobileValue = ((TextView) view.findViewById(R.id.mobile_value));
		TextView mobileLabel = ((TextView) view.findViewById(R.id.mobile_label));
		// An empty builder hides both label and value; otherwise the trailing newline is removed,
		// e.g. "111\n222\n" becomes "111\n222".
		if (mobiles.length() == 0) {
			mobileValue.setVisibility(View.GONE);
			mobileLabel.setVisibility(View.GONE);
		} else {
			mobiles.deleteCharAt(mobiles.length() - 1);
			mobileValue.setVisibility(View.VISIBLE);
			mobileLabel.setVisibility(View.VISIBLE);
			mobileValue.setText(mobiles.toString());
		}

		// ***** Display home contact information
		TextView homeValue = ((TextView) view.findViewById(R.id.home_value));
		TextView homeLabel = ((TextView) view.findViewById(R.id.home_label));
		// Home numbers follow the same rule as mobiles.
		if (home.length() == 0) {
			homeValue.setVisibility(View.GONE);
			homeLabel.setVisibility(View.GONE);
		} else {
			home.deleteCharAt(home.length() - 1);
			homeValue.setText(home.toString());
			homeValue.setVisibility(View.VISIBLE);
			homeLabel.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Counts the group's detail rows in DB on every call, opening and closing a DB each time.
		DB db = new DB(context);
		try {
			db.open();
			Cursor cursor = getGroup(groupPosition);

			// This count, not the number of parsed raw contacts, sets how many child views are
			// requested.
			Cursor detailCursor = db.getContactDetails(cursor
					.getLong(cursor.getColumnIndex("_id")));
			int childrenCount = detailCursor.getCount();
			detailCursor.close();

			return childrenCount;
		} finally {
			db.close();
		}
	}

	public Map<Long, SparseArray<ContactDetail>> getContacts() {
		return contacts;
	}

	public void setContacts(Map<Long, SparseArray<ContactDetail>> contacts) {
		this.contacts = contacts;
	}

	/**
	 * An id missing from the map counts as not detailed, so its first toggle stores true.
	 */
	public void toggleDetailed(long id) {

		if (!isDetailed(id)) {
			detailed.put(id, true);
		} else {
			detailed.put(id, false);
		}
	}

	/**
	 * Absent ids read as false; getGroupView checks this on every bind.
	 */
	public boolean isDetailed(long id) {
		return detailed.get(id) != null ? detailed.get(id) : false;
	}

	/**
	 * Same toggle rule as toggleDetailed, for the call flag.
	 */
	public void toggleActiviated(long id) {
		if (!isActiviated(id)) {
			activiatedCall.put(id, true);
		} else {
			activiatedCall.put(id, false);
		}
	}

	/**
	 * Same toggle rule, for the message flag.
	 */
	public void toggleActiviatedMessage(long id) {
		if (!isActiviatedMessage(id)) {
			activiatedMessage.put(id, true);
		} else {
			activiatedMessage.put(id, false);
		}
	}

	public boolean isActiviated(long id) {
		return activiatedCall.get(id) != null ? activiatedCall.get(id) : false;
	}

	public boolean isActiviatedMessage(long id) {
		return activiatedMessage.get(id) != null ? activiatedMessage.get(id)
				: false;
	}

	public Map<Long, Boolean> getDetailed() {
		return detailed;
	}

	public void setDetailed(Map<Long, Boolean> detailed) {
		this.detailed = detailed;
	}

	public Map<Long, Boolean> getActiviated() {
		return activiatedCall;
	}

	public void setActiviated(Map<Long, Boolean> activiatedCall) {
		this.activiatedCall = activiatedCall;
	}

	/**
	 * Only the in-memory call and message flags are cleared and the master cursor is reloaded. The
	 * next binds reseed both maps from the cursor's active and active_sms columns, so the values
	 * stored in DB decide the new state.
	 */
	public void setAllContactsState(boolean active) {
		DB db = new DB(context);

		db.open();
		try {
			// ***** Reset the activation states of all contacts ****
			activiatedCall
					.clear();
			activiatedMessage
					.clear();

			Cursor cursor = db.getAllContactsMaster();

			changeCursor(cursor);


		} finally {
			db.close();
		}

		// Called after db.close, once the new cursor is in place.
		notifyDataSetChanged();
	}

	public ArrayList<Long> getIndecies() {
		return indecies;
	}

	public void setIndecies(ArrayList<Long> indecies) {
		this.indecies = indecies;
	}

	/**
	 * View holder stored as the tag of the group view and of its buttons and name view, so their
	 * listeners can read the contact that was last bound.
	 */
	class ContactHolder {
		public TextView contactNameTextView;
		public ImageButton messageButton;
		public ImageButton speakerButton;
		/**
		 * Package-private fields that are rewritten on every bind of the group view.
		 */
		long contactId;
		String lookupKey;
	}
}
