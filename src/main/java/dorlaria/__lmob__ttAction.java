/*
 * Wraps a Vector of __lmob__stTlAction elements so ksoap2 can walk it as a flat list of
 * properties, all named item, one per element. getPropertyCount raises _reset. The next
 * getPropertyInfo then clears this instance's entries from the shared properties table before
 * caching the item count there, so a serialization pass sees one fixed count. setProperty appends
 * rather than replaces, letting each incoming element build the list in arrival order.
 */
package dorlaria;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class __lmob__ttAction implements KvmSerializable
{

    public Vector getItems(){
        return items;
    }

    public void setItems(Vector items){
        this.items = items;
    }

    /**
     * Returns null when items is null, matching the single property getPropertyCount reports in
     * that case.
     */
    public Object getProperty(int propertyIndex){
        if (items == null){
            return null;
        }
        if (propertyIndex < items.size()){
            return (__lmob__stTlAction)items.elementAt(propertyIndex);
        }else {
            propertyIndex -= items.size();
        }
        return null;
    }

    /**
     * A null list still reports one property, while an empty list reports zero; for example three
     * items give 3 and set _reset so the next getPropertyInfo starts fresh.
     */
    public int getPropertyCount(){
        _reset = true;
        int count = 0;
        count += items != null ? items.size() : 1;
        return count;
    }

    /**
     * The cache key joins the class name, this object's identity hash and the field name, so
     * several instances can share one table; once stored, the count is returned unchanged even if
     * items has since grown or shrunk.
     */
    private int getPropertyCount(Hashtable properties, String key, Vector property) {
        key = "__lmob__ttAction" + System.identityHashCode(this) + key;
        if (properties.containsKey(key))
            return ((Integer)properties.get(key)).intValue();
        int count = property == null ? 1 : property.size();
        properties.put(key, new Integer(count));
        return count;
    }
    
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info){
        if (_reset) {
            Enumeration enumeration = properties.keys();
            String prefix = "__lmob__ttAction" + System.identityHashCode(this);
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
            // A new element is built on each call only to obtain its Class.
            info.type = (new __lmob__stTlAction()).getClass();
            info.name = "item";
            info.flags = (items == null) ? 1 : 0;
            return;
        }else {
            index -= count;
        }
    }

    /**
     * Every call with index 0 adds one element, creating the Vector on first use; other indices
     * are ignored.
     */
    public void setProperty(int index, Object value){
        switch(index){
        case 0:
            if (items == null) {
                items = new Vector();
            }
            items.addElement((__lmob__stTlAction)value);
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
        if (!(obj instanceof __lmob__ttAction))
            return false;
        __lmob__ttAction other = (__lmob__ttAction)obj;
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
        sb.append("__lmob__ttAction [");
        sb.append("items");
        sb.append(" = ");
        sb.append(getItems());
        sb.append("]");
        return sb.toString();
    }
}
