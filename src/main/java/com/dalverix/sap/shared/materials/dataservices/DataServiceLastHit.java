/*
 * Keeps the lines of a last-hits list together with the image data they use; the lines are read
 * back by index using getLineCount.
 */
package com.dalverix.sap.shared.materials.dataservices;

import java.util.Hashtable;

public interface DataServiceLastHit {

	public void addLine (DataServiceLine line);
	public Hashtable getImageData();
	public DataServiceLine getLineAt(int index);
	public int getLineCount();
	public void setImageData(Hashtable imageData);
	
}
