package dorlaria;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * Bean for the contact of an action, eleven strings; index order is firstname, lastname,
 * contactId, accountName, accountId, street, postalCode, city, phone, mobile, mail, and all
 * switches and NAMES must keep it.
 */
public class __lmob__stContact implements KvmSerializable
{
	private static final String[] NAMES = { "Firstname", "Lastname", "ContactId", "AccountName", "AccountId", "Street", "PostalCode",
			"City", "Phone", "Mobile", "Mail" };

	private String firstname;
	private String lastname;
	private String contactId;
	private String accountName;
	private String accountId;
	private String street;
	private String postalCode;
	private String city;
	private String phone;
	private String mobile;
	private String mail;

	public String getFirstname() {
		return firstname;
	}
	public String getLastname() {
		return lastname;
	}
	public String getContactId() {
		return contactId;
	}
	public String getAccountName() {
		return accountName;
	}
	public String getAccountId() {
		return accountId;
	}
	public String getStreet() {
		return street;
	}
	public String getPostalCode() {
		return postalCode;
	}
	public String getCity() {
		return city;
	}
	public String getPhone() {
		return phone;
	}
	public String getMobile() {
		return mobile;
	}
	public String getMail() {
		return mail;
	}

	@Override
	public Object getProperty(int index) {
	    // Any index other than 0 to 10 returns null.
	    switch (index){
	    case 0: return firstname;
	    case 1: return lastname;
	    case 2: return contactId;
	    case 3: return accountName;
	    case 4: return accountId;
	    case 5: return street;
	    case 6: return postalCode;
	    case 7: return city;
	    case 8: return phone;
	    case 9: return mobile;
	    case 10: return mail;
	    default: return null;
	    }
	}
	@Override
	public int getPropertyCount() {
	    return NAMES.length;
	}
	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo pi) {
	    if (index < 0 || index >= NAMES.length)
	    	return;
	    pi.name = NAMES[index];
	    pi.type = PropertyInfo.STRING_CLASS;
	    // 0 when present, 1 (transient) when null.
	    pi.flags = (getProperty(index) != null ? 0 : 1);
	}
	@Override
	public void setProperty(int index, Object value) {
	    // Casts fail with ClassCastException on a mistyped value; other indices are ignored.
	    switch (index){
	    case 0: firstname = (String)value; break;
	    case 1: lastname = (String)value; break;
	    case 2: contactId = (String)value; break;
	    case 3: accountName = (String)value; break;
	    case 4: accountId = (String)value; break;
	    case 5: street = (String)value; break;
	    case 6: postalCode = (String)value; break;
	    case 7: city = (String)value; break;
	    case 8: phone = (String)value; break;
	    case 9: mobile = (String)value; break;
	    case 10: mail = (String)value; break;
	    default: break;
	    }
	}
	public boolean equals(Object obj) {
	    if (obj == this)
	            return true;
	    if (!(obj instanceof __lmob__stContact))
	            return false;
	    __lmob__stContact other = (__lmob__stContact)obj;
	    // Two nulls compare equal; one null against a value is unequal.
	    for (int i = 0; i < NAMES.length; i++) {
	    	Object mine = getProperty(i);
	    	Object theirs = other.getProperty(i);
	    	if (mine == null ? theirs != null : !mine.equals(theirs))
	    		return false;
	    }
	    return true;
	}
	public int hashCode() {
	    int hashCode = 1;
	    for (int i = 0; i < NAMES.length; i++)
	    	hashCode = 32*hashCode + (getProperty(i) == null ? 0 : getProperty(i).hashCode());
	    return hashCode;
	}
	public String toString() {
	    StringBuffer sb = new StringBuffer();
	    sb.append("__lmob__stContact [");
	    for (int i = 0; i < NAMES.length; i++) {
	    	if (i > 0)
	    		sb.append(", ");
	    	sb.append(NAMES[i]).append(" = ").append(getProperty(i));
	    }
	    sb.append("]");
	    return sb.toString();
	}

}
