/*
 * Carries one return message as fourteen nullable fields that ksoap2 moves by index.
 * getPropertyCount bounds the indices, and getPropertyInfo gives each index its element name, type
 * and flag. getProperty and setProperty read and write the matching field. equals, hashCode and
 * toString go through the same fields in the same order via the getters, so a new field means
 * touching every switch and all three of these methods.
 */
package dorlaria;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * Bean for one return message row (SAP BAPIRET2); index order is type, id, number, message,
 * logNo, logMsgNo, messageV1 to messageV4, parameter, row, field, system, and all switches must
 * keep it. Row is an integer, everything else a string.
 */
public class __lmob__bapiret2 implements KvmSerializable
{
	/**
	 * Every field starts null, and the class has no constructor or setters, so values arrive only
	 * through setProperty, one index at a time.
	 */
	private String type;
	private String id;
	private String number;
	private String message;
	private String logNo;
	private String logMsgNo;
	private String messageV1;
	private String messageV2;
	private String messageV3;
	private String messageV4;
	private String parameter;
	/**
	 * Kept boxed so that a missing Row stays null. setProperty casts to Integer, so the value
	 * handed in must already be an Integer.
	 */
	private Integer row;
	private String field;
	private String system;

	public String getType() {
		return type;
	}
	public String getId() {
		return id;
	}
	public String getNumber() {
		return number;
	}
	public String getMessage() {
		return message;
	}
	public String getLogNo() {
		return logNo;
	}
	public String getLogMsgNo() {
		return logMsgNo;
	}
	public String getMessageV1() {
		return messageV1;
	}
	public String getMessageV2() {
		return messageV2;
	}
	public String getMessageV3() {
		return messageV3;
	}
	public String getMessageV4() {
		return messageV4;
	}
	public String getParameter() {
		return parameter;
	}
	/**
	 * May return null, so unboxing it straight into an int throws NullPointerException.
	 */
	public Integer getRow() {
		return row;
	}
	public String getField() {
		return field;
	}
	public String getSystem() {
		return system;
	}

