/*
 * Lets ksoap2 treat a Vector of __lmob__stTlAttributes as a list of properties named item, one per
 * element, with no other fields. Counting and describing are split. getPropertyCount sets _reset,
 * and the following getPropertyInfo drops this instance's cached entries in the shared properties
 * table and records the count afresh. Later getPropertyInfo calls in the same pass reuse that
 * stored value. Incoming values arrive through setProperty at index 0 and are appended.
 */
package dorlaria;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class __lmob__ttAttributes implements KvmSerializable
{

    public Vector getItems(){
        return items;
    }

    public void setItems(Vector items){
        this.items = items;
    }

    /**
     * Returns null when items is null, matching the single property the count then reports.
     */
    public Object getProperty(int propertyIndex){
        if (items == null){
            return null;
        }
        if (propertyIndex < items.size()){
            return (__lmob__stTlAttributes)items.elementAt(propertyIndex);
        }else {
            propertyIndex -= items.size();
        }
        return null;
    }

    /**
     * Reports items.size(), or 1 when items is null so a single null item is still described; an
     * empty Vector gives 0.
     */
    public int getPropertyCount(){
        _reset = true;
        int count = 0;
        count += items != null ? items.size() : 1;
        return count;
    }

    private int getPropertyCount(Hashtable properties, String key, Vector property) {
        key = "__lmob__ttAttributes" + System.identityHashCode(this) + key;
        if (properties.containsKey(key))
            return ((Integer)properties.get(key)).intValue();
        int count = property == null ? 1 : property.size();
        properties.put(key, new Integer(count));
        return count;
    }
    
    /**
     * Cached keys for this object start with the class name plus its identity hash; removing them
     * only when _reset is set keeps the count stable between one getPropertyCount call and the
     * next. Example: two items give count 2, so indices 0 and 1 get type and name while index 2
     * leaves info unchanged.
     */
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info){
        if (_reset) {
            Enumeration enumeration = properties.keys();
            String prefix = "__lmob__ttAttributes" + System.identityHashCode(this);
            while (enumeration.hasMoreElements()) {
                String key = (String)enumeration.nextElement();
                if (key.startsWith(prefix)) {
                    properties.remove(key);
                }
            }
            _reset = false;
        }
        int count = getPropertyCount(properties, "items", items);
        if(index < count){
            info.type = (new __lmob__stTlAttributes()).getClass();
            info.name = "item";
            // flags is 1 only when the list itself is null, not for a null element inside it.
            info.flags = (items == null) ? 1 : 0;
            return;
        }else {
            index -= count;
        }
    }

    public void setProperty(int index, Object value){
        switch(index){
        case 0:
            if (items == null) {
                items = new Vector();
            }
            items.addElement((__lmob__stTlAttributes)value);
            break;
        default:
            break;
        }
    }
    
    private boolean _reset = false;

    private Vector items;
    
    public boolean equals(Object obj) {
        
        if (this == obj)
            return true;
        if (!(obj instanceof __lmob__ttAttributes))
            return false;
        __lmob__ttAttributes other = (__lmob__ttAttributes)obj;
        return 
            ((this.getItems() == null && other.getItems() == null) ||
             (this.getItems() != null && this.getItems().equals(other.getItems())));
    }
    
    public int hashCode() {
        int result = 1;
        result += 31 * result + (getItems() == null ? 0 : getItems().hashCode());
        return result;
    }
    
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("__lmob__ttAttributes [");
        sb.append("items");
        sb.append(" = ");
        sb.append(getItems());
        sb.append("]");
        return sb.toString();
    }
}
