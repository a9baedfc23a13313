package com.dalverix.sap.shared.materials.mwa;

/**
 * Definition of one web service backend that workflows refer to by id.
 */
public interface MWAWebServiceURLBackend {

    public String getAuthType();

    /**
     * The identification which will be displayed to the user within the UI in order to identify the backend e.g. in
     * backend selection.
     */
    public String getDescription();

    /** The identification of this backend connection e.g. "SRM_QA4" with description "SRM QA4 Development" */
    public String getId();

    /** The URL under which this backend can be connected to. */
    public String getUrl();

    /**
     * Marks the backend as a demo connection.
     */
    public boolean isDemo();

    public void setAuthType( String authType );

    public void setDemo( boolean isDemo );

    public void setDescription( String description );

    public void setId( String id );

    public void setUrl( String url );

}
