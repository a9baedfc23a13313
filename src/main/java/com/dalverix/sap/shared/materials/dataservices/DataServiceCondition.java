/*
 * A named condition that compares an input against a value using one of the operator strings
 * below. The value may be a literal or, when it starts with the input: prefix, a reference to
 * another input.
 */
package com.dalverix.sap.shared.materials.dataservices;

public interface DataServiceCondition {

	/**
	 * A value passing startsWith with this prefix has its 6 prefix characters cut off to leave the
	 * referenced name; input:plant gives plant.
	 */
	public static final String VALUE_INPUT_REFERENCE_PREFIX = "input:";
	
	/**
	 * Operators are exact strings: CP and NP pair as contains and not contains, and the others use
	 * symbols or spelled-out words with mixed case, so a comparison must keep that case.
	 */
	public static final String OPERATOR_CONTAINS_STRING = "CP";
	public static final String OPERATOR_ENDS_WITH = "EndsWith";
	public static final String OPERATOR_EQUALS = "=";
	public static final String OPERATOR_GREATER_THAN = ">";
	public static final String OPERATOR_GREATER_THAN_OR_EQUALS = ">=";
	public static final String OPERATOR_IN = "IN";
	public static final String OPERATOR_LESS_THAN = "<";
	public static final String OPERATOR_LESS_THAN_OR_EQUALS = "<=";
	public static final String OPERATOR_NOT_CONTAINS_STRING = "NP";
	public static final String OPERATOR_NOT_EQUALS = "!=";
	public static final String OPERATOR_NOT_IN = "NOTIN";
	public static final String OPERATOR_STARTS_WITH = "StartsWith";
	
	public String getInputName();
	public String getInputValue();
	public String getName();
	public String getOperator();
	
	public void setInputName (String inputName);
	public void setInputValue (String inputValue);
	public void setName(String name);
	public void setOperator (String operator);
	
}