	@Override
	public Object getProperty(int index) {
	    // Any index other than 0 to 13 returns null.
	    Object res = null;
	    // Hands back the field itself, so a null field and an unknown index both yield null and
	    // cannot be told apart from the result.
	    switch (index){
	    case 0:
	            res = type;
	            break;
	    case 1:
	            res = id;
	            break;
	    case 2:
	            res = number;
	            break;
	    case 3:
	            res = message;
	            break;
	    case 4:
	            res = logNo;
	            break;
	    case 5:
	            res = logMsgNo;
	            break;
	    case 6:
	            res = messageV1;
	            break;
	    case 7:
	            res = messageV2;
	            break;
	    case 8:
	            res = messageV3;
	            break;
	    case 9:
	            res = messageV4;
	            break;
	    case 10:
	            res = parameter;
	            break;
	    case 11:
	            res = row;
	            break;
	    case 12:
	            res = field;
	            break;
	    case 13:
	            res = system;
	            break;
	    default:
	            break;
	}
	    return res;
	}
	@Override
	public int getPropertyCount() {
	    // Tied to the fourteen cases in each switch; ksoap2 iterates indices 0 up to this count.
	    return 14;
	}
	/**
	 * Fills the caller's PropertyInfo in place and reads nothing from the properties table. Each
	 * case sets exactly name, type and flags, so any other member of pi keeps what the caller put
	 * there.
	 */
	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo pi) {
	    switch (index){
	    case 0:
	    	// Each element name differs from its field name only in the capital first letter.
	    	// ksoap2 pairs elements with indices by these strings, so renaming a Java field
	    	// changes nothing in the XML, while changing a name string does.
	    	pi.name = "Type";
			pi.type = PropertyInfo.STRING_CLASS;
			// 0 when present, 1 (transient) when null, evaluated against the current field value.
			pi.flags = (type!=null?0:1);
			break;
	    case 1:
	    	pi.name = "Id";
			pi.type = PropertyInfo.STRING_CLASS;
			pi.flags = (id!=null?0:1);
			break;
	    case 2:
	    	pi.name = "Number";
			pi.type = PropertyInfo.STRING_CLASS;
			pi.flags = (number!=null?0:1);
			break;
	    case 3:
	    	pi.name = "Message";
			pi.type = PropertyInfo.STRING_CLASS;
			pi.flags = (message!=null?0:1);
			break;
	    case 4:
	    	pi.name = "LogNo";
			pi.type = PropertyInfo.STRING_CLASS;
			pi.flags = (logNo!=null?0:1);
			break;
	    case 5:
	    	pi.name = "LogMsgNo";
			pi.type = PropertyInfo.STRING_CLASS;
			pi.flags = (logMsgNo!=null?0:1);
			break;
	    case 6:
	    	pi.name = "MessageV1";
			pi.type = PropertyInfo.STRING_CLASS;
			pi.flags = (messageV1!=null?0:1);
			break;
	    case 7:
	    	pi.name = "MessageV2";
			pi.type = PropertyInfo.STRING_CLASS;
			pi.flags = (messageV2!=null?0:1);
			break;
	    case 8:
	    	pi.name = "MessageV3";
			pi.type = PropertyInfo.STRING_CLASS;
			pi.flags = (messageV3!=null?0:1);
			break;
	    case 9:
	    	pi.name = "MessageV4";
			pi.type = PropertyInfo.STRING_CLASS;
			pi.flags = (messageV4!=null?0:1);
			break;
	    case 10:
	    	pi.name = "Parameter";
			pi.type = PropertyInfo.STRING_CLASS;
			pi.flags = (parameter!=null?0:1);
			break;
	    case 11:
	    	pi.name = "Row";
			// Row is boxed, so it can be absent; the flag is then 1 as for the string fields.
			pi.type = PropertyInfo.INTEGER_CLASS;
			pi.flags = (row!=null?0:1);
			break;
	    case 12:
	    	pi.name = "Field";
			pi.type = PropertyInfo.STRING_CLASS;
			pi.flags = (field!=null?0:1);
			break;
	    case 13:
	    	pi.name = "System";
			pi.type = PropertyInfo.STRING_CLASS;
			pi.flags = (system!=null?0:1);
			break;

	    // An index outside 0 to 13 leaves pi as it came in, so a reused PropertyInfo still shows
	    // the previous index's name and type.
	    default:
	            break;
	    }
	}
	/**
	 * Casts value and stores it in the field for the index. null passes every cast and clears the
	 * field, and an index outside 0 to 13 is ignored. A value of the wrong class throws
	 * ClassCastException before anything is stored.
	 */
	@Override
	public void setProperty(int index, Object value) {
	    switch (index){
	    case 0:
	            type = (String)value;
	            break;
	    case 1:
	            id = (String)value;
	            break;
	    case 2:
	            number = (String)value;
	            break;
	    case 3:
	            message = (String)value;
	            break;
	    case 4:
	            logNo = (String)value;
	            break;
	    case 5:
	            logMsgNo = (String)value;
	            break;
	    case 6:
	            messageV1 = (String)value;
	            break;
	    case 7:
	            messageV2 = (String)value;
	            break;
	    case 8:
	            messageV3 = (String)value;
	            break;
	    case 9:
	            messageV4 = (String)value;
	            break;
	    case 10:
	            parameter = (String)value;
	            break;
	    case 11:
	            // The only non-String cast: a text value such as "7" is not parsed here and fails
	            // the cast.
	            row = (Integer)value;
	            break;
	    case 12:
	            field = (String)value;
	            break;
	    case 13:
	            system = (String)value;
	            break;
	    default:
	            break;
	    }
	}
	/**
	 * Two rows are equal when each of the fourteen fields is null in both or equal by equals. A
	 * null or foreign obj fails the instanceof test and gives false.
	 */
	public boolean equals(Object obj) {
	    if (obj == this)
	            return true;
	    if (!(obj instanceof __lmob__bapiret2))
	            return false;
	    __lmob__bapiret2 other = (__lmob__bapiret2)obj;
	    // For each field, the XOR is true when exactly one side is null, and its negation then
	    // ends the chain with false. Otherwise the second term skips equals when both sides are
	    // null. Example: this type null, other type "E" gives false XOR true, which is true,
	    // negated to false, so equals returns false without calling equals on the strings.
	    return (!((getType() != null) ^ (other.getType() != null)))
	                    && ((getType() == null) || getType().equals(
	                                    other.getType()))
	                    &&
	                    (!((getId() != null) ^ (other.getId() != null)))
	                    && ((getId() == null) || getId().equals(
	                                    other.getId()))
	                    &&
	                    (!((getNumber() != null) ^ (other.getNumber() != null)))
	                    && ((getNumber() == null) || getNumber().equals(
	                                    other.getNumber()))
	                    &&
	                    (!((getMessage() != null) ^ (other.getMessage() != null)))
	                    && ((getMessage() == null) || getMessage().equals(
	                                    other.getMessage()))
	                    &&
	                    (!((getLogNo() != null) ^ (other.getLogNo() != null)))
	                    && ((getLogNo() == null) || getLogNo().equals(
	                                    other.getLogNo()))
	                    &&
	                    (!((getLogMsgNo() != null) ^ (other.getLogMsgNo() != null)))
	                    && ((getLogMsgNo() == null) || getLogMsgNo().equals(
	                                    other.getLogMsgNo()))
	                    &&
	                    (!((getMessageV1() != null) ^ (other.getMessageV1() != null)))
	                    && ((getMessageV1() == null) || getMessageV1().equals(
	                                    other.getMessageV1()))
	                    &&
	                    (!((getMessageV2() != null) ^ (other.getMessageV2() != null)))
	                    && ((getMessageV2() == null) || getMessageV2().equals(
	                                    other.getMessageV2()))
	                    &&
	                    (!((getMessageV3() != null) ^ (other.getMessageV3() != null)))
	                    && ((getMessageV3() == null) || getMessageV3().equals(
	                                    other.getMessageV3()))
	                    &&
	                    (!((getMessageV4() != null) ^ (other.getMessageV4() != null)))
	                    && ((getMessageV4() == null) || getMessageV4().equals(
	                                    other.getMessageV4()))
	                    &&
	                    (!((getParameter() != null) ^ (other.getParameter() != null)))
	                    && ((getParameter() == null) || getParameter().equals(
	                                    other.getParameter()))
	                    &&
	                    (!((getRow() != null) ^ (other.getRow() != null)))
	                    && ((getRow() == null) || getRow().equals(
	                                    other.getRow()))
	                    &&
	                    (!((getField() != null) ^ (other.getField() != null)))
	                    && ((getField() == null) || getField().equals(
	                                    other.getField()))
	                    &&
	                    (!((getSystem() != null) ^ (other.getSystem() != null)))
	                    && ((getSystem() == null) || getSystem().equals(
	                                    other.getSystem()));
	}
	/**
	 * Folds the fields in index order as hash = 32 * hash + fieldHash, with null counting as 0 and
	 * int overflow wrapping. Example with only row = 1: after the first eleven fields the seed 1
	 * has become 32^11, and row's step makes it 32^12 + 1. The last two steps give 32^14 + 1024,
	 * and 32^14 = 2^70 wraps to 0 in int, so the result is 1024.
	 */
	public int hashCode() {
	    int hashCode = 1;
	    hashCode = 32*hashCode + ((getType()==null)?0:getType().hashCode());
	    hashCode = 32*hashCode + ((getId()==null)?0:getId().hashCode());
	    hashCode = 32*hashCode + ((getNumber()==null)?0:getNumber().hashCode());
	    hashCode = 32*hashCode + ((getMessage()==null)?0:getMessage().hashCode());
	    hashCode = 32*hashCode + ((getLogNo()==null)?0:getLogNo().hashCode());
	    hashCode = 32*hashCode + ((getLogMsgNo()==null)?0:getLogMsgNo().hashCode());
	    hashCode = 32*hashCode + ((getMessageV1()==null)?0:getMessageV1().hashCode());
	    hashCode = 32*hashCode + ((getMessageV2()==null)?0:getMessageV2().hashCode());
	    hashCode = 32*hashCode + ((getMessageV3()==null)?0:getMessageV3().hashCode());
	    hashCode = 32*hashCode + ((getMessageV4()==null)?0:getMessageV4().hashCode());
	    hashCode = 32*hashCode + ((getParameter()==null)?0:getParameter().hashCode());
	    hashCode = 32*hashCode + ((getRow()==null)?0:getRow().hashCode());
	    hashCode = 32*hashCode + ((getField()==null)?0:getField().hashCode());
	    hashCode = 32*hashCode + ((getSystem()==null)?0:getSystem().hashCode());
	    return hashCode;
	}
	/**
	 * Lists the fields as "name = value" in index order under the Java field names, not the
	 * element names. A null field prints as the text null, since StringBuffer appends a null
	 * String that way.
	 */
	public String toString() {
	    StringBuffer sb = new StringBuffer();
	    sb.append("__lmob__bapiret2 [");
	    sb.append("type");
	    sb.append(" = ");
	    sb.append(getType());
	    sb.append(", ");
	    sb.append("id");
	    sb.append(" = ");
	    sb.append(getId());
	    sb.append(", ");
	    sb.append("number");
	    sb.append(" = ");
	    sb.append(getNumber());
	    sb.append(", ");
	    sb.append("message");
	    sb.append(" = ");
	    sb.append(getMessage());
	    sb.append(", ");
	    sb.append("logNo");
	    sb.append(" = ");
	    sb.append(getLogNo());
	    sb.append(", ");
	    sb.append("logMsgNo");
	    sb.append(" = ");
	    sb.append(getLogMsgNo());
	    sb.append(", ");
	    sb.append("messageV1");
	    sb.append(" = ");
	    sb.append(getMessageV1());
	    sb.append(", ");
	    sb.append("messageV2");
	    sb.append(" = ");
	    sb.append(getMessageV2());
	    sb.append(", ");
	    sb.append("messageV3");
	    sb.append(" = ");
	    sb.append(getMessageV3());
	    sb.append(", ");
	    sb.append("messageV4");
	    sb.append(" = ");
	    sb.append(getMessageV4());
	    sb.append(", ");
	    sb.append("parameter");
	    sb.append(" = ");
	    sb.append(getParameter());
	    sb.append(", ");
	    sb.append("row");
	    sb.append(" = ");
	    sb.append(getRow());
	    sb.append(", ");
	    sb.append("field");
	    sb.append(" = ");
	    sb.append(getField());
	    sb.append(", ");
	    sb.append("system");
	    sb.append(" = ");
	    sb.append(getSystem());
	    sb.append("]");
	    return sb.toString();
	}

}
