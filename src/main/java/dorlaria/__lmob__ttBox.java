/*
 * Adapts a Vector whose elements are cast to __lmob__stTlBox into the indexed property form ksoap2
 * uses, exposing each element as a property named item. The _reset flag couples the two counting
 * paths: getPropertyCount sets it. On its first call after that, getPropertyInfo purges this
 * instance's keys from the caller's properties table and caches the element count under a key
 * built from the class name and identity hash. equals, hashCode and toString delegate to the
 * Vector.
 */
package dorlaria;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class __lmob__ttBox implements KvmSerializable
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
        // The cast throws ClassCastException if some other type was stored in the Vector through
        // setItems.
        if (propertyIndex < items.size()){
            return (__lmob__stTlBox)items.elementAt(propertyIndex);
        }else {
            propertyIndex -= items.size();
        }
        return null;
    }

    public int getPropertyCount(){
        _reset = true;
        int count = 0;
        count += items != null ? items.size() : 1;
        return count;
    }

    /**
     * Caching ties the count to the first lookup after a reset; if properties already holds the
     * key, property is not consulted at all.
     */
    private int getPropertyCount(Hashtable properties, String key, Vector property) {
        key = "__lmob__ttBox" + System.identityHashCode(this) + key;
        if (properties.containsKey(key))
            return ((Integer)properties.get(key)).intValue();
        int count = property == null ? 1 : property.size();
        properties.put(key, new Integer(count));
        return count;
    }
    
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info){
        if (_reset) {
            Enumeration enumeration = properties.keys();
            String prefix = "__lmob__ttBox" + System.identityHashCode(this);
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
            info.type = (new __lmob__stTlBox()).getClass();
            info.name = "item";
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
            // Appending means repeated calls accumulate, so an existing list set through setItems
            // gains the new element at its end.
            items.addElement((__lmob__stTlBox)value);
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
        if (!(obj instanceof __lmob__ttBox))
            return false;
        __lmob__ttBox other = (__lmob__ttBox)obj;
        return 
            ((this.getItems() == null && other.getItems() == null) ||
             (this.getItems() != null && this.getItems().equals(other.getItems())));
    }
    
    /**
     * With items null the result is 1 + 31 + 0 = 32; otherwise it is 32 plus the Vector's hash.
     */
    public int hashCode() {
        int result = 1;
        result += 31 * result + (getItems() == null ? 0 : getItems().hashCode());
        return result;
    }
    
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("__lmob__ttBox [");
        sb.append("items");
        sb.append(" = ");
        sb.append(getItems());
        sb.append("]");
        return sb.toString();
    }
}
