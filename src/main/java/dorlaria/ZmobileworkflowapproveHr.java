/*
 * A workflow request for ksoap2 with four indexed properties: Action (0), Data (1, a
 * ZtableKeyvalue), WorkflowId (2) and WorkflowType (3). ksoap2 reads the count and property info
 * to write the object and uses setProperty by the same indexes to fill it when parsing, so the
 * order in getProperty, getPropertyInfo and setProperty must stay aligned. equals and hashCode
 * take in all four fields, with null counted as equal to null, and the nested Data compares by its
 * own equals.
 */
package dorlaria;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class ZmobileworkflowapproveHr implements KvmSerializable {

    private String action;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }


    /**
     * Nested complex value, so it is serialized as its own element and not as a string.
     */
    private ZtableKeyvalue data;

    public ZtableKeyvalue getData() {
        return data;
    }

    public void setData(ZtableKeyvalue data) {
        this.data = data;
    }


    private String workflowId;

    public String getWorkflowId() {
        return workflowId;
    }

    public void setWorkflowId(String workflowId) {
        this.workflowId = workflowId;
    }


    private String workflowType;

    public String getWorkflowType() {
        return workflowType;
    }

    public void setWorkflowType(String workflowType) {
        this.workflowType = workflowType;
    }

    /**
     * Empty constructor needed for KSoap Serialization
     */
    public ZmobileworkflowapproveHr() {
        // The public no-argument constructor lets ksoap2 create the object before it sets
        // properties by index.
        super();
    }

    /**
     * Indexes outside 0 to 3 return null instead of throwing.
     */
    public Object getProperty(int propertyIndex) {
        switch (propertyIndex) {
            case 0:
                return action;
            case 1:
                return data;
            case 2:
                return workflowId;
            case 3:
                return workflowType;
            default:
                break;
        }
        return null;
    }

    public int getPropertyCount() {
        // Must equal the number of cases handled below, or ksoap2 would skip or misread
        // properties.
        return 4;
    }

    @SuppressWarnings("rawtypes")
    public void getPropertyInfo(int propertyIndex, Hashtable properties,
            PropertyInfo info) {
        switch (propertyIndex) {
            case 0:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "Action";
                // flags is 1 while the field is null and 0 otherwise, so each call reflects the
                // current value.
                info.flags = action == null ? 1 : 0;
                break;
            case 1:
                // The type is taken from a throwaway ZtableKeyvalue instance, which tells ksoap2
                // to treat Data as that complex class.
                info.type = (new ZtableKeyvalue()).getClass();
                info.name = "Data";
                info.flags = data == null ? 1 : 0;
                break;
            case 2:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "WorkflowId";
                info.flags = workflowId == null ? 1 : 0;
                break;
            case 3:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "WorkflowType";
                info.flags = workflowType == null ? 1 : 0;
                break;
            default:
                break;
        }
    }

    public void setProperty(int propertyIndex, Object obj) {
        switch (propertyIndex) {
            case 0:
                action = (String) obj;
                break;
            case 1:
                // Unchecked cast: a value of any other type for index 1 throws ClassCastException,
                // and indexes outside 0 to 3 are ignored.
                data = (ZtableKeyvalue) obj;
                break;
            case 2:
                workflowId = (String) obj;
                break;
            case 3:
                workflowType = (String) obj;
                break;
            default:
                break;
        }
    }

    public boolean equals(final Object obj) {
        boolean eq = false;
        if (this == obj) {
            eq = true;
        } else if (obj instanceof ZmobileworkflowapproveHr) {
            final ZmobileworkflowapproveHr other = ((ZmobileworkflowapproveHr) obj);
            // For each field, the XOR of the null tests rejects the case where only one side is
            // null; if both are non-null, equals decides. Example: two actions "A" and "A" with
            // both data null give true, then true.
            eq = (((this.getAction() == null) ^ (other.getAction() == null)) == false) && (this.getAction() == null || this.getAction().equals(other.getAction()));
            // Every later field is joined with &=, so a single mismatch anywhere leaves eq false.
            eq &= (((this.getData() == null) ^ (other.getData() == null)) == false) && (this.getData() == null || this.getData().equals(other.getData()));
            eq &= (((this.getWorkflowId() == null) ^ (other.getWorkflowId() == null)) == false) && (this.getWorkflowId() == null || this.getWorkflowId().equals(other.getWorkflowId()));
            eq &= (((this.getWorkflowType() == null) ^ (other.getWorkflowType() == null)) == false) && (this.getWorkflowType() == null || this.getWorkflowType().equals(other.getWorkflowType()));
        }
        return eq;
    }

    public int hashCode() {
        int result = 1;
        final int prime = 31;
        // Fields are folded in the same order as equals: action, data, workflowId, workflowType.
        // With all four null the result is 31^4 = 923521.
        result = prime * result + (this.getAction() == null ? 0 : this.getAction().hashCode());
        result = prime * result + (this.getData() == null ? 0 : this.getData().hashCode());
        result = prime * result + (this.getWorkflowId() == null ? 0 : this.getWorkflowId().hashCode());
        result = prime * result + (this.getWorkflowType() == null ? 0 : this.getWorkflowType().hashCode());
        return result;
    }

    public String toString() {
        StringBuffer result = new StringBuffer();
        // Data is printed through ZtableKeyvalue's own toString, so its contents appear nested
        // inside the brackets.
        result.append("ZmobileworkflowapproveHr").append(" [").append("action").append(" = ").append(this.getAction()).append(", ").append("data").append(" = ").append(this.getData()).append(", ").append("workflowId").append(" = ").append(this.getWorkflowId()).append(", ").append("workflowType").append(" = ").append(this.getWorkflowType()).append("]");
        return result.toString();
    }


}
