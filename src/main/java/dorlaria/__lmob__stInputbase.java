/*
 * Describes one input entry made of a name, a label, an Integer sort order, a type string and a
 * nested __lmob__ttSelect. It maps these five values to ksoap2 positional properties 0 to 4.
 * ksoap2 reads the count, asks getPropertyInfo for each index's element name and type, and then
 * calls getProperty or setProperty with the same index. For that reason the switches must list the
 * fields in one shared order. equals, hashCode and toString cover the same five fields through the
 * getters.
 */
package dorlaria;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class __lmob__stInputbase implements KvmSerializable
{

	private String inputname;
	private String label;
	private Integer sortorder;
	private String type;
	private __lmob__ttSelect items;
	/**
	 * @return the inputname
	 */
	public String getInputname() {
		return inputname;
	}
	/**
	 * @param inputname the inputname to set
	 */
	public void setInputname(String inputname) {
		this.inputname = inputname;
	}
	/**
	 * @return the label
	 */
	public String getLabel() {
		return label;
	}
	/**
	 * @param label the label to set
	 */
	public void setLabel(String label) {
		this.label = label;
	}
	/**
	 * @return the sortorder
	 */
	public Integer getSortorder() {
		return sortorder;
	}
	/**
	 * @param sortorder the sortorder to set
	 */
	public void setSortorder(Integer sortorder) {
		this.sortorder = sortorder;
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
	 * @return the items
	 */
	public __lmob__ttSelect getItems() {
		return items;
	}
	/**
	 * @param items the items to set
	 */
	public void setItems(__lmob__ttSelect items) {
		this.items = items;
	}
	@Override
	public Object getProperty(int index) {
	    // An index outside 0..4 returns null.
	    Object res = null;
	    switch (index){
	    case 0:
	            res = inputname;
	            break;
	    case 1:
	            res = label;
	            break;
	    case 2:
	            res = sortorder;
	            break;
	    case 3:
	            res = type;
	            break;
	    case 4:
	            res = items;
	            break;
	    default:
	            break;
	}
	    return res;
	}
	@Override
	public int getPropertyCount() {
	    // This must equal the number of cases handled in getProperty, getPropertyInfo and
	    // setProperty.
	    return 5;
	}
	/**
	 * Index 2 is declared with INTEGER_CLASS, the only non-string scalar here. flags is 0 when the
	 * field is set and 1 when it is null, and the Hashtable argument is unused.
	 */
	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo pi) {
	    switch (index){
	    case 0:
	    	pi.name = "Inputname";
			pi.type = PropertyInfo.STRING_CLASS;
			pi.flags = (inputname!=null?0:1);
			break;
	    case 1:
	    	pi.name = "Label";
			pi.type = PropertyInfo.STRING_CLASS;
			pi.flags = (label!=null?0:1);
			break;
	    case 2:
	    	pi.name = "Sortorder";
			pi.type = PropertyInfo.INTEGER_CLASS;
			pi.flags = (sortorder!=null?0:1);
			break;
	    case 3:
	    	pi.name = "Type";
			pi.type = PropertyInfo.STRING_CLASS;
			pi.flags = (type!=null?0:1);
			break;
	    case 4:
	    	pi.name = "Items";
			// The instance exists only to get its Class, which requires __lmob__ttSelect to have a
			// public no-argument constructor.
			pi.type = new __lmob__ttSelect().getClass();
			pi.flags = (items!=null?0:1);
			break;

	    default:
	            break;
	    }
	}
	/**
	 * For index 2 the value must already be an Integer; a String there throws ClassCastException.
	 * An unknown index changes nothing.
	 */
	@Override
	public void setProperty(int index, Object value) {
	    switch (index){
	    case 0:
	            inputname = (String)value;
	            break;
	    case 1:
	            label = (String)value;
	            break;
	    case 2:
				sortorder = (Integer)value;
	            break;
		case 3:
	            type = (String)value;
	            break;
	    case 4:
	            items = (__lmob__ttSelect)value;
	            break;
	    default:
	            break;
	    }
	}
	public boolean equals(Object obj) {
	    if (obj == this)
	            return true;
	    if (!(obj instanceof __lmob__stInputbase))
	            return false;
	    __lmob__stInputbase other = (__lmob__stInputbase)obj;
	    // Sortorder is compared with Integer.equals, so two equal values held in different Integer
	    // objects still match. A field that is null on exactly one side fails the XOR clause.
	    return (!((getInputname() != null) ^ (other.getInputname() != null)))
	                    && ((getInputname() == null) || getInputname().equals(
	                                    other.getInputname()))
	                    &&
	                    (!((getLabel() != null) ^ (other.getLabel() != null)))
	                    && ((getLabel() == null) || getLabel().equals(
	                                    other.getLabel()))
	                    &&
	                    (!((getSortorder() != null) ^ (other.getSortorder() != null)))
	                    && ((getSortorder() == null) || getSortorder().equals(
	                                    other.getSortorder()))
	                    &&
	                    (!((getType() != null) ^ (other.getType() != null)))
	                    && ((getType() == null) || getType().equals(
	                                    other.getType()))
	                    &&
	                    (!((getItems() != null) ^ (other.getItems() != null)))
	                    && ((getItems() == null) || getItems().equals(
	                                    other.getItems()));
	}
	public int hashCode() {
	    // The Integer hash is its int value. With only sortorder = 3 set, the steps run 32, 1024,
	    // 32771, 1048672 and 33557504. With everything null the result is 32^5 = 33554432.
	    int hashCode = 1;
	    hashCode = 32*hashCode + ((getInputname()==null)?0:getInputname().hashCode());
	    hashCode = 32*hashCode + ((getLabel()==null)?0:getLabel().hashCode());
	    hashCode = 32*hashCode + ((getSortorder()==null)?0:getSortorder().hashCode());
	    hashCode = 32*hashCode + ((getType()==null)?0:getType().hashCode());
	    hashCode = 32*hashCode + ((getItems()==null)?0:getItems().hashCode());
	    return hashCode;
	}
	public String toString() {
	    // Null fields print as null, and items is rendered by its own toString.
	    StringBuffer sb = new StringBuffer();
	    sb.append("__lmob__stInputbase [");
	    sb.append("inputname");
	    sb.append(" = ");
	    sb.append(getInputname());
	    sb.append(", ");
	    sb.append("label");
	    sb.append(" = ");
	    sb.append(getLabel());
	    sb.append(", ");
	    sb.append("sortorder");
	    sb.append(" = ");
	    sb.append(getSortorder());
	    sb.append(", ");
	    sb.append("type");
	    sb.append(" = ");
	    sb.append(getType());
	    sb.append(", ");
	    sb.append("items");
	    sb.append(" = ");
	    sb.append(getItems());
	    sb.append("]");
	    return sb.toString();
	}




}
