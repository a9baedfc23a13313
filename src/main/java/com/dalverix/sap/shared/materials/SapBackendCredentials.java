/*
 * Pairs a username and password with a valid flag that callers set explicitly through setValid.
 */
package com.dalverix.sap.shared.materials;

public interface SapBackendCredentials {

    public String getPassword();

    public String getUsername();

    public boolean isValid();

    public void setPassword(String password);

    public void setUsername(String username);

    public void setValid(boolean valid);

}
