/*
 * Interface for a time window with a start and an end held as long values, plus an info text.
 */
package com.dalverix.sap.shared.materials;

public interface MaintenanceWindow {

    public long getFrom();

    public String getInfoText();

    public long getTo();

    public void setFrom(long from);

    public void setInfoText(String infoText);

    public void setTo(long to);

}
