/*
 * Holds four string fields and exposes them to the ksoap2 serializer through the KvmSerializable
 * index protocol. getPropertyCount, getProperty, getPropertyInfo and setProperty all use one index
 * order: 0 boxname, 1 name, 2 type, 3 value. The serializer reads fields by index when writing and
 * fills them by index when parsing, so the four switches must stay in step. equals, hashCode and
 * toString cover the same four fields through the getters.
 */
package dorlaria;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class __lmob__stTlInput
    implements KvmSerializable
{
    private String boxname;
    private String name;
    private String type;
    private String value;

    public String getBoxname()
    {
        return boxname;
    }

    public void setBoxname(String boxname)
    {
        this.boxname = boxname;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    /**
     * Returns null for any index outside 0 to 3, which looks the same as an unset field.
     */
    public Object getProperty(int index)
    {
        switch(index)
        {
        case 0:
            return boxname;

        case 1:
            return name;

        case 2:
            return type;

        case 3:
            return value;
        }
        return null;
    }

    public int getPropertyCount()
    {
        return 4;
    }

    /**
     * Fills the caller's info for one index with the element name, the String type and a flag that
     * is 0 when the field is set and 1 when it is null. The properties table is not read, and an
     * unknown index leaves info untouched.
     */
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info)
    {
        switch(index)
        {
        case 0:
            info.name = "Boxname";
            info.type = PropertyInfo.STRING_CLASS;
            info.flags = boxname != null ? 0 : 1;
            break;

        case 1:
            info.name = "Name";
            info.type = PropertyInfo.STRING_CLASS;
            info.flags = name != null ? 0 : 1;
            break;

        case 2:
            info.name = "Type";
            info.type = PropertyInfo.STRING_CLASS;
            info.flags = type != null ? 0 : 1;
            break;

        case 3:
            info.name = "Value";
            info.type = PropertyInfo.STRING_CLASS;
            info.flags = value != null ? 0 : 1;
            break;
        }
    }

    /**
     * Casts the incoming object to String, so a value of any other type throws ClassCastException;
     * indices outside 0 to 3 are ignored.
     */
    public void setProperty(int index, Object value)
    {
        switch(index)
        {
        case 0:
            boxname = (String)value;
            break;

        case 1:
            name = (String)value;
            break;

        case 2:
            type = (String)value;
            break;

        case 3:
            // The parameter named value hides the field, so this. is needed to assign the field.
            this.value = (String)value;
            break;
        }
    }

    public boolean equals(Object obj)
    {
    	if(this == obj) {
    		return true;
        } else if(!(obj instanceof __lmob__stTlInput)) {
    		return false;
        } else {
			__lmob__stTlInput stTlInput = (__lmob__stTlInput)obj;
			// For each field the XOR is 0 only when both sides are null or both are set, and
			// equals runs only when this side is set. For example, boxname null here and "a" there
			// gives 1, so the result is false.
			return ((getBoxname() != null ? 1 : 0) ^ (stTlInput.getBoxname() != null ? 1 : 0)) == 0 &&  (getBoxname() == null || getBoxname().equals(stTlInput.getBoxname())) && ((getName() != null ? 1 : 0) ^ (stTlInput.getName() != null ? 1 : 0)) == 0 &&  (getName() == null || getName().equals(stTlInput.getName())) && ((getType() != null ? 1 : 0) ^ (stTlInput.getType() != null ? 1 : 0)) == 0 &&  (getType() == null || getType().equals(stTlInput.getType())) && ((getValue() != null ? 1 : 0) ^ (stTlInput.getValue() != null ? 1 : 0)) == 0 && (getValue() == null || getValue().equals(stTlInput.getValue()));
    	}
    }

    public int hashCode()
    {
        // Each step computes result = 32 * result + h, so with all four fields null the value runs
        // 1, 32, 1024, 32768, 1048576.
        int result = 1;
        result += 31 * result + (getBoxname() != null ? getBoxname().hashCode() : 0);
        result += 31 * result + (getName() != null ? getName().hashCode() : 0);
        result += 31 * result + (getType() != null ? getType().hashCode() : 0);
        result += 31 * result + (getValue() != null ? getValue().hashCode() : 0);
        return result;
    }

    public String toString()
    {
        // Builds text such as __lmob__stTlInput [boxname = b, name = n, type = t, value = v],
        // printing unset fields as null.
        StringBuffer buffer = new StringBuffer();
        buffer.append((new StringBuilder(String.valueOf("__lmob__stTlInput ["))).append("boxname").append(" = ").append(getBoxname()).toString());
        buffer.append((new StringBuilder(String.valueOf(", "))).append("name").append(" = ").append(getName()).toString());
        buffer.append((new StringBuilder(String.valueOf(", "))).append("type").append(" = ").append(getType()).toString());
        buffer.append((new StringBuilder(String.valueOf(", "))).append("value").append(" = ").append(getValue()).toString());
        buffer.append("]");
        return buffer.toString();
    }
}
