/*
 * Holds a formula string and its conditions, keyed by condition name, and is serializable. The
 * constants define two separate int code sets, one for formula kinds and one for input kinds. Both
 * sets start at 1, so a number only has meaning once you know which set it belongs to.
 */
package com.dalverix.android.sap.materials.dataservices;

import com.dalverix.sap.shared.materials.dataservices.DataServiceCondition;
import com.dalverix.sap.shared.materials.dataservices.DataServiceFormula;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * Business-Logik einer Bedingung.
 */
public class DataServiceFormulaImpl implements DataServiceFormula, Serializable{

	public static final int					FORMULA_TYPE_MANDATORY		= 1;

	public static final int					FORMULA_TYPE_VISIBLE		= 2;

	public static final int					FORMULA_TYPE_READONLY		= 3;

	public static final int					FORMULA_TYPE_ENABLED		= 4;

	public static final int					FORMULA_TYPE_VALIDATION		= 5;

	public static final int                 INPUT_TYPE_BUTTON           = 1;

	public static final int                 INPUT_TYPE_TEXT             = 2;

	public static final int                 INPUT_TYPE_CHECKBOX         = 3;

	public static final int                 INPUT_TYPE_CHOICE           = 4;

	public static final int                 INPUT_TYPE_DATE             = 5;

	public static final int                 INPUT_TYPE_PHOTO            = 6;

	public static final int                 INPUT_TYPE_GPS              = 7;

	private String							formula;

	/**
	 * A later condition with the same name replaces the earlier one.
	 */
	private Hashtable<String, DataServiceCondition>				conditions			= new Hashtable<String, DataServiceCondition>();

	/**
	 * Changing this value makes previously serialized instances fail to deserialize.
	 */
	private static final long				serialVersionUID	= 8882707214492147775L;


	public String getFormula() {
		return formula;
	}


	public void setFormula(String formula) {
		this.formula = formula;
	}


	public void addCondition(String conditionName, DataServiceCondition condition) {
		// Hashtable rejects null keys and values, so null arguments are silently skipped instead
		// of throwing.
		if (conditionName != null && condition != null) {
			conditions.put(conditionName, condition);
		}
	}


	public DataServiceCondition getCondition(String conditionName) {
		// A null name returns null instead of letting the Hashtable throw.
		if (conditionName != null) {
			return conditions.get(conditionName);
		}
		return null;
	}


	public Hashtable<String, DataServiceCondition> getConditions() {
		return conditions;
	}

}
