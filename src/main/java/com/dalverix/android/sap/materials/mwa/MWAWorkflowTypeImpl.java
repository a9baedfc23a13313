/*
 * Holds the definition of one workflow type as a mutable, serializable bean. It keeps scalar
 * settings such as name, description, admin e-mail address, importance, backend id and three data
 * separator strings. It also keeps an ordered list of input fields and an ordered list of action
 * buttons. Callers fill both lists with the add methods and read them back by position, so
 * insertion order is the order the index getters return. equals and hashCode both walk the lists
 * element by element, so two types holding the same entries in a different order are unequal.
 */
package com.dalverix.android.sap.materials.mwa;

import com.dalverix.sap.shared.materials.mwa.MWAActionButton;
import com.dalverix.sap.shared.materials.mwa.MWAEmailFilter;
import com.dalverix.sap.shared.materials.mwa.MWAInput;
import com.dalverix.sap.shared.materials.mwa.MWAWorkflowType;

import java.io.Serializable;
import java.util.Vector;

public class MWAWorkflowTypeImpl implements MWAWorkflowType, Serializable {
	/**
	 * Fixes the version id of the serialized form; changing it makes Java serialization reject
	 * objects written with the old value.
	 */
	private static final long serialVersionUID = 5841359259121977174L;
	/**
	 * This flag is left out of both hashCode and equals, so two objects that differ only here
	 * compare equal.
	 */
	private boolean isDataServiceType = false;
	private boolean useEmail = false;
	private boolean isDemo = false;
	/**
	 * Defaults to 1 until setImportance is called.
	 */
	private int importance = 1;
	private String workflowTypeName;
	private String eMailAddressOfAdmin;
	private String dataSeparatorBegin;
	private String dataSeparatorDivider;
	private String dataSeparatorEnd;
	private String description;
	private String useBackendId;
	
	/**
	 * Held as the concrete type, which is why setEmailFilter casts its argument.
	 */
	private MWAEmailFilterImpl emailFilter;
	/**
	 * Created eagerly and never replaced in this class, so a new object has an empty input list
	 * rather than null; Vector synchronizes each single call, not a sequence such as size followed
	 * by elementAt.
	 */
	private Vector<MWAInput> inputFields = new Vector<MWAInput>();
	private Vector<MWAActionButton> actions = new Vector<MWAActionButton>();
	
	@Override
	public String getUseBackendId() {
		return useBackendId;
	}

	@Override
	public void setUseBackendId(String useBackendId) {
		this.useBackendId = useBackendId;
	}

	@Override
	public boolean isUseEmail() {
		return useEmail;
	}

	@Override
	public void setUseEmail(boolean useEmail) {
		this.useEmail = useEmail;
	}

	@Override
	public void setIsDataServiceType(boolean isDataServiceType) {
		this.isDataServiceType = isDataServiceType;
	}

	@Override
	public boolean isDataServiceType() {
		return isDataServiceType;
	}

	@Override
	public String getDataSeparatorBegin() {
		return dataSeparatorBegin;
	}

	@Override
	public void setDataSeparatorBegin(String dataSeparatorBegin) {
		this.dataSeparatorBegin = dataSeparatorBegin;
	}

	@Override
	public String getDataSeparatorDivider() {
		return dataSeparatorDivider;
	}

	@Override
	public void setDataSeparatorDivider(String dataSeparatorDivider) {
		this.dataSeparatorDivider = dataSeparatorDivider;
	}

	@Override
	public String getDataSeparatorEnd() {
		return dataSeparatorEnd;
	}

	@Override
	public void setDataSeparatorEnd(String dataSeparatorEnd) {
		this.dataSeparatorEnd = dataSeparatorEnd;
	}

	@Override
	public MWAEmailFilter getEmailFilter() {
		return emailFilter;
	}

	@Override
	public void setEmailFilter(MWAEmailFilter emailFilter) {
		// The argument must be an MWAEmailFilterImpl or null; any other MWAEmailFilter
		// implementation makes this cast throw ClassCastException.
		this.emailFilter = (MWAEmailFilterImpl) emailFilter;
	}

	@Override
	public String getWorkflowTypeName() {
		return workflowTypeName;
	}

