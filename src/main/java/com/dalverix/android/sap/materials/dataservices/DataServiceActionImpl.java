/*
 * Mutable holder for one action's data. It is filled either by the six-argument constructor in one
 * go or by the no-argument constructor followed by setters. No field is checked: the type string
 * is stored as given, and the link page fields are kept whatever the type is. The contact is held
 * by reference, so later changes to that object show through getContact.
 */
package com.dalverix.android.sap.materials.dataservices;

import com.dalverix.sap.shared.materials.dataservices.DataServiceAction;
import com.dalverix.sap.shared.materials.dataservices.DataServiceContact;

/**
 * Action of a box or line (call, email, map, route, url, link, clipboard, addtocontacts) with its
 * target, title, contact data and, for links, the linked page.
 */
public class DataServiceActionImpl implements DataServiceAction {

	private DataServiceContact				contact;

	private String							target;

	private String							title;

	private String							type;

	private String							linkPageName;

	private String							linkPageId;


	/**
	 * Leaves every field null; callers set what the action needs through the setters.
	 */
	public DataServiceActionImpl() {
	}


	/**
	 * Stores the arguments in the order given, without checks; any of them may be null.
	 */
	public DataServiceActionImpl(DataServiceContact contact, String target, String title, String type, String linkPageName, String linkPageId) {
		this.contact = contact;
		this.target = target;
		this.title = title;
		this.type = type;
		this.linkPageName = linkPageName;
		this.linkPageId = linkPageId;
	}


	public DataServiceContact getContact() {
		return contact;
	}


	public String getLinkPageId() {
		return linkPageId;
	}


	public String getLinkPageName() {
		return linkPageName;
	}


	public String getTarget() {
		return target;
	}


	public String getTitle() {
		return title;
	}


	public String getType() {
		return type;
	}


	/**
	 * No action is limited to particular operating systems.
	 */
	public boolean isAvailableForAllOS() {
		// Returns true whatever the type or the other fields hold.
		return true;
	}


	public void setContact(DataServiceContact contact) {
		this.contact = contact;
	}


	public void setLinkPageId(String linkPageId) {
		this.linkPageId = linkPageId;
	}


	public void setLinkPageName(String linkPageName) {
		this.linkPageName = linkPageName;
	}


	public void setTarget(String target) {
		this.target = target;
	}


	public void setTitle(String title) {
		this.title = title;
	}


	public void setType(String type) {
		this.type = type;
	}
}
