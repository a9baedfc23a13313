/*
 * Carries two string fields, pagename at index 0 and label at index 1, in the positional form the
 * ksoap2 serializer reads and writes. getProperty, setProperty and getPropertyInfo all assume the
 * count of 2. equals and hashCode compare and hash both fields by value, treating two nulls as
 * equal.
 */
package dorlaria;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class __lmob__stTlTabs implements KvmSerializable
{

    public String getPagename(){
        return pagename;
    }

    public void setPagename(String pagename){
        this.pagename = pagename;
    }

    public String getLabel(){
        return label;
    }

    public void setLabel(String label){
        this.label = label;
    }

    /**
     * Any index other than 0 or 1 returns null, the same as a null field.
     */
    public Object getProperty(int propertyIndex){
        if(propertyIndex==0){
            return pagename;
        }
        if(propertyIndex==1){
            return label;
        }
        return null;
    }

    public int getPropertyCount(){
        return 2;
    }

    /**
     * A non-String value throws ClassCastException; indices past 1 are silently dropped.
     */
    public void setProperty(int index, Object value){
        switch(index){
        case 0:
            pagename = (String)value;
            break;
        case 1:
            label = (String)value;
            break;
        default:
            break;
        }
    }

    /**
     * flags becomes 1 when the field is null and 0 otherwise; indices past 1 leave info as it was.
     */
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info){
        if(index == 0){
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "Pagename";
            info.flags = pagename == null ? 1 : 0;
            return;
        }
        if(index == 1){
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "Label";
            info.flags = label == null ? 1 : 0;
            return;
        }
    }

    private String pagename;
    private String label;
    
    public boolean equals(Object obj) {
        
        if (this == obj)
            return true;
        if (!(obj instanceof __lmob__stTlTabs))
            return false;
        __lmob__stTlTabs other = (__lmob__stTlTabs)obj;
        return 
            ((this.getPagename() == null && other.getPagename() == null) ||
             (this.getPagename() != null && this.getPagename().equals(other.getPagename()))) &&
            ((this.getLabel() == null && other.getLabel() == null) ||
             (this.getLabel() != null && this.getLabel().equals(other.getLabel())));
    }
    
    /**
     * Each step yields 32 times the prior total plus the field hash, so with both fields null the
     * total goes from 1 to 32 to 1024.
     */
    public int hashCode() {
        int result = 1;
        result += 31 * result + (getPagename() == null ? 0 : getPagename().hashCode());
        result += 31 * result + (getLabel() == null ? 0 : getLabel().hashCode());
        return result;
    }
    
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("__lmob__stTlTabs [");
        sb.append("pagename");
        sb.append(" = ");
        sb.append(getPagename());
        sb.append(", ");
        sb.append("label");
        sb.append(" = ");
        sb.append(getLabel());
        sb.append("]");
        return sb.toString();
    }
}
