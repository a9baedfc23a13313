/*
 * Wraps a list of __lmob__bapiret2 elements so ksoap2 can handle it as a repeated property named
 * "item", one property per element. Calling getPropertyCount sets a flag, and the following
 * getPropertyInfo clears this instance's entries from the shared count table and caches a fresh
 * count for "items". setProperty adds one element per call, so decoding fills the list step by
 * step. equals, hashCode and toString look only at the list.
 */
package dorlaria;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class __lmob__bapirettab
    implements KvmSerializable
{

    /**
     * Stays null until setItems or the first setProperty call. A null list is reported as one
     * property whose value from getProperty is null. An empty list reports none.
     */
    private Vector items;
    private boolean _reset;

    public __lmob__bapirettab()
    {
        _reset = false;
    }

    public Vector getItems()
    {
        return items;
    }

    public void setItems(Vector items)
    {
        this.items = items;
    }

    public Object getProperty(int index)
    {
        Object obj = null;
        // When items was never set, the single property getPropertyCount reports is null.
        if(items == null)
            return obj;
        // An index below the list size returns that element. Any other index returns null.
        if(index < items.size())
        {
            obj = (__lmob__bapiret2)items.elementAt(index);
        } else
        {
            index -= items.size();
        }
        return obj;
    }

    public int getPropertyCount()
    {
        // Marks a new pass, so the next getPropertyInfo throws away counts cached in the last one.
        _reset = true;
        int count = 0;
        if(items != null)
            count += items.size();
        else
            count++;
        return count;
    }

    // The count is cached in the shared table, keyed per instance and property
    private int getPropertyCount(Hashtable properties, String propertyName, Vector property)
    {
        // For example, identity hash 777 with "items" yields "__lmob__bapirettab777items".
        String key = (new StringBuilder("__lmob__bapirettab")).append(System.identityHashCode(this)).append(propertyName).toString();
        int count;
        // Once cached, the count is reused even if the list has grown, until a reset clears it.
        if(properties.containsKey(key))
        {
            count = ((Integer)properties.get(key)).intValue();
        } else
        {
            if(property != null)
                count = property.size();
            else
                count = 1;
            properties.put(key, new Integer(count));
        }
        return count;
    }

    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info)
    {
        if(_reset)
        {
            // Drop the counts cached by this instance in an earlier pass
            Enumeration enumeration = properties.keys();
            for(String prefix = (new StringBuilder("__lmob__bapirettab")).append(System.identityHashCode(this)).toString(); enumeration.hasMoreElements();)
            {
                String key = (String)enumeration.nextElement();
                if(key.startsWith(prefix))
                    properties.remove(key);
            }

            _reset = false;
        }
        // All indexes below the count share one description: name "item", with the type from a new
        // __lmob__bapiret2 instance. Indexes at or past the count leave info as it was.
        int propertyCount = getPropertyCount(properties, "items", items);
        if(index < propertyCount)
        {
            info.name = "item";
            info.type = (new __lmob__bapiret2()).getClass();
            info.flags = items != null ? 0 : 1;
        } else
        {
            index -= propertyCount;
        }
    }

    public void setProperty(int index, Object value)
    {
        switch(index)
        {
        // Only index 0 does anything. Each call appends one element and creates the list when it
        // is still null. A value of the wrong type throws ClassCastException.
        case 0:
            if(items == null)
                items = new Vector();
            items.addElement((__lmob__bapiret2)value);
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
                if(obj instanceof __lmob__bapirettab)
                {
                    __lmob__bapirettab other = (__lmob__bapirettab)obj;
                    // One null list and one set list make the objects unequal. Two null lists are
                    // equal. Otherwise the lists are compared element by element in order.
                    if(((getItems() != null ? 1 : 0) ^ (other.getItems() != null ? 1 : 0)) != 0)
                        break check;
                    if(getItems() == null || getItems().equals(other.getItems()))
                        equal = true;
                }
                break check;
            }
        }
        return equal;
    }

    public int hashCode()
    {
        // With no list the hash is 1 + 31 = 32. Otherwise it is 32 plus the list's hash.
        int result = 1;
        if(getItems() != null)
            result += getItems().hashCode();
        result += 31;
        return result;
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("__lmob__bapirettab [");
        sb.append("items");
        sb.append(" = ");
        sb.append(getItems());
        sb.append("]");
        return sb.toString();
    }
}
