/*
 * Holds contact fields, all as strings: person names, company and account, several ids, address
 * parts, phone, mobile and mail, plus a label. Each of the sixteen getters has a matching setter.
 */
package com.dalverix.sap.shared.materials.dataservices;

public interface DataServiceContact {

	public String getAccountId();
	public String getAccountName();
	public String getCity();
	public String getCompanyname();
	public String getContactId();
	public String getCountry();
	public String getEmployeeId();
	public String getFirstname();
	/**
	 * Stored on its own, so this interface does not derive a display label from the first and last
	 * names.
	 */
	public String getLabel();
	public String getLastname();
	public String getMail();
	public String getMobile();
	public String getPhone();
	public String getPostalCode();
	public String getRegion();
	public String getStreet();
	
	public void setAccountId(String accountId);
	public void setAccountName(String accountName);
	public void setCity (String city);
	public void setCompanyname (String companyname);
	public void setContactId(String contactId);
	public void setCountry(String country);
	public void setEmployeeId(String employeeId);
	public void setFirstname(String firstname);
	public void setLabel(String label);
	public void setLastname(String lastname);
	public void setMail(String mail);
	public void setMobile(String mobile);
	public void setPhone(String phone);
	public void setPostalCode(String postalCode);
	public void setRegion(String region);
	public void setStreet(String street);
	
}
