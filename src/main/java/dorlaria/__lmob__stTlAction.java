/*
 * Holds one action entry made of four strings (action name, title, type and target) and a nested
 * __lmob__stContact. It publishes these as ksoap2 properties 0 to 4 through KvmSerializable.
 * getPropertyInfo supplies the element name and type for each index, while getProperty and
 * setProperty read and write the field at that same index. The three switches and getPropertyCount
 * must therefore agree. equals, hashCode and toString work over the same five fields via the
 * getters.
 */
package dorlaria;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class __lmob__stTlAction implements KvmSerializable
{
	private String actionname;
	private String title;
	private String type;
	private String target;
	private __lmob__stContact contact;
	/**
	 * @return the actionname
	 */
	public String getActionname() {
		return actionname;
	}
	/**
	 * @param actionname the actionname to set
	 */
	public void setActionname(String actionname) {
		this.actionname = actionname;
	}
	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}
	/**
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}
	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}
	/**
	 * @param type the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}
	/**
	 * @return the target
	 */
	public String getTarget() {
		return target;
	}
	/**
	 * @param target the target to set
	 */
	public void setTarget(String target) {
		this.target = target;
	}
	/**
	 * @return the contact
	 */
	public __lmob__stContact getContact() {
		return contact;
	}
	/**
	 * @param contact the contact to set
	 */
	public void setContact(__lmob__stContact contact) {
		this.contact = contact;
	}
	@Override
	public Object getProperty(int index) {
	    // An index outside 0..4 leaves res as null.
	    Object res = null;
	    switch (index){
	    case 0:
	            res = actionname;
	            break;
	    case 1:
	            res = title;
	            break;
	    case 2:
	            res = type;
	            break;
	    case 3:
	            res = target;
	            break;
	    case 4:
	            res = contact;
	            break;
	    default:
	            break;
	}
	    return res;
	}
	@Override
	public int getPropertyCount() {
	    // This must stay in step with the five cases in each switch below.
	    return 5;
	}
	/**
	 * All string fields report STRING_CLASS. flags is 0 for a set field and 1 for a null one,
	 * computed at call time, and the Hashtable argument is unused.
	 */
	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo pi) {
	    switch (index){
	    case 0:
	    	pi.name = "Actionname";
			pi.type = PropertyInfo.STRING_CLASS;
			pi.flags = (actionname!=null?0:1);
			break;
	    case 1:
	    	pi.name = "Title";
			pi.type = PropertyInfo.STRING_CLASS;
			pi.flags = (title!=null?0:1);
			break;
	    case 2:
	    	pi.name = "Type";
			pi.type = PropertyInfo.STRING_CLASS;
			pi.flags = (type!=null?0:1);
			break;
	    case 3:
	    	pi.name = "Target";
			pi.type = PropertyInfo.STRING_CLASS;
			pi.flags = (target!=null?0:1);
			break;
	    case 4:
	    	pi.name = "Contact";
			// Building a new __lmob__stContact only to call getClass requires that class to keep a
			// public no-argument constructor.
			pi.type = new __lmob__stContact().getClass();
			pi.flags = (contact!=null?0:1);
			break;

	    default:
	            break;
	    }
	}
	/**
	 * A value whose type does not match the field's cast throws ClassCastException. Indexes beyond
	 * 4 are ignored.
	 */
	@Override
	public void setProperty(int index, Object value) {
	    switch (index){
	    case 0:
	            actionname = (String)value;
	            break;
	    case 1:
	            title = (String)value;
	            break;
	    case 2:
	            type = (String)value;
	            break;
	    case 3:
	            target = (String)value;
	            break;
	    case 4:
	            contact = (__lmob__stContact)value;
	            break;
	    default:
	            break;
	    }
	}
	public boolean equals(Object obj) {
	    if (obj == this)
	            return true;
	    if (!(obj instanceof __lmob__stTlAction))
	            return false;
	    __lmob__stTlAction other = (__lmob__stTlAction)obj;
	    // Each field passes only when both sides are null, or when both are non-null and equal.
	    // The contact comparison relies on __lmob__stContact.equals.
	    return (!((getActionname() != null) ^ (other.getActionname() != null)))
	                    && ((getActionname() == null) || getActionname().equals(
	                                    other.getActionname()))
	                    &&
	                    (!((getTitle() != null) ^ (other.getTitle() != null)))
	                    && ((getTitle() == null) || getTitle().equals(
	                                    other.getTitle()))
	                    &&
	                    (!((getType() != null) ^ (other.getType() != null)))
	                    && ((getType() == null) || getType().equals(
	                                    other.getType()))
	                    &&
	                    (!((getTarget() != null) ^ (other.getTarget() != null)))
	                    && ((getTarget() == null) || getTarget().equals(
	                                    other.getTarget()))
	                    &&
	                    (!((getContact() != null) ^ (other.getContact() != null)))
	                    && ((getContact() == null) || getContact().equals(
	                                    other.getContact()));
	}
	public int hashCode() {
	    // The fields are folded in declaration order, so the same values in different fields give
	    // different hashes. With only type "a" (hash 97) set, the steps give 32, 1024, 32865,
	    // 1051680 and 33653760. With all fields null the result is 33554432.
	    int hashCode = 1;
	    hashCode = 32*hashCode + ((getActionname()==null)?0:getActionname().hashCode());
	    hashCode = 32*hashCode + ((getTitle()==null)?0:getTitle().hashCode());
	    hashCode = 32*hashCode + ((getType()==null)?0:getType().hashCode());
	    hashCode = 32*hashCode + ((getTarget()==null)?0:getTarget().hashCode());
	    hashCode = 32*hashCode + ((getContact()==null)?0:getContact().hashCode());
	    return hashCode;
	}
	public String toString() {
	    // The fields are appended in the same order as the property indexes, and nulls print as
	    // null.
	    StringBuffer sb = new StringBuffer();
	    sb.append("__lmob__stTlAction [");
	    sb.append("actionname");
	    sb.append(" = ");
	    sb.append(getActionname());
	    sb.append(", ");
	    sb.append("title");
	    sb.append(" = ");
	    sb.append(getTitle());
	    sb.append(", ");
	    sb.append("type");
	    sb.append(" = ");
	    sb.append(getType());
	    sb.append(", ");
	    sb.append("target");
	    sb.append(" = ");
	    sb.append(getTarget());
	    sb.append(", ");
	    sb.append("contact");
	    sb.append(" = ");
	    sb.append(getContact());
	    sb.append("]");
	    return sb.toString();
	}

}