	@Override
	public void setWorkflowTypeName(String workflowTypeName) {
		this.workflowTypeName = workflowTypeName;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public String getEMailAddressOfAdmin() {
		return eMailAddressOfAdmin;
	}

	@Override
	public void setEMailAddressOfAdmin(String mailAddressOfAdmin) {
		this.eMailAddressOfAdmin = mailAddressOfAdmin;
	}

	@Override
	public MWAInput getInputAt(int index) {
		// Valid indexes run from 0 to getNumberOfInputFields()-1; any other index makes Vector
		// throw ArrayIndexOutOfBoundsException.
		return inputFields.elementAt(index);
	}
	
	@Override
	public void removeAllInputs() {
		inputFields.removeAllElements();
	}
	
	@Override
	public void removeInputAt(int index) {
		// Later inputs shift down by one, so removing index 0 from [a, b, c] leaves b at index 0
		// and the size at 2.
		inputFields.removeElementAt(index);
	}
	
	@Override
	public void addInput(MWAInput input) {
		// Appends at the end; adding the same input twice keeps both entries.
		inputFields.addElement(input);
	}

	@Override
	public int getNumberOfInputFields() {
		return inputFields.size();
	}
	
	@Override
	public MWAActionButton getActionAt(int index) {
		// Valid indexes run from 0 to getActionsSize()-1; any other index makes Vector throw
		// ArrayIndexOutOfBoundsException.
		return actions.elementAt(index);
	}
	
	@Override
	public int getActionsSize() {
		return actions.size();
	}

	@Override
	public void removeAllActions() {
		actions.removeAllElements();
	}
	
	@Override
	public void removeActionAt(int index) {
		// Later actions shift down by one, so the indexes of all following buttons drop by one.
		actions.removeElementAt(index);
	}
	
	@Override
	public void addAction(MWAActionButton action) {
		actions.addElement(action);
	}

	@Override
	public int getImportance() {
		return importance;
	}

	@Override
	public void setImportance(int importance) {
		this.importance = importance;
	}
	
	@Override
	public int hashCode() {
		// Folds in each field as result = 31*result + fieldHash, with null fields counting 0 and
		// booleans counting 1231 for true or 1237 for false. For example, starting from 1, an
		// empty actions list (Vector hash 1) gives 31*1+1 = 32 before the next field. The list
		// hashes come from Vector.hashCode, which depends on element order, matching the
		// order-sensitive comparison in equals.
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((actions == null) ? 0 : actions.hashCode());
		result = prime
				* result
				+ ((dataSeparatorBegin == null) ? 0 : dataSeparatorBegin
						.hashCode());
		result = prime
				* result
				+ ((dataSeparatorDivider == null) ? 0 : dataSeparatorDivider
						.hashCode());
		result = prime
				* result
				+ ((dataSeparatorEnd == null) ? 0 : dataSeparatorEnd.hashCode());
		result = prime * result
				+ ((description == null) ? 0 : description.hashCode());
		result = prime
				* result
				+ ((eMailAddressOfAdmin == null) ? 0 : eMailAddressOfAdmin
						.hashCode());
		result = prime * result
				+ ((emailFilter == null) ? 0 : emailFilter.hashCode());
		result = prime * result + importance;
		result = prime * result
				+ ((inputFields == null) ? 0 : inputFields.hashCode());
		result = prime * result + (isDemo ? 1231 : 1237);
		result = prime * result
				+ ((useBackendId == null) ? 0 : useBackendId.hashCode());
		result = prime * result + (useEmail ? 1231 : 1237);
		result = prime
				* result
				+ ((workflowTypeName == null) ? 0 : workflowTypeName.hashCode());
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires the exact same runtime class, so an instance of a subclass never equals an
		// instance of this class.
		if (getClass() != obj.getClass())
			return false;
		MWAWorkflowTypeImpl other = (MWAWorkflowTypeImpl) obj;
		// Lists are compared by size first, then position by position using each element's own
		// equals.
		if (actions == null) {
			if (other.actions != null)
				return false;
		} else if (other.actions == null || actions.size() != other.actions.size())
			return false;
		else {
			for(int i=0;i<actions.size();i++)
				if (!actions.elementAt(i).equals(other.actions.elementAt(i)))
					return false;
		}
		if (dataSeparatorBegin == null) {
			if (other.dataSeparatorBegin != null)
				return false;
		} else if (!dataSeparatorBegin.equals(other.dataSeparatorBegin))
			return false;
		if (dataSeparatorDivider == null) {
			if (other.dataSeparatorDivider != null)
				return false;
		} else if (!dataSeparatorDivider.equals(other.dataSeparatorDivider))
			return false;
		if (dataSeparatorEnd == null) {
			if (other.dataSeparatorEnd != null)
				return false;
		} else if (!dataSeparatorEnd.equals(other.dataSeparatorEnd))
			return false;
		if (description == null) {
			if (other.description != null)
				return false;
		} else if (!description.equals(other.description))
			return false;
		if (eMailAddressOfAdmin == null) {
			if (other.eMailAddressOfAdmin != null)
				return false;
		} else if (!eMailAddressOfAdmin.equals(other.eMailAddressOfAdmin))
			return false;
		if (emailFilter == null) {
			if (other.emailFilter != null)
				return false;
		} else if (!emailFilter.equals(other.emailFilter))
			return false;
		// Importance is compared as a plain int value.
		if (importance != other.importance)
			return false;
		if (inputFields == null) {
			if (other.inputFields != null)
				return false;
		} else if (other.inputFields == null || inputFields.size() != other.inputFields.size())
			return false;
		else {
			for(int i=0;i<inputFields.size();i++)
				if (!inputFields.elementAt(i).equals(other.inputFields.elementAt(i)))
					return false;
		}
		if (isDemo != other.isDemo)
			return false;
		if (useBackendId == null) {
			if (other.useBackendId != null)
				return false;
		} else if (!useBackendId.equals(other.useBackendId))
			return false;
		if (useEmail != other.useEmail)
			return false;
		if (workflowTypeName == null) {
			if (other.workflowTypeName != null)
				return false;
		} else if (!workflowTypeName.equals(other.workflowTypeName))
			return false;
		// Reached only when every compared field matched.
		return true;
	}
	
}
