/*
 * Carries three nested values of types __lmob__ttAttributes, __lmob__ttBox and __lmob__ttTabs,
 * plus an integer version. ksoap2 sees them as "Attributes", "Box", "Tabs" and "Version" at
 * positions 0 to 3 in that order. Each index-based method finds its position through nested
 * switches that subtract one per level. getProperty, getPropertyInfo, setProperty and the count of
 * 4 must therefore change together. getPropertyInfo gets each nested type from a new instance, so
 * those types must be constructible without arguments. equals, hashCode and toString walk the
 * fields in the same order.
 */
package dorlaria;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class __lmob__configServiceResponse
    implements KvmSerializable
{

    /**
     * Each field stays null until its setter or setProperty fills it, and a null field is
     * described with flag 1.
     */
    private __lmob__ttAttributes attributes;
    private __lmob__ttBox box;
    private __lmob__ttTabs tabs;
    private Integer version;

    /**
     * Leaves all four fields null.
     */
    public __lmob__configServiceResponse()
    {
    }

    public __lmob__ttAttributes getAttributes()
    {
        return attributes;
    }

    public void setAttributes(__lmob__ttAttributes attributes)
    {
        this.attributes = attributes;
    }

    public __lmob__ttBox getBox()
    {
        return box;
    }

    public void setBox(__lmob__ttBox box)
    {
        this.box = box;
    }

    public __lmob__ttTabs getTabs()
    {
        return tabs;
    }

    public void setTabs(__lmob__ttTabs tabs)
    {
        this.tabs = tabs;
    }

    public Integer getVersion()
    {
        return version;
    }

    public void setVersion(Integer version)
    {
        this.version = version;
    }

    public Object getProperty(int index)
    {
        Object obj = null;
        // For example, index 2 becomes 1 and then 0 at the third level, giving tabs. Index 4 or
        // more, or a negative index, returns null.
        switch(index)
        {
        case 0:
            obj = attributes;
            break;
        default:
            index -= 1;
            switch(index)
            {
            case 0:
                obj = box;
                break;
            default:
                index -= 1;
                switch(index)
                {
                case 0:
                    obj = tabs;
                    break;
                default:
                    index -= 1;
                    switch(index)
                    {
                    case 0:
                        obj = version;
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
        // Kept equal to the number of positions the switches below handle.
        return 4;
    }

    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info)
    {
        switch(index)
        {
        case 0:
            info.name = "Attributes";
            // Creates a throwaway instance only to obtain its class, and does so on every call for
            // this index.
            info.type = (new __lmob__ttAttributes()).getClass();
            info.flags = attributes != null ? 0 : 1;
            break;
        default:
            index -= 1;
            switch(index)
            {
            case 0:
                info.name = "Box";
                info.type = (new __lmob__ttBox()).getClass();
                info.flags = box != null ? 0 : 1;
                break;
            default:
                index -= 1;
                switch(index)
                {
                case 0:
                    info.name = "Tabs";
                    info.type = (new __lmob__ttTabs()).getClass();
                    info.flags = tabs != null ? 0 : 1;
                    break;
                default:
                    index -= 1;
                    switch(index)
                    {
                    case 0:
                        info.name = "Version";
                        info.type = PropertyInfo.INTEGER_CLASS;
                        info.flags = version != null ? 0 : 1;
                        break;
                    default:
                        // Index 4 or above, or a negative index, leaves info as it was.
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
            // Each cast throws ClassCastException for a value of the wrong type. Indexes outside 0
            // to 3 change nothing.
            attributes = (__lmob__ttAttributes)value;
            break;
        default:
            index -= 1;
            switch(index)
            {
            case 0:
                box = (__lmob__ttBox)value;
                break;
            default:
                index -= 1;
                switch(index)
                {
                case 0:
                    tabs = (__lmob__ttTabs)value;
                    break;
                default:
                    index -= 1;
                    switch(index)
                    {
                    case 0:
                        // Index 3 reaches here after three subtractions, and the value must be an
                        // Integer.
                        version = (Integer)value;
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
                if(obj instanceof __lmob__configServiceResponse)
                {
                    __lmob__configServiceResponse other = (__lmob__configServiceResponse)obj;
                    // Each pair of fields fails when exactly one side is null, or when both are
                    // set and unequal. Two nulls pass, and the next field is checked.
                    if(((getAttributes() != null ? 1 : 0) ^ (other.getAttributes() != null ? 1 : 0)) != 0)
                        break check;
                    if(getAttributes() != null && !getAttributes().equals(other.getAttributes()))
                        break check;
                    if(((getBox() != null ? 1 : 0) ^ (other.getBox() != null ? 1 : 0)) != 0)
                        break check;
                    if(getBox() != null && !getBox().equals(other.getBox()))
                        break check;
                    if(((getTabs() != null ? 1 : 0) ^ (other.getTabs() != null ? 1 : 0)) != 0)
                        break check;
                    if(getTabs() != null && !getTabs().equals(other.getTabs()))
                        break check;
                    if(((getVersion() != null ? 1 : 0) ^ (other.getVersion() != null ? 1 : 0)) != 0)
                        break check;
                    // Only the last field sets the flag, since every earlier field has already
                    // matched by this point.
                    if(getVersion() == null || getVersion().equals(other.getVersion()))
                        equal = true;
                }
                // Leaving the block with equal still false covers any object of another type, null
                // included.
                break check;
            }
        }
        return equal;
    }

    public int hashCode()
    {
        // Starts at 1, adds the attributes hash if present, then adds 31.
        int result = 1;
        if(getAttributes() != null)
            result += getAttributes().hashCode();
        result += 31;
        // Each step sets result to result*32 plus the field's hash, and int overflow wraps around.
        // With all fields null the value goes 32, 1024, 32768, 1048576.
        result += result * 31 + (getBox() != null ? getBox().hashCode() : 0);
        result += result * 31 + (getTabs() != null ? getTabs().hashCode() : 0);
        result += result * 31 + (getVersion() != null ? getVersion().hashCode() : 0);
        return result;
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        // Each field prints through its own toString, or as "null" when unset.
        sb.append("__lmob__configServiceResponse [");
        sb.append("attributes");
        sb.append(" = ");
        sb.append(getAttributes());
        sb.append(", ");
        sb.append("box");
        sb.append(" = ");
        sb.append(getBox());
        sb.append(", ");
        sb.append("tabs");
        sb.append(" = ");
        sb.append(getTabs());
        sb.append(", ");
        sb.append("version");
        sb.append(" = ");
        sb.append(getVersion());
        sb.append("]");
        return sb.toString();
    }
}
