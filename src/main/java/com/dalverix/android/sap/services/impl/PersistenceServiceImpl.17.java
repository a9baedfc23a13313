package com.dalverix.android.sap.services.impl;

import android.app.Service;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dalverix.android.sap.R;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.materials.dataservices.DataServiceActionImpl;
import com.dalverix.android.sap.materials.dataservices.DataServiceConditionImpl;
import com.dalverix.android.sap.materials.dataservices.DataServiceContactImpl;
import com.dalverix.android.sap.materials.dataservices.DataServiceFormulaImpl;
import com.dalverix.android.sap.materials.dataservices.DataServiceLineImpl;
import com.dalverix.android.sap.services.PersistenceService;
import com.dalverix.sap.shared.materials.dataservices.DataServiceAction;
import com.dalverix.sap.shared.materials.dataservices.DataServiceBackend;
import com.dalverix.sap.shared.materials.dataservices.DataServiceBox;
import com.dalverix.sap.shared.materials.dataservices.DataServiceCondition;
import com.dalverix.sap.shared.materials.dataservices.DataServiceConfig;
import com.dalverix.sap.shared.materials.dataservices.DataServiceConfigPageAttributes;
import com.dalverix.sap.shared.materials.dataservices.DataServiceContact;
import com.dalverix.sap.shared.materials.dataservices.DataServiceFormula;
import com.dalverix.sap.shared.materials.dataservices.DataServiceImage;
import com.dalverix.sap.shared.materials.dataservices.DataServiceLine;
import com.dalverix.sap.shared.materials.dataservices.DataServiceLineProfile;
import com.dalverix.sap.shared.materials.dataservices.DataServicePage;
import com.dalverix.sap.shared.materials.dataservices.inputs.PersistableInputBox;
import java.util.Hashtable;

