/*
 * Carries the adapter's per-contact maps and its id order list as one object. The constructor
 * stores the given references, and each getter returns its field as is. Callers of the getters
 * therefore work on the very collections that were passed in.
 */
package com.weldedor.silentmanager;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Map;

public class ConfigurationBackBean {
	private Map<Long, SparseArray<ContactDetail>>contacts;
	private Map<Long, Boolean> detailed;
	private Map<Long, Boolean> activiated;
	private ArrayList<Long> indecies;
	
	public ConfigurationBackBean (Map<Long, SparseArray<ContactDetail>>contacts,
				Map<Long, Boolean> detailed, Map<Long, Boolean> activiated,ArrayList<Long> indecies) {
		this.contacts = contacts;
		this.detailed = detailed;
		this.activiated = activiated;
		this.indecies = indecies;
	}

	public Map<Long, SparseArray<ContactDetail>> getContacts() {
		return contacts;
	}

	public Map<Long, Boolean> getDetailed() {
		return detailed;
	}

	public Map<Long, Boolean> getActiviated() {
		return activiated;
	}

	public ArrayList<Long> getIndecies() {
		return indecies;
	}
	
	
}
