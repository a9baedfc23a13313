/*
 * Extends Input with a date held as a long, a String date format alongside the format codes
 * declared below, a weekday display flag and an int minute increment.
 */
package com.dalverix.sap.shared.materials.dataservices.inputs;

public interface DateInput extends Input
{
	public static final String DMY = "DMY";

	public static final String W = "W";

	public static final String MY = "MY";

	public static final String TDMY = "TDMY";

	public static final String T = "T";

	public static final String Y = "Y";

	long getDate();

	void setDate(long date);

	String getDateFormat();

	void setDateFormat(String format);

	boolean isShowDayOfWeek();

	void setShowDayOfWeek(boolean showDayOfWeek);

	int getMinuteIncrement();

	void setMinuteIncrement(int minuteIncrement);
	
	Input retrieveCopy();
	
	boolean equalsServerData(Object obj);

}
