/*
 * Extends Input with a selection list: options are added one at a time as ChoiceOption objects,
 * cleared with removeChoices and read back as an Object array, while the current choice is a plain
 * String. Further settings cover the display type, key and index display, starting empty, an
 * optional search bar with a wildcard format, and three String references, valueConnectedTo,
 * dependingOn and copyInputFrom.
 */
package com.dalverix.sap.shared.materials.dataservices.inputs;

public interface ChoiceInput extends Input
{
	/**
	 * Literal pattern strings declared as values for setShowSearchBarWildcardFormat, which still
	 * accepts any String by its signature.
	 */
	public static final String SEARCH_BAR_WILDCARD_FORMAT_EXACT_MATCH = "x";

	public static final String SEARCH_BAR_WILDCARD_FORMAT_STARTS_WITH = "x*";

	public static final String SEARCH_BAR_WILDCARD_FORMAT_ENDS_WITH = "*x";

	public static final String SEARCH_BAR_WILDCARD_FORMAT_CONTAINS = "*x*";

	public static final String SEARCH_BAR_WILDCARD_FORMAT_CONTAINS_FIRST_THEN_STARTS_WITH_SECOND = "*x* y*";

	public static final String SEARCH_BAR_WILDCARD_FORMAT_STARTS_WITH_FIRST_THEN_STARTS_WITH_SECOND = "x* y*";

	public static final String SEARCH_BAR_WILDCARD_FORMAT_CONTAINS_ALL = "*n*";

	/**
	 * Values declared for setType; the setter takes a plain String, so other text also passes the
	 * signature.
	 */
	public static final String TYPE_SCROLLER_SPINNER = "scroller";

	public static final String TYPE_CONTROLLER_LIST = "controller";

	public static final String TYPE_AUTO = "auto";

	boolean isStartWithEmptyList();

	void setStartWithEmptyList(boolean startWithEmptyList);

	boolean isShowKeys();

	void setShowKeys(boolean showKeys);

	boolean isShowIndex();

	void setShowIndex(boolean showIndex);

	String getType();

	void setType(String type);

	boolean isShowSearchBar();

	void setShowSearchBar(boolean showSearchBar);

	String getShowSearchBarWildcardFormat();

	void setShowSearchBarWildcardFormat(String showSearchBarWildcardFormat);

	String getValueConnectedTo();

	void setValueConnectedTo(String valueConnectedTo);

	String getDependingOn();

	void setDependingOn(String dependingOn);

	String getChoice();

	void setChoice(String choice);

	void addChoice(ChoiceOption choice);

	void removeChoices();

	/**
	 * Returns Object[] rather than ChoiceOption[], so each element must be cast to ChoiceOption.
	 */
	Object[] getChoices();
	
	String getCopyInputFrom();
	
	void setCopyInputFrom(String input);
	
	Input retrieveCopy();

	boolean equalsServerData(Object obj);

}
