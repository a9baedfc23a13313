/*
 * Groups two strings with four nested collection-typed fields and exposes them to the ksoap2
 * serializer through the KvmSerializable index protocol. The order is 0 title, 1 name, 2 lines, 3
 * actions, 4 inputvalues, 5 inputs. The serializer walks indices 0 to 5, reading with getProperty
 * and getPropertyInfo and writing with setProperty, so all three switches must keep the same
 * order. equals, hashCode and toString cover all six fields and delegate to the nested objects'
 * own methods.
 */
package dorlaria;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class __lmob__stTlObject
    implements KvmSerializable
{
    private String title;
    private String name;
    /**
     * Indices 2 to 5 hold nested KvmSerializable-style objects of the types shown, serialized
     * under the names Lines, Actions, Inputvalues and Inputs.
     */
    private __lmob__ttLines lines;
    private __lmob__ttAction actions;
    private __lmob__ttInput inputvalues;
    private __lmob__ttInputbase inputs;

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public __lmob__ttLines getLines()
    {
        return lines;
    }

    public void setLines(__lmob__ttLines lines)
    {
        this.lines = lines;
    }

    public __lmob__ttAction getActions()
    {
        return actions;
    }

    public void setActions(__lmob__ttAction actions)
    {
        this.actions = actions;
    }

    public __lmob__ttInput getInputvalues()
    {
        return inputvalues;
    }

    public void setInputvalues(__lmob__ttInput inputvalues)
    {
        this.inputvalues = inputvalues;
    }

    public __lmob__ttInputbase getInputs()
    {
        return inputs;
    }

    public void setInputs(__lmob__ttInputbase inputs)
    {
        this.inputs = inputs;
    }

    /**
     * Any index outside 0 to 5 yields null; nested objects are returned as the same instances the
     * fields hold.
     */
    public Object getProperty(int index)
    {
        switch(index)
        {
        case 0:
            return title;

        case 1:
            return name;

        case 2:
            return lines;

        case 3:
            return actions;

        case 4:
            return inputvalues;

        case 5:
            return inputs;
        }
        return null;
    }

    public int getPropertyCount()
    {
        return 6;
    }

    /**
     * Sets name, type and a null flag (0 when the field is set, 1 when it is null) for one index.
     * info is left as it was for an index outside 0 to 5.
     */
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info)
    {
        switch(index)
        {
        case 0:
            info.name = "Title";
            info.type = PropertyInfo.STRING_CLASS;
            info.flags = title != null ? 0 : 1;
            break;

        case 1:
            info.name = "Name";
            info.type = PropertyInfo.STRING_CLASS;
            info.flags = name != null ? 0 : 1;
            break;

        case 2:
            info.name = "Lines";
            // Each nested case creates a fresh instance only to read its Class, so these types
            // need no-argument constructors.
            info.type = (new __lmob__ttLines()).getClass();
            info.flags = lines != null ? 0 : 1;
            break;

        case 3:
            info.name = "Actions";
            info.type = (new __lmob__ttAction()).getClass();
            info.flags = actions != null ? 0 : 1;
            break;

        case 4:
            info.name = "Inputvalues";
            info.type = (new __lmob__ttInput()).getClass();
            info.flags = inputvalues != null ? 0 : 1;
            break;

        case 5:
            info.name = "Inputs";
            info.type = (new __lmob__ttInputbase()).getClass();
            info.flags = inputs != null ? 0 : 1;
            break;
        }
    }

    /**
     * Casts to the field's declared type, so handing in an object of the wrong class throws
     * ClassCastException; unknown indices are ignored.
     */
    public void setProperty(int index, Object value)
    {
        switch(index)
        {
        case 0:
            title = (String)value;
            break;

        case 1:
            name = (String)value;
            break;

        case 2:
            lines = (__lmob__ttLines)value;
            break;

        case 3:
            actions = (__lmob__ttAction)value;
            break;

        case 4:
            inputvalues = (__lmob__ttInput)value;
            break;

        case 5:
            inputs = (__lmob__ttInputbase)value;
            break;
        }
    }

    public boolean equals(Object obj)
    {
		if(this == obj) {
			return true;
        } else if(!(obj instanceof __lmob__stTlObject)) {
    		return false;
        } else {
			__lmob__stTlObject stTlObject = (__lmob__stTlObject)obj;
			// Compares all six fields in index order and stops at the first one where the sides
			// differ in null-ness or value. Nested fields rely on their own classes' equals.
			return ((getTitle() != null ? 1 : 0) ^ (stTlObject.getTitle() != null ? 1 : 0)) == 0 &&  (getTitle() == null || getTitle().equals(stTlObject.getTitle())) && ((getName() != null ? 1 : 0) ^ (stTlObject.getName() != null ? 1 : 0)) == 0 &&  (getName() == null || getName().equals(stTlObject.getName())) && ((getLines() != null ? 1 : 0) ^ (stTlObject.getLines() != null ? 1 : 0)) == 0 &&  (getLines() == null || getLines().equals(stTlObject.getLines())) && ((getActions() != null ? 1 : 0) ^ (stTlObject.getActions() != null ? 1 : 0)) == 0 &&  (getActions() == null || getActions().equals(stTlObject.getActions())) && ((getInputvalues() != null ? 1 : 0) ^ (stTlObject.getInputvalues() != null ? 1 : 0)) == 0 &&  (getInputvalues() == null || getInputvalues().equals(stTlObject.getInputvalues())) && ((getInputs() != null ? 1 : 0) ^ (stTlObject.getInputs() != null ? 1 : 0)) == 0 && (getInputs() == null || getInputs().equals(stTlObject.getInputs()));
		}
    }

    public int hashCode()
    {
        // Each step is result = 32 * result + h. For an object whose six fields are all null this
        // gives 32 to the 6th, which is 1073741824.
        int result = 1;
        result += 31 * result + (getTitle() != null ? getTitle().hashCode() : 0);
        result += 31 * result + (getName() != null ? getName().hashCode() : 0);
        result += 31 * result + (getLines() != null ? getLines().hashCode() : 0);
        result += 31 * result + (getActions() != null ? getActions().hashCode() : 0);
        result += 31 * result + (getInputvalues() != null ? getInputvalues().hashCode() : 0);
        result += 31 * result + (getInputs() != null ? getInputs().hashCode() : 0);
        return result;
    }

    public String toString()
    {
        // Renders each field by name; nested fields use their own toString, and unset fields print
        // as null.
        StringBuffer buffer = new StringBuffer();
        buffer.append((new StringBuilder(String.valueOf("__lmob__stTlObject ["))).append("title").append(" = ").append(getTitle()).toString());
        buffer.append((new StringBuilder(String.valueOf(", "))).append("name").append(" = ").append(getName()).toString());
        buffer.append((new StringBuilder(String.valueOf(", "))).append("lines").append(" = ").append(getLines()).toString());
        buffer.append((new StringBuilder(String.valueOf(", "))).append("actions").append(" = ").append(getActions()).toString());
        buffer.append((new StringBuilder(String.valueOf(", "))).append("inputvalues").append(" = ").append(getInputvalues()).toString());
        buffer.append((new StringBuilder(String.valueOf(", "))).append("inputs").append(" = ").append(getInputs()).toString());
        buffer.append("]");
        return buffer.toString();
    }
}
