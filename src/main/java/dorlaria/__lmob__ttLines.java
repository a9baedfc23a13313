/*
 * Wraps a Vector of __lmob__stTlLine elements as a ksoap2 KvmSerializable, so that each element is
 * one repeated property named "item". getPropertyCount reports the count and raises _reset. The
 * next getPropertyInfo then purges this instance's cached count from the shared keepKeyList and
 * caches a fresh one. Parsing appends elements one at a time through setProperty.
 */
package dorlaria;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class __lmob__ttLines implements KvmSerializable {
	private Vector items;
	/**
	 * Raised by each getPropertyCount call and lowered by getPropertyInfo once it has purged the
	 * cached entries.
	 */
	private boolean _reset = false;
	
	public Vector getItems(){
									return this.items;}
	
	
	public void setItems(Vector items){
									this.items=items;}
	
	public Object getProperty(int index) {
	__lmob__stTlLine result=null;
					// Indexes below items.size() return that element, and higher ones return null.
					// A null list returns null.
					if(items != null && index < items.size()){
					
							result = (__lmob__stTlLine)items.elementAt(index);
							}
			
					else if(items != null){
						index = index-items.size();
							}
	
	return(result);}
	
	public int getPropertyCount() {
				
									_reset = true;
								int lCount = 0;
									
							// A null list still counts as one property. With items null this
							// returns 1, and with three elements it returns 3.
							lCount+= items != null ? items.size() : 1;
			
			return lCount;
	}
	
	// the count is cached in keepKeyList under a key unique to this instance
	private int getPropertyCount(Hashtable keepKeyList, String key, Vector items) {
		// The class name, this object's identity hash and the field name together keep entries
		// apart when several objects share one keepKeyList.
		String keyString = "__lmob__ttLines"+System.identityHashCode(this)+key;
		int lCount = 1;
		
		
		if(keepKeyList.containsKey(keyString)) {
			
			lCount = ((Integer)keepKeyList.get(keyString)).intValue();
		}
		else{
			
			lCount = items != null ? items.size() : 1;
			keepKeyList.put(keyString, new Integer(lCount));
			
		}
		return lCount;
	
	}

	public void getPropertyInfo(int index, Hashtable keepKeyList, PropertyInfo info)
	{
		int lCount =0;
		
		
		// drop this instance's cached counts after a new getPropertyCount()
		if (_reset)	{
			String ns = "__lmob__ttLines"+System.identityHashCode(this);
			for(Enumeration keys = keepKeyList.keys();keys.hasMoreElements();){
				String keyName = (String)keys.nextElement();
				if(keyName.startsWith(ns)) {
					keepKeyList.remove(keyName);
					
				}
			}
			_reset = false;
		}

									
							lCount+=getPropertyCount(keepKeyList, "items", items);
			// Every index below the cached count describes the same "item" element. With 3
			// elements, indexes 0 to 2 fill info, while index 3 leaves it untouched.
			if (index < lCount) {
					info.name = "item";
						info.type = new __lmob__stTlLine().getClass();
						info.flags = items==null?1:0;
							
							}
					else {
						index = index -lCount;
							}
	
	}
	
	public void setProperty(int index, Object value)
	{
			
			 
			
							switch(index)	
							{
								case 0:
								// Only index 0 is handled. Each call appends one element and
								// creates the Vector on first use, and any other index is ignored.
								if (items == null) {
										items = new Vector();
									}
									items.addElement((__lmob__stTlLine)value);
									break;
								}
	}
	public boolean equals(Object obj) {

		boolean toRet = false;

		if (this == obj) {

			toRet = true;

		}

		else if (obj instanceof __lmob__ttLines) {

			__lmob__ttLines __lmob__ttLines = (__lmob__ttLines) obj;

			// Equal when both lists are null, or when both exist and Vector.equals matches them
			// element by element.
			if ((!((getItems() != null) ^  (__lmob__ttLines.getItems() != null)))&&

			(getItems() != null ? getItems().equals(__lmob__ttLines.getItems()) : true)) {

				toRet = true;

			}

		}

		

		return toRet;

		}
	@Override

		public int hashCode() {

		int hashCode = 1;

		// Gives 32 for a null list and 32 plus the Vector hash otherwise, in line with equals.
		hashCode = hashCode + 31 + ((getItems() == null) ? 0 : getItems().hashCode());

		return hashCode;

		}
	 

	public String toString() {

		StringBuffer toRet = new StringBuffer();

		toRet = toRet.append("__lmob__ttLines [");

							toRet.append("items");

							toRet.append(" = ");

							toRet.append(getItems());

							toRet.append("]");

		return toRet.toString();

	}
}
