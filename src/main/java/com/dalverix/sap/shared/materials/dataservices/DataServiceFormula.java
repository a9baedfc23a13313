/*
 * Holds a formula string together with conditions kept in a Hashtable by name; addCondition and
 * getCondition work by that name.
 */
package com.dalverix.sap.shared.materials.dataservices;

import java.util.Hashtable;

public interface DataServiceFormula {

	public void addCondition (String name, DataServiceCondition condition);
	public DataServiceCondition getCondition (String name);
	public Hashtable getConditions();
	public String getFormula ();
	public void setFormula (String formula);

}
