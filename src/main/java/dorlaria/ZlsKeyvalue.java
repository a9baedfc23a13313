/*
 * A pair of strings exposed to ksoap2 as a KvmSerializable with two indexed properties: index 0 is
 * "Key" and index 1 is "Value". ksoap2 uses getPropertyCount, getPropertyInfo and getProperty to
 * write the object and setProperty to fill it, so all four methods must keep the same index order.
 * equals and hashCode compare both fields, with null counted as equal to null.
 */
package dorlaria;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class ZlsKeyvalue implements KvmSerializable {

    private String key;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }


    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Empty constructor needed for KSoap Serialization
     */
    public ZlsKeyvalue() {
        // A public no-argument constructor lets ksoap2 create the object before filling it through
        // setProperty.
        super();
    }

    /**
     * Indexes other than 0 and 1 fall through to null instead of throwing.
     */
    public Object getProperty(int propertyIndex) {
        switch (propertyIndex) {
            case 0:
                return key;
            case 1:
                return value;
            default:
                break;
        }
        return null;
    }

    public int getPropertyCount() {
        return 2;
    }

    @SuppressWarnings("rawtypes")
    public void getPropertyInfo(int propertyIndex, Hashtable properties,
            PropertyInfo info) {
        switch (propertyIndex) {
            case 0:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "Key";
                // flags is computed from the current key, 1 when it is null and 0 otherwise, so it
                // can change between calls.
                info.flags = key == null ? 1 : 0;
                break;
            case 1:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "Value";
                info.flags = value == null ? 1 : 0;
                break;
            default:
                break;
        }
    }

    public void setProperty(int propertyIndex, Object obj) {
        switch (propertyIndex) {
            case 0:
                // Unchecked cast: a non-String value for index 0 or 1 throws ClassCastException,
                // and unknown indexes are ignored.
                key = (String) obj;
                break;
            case 1:
                value = (String) obj;
                break;
            default:
                break;
        }
    }

    public boolean equals(final Object obj) {
        boolean eq = false;
        if (this == obj) {
            eq = true;
        } else if (obj instanceof ZlsKeyvalue) {
            final ZlsKeyvalue other = ((ZlsKeyvalue) obj);
            // The XOR of the two null tests is true when exactly one side is null, which makes eq
            // false. Otherwise both are null or String.equals decides. Example: key "a" against
            // key null gives false XOR true = true, so eq is false.
            eq = (((this.getKey() == null) ^ (other.getKey() == null)) == false) && (this.getKey() == null || this.getKey().equals(other.getKey()));
            // The &= keeps a false result from the key check even when the values match.
            eq &= (((this.getValue() == null) ^ (other.getValue() == null)) == false) && (this.getValue() == null || this.getValue().equals(other.getValue()));
        }
        return eq;
    }

    public int hashCode() {
        // With both fields null the result is 31 * (31 * 1 + 0) + 0 = 961, and equal objects give
        // equal hashes because the same two fields feed both methods.
        int result = 1;
        final int prime = 31;
        result = prime * result + (this.getKey() == null ? 0 : this.getKey().hashCode());
        result = prime * result + (this.getValue() == null ? 0 : this.getValue().hashCode());
        return result;
    }

    public String toString() {
        StringBuffer result = new StringBuffer();
        // Yields, for example, "ZlsKeyvalue [key = a, value = null]"; a null field prints as null.
        result.append("ZlsKeyvalue").append(" [").append("key").append(" = ").append(this.getKey()).append(", ").append("value").append(" = ").append(this.getValue()).append("]");
        return result.toString();
    }


}
