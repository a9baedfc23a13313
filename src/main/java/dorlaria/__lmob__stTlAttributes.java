/*
 * Holds one triple of strings: an object name, an attribute name and a value. It exposes them to
 * ksoap2 as properties 0, 1 and 2. ksoap2 reads the count, gets each element's name and
 * STRING_CLASS type from getPropertyInfo, and moves values through getProperty and setProperty
 * using the same indexes. equals, hashCode and toString compare, hash and print the same three
 * fields.
 */
package dorlaria;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class __lmob__stTlAttributes implements KvmSerializable
{
	private String objectname;
	private String attributename;
	private String value;

	/**
	 * @return the objectname
	 */
	public String getObjectname() {
		return objectname;
	}
	/**
	 * @param objectname the objectname to set
	 */
	public void setObjectname(String objectname) {
		this.objectname = objectname;
	}
	/**
	 * @return the attributename
	 */
	public String getAttributename() {
		return attributename;
	}
	/**
	 * @param attributename the attributename to set
	 */
	public void setAttributename(String attributename) {
		this.attributename = attributename;
	}
	/**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}
	/**
	 * @param value the value to set
	 */
	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public Object getProperty(int index) {
	    // An index other than 0, 1 or 2 returns null.
	    Object res = null;
	    switch (index){
	    case 0:
	            res = objectname;
	            break;
	    case 1:
	            res = attributename;
	            break;
	    case 2:
	            res = value;
	            break;
	    default:
	            break;
	}
	    return res;
	}
	@Override
	public int getPropertyCount() {
	    // This must equal the number of cases handled in the three switches.
	    return 3;
	}
	/**
	 * flags is 0 when the field is non-null and 1 when it is null. The Hashtable argument is not
	 * read.
	 */
	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo pi) {
	    switch (index){
	    case 0:
	    	pi.name = "Objectname";
			pi.type = PropertyInfo.STRING_CLASS;
			pi.flags = (objectname!=null?0:1);
			break;
	    case 1:
	    	pi.name = "Attributename";
			pi.type = PropertyInfo.STRING_CLASS;
			pi.flags = (attributename!=null?0:1);
			break;
	    case 2:
	    	pi.name = "Value";
			pi.type = PropertyInfo.STRING_CLASS;
			pi.flags = (value!=null?0:1);
			break;
	    
	    default:
	            break;
	    }
	}
	/**
	 * The parameter named value shadows the field, so index 2 must assign through this.value. A
	 * bare value = ... would only overwrite the parameter and leave the field unchanged. A
	 * non-String value throws ClassCastException.
	 */
	@Override
	public void setProperty(int index, Object value) {
	    switch (index){
	    case 0:
	            objectname = (String)value;
	            break;
	    case 1:
	            attributename = (String)value;
	            break;
	    case 2:
	            this.value = (String)value;
	            break;
	    default:
	            break;
	    }
	}
	public boolean equals(Object obj) {
	    if (obj == this)
	            return true;
	    if (!(obj instanceof __lmob__stTlAttributes))
	            return false;
	    __lmob__stTlAttributes other = (__lmob__stTlAttributes)obj;
	    // Fields equal when both are null or when String.equals holds, which makes the comparison
	    // case-sensitive.
	    return (!((getObjectname() != null) ^ (other.getObjectname() != null)))
	                    && ((getObjectname() == null) || getObjectname().equals(
	                                    other.getObjectname()))
	                    &&
	                    (!((getAttributename() != null) ^ (other.getAttributename() != null)))
	                    && ((getAttributename() == null) || getAttributename().equals(
	                                    other.getAttributename()))
	                    &&
	                    (!((getValue() != null) ^ (other.getValue() != null)))
	                    && ((getValue() == null) || getValue().equals(
	                                    other.getValue()));
	}
	public int hashCode() {
	    // With all three fields null the result is 32*32*32 = 32768. With only objectname "a"
	    // (hash 97) set, the steps give 129, 4128 and 132096.
	    int hashCode = 1;
	    hashCode = 32*hashCode + ((getObjectname()==null)?0:getObjectname().hashCode());
	    hashCode = 32*hashCode + ((getAttributename()==null)?0:getAttributename().hashCode());
	    hashCode = 32*hashCode + ((getValue()==null)?0:getValue().hashCode());
	    return hashCode;
	}
	public String toString() {
	    StringBuffer sb = new StringBuffer();
	    sb.append("__lmob__stTlAttributes [");
	    sb.append("objectname");
	    sb.append(" = ");
	    sb.append(getObjectname());
	    sb.append(", ");
	    sb.append("attributename");
	    sb.append(" = ");
	    sb.append(getAttributename());
	    sb.append(", ");
	    sb.append("value");
	    sb.append(" = ");
	    sb.append(getValue());
	    sb.append("]");
	    return sb.toString();
	}
}
