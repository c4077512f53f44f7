package com.weldedor.silentmanager;

import java.util.ArrayList;
import java.util.List;

/**
 * A contact of the phone's contacts provider, with one ContactDetail per raw contact.
 */
public class Contact {
	private long id;
	private String lookup;
	private String displayName;
	private List<ContactDetail> details = new ArrayList<ContactDetail>();

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getLookup() {
		return lookup;
	}

	public void setLookup(String lookup) {
		this.lookup = lookup;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public List<ContactDetail> getDetails() {
		return details;
	}

	public void setDetails(List<ContactDetail> details) {
		this.details = details;
	}
}
