/*
 * Describes a single-sign-on login: a login URL, the POST parameter names that carry user and
 * password plus extra POST parameters, a cookie name and user agent, and string-coded choices for
 * the credential type and for how credentials and tokens are stored. The constants give the string
 * values those choices use.
 */
package com.dalverix.sap.shared.materials;

import java.util.Hashtable;

public interface SSOLoginConfiguration {

    /**
     * Differs in form from None, Persistent and Transient, so code that compares storage methods
     * has to treat it as a case of its own.
     */
    public final static String CREDENTIALS_STORAGE_DEFAULT = "UsePasswortStorageOption";

    public final static String CREDENTIALS_STORAGE_NONE = "None";

    /**
     * CREDENTIALS_STORAGE_PERSISTENT and TOKEN_STORAGE_PERSISTENT share the text Persistent, and
     * the Transient pair does likewise, so a stored string alone does not tell which setting it
     * came from.
     */
    public final static String CREDENTIALS_STORAGE_PERSISTENT = "Persistent";

    public final static String CREDENTIALS_STORAGE_TRANSIENT = "Transient";

    // Credential types

    public final static String CREDENTIAL_TYPE_NONE = "none";

    /**
     * Same text as AuthType.AUTH_TYPE_USERNAME, though the two constants are declared separately.
     */
    public final static String CREDENTIAL_TYPE_USERNAME = "username";

    // Storage methods for tokens

    public final static String TOKEN_STORAGE_PERSISTENT = "Persistent";

    public final static String TOKEN_STORAGE_TRANSIENT = "Transient";

    /**
     * Raw Hashtable of extra POST parameters sent alongside the user and password fields; with no
     * type arguments, the compiler does not check its key and value types.
     */
    public Hashtable getAdditionalPostParams();

    public String getCookieName();

    public String getCredentialType();

    public String getCredentialsStorageMethod();

    public String getInternalId();

    public String getLoginURL();

    public String getName();

    public String getPostParamPassword();

    public String getPostParamUser();

    public String getTokenStorageMethod();

    public String getUserAgent();

    /**
     * The interface fixes only a boolean result here; which fields must be set for it to be true
     * is decided by the implementation.
     */
    public boolean isComplete();

    public void setAdditionalPostParams(Hashtable additionalPostParams);

    public void setCookieName(String cookieName);

    public void setCredentialType(String credentialType);

    public void setCredentialsStorageMethod(String credentialsStorageMethod);

    public void setLoginURL(String loginURL);

    public void setName(String name);

    public void setPostParamPassword(String postParamPassword);

    public void setPostParamUser(String postParamUser);

    public void setTokenStorageMethod(String tokenStorageMethod);

    public void setUserAgent(String userAgent);

}
