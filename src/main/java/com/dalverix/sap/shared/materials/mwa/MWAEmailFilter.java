/*
 * Holds a sender and a subject, the two criteria of an email filter.
 */
package com.dalverix.sap.shared.materials.mwa;

public interface MWAEmailFilter {

    public String getSender();

    public String getSubject();

    public void setSender( String sender );

    public void setSubject( String subject );
}
