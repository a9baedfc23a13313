/*
 * Carries one contact as eleven nullable strings that ksoap2 moves by index. getPropertyCount
 * bounds the indices, and getPropertyInfo names each index and sets its flag. getProperty and
 * setProperty read and write the field for an index. equals, hashCode and toString walk the same
 * fields in the same order through the getters, so a new field means changing every switch and all
 * three of these methods, or the XML mapping and the value semantics drift apart.
 */
package dorlaria;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * Bean for the contact of an action, eleven strings; index order is firstname, lastname,
 * contactId, accountName, accountId, street, postalCode, city, phone, mobile, mail, and all
 * switches must keep it.
 */
public class __lmob__stContact implements KvmSerializable
{
	/**
	 * Every field starts null and is changed only by setProperty, as the class has no setters or
	 * constructor.
	 */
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

	/**
	 * The getters return the stored references, null included; nothing here trims or defaults the
	 * strings.
	 */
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
	    Object res = null;
	    // The switch returns the field itself, so an unset field looks the same as an out-of-range
	    // index: both give null.
	    switch (index){
	    case 0:
	            res = firstname;
	            break;
	    case 1:
	            res = lastname;
	            break;
	    case 2:
	            res = contactId;
	            break;
	    case 3:
	            res = accountName;
	            break;
	    case 4:
	            res = accountId;
	            break;
	    case 5:
	            res = street;
	            break;
	    case 6:
	            res = postalCode;
	            break;
	    case 7:
	            res = city;
	            break;
	    case 8:
	            res = phone;
	            break;
	    case 9:
	            res = mobile;
	            break;
	    case 10:
	            res = mail;
	            break;
	    default:
	            break;
	}
	    return res;
	}
	@Override
	public int getPropertyCount() {
	    // Tied to the eleven cases in each switch; ksoap2 iterates indices 0 up to this count.
	    return 11;
	}
	/**
	 * Writes name, type and flags into the caller's PropertyInfo and ignores the properties table.
	 * Every index in range has type String, so only the name and the flag differ between cases.
	 */
	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo pi) {
	    switch (index){
	    case 0:
	    	// Each element name is the field name with a capital first letter. ksoap2 pairs
	    	// elements with indices by this string, so the XML must use these names, whatever the
	    	// Java fields are called.
	    	pi.name = "Firstname";
			pi.type = PropertyInfo.STRING_CLASS;
			// 0 when present, 1 (transient) when null, evaluated against the current field value.
			pi.flags = (firstname!=null?0:1);
			break;
	    case 1:
	    	pi.name = "Lastname";
			pi.type = PropertyInfo.STRING_CLASS;
			pi.flags = (lastname!=null?0:1);
			break;
	    case 2:
	    	pi.name = "ContactId";
			pi.type = PropertyInfo.STRING_CLASS;
			pi.flags = (contactId!=null?0:1);
			break;
	    case 3:
	    	pi.name = "AccountName";
			pi.type = PropertyInfo.STRING_CLASS;
			pi.flags = (accountName!=null?0:1);
			break;
	    case 4:
	    	pi.name = "AccountId";
			pi.type = PropertyInfo.STRING_CLASS;
			pi.flags = (accountId!=null?0:1);
			break;
	    case 5:
	    	pi.name = "Street";
			pi.type = PropertyInfo.STRING_CLASS;
			pi.flags = (street!=null?0:1);
			break;
	    case 6:
	    	pi.name = "PostalCode";
			pi.type = PropertyInfo.STRING_CLASS;
			pi.flags = (postalCode!=null?0:1);
			break;
	    case 7:
	    	pi.name = "City";
			pi.type = PropertyInfo.STRING_CLASS;
			pi.flags = (city!=null?0:1);
			break;
	    case 8:
	    	pi.name = "Phone";
			pi.type = PropertyInfo.STRING_CLASS;
			pi.flags = (phone!=null?0:1);
			break;
	    case 9:
	    	pi.name = "Mobile";
			pi.type = PropertyInfo.STRING_CLASS;
			pi.flags = (mobile!=null?0:1);
			break;
	    case 10:
	    	pi.name = "Mail";
			pi.type = PropertyInfo.STRING_CLASS;
			pi.flags = (mail!=null?0:1);
			break;

	    // Outside 0 to 10, pi is left as it was passed in, including any name from an earlier
	    // call.
	    default:
	            break;
	    }
	}
	/**
	 * Casts value to String and stores it. null clears the field, and an index outside 0 to 10 is
	 * ignored. A non-String value throws ClassCastException and leaves the field unchanged.
	 */
	@Override
	public void setProperty(int index, Object value) {
	    switch (index){
	    case 0:
	            firstname = (String)value;
	            break;
	    case 1:
	            lastname = (String)value;
	            break;
	    case 2:
	            contactId = (String)value;
	            break;
	    case 3:
	            accountName = (String)value;
	            break;
	    case 4:
	            accountId = (String)value;
	            break;
	    case 5:
	            street = (String)value;
	            break;
	    case 6:
	            postalCode = (String)value;
	            break;
	    case 7:
	            city = (String)value;
	            break;
	    case 8:
	            phone = (String)value;
	            break;
	    case 9:
	            mobile = (String)value;
	            break;
	    case 10:
	            mail = (String)value;
	            break;
	    default:
	            break;
	    }
	}
	/**
	 * Two contacts are equal when all eleven fields are pairwise null or equal. An obj that is
	 * null or not of this class fails instanceof and gives false.
	 */
	public boolean equals(Object obj) {
	    if (obj == this)
	            return true;
	    if (!(obj instanceof __lmob__stContact))
	            return false;
	    __lmob__stContact other = (__lmob__stContact)obj;
	    // For each field, the negated XOR is false exactly when one side is null, which ends the
	    // chain. Example: firstname "A" here and null in other gives true XOR false, which is
	    // true, negated to false, so the result is false before any string equals is called. When
	    // both sides are null, the second term is true without calling equals.
	    return (!((getFirstname() != null) ^ (other.getFirstname() != null)))
	                    && ((getFirstname() == null) || getFirstname().equals(
	                                    other.getFirstname()))
	                    &&
	                    (!((getLastname() != null) ^ (other.getLastname() != null)))
	                    && ((getLastname() == null) || getLastname().equals(
	                                    other.getLastname()))
	                    &&
	                    (!((getContactId() != null) ^ (other.getContactId() != null)))
	                    && ((getContactId() == null) || getContactId().equals(
	                                    other.getContactId()))
	                    &&
	                    (!((getAccountName() != null) ^ (other.getAccountName() != null)))
	                    && ((getAccountName() == null) || getAccountName().equals(
	                                    other.getAccountName()))
	                    &&
	                    (!((getAccountId() != null) ^ (other.getAccountId() != null)))
	                    && ((getAccountId() == null) || getAccountId().equals(
	                                    other.getAccountId()))
	                    &&
	                    (!((getStreet() != null) ^ (other.getStreet() != null)))
	                    && ((getStreet() == null) || getStreet().equals(
	                                    other.getStreet()))
	                    &&
	                    (!((getPostalCode() != null) ^ (other.getPostalCode() != null)))
	                    && ((getPostalCode() == null) || getPostalCode().equals(
	                                    other.getPostalCode()))
	                    &&
	                    (!((getCity() != null) ^ (other.getCity() != null)))
	                    && ((getCity() == null) || getCity().equals(
	                                    other.getCity()))
	                    &&
	                    (!((getPhone() != null) ^ (other.getPhone() != null)))
	                    && ((getPhone() == null) || getPhone().equals(
	                                    other.getPhone()))
	                    &&
	                    (!((getMobile() != null) ^ (other.getMobile() != null)))
	                    && ((getMobile() == null) || getMobile().equals(
	                                    other.getMobile()))
	                    &&
	                    (!((getMail() != null) ^ (other.getMail() != null)))
	                    && ((getMail() == null) || getMail().equals(
	                                    other.getMail()));
	}
	/**
	 * Folds the fields in index order as hash = 32 * hash + fieldHash, with null giving 0 and int
	 * overflow wrapping. Example with only mail set: the seed 1 is multiplied by 32 eleven times,
	 * to 32^11 = 2^55, which wraps to 0 in int, so the result is mail's own hash code.
	 */
	public int hashCode() {
	    int hashCode = 1;
	    hashCode = 32*hashCode + ((getFirstname()==null)?0:getFirstname().hashCode());
	    hashCode = 32*hashCode + ((getLastname()==null)?0:getLastname().hashCode());
	    hashCode = 32*hashCode + ((getContactId()==null)?0:getContactId().hashCode());
	    hashCode = 32*hashCode + ((getAccountName()==null)?0:getAccountName().hashCode());
	    hashCode = 32*hashCode + ((getAccountId()==null)?0:getAccountId().hashCode());
	    hashCode = 32*hashCode + ((getStreet()==null)?0:getStreet().hashCode());
	    hashCode = 32*hashCode + ((getPostalCode()==null)?0:getPostalCode().hashCode());
	    hashCode = 32*hashCode + ((getCity()==null)?0:getCity().hashCode());
	    hashCode = 32*hashCode + ((getPhone()==null)?0:getPhone().hashCode());
	    hashCode = 32*hashCode + ((getMobile()==null)?0:getMobile().hashCode());
	    hashCode = 32*hashCode + ((getMail()==null)?0:getMail().hashCode());
	    return hashCode;
	}
	/**
	 * Prints "name = value" pairs in index order using the Java field names, not the element
	 * names. A null field appears as the word null, as StringBuffer.append writes it.
	 */
	public String toString() {
	    StringBuffer sb = new StringBuffer();
	    sb.append("__lmob__stContact [");
	    sb.append("firstname");
	    sb.append(" = ");
	    sb.append(getFirstname());
	    sb.append(", ");
	    sb.append("lastname");
	    sb.append(" = ");
	    sb.append(getLastname());
	    sb.append(", ");
	    sb.append("contactId");
	    sb.append(" = ");
	    sb.append(getContactId());
	    sb.append(", ");
	    sb.append("accountName");
	    sb.append(" = ");
	    sb.append(getAccountName());
	    sb.append(", ");
	    sb.append("accountId");
	    sb.append(" = ");
	    sb.append(getAccountId());
	    sb.append(", ");
	    sb.append("street");
	    sb.append(" = ");
	    sb.append(getStreet());
	    sb.append(", ");
	    sb.append("postalCode");
	    sb.append(" = ");
	    sb.append(getPostalCode());
	    sb.append(", ");
	    sb.append("city");
	    sb.append(" = ");
	    sb.append(getCity());
	    sb.append(", ");
	    sb.append("phone");
	    sb.append(" = ");
	    sb.append(getPhone());
	    sb.append(", ");
	    sb.append("mobile");
	    sb.append(" = ");
	    sb.append(getMobile());
	    sb.append(", ");
	    sb.append("mail");
	    sb.append(" = ");
	    sb.append(getMail());
	    sb.append("]");
	    return sb.toString();
	}

}
