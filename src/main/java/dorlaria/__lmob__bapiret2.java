package dorlaria;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * Bean for one return message row (SAP BAPIRET2); index order is type, id, number, message,
 * logNo, logMsgNo, messageV1 to messageV4, parameter, row, field, system, and all switches and
 * NAMES must keep it. Row is an integer, everything else a string.
 */
public class __lmob__bapiret2 implements KvmSerializable
{
	private static final String[] NAMES = { "Type", "Id", "Number", "Message", "LogNo", "LogMsgNo", "MessageV1", "MessageV2",
			"MessageV3", "MessageV4", "Parameter", "Row", "Field", "System" };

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
	    switch (index){
	    case 0: return type;
	    case 1: return id;
	    case 2: return number;
	    case 3: return message;
	    case 4: return logNo;
	    case 5: return logMsgNo;
	    case 6: return messageV1;
	    case 7: return messageV2;
	    case 8: return messageV3;
	    case 9: return messageV4;
	    case 10: return parameter;
	    case 11: return row;
	    case 12: return field;
	    case 13: return system;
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
	    pi.type = (index == 11 ? PropertyInfo.INTEGER_CLASS : PropertyInfo.STRING_CLASS);
	    // 0 when present, 1 (transient) when null.
	    pi.flags = (getProperty(index) != null ? 0 : 1);
	}
	@Override
	public void setProperty(int index, Object value) {
	    // Casts fail with ClassCastException on a mistyped value; other indices are ignored.
	    switch (index){
	    case 0: type = (String)value; break;
	    case 1: id = (String)value; break;
	    case 2: number = (String)value; break;
	    case 3: message = (String)value; break;
	    case 4: logNo = (String)value; break;
	    case 5: logMsgNo = (String)value; break;
	    case 6: messageV1 = (String)value; break;
	    case 7: messageV2 = (String)value; break;
	    case 8: messageV3 = (String)value; break;
	    case 9: messageV4 = (String)value; break;
	    case 10: parameter = (String)value; break;
	    case 11: row = (Integer)value; break;
	    case 12: field = (String)value; break;
	    case 13: system = (String)value; break;
	    default: break;
	    }
	}
	public boolean equals(Object obj) {
	    if (obj == this)
	            return true;
	    if (!(obj instanceof __lmob__bapiret2))
	            return false;
	    __lmob__bapiret2 other = (__lmob__bapiret2)obj;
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
	    sb.append("__lmob__bapiret2 [");
	    for (int i = 0; i < NAMES.length; i++) {
	    	if (i > 0)
	    		sb.append(", ");
	    	sb.append(NAMES[i]).append(" = ").append(getProperty(i));
	    }
	    sb.append("]");
	    return sb.toString();
	}

}
