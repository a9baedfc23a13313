package com.dalverix.android.sap.services.impl;

import android.app.Service;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.dalverix.android.sap.database.DatabaseOpenHelper;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.materials.dataservices.DataServiceActionImpl;
import com.dalverix.android.sap.materials.dataservices.DataServiceContactImpl;
import com.dalverix.android.sap.materials.dataservices.DataServiceImageImpl;
import com.dalverix.android.sap.materials.dataservices.DataServiceLastHitImpl;
import com.dalverix.android.sap.materials.dataservices.DataServiceLineImpl;
import com.dalverix.android.sap.services.PersistenceService;
import com.dalverix.sap.shared.materials.dataservices.DataServiceAction;
import com.dalverix.sap.shared.materials.dataservices.DataServiceBackend;
import com.dalverix.sap.shared.materials.dataservices.DataServiceContact;
import com.dalverix.sap.shared.materials.dataservices.DataServiceImage;
import com.dalverix.sap.shared.materials.dataservices.DataServiceLastHit;
import com.dalverix.sap.shared.materials.dataservices.DataServiceLine;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

public class PersistenceServiceImpl extends Service implements PersistenceService {

    private DatabaseOpenHelper databaseOpenHelper;

    private Properties licenseSettings;

    @Override
    public void addLastDataServiceHit(String backendId,
                                        String pageName,
                                        String pageId,
                                        DataServiceLastHit dsLastHit) {

        DataServiceBackend dsBackend = this.getDataServiceBackendByInternalId(backendId);

        if (dsBackend != null) {

            SQLiteDatabase database = this.databaseOpenHelper.getWritableDatabase();
            try {
                // This page key is built from the backend, the backend's user and the page name.
                // Together with pageIdKey and lasthitKey it scopes every row this method deletes
                // or inserts.
                int username = this.getDataServicePageKey(backendId, this.getUsernameForBackendId(backendId), pageName);
                int pageIdKey = this.getDataServicePageIdKey(pageId);
                int lasthitKey = this.getDataServiceLastHitKey(dsLastHit);
                // first remove all entries that match pagekey, pageIdKey and lasthitKey
                database.beginTransaction();
                String whereClause = "pageKey = ? AND pageIdKey = ? AND lasthitKey = ?";
                String[] whereArgs = {Integer.toString(username),
                                        Integer.toString(pageIdKey),
                                        Integer.toString(lasthitKey)};
                // This count covers all four tables and is used only for the log message below.
                int rows = 0;
                rows += database.delete("data_services_lasthit_line", whereClause, whereArgs);
                rows += database.delete("data_services_lasthit_action", whereClause, whereArgs);
                rows += database.delete("data_services_lasthit_contact", whereClause, whereArgs);
                rows += database.delete("data_services_lasthit_image", whereClause, whereArgs);
                Logger.v("PersistenceService", 
                        "addLastDataServiceHit() removing old entry affected " + rows + " rows");
                // Every line of this hit gets the same timestamp. getLastDataServiceHits sorts by
                // it to group lines into hits and to decide which hits are the newest.
                long creationTs = System.currentTimeMillis();
                for (int l = 0; l < dsLastHit.getLineCount(); l++) {
                    DataServiceLine line = dsLastHit.getLineAt(l);
                    ContentValues cvLine = new ContentValues();
                    cvLine.put("pageKey", Integer.valueOf(username));
                    cvLine.put("pageIdKey", Integer.valueOf(pageIdKey));
                    cvLine.put("lasthitKey", Integer.valueOf(lasthitKey));
                    cvLine.put("saveTimestamp", Long.valueOf(creationTs));
                    cvLine.put("linkpagename", line.getLinkpagename());
                    cvLine.put("linkpageid", line.getLinkpageid());
                    cvLine.put("text", line.getText());
                    cvLine.put("style", line.getStyle());
                    cvLine.put("sortOrder", Integer.valueOf(line.getSortOrder()));
                    cvLine.put("isNewEntry", Boolean.valueOf(line.isNewEntry()));
                    cvLine.put("textWrap", Boolean.valueOf(line.isTextWrap()));
                    cvLine.put("drawBorderMode", line.getDrawBorderMode());
                    cvLine.put("isShowOnlyInDemo", Boolean.valueOf(line.isShowOnlyInDemo()));
                    cvLine.put("isSendInputs", Boolean.valueOf(line.isSendInputs()));
                    cvLine.put("lineProfileName", line.getLineProfileName());
                    // The row id returned here links the action rows below to this line. If the
                    // insert fails, the value is -1 and the actions are stored under that id.
                    long lineId = database.insert("data_services_lasthit_line", null, cvLine);
                    for (int a = 0; a < line.actionCount(); a++) {
                        DataServiceAction action = line.getActionAt(a);
                        ContentValues cvAction = new ContentValues();
                        cvAction.put("pageKey", Integer.valueOf(username));
                        cvAction.put("pageIdKey", Integer.valueOf(pageIdKey));
                        cvAction.put("lasthitKey", Integer.valueOf(lasthitKey));
                        cvAction.put("lineId", Long.valueOf(lineId));
                        cvAction.put("target", action.getTarget());
                        cvAction.put("type", action.getType());
                        cvAction.put("title", action.getTitle());
                        // The action's row id links exactly one contact row to it.
                        // loadDataServiceContact reads only the first matching contact.
                        long actionId = database.insert("data_services_lasthit_action", null, cvAction);
                        ContentValues cvContact = new ContentValues();
                        cvContact.put("pageKey", Integer.valueOf(username));
                        cvContact.put("pageIdKey", Integer.valueOf(pageIdKey));
                        cvContact.put("lasthitKey", Integer.valueOf(lasthitKey));
                        // Each action is stored with its contact, so getContact() must return a
                        // contact for every action.
                        cvContact.put("actionId", Long.valueOf(actionId));
                        cvContact.put("label", action.getContact().getLabel());
                        cvContact.put("lastname", action.getContact().getLastname());
                        cvContact.put("firstname", action.getContact().getFirstname());
                        cvContact.put("companyname",
                                action.getContact().getCompanyname());
                        cvContact.put("contactId", action.getContact().getContactId());
                        cvContact.put("accountName", action.getContact().getAccountName());
                        cvContact.put("accountId", action.getContact().getAccountId());
                        cvContact.put("street", action.getContact().getStreet());
                        cvContact.put("postalCode", action.getContact().getPostalCode());
                        cvContact.put("city", action.getContact().getCity());
                        cvContact.put("region", action.getContact().getRegion());
                        cvContact.put("country", action.getContact().getCountry());
                        cvContact.put("phone", action.getContact().getPhone());
                        cvContact.put("mobile", action.getContact().getMobile());
                        cvContact.put("mail", action.getContact().getMail());
                        cvContact.put("employeeId", action.getContact().getEmployeeId());
                        database.insert("data_services_lasthit_contact",
                                                        null,
                                                        cvContact);
                    }
                }
                // save images
                Iterator<DataServiceImage> images = dsLastHit.getImageData().values().iterator();
                while (images.hasNext()) {
                    DataServiceImage image = images.next();

                    Hashtable<String, String> urls = image.getURLs();
                    Enumeration<String> e = urls.keys();
                    while (e.hasMoreElements()) {
                        String iconset = e.nextElement();
                        String url = urls.get(iconset);

                        ContentValues cvImage = new ContentValues();
                        cvImage.put("pageKey", Integer.valueOf(username));
                        cvImage.put("pageIdKey", Integer.valueOf(pageIdKey));
                        cvImage.put("lasthitKey", Integer.valueOf(lasthitKey));
                        cvImage.put("name", image.getName());
                        cvImage.put("url", url);
                        cvImage.put("size", image.getSize());
                        cvImage.put("iconSet", iconset);
                        database.insert("data_services_lasthit_image",
                                                        null,
                                                        cvImage);
                    }
                }
                // This is reached only when every insert ran without throwing. Without it,
                // endTransaction discards all changes made above.
                database.setTransactionSuccessful();
            } catch (Exception ex) {
                Logger.e("PersistenceService",
                            "addLastDataServiceHit() failed",
                            ex);
            } finally {
                if (database != null) {
                    try {
                        // endTransaction runs on both success and failure, and it ends the
                        // transaction begun above. If getKey calls throw before beginTransaction,
                        // no transaction is open here.
                        database.endTransaction();
                    } catch (Exception ex) {
                        Logger.w("PersistenceService",
                                    "Ending add last data service hit transaction failed",
                                    ex);
                    }
                }
            }
        }
        else {
            Logger.w("PersistenceService", 
                    "unable to add last hit - no backend for #" + backendId);
        }
    }


