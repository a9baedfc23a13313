/*
 * Holds a page name, a page id and a nested __lmob__ttObjects under box, and exposes them to the
 * ksoap2 serializer through the KvmSerializable index protocol in the order 0 pagename, 1 pageid,
 * 2 box. The serializer walks indices 0 to 2 with getProperty, getPropertyInfo and setProperty, so
 * those switches must stay in step. equals, hashCode and toString cover all three fields.
 */
package dorlaria;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class __lmob__stTlPage
    implements KvmSerializable
{
    private String pagename;
    private String pageid;
    /**
     * Serialized as a nested element named Box of the class __lmob__ttObjects.
     */
    private __lmob__ttObjects box;

    public String getPagename()
    {
        return pagename;
    }

    public void setPagename(String pagename)
    {
        this.pagename = pagename;
    }

    public String getPageid()
    {
        return pageid;
    }

    public void setPageid(String pageid)
    {
        this.pageid = pageid;
    }

    public __lmob__ttObjects getBox()
    {
        return box;
    }

    public void setBox(__lmob__ttObjects box)
    {
        this.box = box;
    }

    /**
     * Returns null for indices outside 0 to 2, and returns the box instance itself for index 2.
     */
    public Object getProperty(int index)
    {
        switch(index)
        {
        case 0:
            return pagename;

        case 1:
            return pageid;

        case 2:
            return box;
        }
        return null;
    }

    public int getPropertyCount()
    {
        return 3;
    }

    /**
     * Sets name, type and a flag that is 0 for a set field and 1 for a null one. For Box, it
     * creates a new __lmob__ttObjects only to read its Class.
     */
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info)
    {
        switch(index)
        {
        case 0:
            info.name = "Pagename";
            info.type = PropertyInfo.STRING_CLASS;
            info.flags = pagename != null ? 0 : 1;
            break;

        case 1:
            info.name = "Pageid";
            info.type = PropertyInfo.STRING_CLASS;
            info.flags = pageid != null ? 0 : 1;
            break;

        case 2:
            info.name = "Box";
            info.type = (new __lmob__ttObjects()).getClass();
            info.flags = box != null ? 0 : 1;
            break;
        }
    }

    /**
     * Casts to String for indices 0 and 1 and to __lmob__ttObjects for index 2, so other types
     * throw ClassCastException.
     */
    public void setProperty(int index, Object value)
    {
        switch(index)
        {
        case 0:
            pagename = (String)value;
            break;

        case 1:
            pageid = (String)value;
            break;

        case 2:
            box = (__lmob__ttObjects)value;
            break;
        }
    }

    public boolean equals(Object obj)
    {
		if(this == obj) {
			return true;
        } else if(!(obj instanceof __lmob__stTlPage)) {
    		return false;
        } else {
			__lmob__stTlPage stTlPage = (__lmob__stTlPage)obj;
			// Each field must be null on both sides or set on both sides and equal; box equality
			// relies on __lmob__ttObjects' equals.
			return ((getPagename() != null ? 1 : 0) ^ (stTlPage.getPagename() != null ? 1 : 0)) == 0 &&  (getPagename() == null || getPagename().equals(stTlPage.getPagename())) && ((getPageid() != null ? 1 : 0) ^ (stTlPage.getPageid() != null ? 1 : 0)) == 0 &&  (getPageid() == null || getPageid().equals(stTlPage.getPageid())) && ((getBox() != null ? 1 : 0) ^ (stTlPage.getBox() != null ? 1 : 0)) == 0 && (getBox() == null || getBox().equals(stTlPage.getBox()));
		}
    }

    public int hashCode()
    {
        // Each step computes result = 32 * result + h, so with all three fields null the value
        // runs 1, 32, 1024, 32768.
        int result = 1;
        result += 31 * result + (getPagename() != null ? getPagename().hashCode() : 0);
        result += 31 * result + (getPageid() != null ? getPageid().hashCode() : 0);
        result += 31 * result + (getBox() != null ? getBox().hashCode() : 0);
        return result;
    }

    public String toString()
    {
        // Produces __lmob__stTlPage [pagename = ..., pageid = ..., box = ...], with box rendered
        // by its own toString.
        StringBuffer buffer = new StringBuffer();
        buffer.append((new StringBuilder(String.valueOf("__lmob__stTlPage ["))).append("pagename").append(" = ").append(getPagename()).toString());
        buffer.append((new StringBuilder(String.valueOf(", "))).append("pageid").append(" = ").append(getPageid()).toString());
        buffer.append((new StringBuilder(String.valueOf(", "))).append("box").append(" = ").append(getBox()).toString());
        buffer.append("]");
        return buffer.toString();
    }
}
