/*
 * Contract for a named item that holds one translation per code string.
 */
package com.dalverix.sap.shared.options;

public interface Translation {

	public String getName();

	public void setName(String name);

	public String getTranslation(String code);

	public void setTranslation(String code, String translation);
}