    @Override
    public Vector<DataServiceLastHit> getLastDataServiceHits(String backendId,
                                            String pageName,
                                            String pageId,
                                            String pageTitle,
                                            int numberOfLastHits) {
        // An empty vector is returned when the backend is unknown or any step fails. It never
        // returns null.
        Vector<DataServiceLastHit> vReturn = new Vector<DataServiceLastHit>();
        Vector<Integer> vDeleteLasthits = new Vector<Integer>();

        DataServiceBackend dsBackend = this.getDataServiceBackendByInternalId(backendId);

        if (dsBackend != null) {

            SQLiteDatabase database = this.databaseOpenHelper.getWritableDatabase();
            try {
                int username = this.getDataServicePageKey(backendId, this.getUsernameForBackendId(backendId), pageName);
                int pageIdKey = this.getDataServicePageIdKey(pageId);
                // The transaction is opened on the writable database because this read may also
                // delete surplus hits.
                database.beginTransaction();
                // load all lines, newest saveTimestamp first
                String selection = "pageKey = ? AND pageIdKey = ?";
                String[] selectionArgs = {Integer.toString(username), Integer.toString(pageIdKey)};
                Cursor cursorLine = database.query("data_services_lasthit_line", 
                                                    null, 
                                                    selection, 
                                                    selectionArgs, 
                                                    null, 
                                                    null, 
                                                    "saveTimestamp DESC");
                DataServiceLastHit lashHit = null;
                int lastHitKeyTmp = 0;
                try {
                    while ((cursorLine != null) && cursorLine.moveToNext()) {
                        long lineId = cursorLine.getLong(0);
                        // The projection is null, so every index read here follows the table's
                        // column order. Index 0 is taken as the line id that action rows store in
                        // lineId, and index 3 as lasthitKey. Reordering the table's columns breaks
                        // these reads without any error.
                        int lasthitKey = cursorLine.getInt(3);
                        // new dataservicelastHit?
                        if ((lashHit == null) || (lasthitKey != lastHitKeyTmp)) {
                            lashHit = new DataServiceLastHitImpl();
                            // The first numberOfLastHits distinct keys are kept and every older
                            // key is queued for deletion. With a limit of 3 and keys in the order
                            // 7, 7, 5, 9, 4, hits 7, 5 and 9 are returned and 4 is deleted. A
                            // limit of zero or less returns nothing and queues every stored hit
                            // for deletion.
                            if (vReturn.size() < numberOfLastHits) {
                                vReturn.add(lashHit);
                                // only load images for new lastHits
                                Hashtable<String, DataServiceImage> images = this.loadLastHitImages(
                                                database,
                                                username,
                                                pageIdKey,
                                                lasthitKey);
                                // Images are loaded once per returned hit, keyed by the hit's
                                // lasthitKey, not once per line.
                                lashHit.setImageData(images);
                            }
                            else {
                                vDeleteLasthits.addElement(Integer.valueOf(lasthitKey));
                            }
                            lastHitKeyTmp = lasthitKey;
                        }
                        // After the first key has been queued for deletion, all later rows are
                        // older still, so lines are no longer built.
                        if (vDeleteLasthits.size() > 0) {
                            // we already have more lasthits in the vDeleteLasthits vector
                            // than we need -> no need to load the lines
                            continue;
                        }
                        DataServiceLine line = new DataServiceLineImpl(pageTitle, 
                                                                        cursorLine.getString(5),
                                                                        cursorLine.getString(6),
                                                                        cursorLine.getString(7),
                                                                        cursorLine.getString(8));
                        // Flag columns hold 1 for true. Any other stored value reads as false.
                        line.setSortOrder(cursorLine.getInt(9));
                        line.setIsNewEntry(cursorLine.getInt(10) == 1);
                        line.setTextWrap(cursorLine.getInt(11) == 1);
                        line.setDrawBorderMode(cursorLine.getString(12));
                        line.setIsShowOnlyInDemo(cursorLine.getInt(13) == 1);
                        line.setIsSendInputs(cursorLine.getInt(14) == 1);
                        line.setLineProfileName(cursorLine.getString(15));
                        this.loadDataServiceAction(database,
                                                    username,
                                                    pageIdKey,
                                                    lineId,
                                                    line);
                        lashHit.addLine(line);
                    }
                    // clear all lasthits we have already too much
                    for (int i = 0; i < vDeleteLasthits.size(); i++) {
                        int lasthitKey = vDeleteLasthits.elementAt(i).intValue();
                        String whereClause = "pageKey = ? AND pageIdKey = ? AND lasthitKey = ?";
                        String[] whereArgs = new String[]{Integer.toString(username),
                                                                Integer.toString(pageIdKey),
                                                                Integer.toString(lasthitKey)};
                        int rows = 0;
                        rows += database.delete("data_services_lasthit_line", whereClause, whereArgs);
                        rows += database.delete("data_services_lasthit_action", whereClause, whereArgs);
                        rows += database.delete("data_services_lasthit_contact", whereClause, whereArgs);
                        rows += database.delete("data_services_lasthit_image", whereClause, whereArgs);

                        Logger.v("PersistenceService", 
                                "addLastDataServiceHit() removing old entry with lasthitKey: " 
                                + lasthitKey + " affected " + rows + " rows");
                    }
                    // This commits the deletions. The reads themselves change nothing.
                    database.setTransactionSuccessful();
                }
                finally {
                    try {
                        cursorLine.close();
                    }
                    catch (Exception ex) {
                        Logger.w("PersistenceService",
                                    "close cursor failed",
                                    ex);
                    }
                }
            }
            catch (Exception ex) {
                Logger.e("PersistenceService",
                            "getLastDataServiceHirs() failed",
                            ex);
            }
            finally {
                if (database != null) {
                    try {
                        database.endTransaction();
                    }
                    catch (Exception ex) {
                        Logger.w("PersistenceService",
                                    "Ending get last data service hits transaction failed",
                                    ex);
                    }
                }
            }
        }
        else {
            Logger.w("PersistenceService",
                        "unable to get last hits - no backend for #" + backendId);
        }
        // Hits come back newest first. Each hit holds its lines in stored row order, grouped by
        // the newest timestamp.
        return vReturn;
    }


