/*
 * Holds one __lmob__ttInput value and three strings, exposed to ksoap2 as "Inputvalues",
 * "MessageId", "Pageid" and "Pagename" at positions 0 to 3. getProperty, getPropertyInfo and
 * setProperty each reach a position through nested switches that subtract one per level. Those
 * three methods and the count of 4 must therefore stay in step. equals, hashCode and toString go
 * through the fields in the same order and handle null in each.
 */
package dorlaria;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class __lmob__dataService
    implements KvmSerializable
{

    /**
     * Like the three strings, this field is null until a setter or setProperty fills it, and null
     * fields are described with flag 1.
     */
    private __lmob__ttInput inputvalues;
    private String messageId;
    private String pageid;
    private String pagename;

    /**
     * Leaves every field null.
     */
    public __lmob__dataService()
    {
    }

    public __lmob__ttInput getInputvalues()
    {
        return inputvalues;
    }

    public void setInputvalues(__lmob__ttInput inputvalues)
    {
        this.inputvalues = inputvalues;
    }

    public String getMessageId()
    {
        return messageId;
    }

    public void setMessageId(String messageId)
    {
        this.messageId = messageId;
    }

    public String getPageid()
    {
        return pageid;
    }

    public void setPageid(String pageid)
    {
        this.pageid = pageid;
    }

    public String getPagename()
    {
        return pagename;
    }

    public void setPagename(String pagename)
    {
        this.pagename = pagename;
    }

    public Object getProperty(int index)
    {
        Object obj = null;
        // For example, index 3 goes 2, 1, 0 through the nested levels and returns pagename. Any
        // index outside 0 to 3 returns null.
        switch(index)
        {
        case 0:
            obj = inputvalues;
            break;
        default:
            index -= 1;
            switch(index)
            {
            case 0:
                obj = messageId;
                break;
            default:
                index -= 1;
                switch(index)
                {
                case 0:
                    obj = pageid;
                    break;
                default:
                    index -= 1;
                    switch(index)
                    {
                    case 0:
                        obj = pagename;
                        break;
                    default:
                        index -= 1;
                        break;
                    }
                    break;
                }
                break;
            }
            break;
        }
        return obj;
    }

    public int getPropertyCount()
    {
        // Must equal the number of positions the switches handle.
        return 4;
    }

    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info)
    {
        switch(index)
        {
        case 0:
            info.name = "Inputvalues";
            // A new __lmob__ttInput is built on each call only to read its class.
            info.type = (new __lmob__ttInput()).getClass();
            info.flags = inputvalues != null ? 0 : 1;
            break;
        default:
            index -= 1;
            switch(index)
            {
            case 0:
                info.name = "MessageId";
                info.type = PropertyInfo.STRING_CLASS;
                info.flags = messageId != null ? 0 : 1;
                break;
            default:
                index -= 1;
                switch(index)
                {
                case 0:
                    info.name = "Pageid";
                    info.type = PropertyInfo.STRING_CLASS;
                    info.flags = pageid != null ? 0 : 1;
                    break;
                default:
                    index -= 1;
                    switch(index)
                    {
                    case 0:
                        info.name = "Pagename";
                        info.type = PropertyInfo.STRING_CLASS;
                        info.flags = pagename != null ? 0 : 1;
                        break;
                    default:
                        // Index 4 or above, or a negative index, leaves info unchanged.
                        index -= 1;
                        break;
                    }
                    break;
                }
                break;
            }
            break;
        }
    }

    public void setProperty(int index, Object value)
    {
        switch(index)
        {
        case 0:
            // The casts throw ClassCastException if the value has the wrong type. Indexes outside
            // 0 to 3 are ignored.
            inputvalues = (__lmob__ttInput)value;
            break;
        default:
            index -= 1;
            switch(index)
            {
            case 0:
                // Index 1 lands here after one subtraction.
                messageId = (String)value;
                break;
            default:
                index -= 1;
                switch(index)
                {
                case 0:
                    pageid = (String)value;
                    break;
                default:
                    index -= 1;
                    switch(index)
                    {
                    case 0:
                        pagename = (String)value;
                        break;
                    default:
                        break;
                    }
                    break;
                }
                break;
            }
            break;
        }
    }

    public boolean equals(Object obj)
    {
        boolean equal = false;
        if(this == obj)
        {
            equal = true;
        } else
        {
check:
            {
                if(obj instanceof __lmob__dataService)
                {
                    __lmob__dataService other = (__lmob__dataService)obj;
                    // For each field, a null on only one side, or two set values that differ, ends
                    // the check with equal false. Two nulls count as a match.
                    if(((getInputvalues() != null ? 1 : 0) ^ (other.getInputvalues() != null ? 1 : 0)) != 0)
                        break check;
                    if(getInputvalues() != null && !getInputvalues().equals(other.getInputvalues()))
                        break check;
                    if(((getMessageId() != null ? 1 : 0) ^ (other.getMessageId() != null ? 1 : 0)) != 0)
                        break check;
                    if(getMessageId() != null && !getMessageId().equals(other.getMessageId()))
                        break check;
                    if(((getPageid() != null ? 1 : 0) ^ (other.getPageid() != null ? 1 : 0)) != 0)
                        break check;
                    if(getPageid() != null && !getPageid().equals(other.getPageid()))
                        break check;
                    if(((getPagename() != null ? 1 : 0) ^ (other.getPagename() != null ? 1 : 0)) != 0)
                        break check;
                    // Every earlier field has matched by now, so pagename alone decides the
                    // result.
                    if(getPagename() == null || getPagename().equals(other.getPagename()))
                        equal = true;
                }
                // Objects of any other type, and null, leave the block with equal false.
                break check;
            }
        }
        return equal;
    }

    public int hashCode()
    {
        // Starts at 1, adds the inputvalues hash if present, then adds 31.
        int result = 1;
        if(getInputvalues() != null)
            result += getInputvalues().hashCode();
        result += 31;
        // Each line multiplies result by 32 and adds the field's hash, and int overflow wraps
        // around. With only messageId set to "a" (hash 97), the value goes 32, 1121, 35872,
        // 1147904.
        result += result * 31 + (getMessageId() != null ? getMessageId().hashCode() : 0);
        result += result * 31 + (getPageid() != null ? getPageid().hashCode() : 0);
        result += result * 31 + (getPagename() != null ? getPagename().hashCode() : 0);
        return result;
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        // Unset fields print as "null", and inputvalues prints through its own toString.
        sb.append("__lmob__dataService [");
        sb.append("inputvalues");
        sb.append(" = ");
        sb.append(getInputvalues());
        sb.append(", ");
        sb.append("messageId");
        sb.append(" = ");
        sb.append(getMessageId());
        sb.append(", ");
        sb.append("pageid");
        sb.append(" = ");
        sb.append(getPageid());
        sb.append(", ");
        sb.append("pagename");
        sb.append(" = ");
        sb.append(getPagename());
        sb.append("]");
        return sb.toString();
    }
}
