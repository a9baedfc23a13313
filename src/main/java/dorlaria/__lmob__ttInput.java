/*
 * Exposes a Vector of __lmob__stTlInput elements to ksoap2 as a repeated property named item,
 * reading elements by position and appending them on the way in. State shared across calls lives
 * partly in the _reset flag and partly in the caller's properties Hashtable. Whenever
 * getPropertyCount has run since the last describe, getPropertyInfo clears old entries and stores
 * the element count there under a per-instance key. Value equality and hashing come from the
 * Vector.
 */
package dorlaria;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class __lmob__ttInput implements KvmSerializable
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
            return (__lmob__stTlInput)items.elementAt(propertyIndex);
        }else {
            propertyIndex -= items.size();
        }
        return null;
    }

    /**
     * Setting _reset here is what makes the next getPropertyInfo recount; skipping this call
     * leaves any earlier cached count in force.
     */
    public int getPropertyCount(){
        _reset = true;
        int count = 0;
        count += items != null ? items.size() : 1;
        return count;
    }

    private int getPropertyCount(Hashtable properties, String key, Vector property) {
        key = "__lmob__ttInput" + System.identityHashCode(this) + key;
        if (properties.containsKey(key))
            return ((Integer)properties.get(key)).intValue();
        int count = property == null ? 1 : property.size();
        properties.put(key, new Integer(count));
        return count;
    }
    
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info){
        if (_reset) {
            Enumeration enumeration = properties.keys();
            String prefix = "__lmob__ttInput" + System.identityHashCode(this);
            while (enumeration.hasMoreElements()) {
                String key = (String)enumeration.nextElement();
                if (key.startsWith(prefix)) {
                    properties.remove(key);
                }
            }
            // The flag is cleared after the loop so the purge happens once per getPropertyCount
            // call.
            _reset = false;
        }
        int count = getPropertyCount(properties, "items", items);
        // With items null the count is 1, so index 0 is still described with flags 1; with four
        // items indices 0 to 3 match and flags is 0.
        if(index < count){
            info.type = (new __lmob__stTlInput()).getClass();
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
            items.addElement((__lmob__stTlInput)value);
            break;
        default:
            break;
        }
    }
    
    private boolean _reset = false;

    private Vector items;
    
    /**
     * Lists compare through Vector.equals, element by element in order, so the same elements in a
     * different order are unequal.
     */
    public boolean equals(Object obj) {
        
        if (this == obj)
            return true;
        if (!(obj instanceof __lmob__ttInput))
            return false;
        __lmob__ttInput other = (__lmob__ttInput)obj;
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
        sb.append("__lmob__ttInput [");
        sb.append("items");
        sb.append(" = ");
        sb.append(getItems());
        sb.append("]");
        return sb.toString();
    }
}
