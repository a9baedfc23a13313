package com.dalverix.sap.shared.materials.dataservices;

/**
 * Describes one action of a line or box. Its type is one of the string constants below, and it
 * carries a title, a target, an optional contact, and the id and name of a page to link to.
 */
public interface DataServiceAction {

	public final static String CALL = "call";
	public final static String EMAIL = "email";
	public final static String MAP = "map";
	public final static String ROUTE = "route";
	public final static String URL = "url";
	public final static String LINK = "link";
	public final static String CLIPBOARD = "clipboard";
	/**
	 * The types are matched as lowercase strings, so a type string in any other case equals none
	 * of them.
	 */
	public final static String ADDTOCONTACTS = "addtocontacts";

	public DataServiceContact getContact();
	public String getLinkPageId ();
	public String getLinkPageName ();
	public String getTarget();
	public String getTitle();
	public String getType();
	/**
	 * Has only a getter, so this interface gives no way to change it.
	 */
	public boolean isAvailableForAllOS();

	public void setContact(DataServiceContact contact);
	public void setLinkPageId (String linkPageId);
	public void setLinkPageName (String linkPageName);
	public void setTarget(String target);
	public void setTitle(String title);
	public void setType(String type);

}
