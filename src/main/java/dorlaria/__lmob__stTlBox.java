/*
 * Pairs a box name with a nested __lmob__ttInputbase and exposes the two as ksoap2 properties 0
 * and 1. getPropertyInfo names each element and gives its type. getProperty and setProperty read
 * and write by the same indexes, so the two switches and getPropertyCount must stay aligned.
 */
package dorlaria;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class __lmob__stTlBox implements KvmSerializable
{
	private String boxname;
	private __lmob__ttInputbase inputs;
	/**
	 * @return the boxname
	 */
	public String getBoxname() {
		return boxname;
	}
	/**
	 * @param boxname the boxname to set
	 */
	public void setBoxname(String boxname) {
		this.boxname = boxname;
	}
	/**
	 * @return the inputs
	 */
	public __lmob__ttInputbase getInputs() {
		return inputs;
	}
	/**
	 * @param inputs the inputs to set
	 */
	public void setInputs(__lmob__ttInputbase inputs) {
		this.inputs = inputs;
	}

	@Override
	public Object getProperty(int index) {
	    // Any index other than 0 or 1 returns null.
	    Object res = null;
	    switch (index){
	    case 0:
	            res = boxname;
	            break;
	    case 1:
	            res = inputs;
	            break;
	    default:
	            break;
	}
	    return res;
	}
	@Override
	public int getPropertyCount() {
	    return 2;
	}
	/**
	 * flags is 0 when the field is set and 1 when it is null, and the Hashtable argument is
	 * unused. A new __lmob__ttInputbase is built only to take its Class.
	 */
	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo pi) {
	    switch (index){
	    case 0:
	    	pi.name = "Boxname";
			pi.type = PropertyInfo.STRING_CLASS;
			pi.flags = (boxname!=null?0:1);
			break;
	    case 1:
	    	pi.name = "Inputs";
			pi.type = new __lmob__ttInputbase().getClass();
			pi.flags = (inputs!=null?0:1);
			break;
	
	    default:
	            break;
	    }
	}
	/**
	 * A value of the wrong type throws ClassCastException, and any other index is ignored.
	 */
	@Override
	public void setProperty(int index, Object value) {
	    switch (index){
	    case 0:
	            boxname = (String)value;
	            break;
	    case 1:
	            inputs = (__lmob__ttInputbase)value;
	            break;
	    default:
	            break;
	    }
	}
	public boolean equals(Object obj) {
	    if (obj == this)
	            return true;
	    if (!(obj instanceof __lmob__stTlBox))
	            return false;
	    __lmob__stTlBox other = (__lmob__stTlBox)obj;
	    // Inputs compare through __lmob__ttInputbase.equals, and two null fields count as equal.
	    return (!((getBoxname() != null) ^ (other.getBoxname() != null)))
	                    && ((getBoxname() == null) || getBoxname().equals(
	                                    other.getBoxname()))
	                    &&
	                    (!((getInputs() != null) ^ (other.getInputs() != null)))
	                    && ((getInputs() == null) || getInputs().equals(
	                                    other.getInputs()));
	}
	public int hashCode() {
	    // With both fields null the result is 32*32 = 1024. With only boxname "a" set, the steps
	    // give 129 and then 4128.
	    int hashCode = 1;
	    hashCode = 32*hashCode + ((getBoxname()==null)?0:getBoxname().hashCode());
	    hashCode = 32*hashCode + ((getInputs()==null)?0:getInputs().hashCode());
	    return hashCode;
	}
	public String toString() {
	    StringBuffer sb = new StringBuffer();
	    sb.append("__lmob__stTlBox [");
	    sb.append("boxname");
	    sb.append(" = ");
	    sb.append(getBoxname());
	    sb.append(", ");
	    sb.append("inputs");
	    sb.append(" = ");
	    sb.append(getInputs());
	    sb.append("]");
	    return sb.toString();
	}



}
