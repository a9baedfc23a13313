/*
 * Fixed set of module identities held as singleton instances, plus separate string labels. Because
 * the constructor is private, only the seven constants declared here exist, and code compares them
 * by reference. The instances carry no data, and nothing in this class links an instance to a
 * label.
 */
package de.drarivel.sap.materials;

/**
 * This is a pseudo enum; instantiation from outside is prevented.
 */
public final class MobilityForSapModule {

	private MobilityForSapModule() {
	}

	/**
	 * Each constant is a distinct empty object, so == is the only way to tell them apart.
	 */
	public static final MobilityForSapModule ERP = new MobilityForSapModule();
	public static final MobilityForSapModule WORKFLOW = new MobilityForSapModule();
	public static final MobilityForSapModule INVENTORY = new MobilityForSapModule();
	public static final MobilityForSapModule LEADS = new MobilityForSapModule();
	public static final MobilityForSapModule OPPORTUNITIES = new MobilityForSapModule();
	public static final MobilityForSapModule DATA_SERVICES = new MobilityForSapModule();
	public static final MobilityForSapModule MULTI_DATA_SERVICES = new MobilityForSapModule();

	/**
	 * The labels do not match the instances one to one: QUICKSTART has a label but no instance,
	 * and LEADS and OPPORTUNITIES have instances but no label.
	 */
	public static final String ERP_STRING = "ERP";
	public static final String WORKFLOW_STRING = "workflow";
	public static final String QUICKSTART_STRING = "quickstart";
	public static final String INVENTORY_STRING = "inventory";
	
	public static final String DATA_SERVICES_STRING = "single backend";
	public static final String MULTI_DATA_SERVICES_STRING = "multi backend";

}
