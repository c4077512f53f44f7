/*
 * Binds a contacts cursor to list rows with a name and a checkbox, and tracks which contact ids
 * the user has ticked. getView fills a per-row ContactHolder and a Contact taken from a map shared
 * by every instance. setCheckedContact toggles an id in the checked map and, in the free build,
 * caps the total using a count read from DB. getCheckedContacts turns the ticked ids back into
 * Contact objects through the shared map, which is filled only in getView.
 */
package com.weldedor.silentmanager.model;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.weldedor.silentmanager.Contact;
import com.weldedor.silentmanager.DB;
import com.weldedor.silentmanager.free.R;
import com.dorravel.util.PackageUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AddContactExpandableAdapter extends SimpleCursorAdapter {

  /**
   * Ids of ticked contacts; only the presence of a key matters, and every stored value is TRUE.
   */
  private Map<Long, Boolean> checked;
  private Context context;
  /**
   * Static, so one Contact per id is reused across all adapter instances and kept between lists;
   * getView overwrites its fields on each draw.
   */
  private static Map<Long, Contact> contacts = new HashMap<Long, Contact>();
  private MenuInflater menuInflater;
  private Activity activity;
  /**
   * Active count last read from DB in setCheckedContact, used for the free-build limit.
   */
  private int activeCount;

  public AddContactExpandableAdapter(final Activity activity, final Context context, final Cursor c, final int layout,
      final String[] from, final int[] to) {
    super(context, layout, c, from, to, 0);
    this.context = context;
    this.menuInflater = new MenuInflater(context);
    this.checked = new HashMap<Long, Boolean>();
    setActivity(activity);
  }

  @Override
  public View getView(final int position, final View convertView, final ViewGroup parent) {
    // The superclass moves the cursor to this position and binds the from/to columns, so the
    // cursor reads below come from this row.
    View v = super.getView(position, convertView, parent);
    Cursor c = getCursor(); // cache
    Resources res = context.getResources();

    long contactId = c.getLong(c.getColumnIndex(android.provider.BaseColumns._ID));
    // Reusing one Contact per id lets the holder and getCheckedContacts share the same object.
    Contact contact = contacts.get(Long.valueOf(contactId));
    if (contact == null) {
      contact = new Contact();
      contacts.put(Long.valueOf(contactId), contact);
    }
    String lookup = c.getString(c.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
    String name = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

    // A recycled row keeps its holder in the view tag; a fresh row gets one built and cached.
    ContactHolder contactHolder = (ContactHolder) v.getTag();
    if (contactHolder == null) {
      contactHolder = new ContactHolder();
      contactHolder.contactNameTextView = (TextView) v.findViewById(R.id.contact_name);
      contactHolder.contactCheckBox = (CheckBox) v.findViewById(R.id.contact_checkbox);
      v.setTag(contactHolder);
    }
    contactHolder.contact = contact;
    contactHolder.contact.setLookup(lookup);
    contactHolder.contact.setId(contactId);
    contactHolder.contact.setDisplayName(name);

    // The box is set from the map on every bind, since a recycled view may still show another
    // row's state.
    if (checked.get(contact.getId()) != null) {
      contactHolder.contactCheckBox.setChecked(true);
    } else {
      contactHolder.contactCheckBox.setChecked(false);
    }

    // Rows alternate colors: even positions such as 0 and 2 use the first pair, odd positions the
    // second.
    if (position % 2 == 0) {
      v.setBackgroundColor(res.getColor(R.color.contact_first_color));
      contactHolder.contactNameTextView.setTextColor(res.getColor(R.color.font_first_color));
    } else {
      v.setBackgroundColor(res.getColor(R.color.contact_second_color));
      contactHolder.contactNameTextView.setTextColor(res.getColor(R.color.font_second_color));
    }

    v.setTag(contactHolder);

    return v;
  }

  public Activity getActivity() {
    return activity;
  }

  public void setActivity(Activity activity) {
    this.activity = activity;
  }

  public Set<Long> getCheckedContactsIds() {
    // This is a view over the map's keys, so it changes as contacts are ticked or unticked.
    return checked.keySet();
  }

  public List<Contact> getCheckedContacts() {

    List<Contact> checkedContacts = new ArrayList<Contact>();
    for (Long id : getCheckedContactsIds()) {
      checkedContacts.add(contacts.get(id));
    }

    return checkedContacts;
  }

  /**
   * Toggles the holder's contact in the checked map and sets the checkbox to match. In the free
   * build it first reads the active count from DB, and refuses a new tick with a toast when active
   * plus checked plus one exceeds five: 3 active and 2 checked gives 6 and is refused, while 3 and
   * 1 gives 5 and is allowed. An already ticked contact can always be unticked.
   */
  public void setCheckedContact(final ContactHolder contactHolder) {
    Contact contact = contactHolder.contact; // Cache
    if (PackageUtil.isFree(context)) {
      DB db = new DB(context);
      db.open();
      activeCount = db.getActiveCount();
      db.close();
      Log.d("account", activeCount + " " + checked.size());
      if (activeCount + checked.size() + 1 > 5 && !checked.containsKey(contact.getId())) {
        Toast.makeText(context, context.getResources().getString(R.string.maximum_free_contacts), Toast.LENGTH_SHORT)
            .show();
        contactHolder.contactCheckBox.setChecked(false);
      } else {
        if (!checked.containsKey(contact.getId())) {
          checked.put(contact.getId(), Boolean.TRUE);
          contactHolder.contactCheckBox.setChecked(true);
        } else {
          checked.remove(Long.valueOf(contact.getId()));
          contactHolder.contactCheckBox.setChecked(false);
        }

      }
    } else {
      if (!checked.containsKey(contact.getId())) {
        checked.put(contact.getId(), Boolean.TRUE);
        contactHolder.contactCheckBox.setChecked(true);
      } else {
        checked.remove(Long.valueOf(contact.getId()));
        contactHolder.contactCheckBox.setChecked(false);
      }
    }

  }

  public class ContactHolder {
    public TextView contactNameTextView;
    public Contact contact;
    public CheckBox contactCheckBox;

  }
}
