/*
 * A workflow response for ksoap2 with two indexed properties: Data (0, a ZtableKeyvalue) and Error
 * (1, a String). ksoap2 writes the object by walking getPropertyCount, getPropertyInfo and
 * getProperty, and fills it by setProperty with the same indexes. equals and hashCode take in both
 * fields, with null counted as equal to null.
 */
package dorlaria;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class ZmobileworkflowapproveHrResponse implements KvmSerializable {

    private ZtableKeyvalue data;

    public ZtableKeyvalue getData() {
        return data;
    }

    public void setData(ZtableKeyvalue data) {
        this.data = data;
    }


    private String error;

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    /**
     * Empty constructor needed for KSoap Serialization
     */
    public ZmobileworkflowapproveHrResponse() {
        // Required by ksoap2, which creates the object empty and then sets Data and Error by
        // index.
        super();
    }

    /**
     * Indexes other than 0 and 1 return null.
     */
    public Object getProperty(int propertyIndex) {
        switch (propertyIndex) {
            case 0:
                return data;
            case 1:
                return error;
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
                info.type = (new ZtableKeyvalue()).getClass();
                info.name = "Data";
                // flags follows the current value: 1 when data is null, 0 otherwise.
                info.flags = data == null ? 1 : 0;
                break;
            case 1:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "Error";
                info.flags = error == null ? 1 : 0;
                break;
            default:
                break;
        }
    }

    public void setProperty(int propertyIndex, Object obj) {
        switch (propertyIndex) {
            case 0:
                // Unchecked cast: a non-ZtableKeyvalue value at index 0 throws ClassCastException,
                // and unknown indexes are ignored.
                data = (ZtableKeyvalue) obj;
                break;
            case 1:
                error = (String) obj;
                break;
            default:
                break;
        }
    }

    public boolean equals(final Object obj) {
        boolean eq = false;
        if (this == obj) {
            eq = true;
        } else if (obj instanceof ZmobileworkflowapproveHrResponse) {
            final ZmobileworkflowapproveHrResponse other = ((ZmobileworkflowapproveHrResponse) obj);
            // When exactly one side's data is null, the XOR is true and eq becomes false; when
            // both are non-null, ZtableKeyvalue.equals decides.
            eq = (((this.getData() == null) ^ (other.getData() == null)) == false) && (this.getData() == null || this.getData().equals(other.getData()));
            // The &= means the result is true only when both data and error match.
            eq &= (((this.getError() == null) ^ (other.getError() == null)) == false) && (this.getError() == null || this.getError().equals(other.getError()));
        }
        return eq;
    }

    public int hashCode() {
        int result = 1;
        final int prime = 31;
        // With both fields null the result is 31 * 31 = 961; a non-null data takes part through
        // its own hashCode.
        result = prime * result + (this.getData() == null ? 0 : this.getData().hashCode());
        result = prime * result + (this.getError() == null ? 0 : this.getError().hashCode());
        return result;
    }

    public String toString() {
        StringBuffer result = new StringBuffer();
        // Yields, for example, "ZmobileworkflowapproveHrResponse [data = null, error = x]".
        result.append("ZmobileworkflowapproveHrResponse").append(" [").append("data").append(" = ").append(this.getData()).append(", ").append("error").append(" = ").append(this.getError()).append("]");
        return result.toString();
    }


}
