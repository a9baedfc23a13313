/*
 * Contract for an object carrying an integer key and an integer title key.
 */
package com.dalverix.sap.shared.options.erp;

public interface PropertyKey {

	public Integer getKey();

	public void setKey(Integer key);

	public Integer getTitleKey();

	public void setTitleKey(Integer titleKey);
}
