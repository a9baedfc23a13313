/*
 * Holds six string fields and one __lmob__ttAction, and exposes them to the ksoap2 serializer
 * through the KvmSerializable index protocol. The fixed order is 0 linkpagename, 1 linkpageid, 2
 * text, 3 style, 4 actions, 5 lineisnewentry, 6 lineprofilename. getProperty, getPropertyInfo and
 * setProperty must agree on this order, because the serializer writes and fills fields purely by
 * index. equals, hashCode and toString cover the same seven fields and pass the actions field on
 * to the __lmob__ttAction object's own equals, hashCode and toString.
 */
package dorlaria;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class __lmob__stTlLine
    implements KvmSerializable
{
    private String linkpagename;
    private String linkpageid;
    private String text;
    private String style;
    /**
     * The only field that is not a String; it is serialized as a nested object of the class
     * __lmob__ttAction.
     */
    private __lmob__ttAction actions;
    private String lineisnewentry;
    private String lineprofilename;

    public String getLinkpagename()
    {
        return linkpagename;
    }

    public void setLinkpagename(String linkpagename)
    {
        this.linkpagename = linkpagename;
    }

    public String getLinkpageid()
    {
        return linkpageid;
    }

    public void setLinkpageid(String linkpageid)
    {
        this.linkpageid = linkpageid;
    }

    public String getText()
    {
        return text;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    public String getStyle()
    {
        return style;
    }

    public void setStyle(String style)
    {
        this.style = style;
    }

    public __lmob__ttAction getActions()
    {
        return actions;
    }

    public void setActions(__lmob__ttAction actions)
    {
        this.actions = actions;
    }

    public String getLineisnewentry()
    {
        return lineisnewentry;
    }

    public void setLineisnewentry(String lineisnewentry)
    {
        this.lineisnewentry = lineisnewentry;
    }

    public String getLineprofilename()
    {
        return lineprofilename;
    }

    public void setLineprofilename(String lineprofilename)
    {
        this.lineprofilename = lineprofilename;
    }

    /**
     * Returns null for any index outside 0 to 6; index 4 returns the nested actions object itself
     * rather than a copy.
     */
    public Object getProperty(int index)
    {
        switch(index)
        {
        case 0:
            return linkpagename;

        case 1:
            return linkpageid;

        case 2:
            return text;

        case 3:
            return style;

        case 4:
            return actions;

        case 5:
            return lineisnewentry;

        case 6:
            return lineprofilename;
        }
        return null;
    }

    /**
     * Sets the index range 0 to 6 that the serializer walks, so adding a field means adding a case
     * to each of the three switches.
     */
    public int getPropertyCount()
    {
        return 7;
    }

    /**
     * For each index, sets the element name, the declared type and a flag that is 0 when the field
     * is set and 1 when it is null. The properties table is not used, and an index outside 0 to 6
     * leaves info as it was.
     */
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info)
    {
        switch(index)
        {
        case 0:
            info.name = "Linkpagename";
            info.type = PropertyInfo.STRING_CLASS;
            info.flags = linkpagename != null ? 0 : 1;
            break;

        case 1:
            info.name = "Linkpageid";
            info.type = PropertyInfo.STRING_CLASS;
            info.flags = linkpageid != null ? 0 : 1;
            break;

        case 2:
            info.name = "Text";
            info.type = PropertyInfo.STRING_CLASS;
            info.flags = text != null ? 0 : 1;
            break;

        case 3:
            info.name = "Style";
            info.type = PropertyInfo.STRING_CLASS;
            info.flags = style != null ? 0 : 1;
            break;

        case 4:
            info.name = "Actions";
            // Builds a throwaway __lmob__ttAction just to get its Class. This needs a no-argument
            // constructor and allocates a new object on each call for index 4.
            info.type = (new __lmob__ttAction()).getClass();
            info.flags = actions != null ? 0 : 1;
            break;

        case 5:
            info.name = "Lineisnewentry";
            info.type = PropertyInfo.STRING_CLASS;
            info.flags = lineisnewentry != null ? 0 : 1;
            break;

        case 6:
            info.name = "Lineprofilename";
            info.type = PropertyInfo.STRING_CLASS;
            info.flags = lineprofilename != null ? 0 : 1;
            break;
        }
    }

    /**
     * Casts the incoming object to the field's type: String for most indices and __lmob__ttAction
     * for index 4. A mismatched object throws ClassCastException, and unknown indices do nothing.
     */
    public void setProperty(int index, Object value)
    {
        switch(index)
        {
        case 0:
            linkpagename = (String)value;
            break;

        case 1:
            linkpageid = (String)value;
            break;

        case 2:
            text = (String)value;
            break;

        case 3:
            style = (String)value;
            break;

        case 4:
            actions = (__lmob__ttAction)value;
            break;

        case 5:
            lineisnewentry = (String)value;
            break;

        case 6:
            lineprofilename = (String)value;
            break;
        }
    }

    public boolean equals(Object obj)
    {
		if(this == obj) {
			return true;
        } else if(!(obj instanceof __lmob__stTlLine)) {
    		return false;
       } else {
			__lmob__stTlLine stTlLine = (__lmob__stTlLine)obj;
			// Requires every field to be null on both sides or set on both sides and equal. A
			// one-sided null makes the XOR 1 and ends the chain at that field. Comparing actions
			// depends on __lmob__ttAction's equals.
			return ((getLinkpagename() != null ? 1 : 0) ^ (stTlLine.getLinkpagename() != null ? 1 : 0)) == 0 &&  (getLinkpagename() == null || getLinkpagename().equals(stTlLine.getLinkpagename())) && ((getLinkpageid() != null ? 1 : 0) ^ (stTlLine.getLinkpageid() != null ? 1 : 0)) == 0 &&  (getLinkpageid() == null || getLinkpageid().equals(stTlLine.getLinkpageid())) && ((getText() != null ? 1 : 0) ^ (stTlLine.getText() != null ? 1 : 0)) == 0 &&  (getText() == null || getText().equals(stTlLine.getText())) && ((getStyle() != null ? 1 : 0) ^ (stTlLine.getStyle() != null ? 1 : 0)) == 0 &&  (getStyle() == null || getStyle().equals(stTlLine.getStyle())) && ((getActions() != null ? 1 : 0) ^ (stTlLine.getActions() != null ? 1 : 0)) == 0 &&  (getActions() == null || getActions().equals(stTlLine.getActions())) && ((getLineisnewentry() != null ? 1 : 0) ^ (stTlLine.getLineisnewentry() != null ? 1 : 0)) == 0 &&  (getLineisnewentry() == null || getLineisnewentry().equals(stTlLine.getLineisnewentry())) && ((getLineprofilename() != null ? 1 : 0) ^ (stTlLine.getLineprofilename() != null ? 1 : 0)) == 0 && (getLineprofilename() == null || getLineprofilename().equals(stTlLine.getLineprofilename()));
        }
    }

    public int hashCode()
    {
        // Each line computes result = 32 * result + h. With all seven fields null this gives 32 to
        // the 7th, which is 2 to the 35th; int overflow wraps that to 0, so an empty line hashes
        // to 0.
        int result = 1;
        result += 31 * result + (getLinkpagename() != null ? getLinkpagename().hashCode() : 0);
        result += 31 * result + (getLinkpageid() != null ? getLinkpageid().hashCode() : 0);
        result += 31 * result + (getText() != null ? getText().hashCode() : 0);
        result += 31 * result + (getStyle() != null ? getStyle().hashCode() : 0);
        result += 31 * result + (getActions() != null ? getActions().hashCode() : 0);
        result += 31 * result + (getLineisnewentry() != null ? getLineisnewentry().hashCode() : 0);
        result += 31 * result + (getLineprofilename() != null ? getLineprofilename().hashCode() : 0);
        return result;
    }

    public String toString()
    {
        // Produces __lmob__stTlLine [linkpagename = ..., ..., lineprofilename = ...]. The actions
        // part is whatever __lmob__ttAction's toString returns, and unset fields appear as null.
        StringBuffer buffer = new StringBuffer();
        buffer.append((new StringBuilder(String.valueOf("__lmob__stTlLine ["))).append("linkpagename").append(" = ").append(getLinkpagename()).toString());
        buffer.append((new StringBuilder(String.valueOf(", "))).append("linkpageid").append(" = ").append(getLinkpageid()).toString());
        buffer.append((new StringBuilder(String.valueOf(", "))).append("text").append(" = ").append(getText()).toString());
        buffer.append((new StringBuilder(String.valueOf(", "))).append("style").append(" = ").append(getStyle()).toString());
        buffer.append((new StringBuilder(String.valueOf(", "))).append("actions").append(" = ").append(getActions()).toString());
        buffer.append((new StringBuilder(String.valueOf(", "))).append("lineisnewentry").append(" = ").append(getLineisnewentry()).toString());
        buffer.append((new StringBuilder(String.valueOf(", "))).append("lineprofilename").append(" = ").append(getLineprofilename()).toString());
        buffer.append("]");
        return buffer.toString();
    }
}
