/*
 * Builds a fixed sample workflow configuration as one XML string by appending fragments, in order,
 * to a local string. The result holds two backend web service entries, one workflow type that
 * refers to backend 1 with its e-mail filter, separators, input and action definitions, and a
 * translations block. Callers get only the raw text; nothing here parses or checks it.
 */
package com.dalverix.android.sap.materials.mwa;

public final class MWADummyData
{
	/**
	 * Private and empty, so the class is used only through its static method.
	 */
	private MWADummyData()
	{

	}

	public static String getDummySRMConfigXML()
	{

		// Each call rebuilds the whole string. The leading space before the root element and the
		// embedded XML comments end up in the returned text.
		String xml = " <workflow> ";

		xml += "<WebServiceURLBackend BackendId=\"1\" description=\"ERP\">https://erp.kunde/ws/genericWorkflowApprovalWebService</WebServiceURLBackend>";
		xml += "<WebServiceURLBackend BackendId=\"2\" description=\"ERP2\">https://erp2.kunde/ws/genericWorkflowApprovalWebService</WebServiceURLBackend>";

		xml += "<workflowType useBackendSystem=\"1\" name=\"Leave Request\">";
		xml += "<description>Leave Request</description>";
		xml += "<eMailFilter sender=\"workflow@sap.com\" subject=\"*Workflow*Leave Request*\"/>";
		xml += "<dataSeparatorBegin>----------------------------------------------------------------</dataSeparatorBegin>";
		xml += "<dataSeparatorDivider>----------------------------------------------------------------</dataSeparatorDivider>";
		xml += "<dataSeparatorEnd>----------------------------------------------------------------</dataSeparatorEnd>";
		xml += "<eMailAdressOfAdmin>admin@myCompany.com</eMailAdressOfAdmin>  <!--in case of error a email can be sent to this admin-->";
		xml += "<input>";
		// The tab and the text after the self-closing element are not inside an XML comment, so
		// they become character data within input.
		xml += "<textEdit name=\"inputComment\" label=\"Comment\" size=\"20\" maxLength=\"20\" type=\"A/N\" mandatory=\"true/false\"/> \t// A=Alphanumeric, n=numeric";
		xml += "</input>";
		xml += "<actions>";
		xml += "<button name=\"approve\" description=\"approve\" descriptionInHistory=\"confirmed\"/>";
		xml += "</actions>";
		xml += "</workflowType>";

		xml += "<!-- translations for descriptons, labels, col,?  -->";
		xml += "<translations>";
		xml += "<translation name=\"approve\">";
		xml += "<language id=\"DE\">genehmigen</language>";
		xml += "<language id=\"ES\">homologar</language>";
		xml += "</translation>";
		xml += "<translation name=\"LeaveRequestLine2\">";
		// Unlike the entries around it, this language element has no id attribute.
		xml += "<language>#timeframeShort#;#workingDay# days</language>"; // default text
		xml += "<language id=\"DE\">#timeframeShort#;#workingDay# Tag(e)</language>";
		xml += "</translation>";
		xml += "</translations>";
		xml += "</workflow>";
		return xml;
	}

}
