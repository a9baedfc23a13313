/*
 * Mutable holder of sixteen contact strings, with plain getters and setters and no logic between
 * them. No field is derived from another: no full name, address line or display label is built
 * here, so code that needs one must combine firstname, lastname, street, postalCode, city and the
 * rest itself. Nothing is trimmed or validated, and an empty string stays distinct from null.
 */
package com.dalverix.android.sap.materials.dataservices;

import com.dalverix.sap.shared.materials.dataservices.DataServiceContact;

/**
 * Contact data of an action; every field stays null until it is set.
 */
public class DataServiceContactImpl implements DataServiceContact {

	/**
	 * Independent of accountName; setting one never fills in the other.
	 */
	private String							accountId;

	private String							accountName;

	private String							city;

	/**
	 * Kept apart from accountName; the two are not synchronised.
	 */
	private String							companyname;

	/**
	 * A separate id from employeeId and accountId; none is derived from another.
	 */
	private String							contactId;

	private String							country;

	private String							employeeId;

	private String							firstname;

	/**
	 * Stored as given and never computed from the name fields.
	 */
	private String							label;

	private String							lastname;

	/**
	 * Kept as a plain string and not checked to be a valid address.
	 */
	private String							mail;

	/**
	 * Separate from phone; neither field falls back to the other when empty.
	 */
	private String							mobile;

	private String							phone;

	/**
	 * Held as a String, so leading zeros and letters survive unchanged.
	 */
	private String							postalCode;

	private String							region;

	private String							street;


	public String getAccountId() {
		return accountId;
	}


	public String getAccountName() {
		return accountName;
	}


	public String getCity() {
		return city;
	}


	public String getCompanyname() {
		return companyname;
	}


	public String getContactId() {
		return contactId;
	}


	public String getCountry() {
		return country;
	}


	public String getEmployeeId() {
		return employeeId;
	}


	public String getFirstname() {
		return firstname;
	}


	public String getLabel() {
		return label;
	}


	public String getLastname() {
		return lastname;
	}


	public String getMail() {
		return mail;
	}


	public String getMobile() {
		return mobile;
	}


	public String getPhone() {
		return phone;
	}


	public String getPostalCode() {
		return postalCode;
	}


	public String getRegion() {
		return region;
	}


	public String getStreet() {
		return street;
	}


	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}


	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}


	public void setCity(String city) {
		this.city = city;
	}


	public void setCompanyname(String companyname) {
		this.companyname = companyname;
	}


	public void setContactId(String contactId) {
		this.contactId = contactId;
	}


	public void setCountry(String country) {
		this.country = country;
	}


	public void setEmployeeId(String employeeId) {
		this.employeeId = employeeId;
	}


	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}


	public void setLabel(String label) {
		this.label = label;
	}


	public void setLastname(String lastname) {
		this.lastname = lastname;
	}


	public void setMail(String mail) {
		this.mail = mail;
	}


	public void setMobile(String mobile) {
		this.mobile = mobile;
	}


	public void setPhone(String phone) {
		this.phone = phone;
	}


	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}


	public void setRegion(String region) {
		this.region = region;
	}


	public void setStreet(String street) {
		this.street = street;
	}
}
