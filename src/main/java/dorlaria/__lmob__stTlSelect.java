/*
 * Holds three string fields and exposes them to the ksoap2 serializer by position: index 0 is key,
 * 1 is text and 2 is default_. getProperty, setProperty and getPropertyInfo must agree on that
 * order and on the count of 3. equals and hashCode compare and hash the fields by value, treating
 * two nulls as a match, and toString prints all three.
 */
package dorlaria;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class __lmob__stTlSelect implements KvmSerializable
{

    public String getKey(){
        return key;
    }

    public void setKey(String key){
        this.key = key;
    }

    public String getText(){
        return text;
    }

    public void setText(String text){
        this.text = text;
    }

    public String getDefault_(){
        return default_;
    }

    public void setDefault_(String default_){
        this.default_ = default_;
    }

    /**
     * Indices outside 0 to 2 fall through to null, so a caller cannot tell an unknown index from a
     * field that is null.
     */
    public Object getProperty(int propertyIndex){
        if(propertyIndex==0){
            return key;
        }
        if(propertyIndex==1){
            return text;
        }
        if(propertyIndex==2){
            return default_;
        }
        return null;
    }

    public int getPropertyCount(){
        return 3;
    }

    /**
     * The casts throw ClassCastException when a value is not a String; an index outside 0 to 2 is
     * ignored without error.
     */
    public void setProperty(int index, Object value){
        switch(index){
        case 0:
            key = (String)value;
            break;
        case 1:
            text = (String)value;
            break;
        case 2:
            default_ = (String)value;
            break;
        default:
            break;
        }
    }

    /**
     * The wire names are capitalised and differ from the field names, with default_ sent as
     * Default; flags is 1 for a null field and 0 otherwise, and any other index leaves info
     * untouched.
     */
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info){
        if(index == 0){
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "Key";
            info.flags = key == null ? 1 : 0;
            return;
        }
        if(index == 1){
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "Text";
            info.flags = text == null ? 1 : 0;
            return;
        }
        if(index == 2){
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "Default";
            info.flags = default_ == null ? 1 : 0;
            return;
        }
    }

    private String key;
    private String text;
    private String default_;
    
    /**
     * Two fields match when both are null or when equals holds; a null obj fails the instanceof
     * test and returns false.
     */
    public boolean equals(Object obj) {
        
        if (this == obj)
            return true;
        if (!(obj instanceof __lmob__stTlSelect))
            return false;
        __lmob__stTlSelect other = (__lmob__stTlSelect)obj;
        return 
            ((this.getKey() == null && other.getKey() == null) ||
             (this.getKey() != null && this.getKey().equals(other.getKey()))) &&
            ((this.getText() == null && other.getText() == null) ||
             (this.getText() != null && this.getText().equals(other.getText()))) &&
            ((this.getDefault_() == null && other.getDefault_() == null) ||
             (this.getDefault_() != null && this.getDefault_().equals(other.getDefault_())));
    }
    
    /**
     * Each step makes the total 32 times its old value plus the field hash, so with all three
     * fields null the result goes 1, 32, 1024, 32768.
     */
    public int hashCode() {
        int result = 1;
        result += 31 * result + (getKey() == null ? 0 : getKey().hashCode());
        result += 31 * result + (getText() == null ? 0 : getText().hashCode());
        result += 31 * result + (getDefault_() == null ? 0 : getDefault_().hashCode());
        return result;
    }
    
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("__lmob__stTlSelect [");
        sb.append("key");
        sb.append(" = ");
        sb.append(getKey());
        sb.append(", ");
        sb.append("text");
        sb.append(" = ");
        sb.append(getText());
        sb.append(", ");
        sb.append("default_");
        sb.append(" = ");
        sb.append(getDefault_());
        sb.append("]");
        return sb.toString();
    }
}