    /**
     * This attaches every action stored for one line, in query order. Rows are matched by lineId
     * within the same page keys.
     */
    private void loadDataServiceAction(SQLiteDatabase database,
                                        int username,
                                        int pageIdKey,
                                        long lineId,
                                        DataServiceLine line) {
        String selection = "pageKey = ? AND pageIdKey = ? AND lineId = ?";
        String[] selectionArgs = {Integer.toString(username),
                                    Integer.toString(pageIdKey),
                                    Long.toString(lineId)};
        Cursor cursorAction = database.query("data_services_lasthit_action",
                                                        null,
                                                        selection,
                                                        selectionArgs,
                                                        null,
                                                        null,
                                                        null);
        try {
            // A line without action rows is left with no actions.
            while (cursorAction.moveToNext()) {
                long actionId = cursorAction.getLong(0);
                DataServiceAction action = new DataServiceActionImpl();
                action.setTarget(cursorAction.getString(5));
                action.setType(cursorAction.getString(6));
                action.setTitle(cursorAction.getString(7));
                this.loadDataServiceContact(database,
                                            username,
                                            pageIdKey,
                                            actionId,
                                            action);
                line.addAction(action);
            }
        }
        finally {
            try {
                cursorAction.close();
            }
            catch (Exception ex) {
                Logger.w("PersistenceService",
                            "close cursor failed",
                            ex);
            }
        }
    }


