/*
 * Describes one file: a key, name, type and size, with content held both as bytes and as a Base64
 * string, plus flags for auto-loading and saving on the file system.
 */
package com.dalverix.sap.shared.materials.dataservices;

public interface DataServiceFile {

    public String getBase64String();

    /**
     * Has no setter, like the isHtmlFile, isSupportedImageFile and isTextFile checks, so its value
     * comes from the implementation and is not stored through this interface.
     */
    public String getCompleteFileName();

    public byte[] getData();

    public String getFilename();

    public long getFilesize();

    public String getFiletype();

    public String getKey();

    public boolean isAutoLoad();

    public boolean isHtmlFile();

    public boolean isSaveOnFileSystem();

    public boolean isSupportedImageFile();

    public boolean isTextFile();

    public void setAutoLoad(boolean autoLoad);

    public void setBase64String(String base64String);

    /**
     * Data and the Base64 string have independent setters, and this interface does nothing to keep
     * them in step.
     */
    public void setData(byte[] data);

    public void setFilename(String filename);

    public void setFilesize(long filesize);

    public void setFiletype(String filetype);

    public void setKey(String key);

    public void setSaveOnFileSystem(boolean saveOnFileSystem);

}
