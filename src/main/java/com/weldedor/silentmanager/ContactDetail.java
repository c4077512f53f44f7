package com.weldedor.silentmanager;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * One raw contact: its id, name, mobile and home numbers and photo.
 */
public class ContactDetail {
	private long id;
	private String lookup;
	private String contactName;
	private List<String> mobiles = new ArrayList<String>();
	private List<String> phones = new ArrayList<String>();
	private Bitmap photo;

	public ContactDetail() {
	}

	public ContactDetail(long id, String lookup) {
		this.id = id;
		this.lookup = lookup;
	}

	public long getId() {
		return id;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public List<String> getMobiles() {
		return mobiles;
	}

	public void addMobile(String mobile) {
		mobiles.add(mobile);
	}

	public List<String> getPhones() {
		return phones;
	}

	public void addPhone(String phone) {
		phones.add(phone);
	}

	public Bitmap getPhoto() {
		return photo;
	}

	public void setPoto(Bitmap photo) {
		this.photo = photo;
	}
}
