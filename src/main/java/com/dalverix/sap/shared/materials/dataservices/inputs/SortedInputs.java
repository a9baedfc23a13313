/*
 * Same shape as PersistableInputs: add, count, read by index, and a category name.
 */
package com.dalverix.sap.shared.materials.dataservices.inputs;

public interface SortedInputs
{

	void addInput(Input sortedInput);

	int getInputSize();

	Input getInputAt(int index);

	String getCategoryName();

	void setCategoryName(String categoryName);

}
