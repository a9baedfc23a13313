/*
 * Holds the lines of one last hit plus optional image data. Identity comes only from link targets.
 * buildLinkVector collects, in line order, a pair of link page name and page id for each line that
 * has a link. hashCode folds those pair values, and equals compares the pairs. So two hits with
 * the same links in the same order are equal even when other line content or images differ.
 */
package com.dalverix.android.sap.materials.dataservices;

import com.dalverix.sap.shared.materials.dataservices.DataServiceImage;
import com.dalverix.sap.shared.materials.dataservices.DataServiceLastHit;
import com.dalverix.sap.shared.materials.dataservices.DataServiceLine;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Business-Logik für einen Last Hit.
 */
public class DataServiceLastHitImpl implements DataServiceLastHit {

	private Vector<DataServiceLine>			lines	= new Vector<DataServiceLine>();

	/**
	 * Null until setImageData is called; the line list, by contrast, always exists.
	 */
	private Hashtable<String, DataServiceImage>				imageData;

	public DataServiceLastHitImpl() {
	}

	public void addLine(DataServiceLine line) {
		lines.addElement(line);
	}


	public DataServiceLine getLineAt(int index) {
		return lines.elementAt(index);
	}


	public int getLineCount() {
		return lines.size();
	}


	public Hashtable<String, DataServiceImage> getImageData() {
		return imageData;
	}


	public void setImageData(Hashtable imageData) {
		this.imageData = imageData;
	}

	/**
	 * Gewinnt eine Liste der Parameter, welche die Unterscheidungsmerkmale für hashCode() und equals() bilden.
	 * 
	 * @return Liste; jedes Element ist wieder eine Liste mit zwei Elementen, namentlich dem Pagenamen und der PageId. Pagename und PageId
	 *         können jeweils NULL enhalten.
	 */
	private Vector<Vector<String>> buildLinkVector() {
		Vector<Vector<String>> linkVector = new Vector<Vector<String>>();
		// Lines without a link add nothing, so they never affect hashCode or equals.
		for (int i = 0; i < lines.size(); i++) {
			DataServiceLine line = getLineAt(i);
			if (line.hasLink()) {
				Vector<String> link = new Vector<String>();
				link.addElement(line.getLinkpagename());
				// Each pair always has two slots, and either may be null.
				link.addElement(line.getLinkpageid());
				linkVector.addElement(link);
			}
		}
		// TODO wenn pageid und pagename NULL sind wird eine leere Liste mit zwei null-Elementen hinzugefügt. Dies
		// ist ineffizent...
		return linkVector;
	}

	/**
	 * Rebuilds the link pairs on each call. Example: a single pair ("P", null) gives 31 * (31 * 1
	 * + "P".hashCode()) + 0.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		Vector<Vector<String>> links = buildLinkVector();
		for (int i = 0; i < links.size(); i++) {
			Vector<String> link = links.elementAt(i);
			for (int j = 0; j < link.size(); j++) {
				// A null name or id contributes 0, matching equals, where null equals only null.
				result = prime * result + (link.elementAt(j) == null ? 0 : link.elementAt(j).hashCode());
			}
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		DataServiceLastHitImpl other = (DataServiceLastHitImpl) obj;
		if (lines == null) {
			if (other.lines != null) return false;
		}
		else {
			Vector<Vector<String>> linkVector = buildLinkVector();
			Vector<Vector<String>> otherLinkVector = other.buildLinkVector();
			if (linkVector == null) {
				if (otherLinkVector != null) return false;
			}
			else {
				// A different number of linked lines already makes the hits unequal.
				if (linkVector.size() != otherLinkVector.size()) return false;
				for (int i = 0; i < linkVector.size(); i++) {
					if (linkVector.elementAt(i) == null) {
						if (otherLinkVector.elementAt(i) != null) return false;
					}
					else if (linkVector.elementAt(i) instanceof Vector) {
						if (!(otherLinkVector.elementAt(i) instanceof Vector)) return false;
						Vector<String> link = linkVector.elementAt(i);
						Vector<String> otherLink = otherLinkVector.elementAt(i);
						if (link.size() != otherLink.size()) return false;
						// Compares name and id position by position, so the same links in a
						// different order are not equal.
						for (int j = 0; j < link.size(); j++) {
							if (link.elementAt(j) == null) {
								if (otherLink.elementAt(j) != null) return false;
							}
							else if (!link.elementAt(j).equals(otherLink.elementAt(j))) return false;
						}
					}
					else if (!linkVector.elementAt(i).equals(otherLinkVector.elementAt(i))) return false;
				}
			}
		}
		return true;
	}


}
