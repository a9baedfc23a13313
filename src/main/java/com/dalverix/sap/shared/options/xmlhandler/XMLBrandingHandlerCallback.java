package com.dalverix.sap.shared.options.xmlhandler;

/**
 * Interface for the callback from the branding xml handler
 */

public interface XMLBrandingHandlerCallback {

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
	 * Called, when the branding has changed
	 */
	public void brandingChanged();
}
