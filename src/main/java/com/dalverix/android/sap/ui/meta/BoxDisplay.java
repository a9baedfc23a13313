package com.dalverix.android.sap.ui.meta;

import java.util.List;

/**
 * Display element made of line views, with a title and a visibility that can be toggled.
 */
public interface BoxDisplay 
{
	/** Obtiene una lista de las partes de la pantalla */
	public List<DataServiceLineView> getLineViews();
	
	/** Obtiene el titulo */
	public String getTitle();
	
	/** Obtiene y cambiar visibilidad (View.GONE/View.VISIBLE) */
	public int getVisibility();
	public void setVisibility(int visibility);
	
	public void open();
	
	public void close();
	
}
