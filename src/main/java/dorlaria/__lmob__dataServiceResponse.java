/*
 * Holds one service reply made of four parts: an __lmob__ttAttributes value, an error string, an
 * __lmob__bapirettab value and an __lmob__ttPage value. It exposes these parts to ksoap2 through
 * the KvmSerializable interface. ksoap2 asks getPropertyCount for the count. For each index from 0
 * to 3 it then calls getPropertyInfo to learn the element name and type, and getProperty or
 * setProperty to read or fill the value. All three switches share one index-to-field mapping, and
 * the names set in getPropertyInfo are the element names ksoap2 uses.
 */
package dorlaria;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class __lmob__dataServiceResponse implements KvmSerializable
{
	private __lmob__ttAttributes attributes;
	private String  error;
	private __lmob__bapirettab errorDetail;
	private __lmob__ttPage page;
	
	/**
	 * @return the attributes
	 */
	public __lmob__ttAttributes getAttributes() {
		return attributes;
	}
	/**
	 * @param attributes the attributes to set
	 */
	public void setAttributes(__lmob__ttAttributes attributes) {
		this.attributes = attributes;
	}
	/**
	 * @return the error
	 */
	public String getError() {
		return error;
	}
	/**
	 * @param error the error to set
	 */
	public void setError(String error) {
		this.error = error;
	}
	/**
	 * @return the errorDetail
	 */
	public __lmob__bapirettab getErrorDetail() {
		return errorDetail;
	}
	/**
	 * @param errorDetail the errorDetail to set
	 */
	public void setErrorDetail(__lmob__bapirettab errorDetail) {
		this.errorDetail = errorDetail;
	}
	/**
	 * @return the page
	 */
	public __lmob__ttPage getPage() {
		return page;
	}
	/**
	 * @param page the page to set
	 */
	public void setPage(__lmob__ttPage page) {
		this.page = page;
	}
	@Override
	public Object getProperty(int index) {
	    // Any index outside 0..3 reaches default and returns null instead of throwing.
	    Object res = null;
	    switch (index){
	    case 0:
	            res = attributes;
	            break;
	    case 1:
	            res = error;
	            break;
	    case 2:
	            res = errorDetail;
	            break;
	    case 3:
	            res = page;
	            break;
	    default:
	            break;
	    }
	    return res;
	}
	@Override
	public int getPropertyCount() {
	    // This must match the number of cases in the three switches; an index counted here but
	    // missing from getProperty reads as null.
	    return 4;
	}
	/**
	 * Fills pi in place and does not read the Hashtable argument. flags is 0 while the field holds
	 * a value and 1 while it is null, so the result depends on the object's current state as well
	 * as on the index.
	 */
	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo pi) {
	    switch (index){
	    case 0:
	    	pi.name = "Attributes";
			// A throwaway instance is built only to obtain its Class, so this nested type must
			// keep a public no-argument constructor.
			pi.type = new __lmob__ttAttributes().getClass();
			pi.flags = (attributes!=null?0:1);
			break;
	    case 1:
	    	pi.name = "Error";
			pi.type = PropertyInfo.STRING_CLASS;
			pi.flags = (error!=null?0:1);
			break;
	    case 2:
	    	pi.name = "ErrorDetail";
			pi.type = new __lmob__bapirettab().getClass();
			pi.flags = (errorDetail!=null?0:1);
			break;
	    case 3:
	    	pi.name = "Page";
			pi.type = new __lmob__ttPage().getClass();
			pi.flags = (page!=null?0:1);
			break;
	
	    default:
	            break;
	    }
	}
	/**
	 * Each value is cast to its field's type, so a value of any other type throws
	 * ClassCastException. An unknown index is ignored silently.
	 */
	@Override
	public void setProperty(int index, Object value) {
	    switch (index){
	    case 0:
	            attributes = (__lmob__ttAttributes)value;
	            break;
	    case 1:
	            error = (String)value;
	            break;
	    case 2:
	            errorDetail = (__lmob__bapirettab)value;
	            break;
	    case 3:
	            page = (__lmob__ttPage)value;
	            break;
	    default:
	            break;
	    }
	}
	public boolean equals(Object obj) {
	    if (obj == this)
	            return true;
	    if (!(obj instanceof __lmob__dataServiceResponse))
	            return false;
	    __lmob__dataServiceResponse other = (__lmob__dataServiceResponse)obj;
	    // For each field, the XOR clause fails when exactly one side is null, and the next clause
	    // compares two non-null values with equals. Two nulls count as equal, and a null obj fails
	    // instanceof and yields false.
	    return (!((getAttributes() != null) ^ (other.getAttributes() != null)))
	                    && ((getAttributes() == null) || getAttributes().equals(
	                                    other.getAttributes()))
	                    &&
	                    (!((getError() != null) ^ (other.getError() != null)))
	                    && ((getError() == null) || getError().equals(
	                                    other.getError()))
	                    &&
	                    (!((getErrorDetail() != null) ^ (other.getErrorDetail() != null)))
	                    && ((getErrorDetail() == null) || getErrorDetail().equals(
	                                    other.getErrorDetail()))
	                    &&
	                    (!((getPage() != null) ^ (other.getPage() != null)))
	                    && ((getPage() == null) || getPage().equals(
	                                    other.getPage()));
	}
	public int hashCode() {
	    // Each step multiplies by 32 and adds the field's hash, or 0 for null. With all four
	    // fields null the result is 1*32*32*32*32 = 1048576, and int overflow wraps without error.
	    int hashCode = 1;
	    hashCode = 32*hashCode + ((getAttributes()==null)?0:getAttributes().hashCode());
	    hashCode = 32*hashCode + ((getError()==null)?0:getError().hashCode());
	    hashCode = 32*hashCode + ((getErrorDetail()==null)?0:getErrorDetail().hashCode());
	    hashCode = 32*hashCode + ((getPage()==null)?0:getPage().hashCode());
	    return hashCode;
	}
	public String toString() {
	    StringBuffer sb = new StringBuffer();
	    sb.append("__lmob__dataServiceResponse [");
	    sb.append("attributes");
	    sb.append(" = ");
	    sb.append(getAttributes());
	    sb.append(", ");
	    sb.append("error");
	    sb.append(" = ");
	    sb.append(getError());
	    sb.append(", ");
	    sb.append("errorDetail");
	    sb.append(" = ");
	    sb.append(getErrorDetail());
	    sb.append(", ");
	    sb.append("page");
	    sb.append(" = ");
	    sb.append(getPage());
	    sb.append("]");
	    return sb.toString();
	}

	
}
