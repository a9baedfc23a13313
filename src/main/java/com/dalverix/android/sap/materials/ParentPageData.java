package com.dalverix.android.sap.materials;

/**
 * Identifies the page that links to a child page (name, id, page key and input key), so that the
 * child's result can be tied to it.
 */
public class ParentPageData {

	/**
	 * Name and id stay null until set.
	 */
	private String pageName;

	private String pageId;

	/**
	 * Both keys are 0 until set, so an unset key looks like a real key 0.
	 */
	private int pageKey;

	private int inputKey;

	public String getPageName() {
		return pageName;
	}

	public void setPageName(String pageName) {
		this.pageName = pageName;
	}

	public String getPageId() {
		return pageId;
	}

	public void setPageId(String pageId) {
		this.pageId = pageId;
	}

	public int getPageKey() {
		return pageKey;
	}

	public void setPageKey(int pageKey) {
		this.pageKey = pageKey;
	}

	public int getInputKey() {
		return inputKey;
	}

	public void setInputKey(int inputKey) {
		this.inputKey = inputKey;
	}
}