    private void loadDataServiceContact(SQLiteDatabase database,
                                        int username, 
                                        int pageIdKey, 
                                        long actionId,
                                        DataServiceAction action) {
        String selection = "pageKey = ? AND pageIdKey = ? AND actionId = ?";
        String[] selectionArgs = {Integer.toString(username),
                                    Integer.toString(pageIdKey),
                                    Long.toString(actionId)};
        Cursor cursorContact = database.query("data_services_lasthit_contact",
                                                        null,
                                                        selection,
                                                        selectionArgs,
                                                        null,
                                                        null,
                                                        null);
        try {
            // Only the first contact row is used. If no row exists, the action keeps whatever
            // contact it already had.
            if (cursorContact.moveToFirst()) {
                DataServiceContact contact = new DataServiceContactImpl();
                contact.setLabel(cursorContact.getString(5));
                contact.setLastname(cursorContact.getString(6));
                contact.setFirstname(cursorContact.getString(7));
                contact.setCompanyname(cursorContact.getString(8));
                contact.setContactId(cursorContact.getString(9));
                contact.setAccountName(cursorContact.getString(10));
                contact.setAccountId(cursorContact.getString(11));
                contact.setStreet(cursorContact.getString(12));
                contact.setPostalCode(cursorContact.getString(13));
                contact.setCity(cursorContact.getString(14));
                contact.setRegion(cursorContact.getString(15));
                contact.setCountry(cursorContact.getString(16));
                contact.setPhone(cursorContact.getString(17));
                contact.setMobile(cursorContact.getString(18));
                contact.setMail(cursorContact.getString(19));
                contact.setEmployeeId(cursorContact.getString(20));
                action.setContact(contact);
            }
        }
        finally {
            try {
                cursorContact.close();
            }
            catch (Exception ex) {
                Logger.w("PersistenceService",
                            "close cursor failed",
                            ex);
            }
        }
    }


