/*
 * Holds a Vector cast element by element to __lmob__stInputbase and presents it to ksoap2 as a run
 * of properties all named item. getPropertyCount reports the size and sets _reset. Once per reset,
 * getPropertyInfo removes every key in the shared properties table that starts with this class
 * name and identity hash, then caches the count there for the rest of the pass. setProperty grows
 * the Vector one element per call.
 */
package dorlaria;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class __lmob__ttInputbase implements KvmSerializable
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
            return (__lmob__stInputbase)items.elementAt(propertyIndex);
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
     * For an instance whose items hold five elements the first call stores 5 under the built key,
     * and later calls return 5 without reading property.
     */
    private int getPropertyCount(Hashtable properties, String key, Vector property) {
        key = "__lmob__ttInputbase" + System.identityHashCode(this) + key;
        if (properties.containsKey(key))
            return ((Integer)properties.get(key)).intValue();
        int count = property == null ? 1 : property.size();
        properties.put(key, new Integer(count));
        return count;
    }
    
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info){
        if (_reset) {
            Enumeration enumeration = properties.keys();
            String prefix = "__lmob__ttInputbase" + System.identityHashCode(this);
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
            // The Class is obtained by building a throwaway __lmob__stInputbase on each matching
            // call.
            info.type = (new __lmob__stInputbase()).getClass();
            info.name = "item";
            info.flags = (items == null) ? 1 : 0;
            return;
        }else {
            index -= count;
        }
    }

    /**
     * Index 0 appends and other indices are ignored; a value of another type throws
     * ClassCastException before anything is added, but after a null list has already been replaced
     * by an empty Vector.
     */
    public void setProperty(int index, Object value){
        switch(index){
        case 0:
            if (items == null) {
                items = new Vector();
            }
            items.addElement((__lmob__stInputbase)value);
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
        if (!(obj instanceof __lmob__ttInputbase))
            return false;
        __lmob__ttInputbase other = (__lmob__ttInputbase)obj;
        return 
            ((this.getItems() == null && other.getItems() == null) ||
             (this.getItems() != null && this.getItems().equals(other.getItems())));
    }
    
    public int hashCode() {
        int result = 1;
        result += 31 * result + (getItems() == null ? 0 : getItems().hashCode());
        return result;
    }
    
    /**
     * The list prints through Vector.toString, or as null when items is null.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("__lmob__ttInputbase [");
        sb.append("items");
        sb.append(" = ");
        sb.append(getItems());
        sb.append("]");
        return sb.toString();
    }
}
