/*
 * Logging sink the internal theme handler reports to, at debug, info, warning and error levels,
 * optionally with a throwable.
 */
package com.dalverix.sap.shared.options.xmlhandler;

public interface XMLInternalThemeHandlerCallback {
    void logDebug(String msg);
    void logInfo(String msg);
    void logWarn(String msg);
    void logWarn(String msg, Throwable throwable);
    void logError(String msg);
    void logError(String msg, Throwable e);
}
