/*
 * An indexed collection of Input with a category name, read by position up to getInputSize.
 */
package com.dalverix.sap.shared.materials.dataservices.inputs;

public interface PersistableInputs
{

	void addInput(Input persistentInput);

	int getInputSize();

	Input getInputAt(int index);

	String getCategoryName();

	void setCategoryName(String categoryName);

}