    /**
     * This rebuilds the images of one hit, keyed by image name. Each row adds one icon set's url.
     */
    private Hashtable<String, DataServiceImage> loadLastHitImages(SQLiteDatabase database,
                                                                    int username,
                                                                    int pageIdKey,
                                                                    int lasthitKey) {
        Hashtable<String, DataServiceImage> hshReturn = new Hashtable<String, DataServiceImage>();
        Cursor cursorChild = null;
        try {
            String selection = "pageKey = ? AND pageIdKey = ? AND lasthitKey = ?";
            String[] selectionArgs = {Integer.toString(username),
                                        Integer.toString(pageIdKey),
                                        Integer.toString(lasthitKey)};
            cursorChild = database.query("data_services_lasthit_image",
                                                            null,
                                                            selection,
                                                            selectionArgs,
                                                            null,
                                                            null,
                                                            null);
            while (cursorChild.moveToNext()) {
                String imageName = cursorChild.getString(4);
                DataServiceImage imageData;
                // Rows that share a name fold into one image. Name and size are overwritten by
                // each row, so the last row's size wins.
                if (hshReturn.containsKey(imageName)) {
                    imageData = hshReturn.get(imageName);
                }
                else {
                    imageData = new DataServiceImageImpl();
                    hshReturn.put(imageName, imageData);
                }
                imageData.setName(imageName);
                imageData.setSize(cursorChild.getString(6));
                // The arguments are iconSet from index 7 and url from index 5, which is the
                // reverse of the table's column order.
                imageData.addURL(cursorChild.getString(7), cursorChild.getString(5));
            }
        }
        finally {
            if (cursorChild != null) {
                try {
                    cursorChild.close();
                }
                catch (Exception ex) {
                    Logger.w("PersistenceService",
                                "close cursor failed",
                                ex);
                }
            }
        }
        return hshReturn;
    }


