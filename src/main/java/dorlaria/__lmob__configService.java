/*
 * Holds a string exposed to ksoap2 as "Boxname" at position 0 and an integer exposed as
 * "VersionIm" at position 1. getProperty, getPropertyInfo and setProperty each resolve a position
 * through nested switches that subtract one per level. The three methods must therefore keep the
 * same order and agree with the count of 2. equals and hashCode handle nulls in both fields
 * explicitly.
 */
package dorlaria;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class __lmob__configService
    implements KvmSerializable
{

    private String boxname;
    private Integer versionIm;

    public __lmob__configService()
    {
    }

    public String getBoxname()
    {
        return boxname;
    }

    public void setBoxname(String boxname)
    {
        this.boxname = boxname;
    }

    public Integer getVersionIm()
    {
        return versionIm;
    }

    public void setVersionIm(Integer versionIm)
    {
        this.versionIm = versionIm;
    }

    public Object getProperty(int index)
    {
        Object obj = null;
        // For example, index 1 misses case 0, becomes 0 in the inner switch and returns versionIm.
        // Index 2 or more, or a negative index, returns null.
        switch(index)
        {
        case 0:
            obj = boxname;
            break;
        default:
            index -= 1;
            switch(index)
            {
            case 0:
                obj = versionIm;
                break;
            default:
                index -= 1;
                break;
            }
            break;
        }
        return obj;
    }

    public int getPropertyCount()
    {
        // Must match the number of positions the switches handle.
        return 2;
    }

    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info)
    {
        switch(index)
        {
        case 0:
            info.name = "Boxname";
            info.type = PropertyInfo.STRING_CLASS;
            // Flags is 1 while the field is null and 0 once it holds a value.
            info.flags = boxname != null ? 0 : 1;
            break;
        default:
            index -= 1;
            switch(index)
            {
            case 0:
                info.name = "VersionIm";
                info.type = PropertyInfo.INTEGER_CLASS;
                info.flags = versionIm != null ? 0 : 1;
                break;
            default:
                // Indexes past 1 leave info unchanged.
                index -= 1;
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
            // A value of the wrong type throws ClassCastException. Indexes past 1 are ignored.
            boxname = (String)value;
            break;
        default:
            index -= 1;
            switch(index)
            {
            case 0:
                versionIm = (Integer)value;
                break;
            default:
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
                if(obj instanceof __lmob__configService)
                {
                    __lmob__configService other = (__lmob__configService)obj;
                    // The objects are unequal when only one boxname is null. Two nulls count as a
                    // match, and checking moves on.
                    if(((getBoxname() != null ? 1 : 0) ^ (other.getBoxname() != null ? 1 : 0)) != 0)
                        break check;
                    if(getBoxname() != null && !getBoxname().equals(other.getBoxname()))
                        break check;
                    if(((getVersionIm() != null ? 1 : 0) ^ (other.getVersionIm() != null ? 1 : 0)) != 0)
                        break check;
                    // Reaching this point means boxname matched, so the result rests on versionIm
                    // alone.
                    if(getVersionIm() == null || getVersionIm().equals(other.getVersionIm()))
                        equal = true;
                }
                break check;
            }
        }
        return equal;
    }

    public int hashCode()
    {
        int result = 1;
        if(getBoxname() != null)
            result += getBoxname().hashCode();
        result += 31;
        // Adding result*31 to result multiplies it by 32 before the next hash is added. With both
        // fields null, 32 becomes 32 + 992 = 1024.
        result += result * 31 + (getVersionIm() != null ? getVersionIm().hashCode() : 0);
        return result;
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("__lmob__configService [");
        sb.append("boxname");
        sb.append(" = ");
        sb.append(getBoxname());
        sb.append(", ");
        sb.append("versionIm");
        sb.append(" = ");
        sb.append(getVersionIm());
        sb.append("]");
        return sb.toString();
    }
}
