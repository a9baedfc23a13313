package com.dalverix.sap.shared.options.xmlhandler;

/**
 * Interface for the callback from the config xml handler
 */

public interface XMLConfigHandlerCallback {

	/**
	 * Called when the config has changed
	 */
	public void configChanged();

	/**
	 * Debug output
	 */
	public void logDebug(String text);

	/**
	 * Info output
	 */
	public void logInfo(String text);

	/**
	 * Warning output
	 * 
	 * @param text
	 */
	public void logWarn(String text);

	/**
	 * Warning output
	 * 
	 * @param text
	 * @param throwable
	 */
	public void logWarn(String text, Throwable throwable);

	/**
	 * Error output
	 * 
	 * @param text
	 */
	public void logError(String text);

	/**
	 * Error output with exception
	 * 
	 * @param text
	 * @param throwable
	 */
	public void logError(String text, Throwable throwable);

	/**
	 * Mark dirty
	 */
	public void setDirty();

	/**
	 * Called with the customer id read from XML
	 */
	public void customerIdSetInXML(String customerId);
}