public class PersistenceServiceImpl extends Service implements
		PersistenceService {

	private Hashtable<Integer, DataServiceConfig> configs;
	
	
	/**
	 * Returns the GET parameters stored for one input, keyed by parameter name.
	 */
	private Hashtable<String, String> loadLinkUrlGETParameterInputValue(SQLiteDatabase database, int pageKey, int pageIdKey, int inputsKey, long inputId) {
		Cursor linkUrlGETParamsCursor = null;
		Hashtable<String, String> linkUrlGETParams = null;

		try {
			String where = "pageKey = ? AND pageIdKey = ? AND inputsKey = ? AND inputId = ?";
			String[] whereArgs = new String[] { Integer.toString(pageKey), Integer.toString(pageIdKey), Integer.toString(inputsKey), Long.toString(inputId) };
			
			linkUrlGETParamsCursor = database.query("data_services_link_url_get_parameter_input_value", null, where, whereArgs, null, null, null);

			// The table is created only after the query succeeds. No matching rows give an empty
			// table, not null.
			linkUrlGETParams = new Hashtable<String, String>();

			// load GET parameters of the link url
			while (linkUrlGETParamsCursor != null && linkUrlGETParamsCursor.moveToNext()) {
				// Columns 5 and 6 hold the parameter name and value. A repeated name keeps the
				// last row read, and a null name or value makes Hashtable.put throw.
				String key = linkUrlGETParamsCursor.getString(5);
				String value = linkUrlGETParamsCursor.getString(6);
				linkUrlGETParams.put(key, value);
			}
		} finally {
			if (linkUrlGETParamsCursor != null) {
				try {
					linkUrlGETParamsCursor.close();
				} catch (Exception e) {
					// A failed close is only logged so it cannot replace an exception already
					// thrown from the try block.
					Logger.w("PersistenceService", "close cursor failed", e);
				}
			}
		}

		return linkUrlGETParams;
	}

	
	/**
	 * Rebuilds a formula and its conditions for one input, or returns null if none is stored.
	 */
	private DataServiceFormula loadFormulaInputValue(SQLiteDatabase database, long inputId, int inputType, int formulaType) {
		Cursor formulaCursor = null;
		try {
			String where = "inputId = ? AND inputType = ? AND formulaType = ?";
			String[] whereArgs = new String[] { Long.toString(inputId), Integer.toString(inputType), Integer.toString(formulaType) };
			
			formulaCursor = database.query("data_services_formula_input_value", null, where, whereArgs, null, null, null);
	
			// Only the first matching row is used; further rows for the same input, type and
			// formula type are ignored.
			if (formulaCursor.moveToFirst()) {
				// Column 0 is the row id that the condition rows refer to through formulaID.
				long currentFormulaId = formulaCursor.getLong(0);
				DataServiceFormula formula = new DataServiceFormulaImpl();
				formula.setFormula(formulaCursor.getString(6));

				Cursor conditionCursor = null;
				
				try {
					// load conditions of formula
					where = "formulaID = ?";
					whereArgs = new String[] { Long.toString(currentFormulaId) };
					
					conditionCursor = database.query("data_services_condition_input_value", null, where, whereArgs, null, null, null);
					
					while (conditionCursor.moveToNext()) {
						DataServiceCondition condition = new DataServiceConditionImpl();
						
						condition.setName(conditionCursor.getString(4));
						condition.setOperator(conditionCursor.getString(5));
						condition.setInputName(conditionCursor.getString(6));
						condition.setInputValue(conditionCursor.getString(7));
						
						// Conditions are keyed by name, so a later condition with the same name
						// replaces an earlier one.
						formula.addCondition(condition.getName(), condition);
					}
				} finally {
					if (conditionCursor != null) {
						try {
							conditionCursor.close();
						} catch (Exception e) {
							Logger.w("PersistenceService", "close cursor failed", e);
						}
					}
				}

				// Returning from inside the try still runs both finally blocks, so both cursors
				// are closed.
				return formula;
			}
		} finally {
			if (formulaCursor != null) {
				try {
					formulaCursor.close();
				} catch (Exception e) {
					Logger.w("PersistenceService", "close cursor failed", e);
				}
			}
		}

		// Null when no formula row matches.
		return null;
	}

	/**
	 * Builds the lines of one box, each with its actions, from rows filtered by the page keys and
	 * box id. Rows are read in whatever order the query returns; sortOrder is only stored, not
	 * applied here.
	 */
	private void loadDataServiceLinesForBox(int pageKey, int pageIdKey, int inputsKey, SQLiteDatabase database,
			DataServiceBox box, long boxId, DataServicePage page) {

		String where = "pageKey = ? AND pageIdKey = ? AND inputsKey = ? AND boxId = ?";
		String[] whereArgs = new String[] { Integer.toString(pageKey), Integer.toString(pageIdKey), Integer.toString(inputsKey), Long.toString(boxId)};

		Cursor lineCursor = database.query("data_services_line", null, where, whereArgs, null, null, null);

		try {
			while (lineCursor != null && lineCursor.moveToNext()) {
				long lineId = lineCursor.getLong(0);
	
				// Each line carries the owning box's name plus columns 5 to 8 of the line row.
				DataServiceLine line = new DataServiceLineImpl(box.getName(), lineCursor.getString(5),
						lineCursor.getString(6), lineCursor.getString(7), lineCursor.getString(8));
	
				line.setSortOrder(lineCursor.getInt(9));
				// Flag columns count as true only when they hold exactly 1; any other value is
				// false.
				line.setIsNewEntry((lineCursor.getInt(10) == 1) ? true : false);
				line.setTextWrap((lineCursor.getInt(11) == 1) ? true : false);
				line.setDrawBorderMode(lineCursor.getString(12));
				line.setIsShowOnlyInDemo((lineCursor.getInt(13) == 1) ? true : false);
				line.setIsSendInputs((lineCursor.getInt(14) == 1) ? true : false);
				line.setLineProfileName(lineCursor.getString(15));
	
				// Actions are attached before the line is added to the box, so the box never holds
				// a line without its actions.
				loadDataServiceActionsForLine(pageKey, pageIdKey, inputsKey, database, line, lineId);
	
				box.addLine(line);
			}
		} finally {
			if (lineCursor != null) {
				try {
					lineCursor.close();
				} catch (Exception e) {
					Logger.w("PersistenceService", "close cursor failed", e);
				}
			}
		}

	}

	/**
	 * Loads actions attached directly to a box, as opposed to loadDataServiceActionsForLine, which
	 * loads those attached to a line. Both read the same table and the same columns.
	 */
	private void loadDataServiceActionsForBox(int pageKey, int pageIdKey, int inputsKey, SQLiteDatabase database,
			DataServiceBox box, long boxId) {
		String where = "pageKey = ? AND pageIdKey = ? AND inputsKey = ? AND boxId = ?";
		String[] whereArgs = new String[] { Integer.toString(pageKey), Integer.toString(pageIdKey), Integer.toString(inputsKey), Long.toString(boxId) };
		
		Cursor actionCursor = database.query("data_services_action", null, where, whereArgs, null, null, null);

		try {
			while (actionCursor != null && actionCursor.moveToNext()) {
				long actionId = actionCursor.getLong(0);
	
				DataServiceAction action = new DataServiceActionImpl();
				action.setTarget(actionCursor.getString(6));
				action.setType(actionCursor.getString(7));
				action.setTitle(actionCursor.getString(8));
	
				// Each action gets at most one contact, taken from the first matching contact row.
				loadDataServiceContactForAction(pageKey, pageIdKey, inputsKey, database, actionId, action);
	
				box.addAction(action);
			}
		} finally {
			if (actionCursor != null) {
				try {
					actionCursor.close();
				} catch (Exception e) {
					Logger.w("PersistenceService", "close cursor failed", e);
				}
			}
		}
	}

	private void loadDataServiceActionsForLine(int pageKey, int pageIdKey, int inputsKey, SQLiteDatabase database,
			DataServiceLine line, long lineId) {
		String where = "pageKey = ? AND pageIdKey = ? AND inputsKey = ? AND lineId = ?";
		String[] whereArgs = new String[] { Integer.toString(pageKey), Integer.toString(pageIdKey), Integer.toString(inputsKey), Long.toString(lineId) };
		
		Cursor actionCursor = database.query("data_services_action", null, where, whereArgs, null, null, null);

		try {
			while (actionCursor != null && actionCursor.moveToNext()) {
				long actionId = actionCursor.getLong(0);

				DataServiceAction action = new DataServiceActionImpl();
				action.setTarget(actionCursor.getString(6));
				action.setType(actionCursor.getString(7));
				action.setTitle(actionCursor.getString(8));

				loadDataServiceContactForAction(pageKey, pageIdKey, inputsKey, database, actionId, action);

				line.addAction(action);
			}
		} finally {
			if (actionCursor != null) {
				try {
					actionCursor.close();
				} catch (Exception e) {
					Logger.w("PersistenceService", "close cursor failed", e);
				}
			}
		}
	}
	
	private void loadDataServiceContactForAction(int pageKey, int pageIdKey, int inputsKey, SQLiteDatabase database, 
			long actionId, DataServiceAction action) {
		String where = "pageKey = ? AND pageIdKey = ? AND inputsKey = ? AND actionId = ?";
		String[] whereArgs = new String[] { Integer.toString(pageKey), Integer.toString(pageIdKey), Integer.toString(inputsKey), Long.toString(actionId) };
		
		
		Cursor contactCursor = database.query("data_services_contact", null, where, whereArgs, null, null, null);
		
		try {
			// When no contact row matches, the action's contact is left as it was.
			if (contactCursor != null && contactCursor.moveToFirst()) {
		
				DataServiceContact contact = new DataServiceContactImpl();
				contact.setLabel(contactCursor.getString(5));
				contact.setLastname(contactCursor.getString(6));
				contact.setFirstname(contactCursor.getString(7));
				contact.setCompanyname(contactCursor.getString(8));
				contact.setContactId(contactCursor.getString(9));
				contact.setAccountName(contactCursor.getString(10));
				contact.setAccountId(contactCursor.getString(11));
				contact.setStreet(contactCursor.getString(12));
				contact.setPostalCode(contactCursor.getString(13));
				contact.setCity(contactCursor.getString(14));
				contact.setRegion(contactCursor.getString(15));
				contact.setCountry(contactCursor.getString(16));
				contact.setPhone(contactCursor.getString(17));
				contact.setMobile(contactCursor.getString(18));
				contact.setMail(contactCursor.getString(19));
				contact.setEmployeeId(contactCursor.getString(20));
		
				action.setContact(contact);
			}
		} finally {
			if (contactCursor != null) {
				try {
					contactCursor.close();
				} catch (Exception e) {
					Logger.w("PersistenceService", "close cursor failed", e);
				}
			}
		}
	}

    private int getDataServiceConfigKey(String internalId, String username) {
        final int prime = 31;
        int result = 1;
        // Same 31-based mixing as a generated hashCode: 31*(31*1 + h(internalId)) + h(username),
        // with null counting as 0. Two different pairs can collide and then share one cached
        // config.
        result = prime * result + ((internalId == null) ? 0 : internalId.hashCode());
        // use selected DEMO username
        if (isDemo() || (isTrial() && !isQuickstart())) {
            DataServiceBackend backend = getDataServiceBackendByInternalId(internalId);
            username = (backend != null && backend.getDemoUsername() != null && !"".equals(backend
                    .getDemoUsername())) ? backend.getDemoUsername() : getResources().getString(
                    R.string.demoUsername);
        }
        result = prime * result + ((username == null) ? 0 : username.hashCode());
        return result;
    }
    
	
	@Override
	public String getUserLanguageFromCache(String backendId) {
		DataServiceConfig config = null;
		DataServiceBackend backend = getDataServiceBackendByInternalId(backendId);
		if (backend != null) {
			config = getDataServiceConfig(backendId, getUsernameForBackendId(backendId));
		} else {
			Logger.w("PersistenceService", "unable to get user language from cache - no backend for #" + backendId);
		}

		if (config != null) {
			return config.getUserLanguage();
		}

		// Falls back to "en" when the backend or its config is missing.
		return "en";
	}
    
    
    
    @Override
    public String getIconBaseURLFromCache(String backendId) {
    	// Demo and quickstart use the fixed icon base URL and skip the config entirely.
    	if (isUseDemoIconBaseURL()) {
            return "http://icons.vendor.example/ico/";
    	}

		DataServiceConfig config = null;
		DataServiceBackend backend = getDataServiceBackendByInternalId(backendId);
		if (backend != null) {
			config = getDataServiceConfig(backendId, getUsernameForBackendId(backendId));
		} else {
			Logger.w("PersistenceService", "unable to get icon base url from cache - no backend for #" + backendId);
		}

		if (config != null) {
			return config.getIconBaseURL();
		}
        // Null when the backend or its config is missing.
        return null;
    }
    
    @Override
    public boolean isUseDemoIconBaseURL() {
    	return isDemo() || isQuickstart();
    }

    @Override
    public DataServiceConfigPageAttributes getDataServicePageAttributesFromCache(String backendId, String pageName, String criteria) {
    	String id;

    	// Rejects null as well as empty page names before any lookup.
    	if (TextUtils.isEmpty(pageName)) {
			Logger.w("PersistenceService", "unable to get page attributes from cache - PageName is empty");
    		return null;
    	}
    	
        DataServiceConfig config = null;
		DataServiceBackend backend = getDataServiceBackendByInternalId(backendId);
		if (backend != null) {
			config = getDataServiceConfig(backendId, getUsernameForBackendId(backendId));
		} else {
			Logger.w("PersistenceService", "unable to get page attributes from cache - no backend for #" + backendId);
		}

        if( config != null ) {
        	Hashtable<String, DataServiceConfigPageAttributes> pageAttributes = config.getPageAttributes();
            // Attribute keys have the form "pageName;criteria". With null criteria the key is just
            // "pageName;", so the fallback below looks up the same key again.
            id = pageName + ";";
            
            //criteria are optional
            if (criteria != null) {
    	        id += criteria; 
            }

            //First try with criteria
            DataServiceConfigPageAttributes attributes = pageAttributes.get(id);
            
            //try without criteria
            if( attributes == null ) {
            	// Fallback to the criteria-less entry when no entry matches the given criteria.
            	id = pageName + ";";
    	        attributes = pageAttributes.get(id);
            }
            return attributes;
        }

        return null;
    }

 
    @Override
    public DataServiceLineProfile getDataServiceLineProfileFromCache(String backendId, String lineprofilename) {
		DataServiceConfig config = null;
		DataServiceBackend backend = getDataServiceBackendByInternalId(backendId);
		if (backend != null) {
			config = getDataServiceConfig(backendId, getUsernameForBackendId(backendId));
		} else {
			Logger.w("PersistenceService", "unable to get line profile from cache - no backend for #" + backendId);
		}

		if (config != null) {
			return (DataServiceLineProfile) config.getLineProfiles().get(lineprofilename);
		}

		return null;
    }
    
    @Override
    public Hashtable<String, DataServiceImage> getDataServiceImageDataFromCache(String backendId) {
		DataServiceConfig config = null;
		DataServiceBackend backend = getDataServiceBackendByInternalId(backendId);
		if (backend != null) {
			config = getDataServiceConfig(backendId, getUsernameForBackendId(backendId));
		} else {
			Logger.w("PersistenceService", "unable to get image data from cache - no backend for #" + backendId);
		}

		if (config != null) {
			return config.getImageData();
		}

		return null;
    }
    
    
    @Override
    public int getEntriesVisibleFromCachedBox(String backendId, String boxname) {
    	DataServiceConfig config = null;

		DataServiceBackend backend = getDataServiceBackendByInternalId(backendId);
		if (backend != null) {
	        String key = getUsernameForBackendId(backendId);
	        // Reads the config table directly instead of going through getDataServiceConfig, so
	        // only an already cached config is seen here.
	        config = configs.get(getDataServiceConfigKey(backendId, key));
		} else {
			Logger.w("PersistenceService", "unable to get config from cache - no backend for #" + backendId);
		}

		// -1 is returned when there is no backend, no cached config or no box of that name.
		int value = -1;
        if (config != null && config.getBoxConfigs().containsKey(boxname)) {
            // The cast assumes every box config stored under this name is a PersistableInputBox.
            PersistableInputBox box = (PersistableInputBox) config.getBoxConfigs().get(boxname);
            value = box.getEntriesVisible();
        }
        return value;
    }

}