    @Override
    public long getTrialStart() {
        // -1 means no trial start has been recorded. A stored value that is not a long makes
        // parseLong throw NumberFormatException.
        if (this.licenseSettings.containsKey("trial_start")) {
            return Long.parseLong(this.licenseSettings.getProperty("trial_start"));
        }
        else {
            return -1;
        }
    }


    @Override
    public void setTrialStart(long trialStart) {
        // This only changes the in-memory properties. Nothing in this method writes them to
        // storage.
        this.licenseSettings.setProperty("trial_start", Long.toString(trialStart));
    }


    @Override
    public void clearImageCache() {

        SQLiteDatabase database = this.databaseOpenHelper.getWritableDatabase();
        try {
            database.beginTransaction();
            // A null where clause deletes every cached image in a single transaction.
            database.delete("image_cache", null, null);
            database.setTransactionSuccessful();
        }
        catch (Exception ex) {
            Logger.e("PersistenceService",
                        "clearImageCache() failed",
                        ex);
        }
        finally {
            if (database != null) {
                try {
                    database.endTransaction();
                }
                catch (Exception ex) {
                    Logger.w("PersistenceService",
                                "Ending clear image cache transaction failed",
                                ex);
                }
            }
        }
    }


    @Override
    public boolean isImageInCache(String url) {

        boolean bReturn = false;
        // A failing query is logged and reported as not cached.
        SQLiteDatabase database = this.databaseOpenHelper.getReadableDatabase();
        try {
            String selection = "(url = ?)";
            String[] selectionArgs = new String[]{url};
            Cursor cursor = database.query(
                                            "image_cache",
                                            null,
                                            selection,
                                            selectionArgs,
                                            null,
                                            null,
                                            null);
            if (cursor != null) {
                try {
                    // Any row with this url counts as cached. The number of duplicates does not
                    // matter.
                    bReturn = cursor.getCount() > 0;
                }
                finally {
                    if (cursor != null) {
                        try {
                            cursor.close();
                        }
                        catch (Exception ex) {
                            Logger.w("PersistenceService",
                                        "close cursor failed",
                                        ex);
                        }
                    }
                }
            }
        }
        catch (Exception ex) {
            Logger.e("PersistenceService",
                        "isImageInCache() failed",
                        ex);
        }
        return bReturn;
    }


    @Override
    public byte[] getImageFromCache(String url) {

        // The result is null when the url is not cached or the lookup fails.
        byte[] bytReturn = null;
        SQLiteDatabase database = this.databaseOpenHelper.getReadableDatabase();
        try {
            String selection = "(url = ?)";
            String[] selectionArgs = new String[]{url};
            Cursor cursor = database.query("image_cache",
                                                        null,
                                                        selection,
                                                        selectionArgs,
                                                        null,
                                                        null,
                                                        null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        // Index 1 is taken as the image bytes, so this depends on the column order
                        // of image_cache.
                        bytReturn = cursor.getBlob(1);
                    }
                }
                finally {
                    if (cursor != null) {
                        try {
                            cursor.close();
                        }
                        catch (Exception ex) {
                            Logger.w("PersistenceService",
                                        "close cursor failed",
                                        ex);
                        }
                    }
                }
            }
        }
        catch (Exception ex) {
            Logger.e("PersistenceService",
                        "getImageFromCache() failed",
                        ex);
        }
        return bytReturn;
    }

}
