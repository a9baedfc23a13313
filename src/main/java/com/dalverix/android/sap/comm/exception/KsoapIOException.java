/*
 * Carries diagnostic context for a failed SOAP exchange as an IOException: the endpoint URL,
 * request and response dumps, HTTP status code and message, headers, an HTML body, and an
 * out-of-coverage flag. Only the implicit no-argument constructor exists, so the exception has no
 * message or cause of its own. The thrower fills the fields through the setters before throwing,
 * and handlers read them back through the matching getters.
 */
package com.dalverix.android.sap.comm.exception;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class KsoapIOException extends IOException {

    private static final long serialVersionUID = 2274060114615169294L;

    /**
     * Defaults to false and changes only through setOutOfCoverage.
     */
    private boolean outOfCoverage;

    private String ksoapRequestDump;

    private String ksoapResponseDump;

    private String url;

    /**
     * Stays 0 unless set, which callers can tell apart from any real HTTP status code.
     */
    private int httpResponseCode;

    private String httpResponseMessage;

    private String htmlResponse;

    /**
     * Stored by reference as passed to the setter, not copied, so later changes to the caller's
     * map show through the getter.
     */
    private Map<String, List<String>> httpHeaders;

    public boolean isOutOfCoverage() {
        return outOfCoverage;
    }

    public void setOutOfCoverage(boolean outOfCoverage) {
        this.outOfCoverage = outOfCoverage;
    }

    public String getKsoapRequestDump() {
        return ksoapRequestDump;
    }

    public void setKsoapRequestDump(String ksoapRequestDump) {
        this.ksoapRequestDump = ksoapRequestDump;
    }

    public String getKsoapResponseDump() {
        return ksoapResponseDump;
    }

    public void setKsoapResponseDump(String ksoapResponseDump) {
        this.ksoapResponseDump = ksoapResponseDump;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getHttpResponseCode() {
        return httpResponseCode;
    }

    public void setHttpResponseCode(int responseCode) {
        this.httpResponseCode = responseCode;
    }

    public String getHttpResponseMessage() {
        return httpResponseMessage;
    }

    public void setHttpResponseMessage(String responseMessage) {
        this.httpResponseMessage = responseMessage;
    }

    public String getHtmlResponse() {
        return htmlResponse;
    }

    public void setHtmlResponse(String htmlResponse) {
        this.htmlResponse = htmlResponse;
    }

    public Map<String, List<String>> getHttpHeaders() {
        return httpHeaders;
    }

    public void setHttpHeaders(Map<String, List<String>> httpHeaders) {
        this.httpHeaders = httpHeaders;
    }

}
