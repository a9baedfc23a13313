package org.ksoap2.serialization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Xml;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import de.drarivel.sap.comm.ws.wrapper.MarshalDay;
import de.drarivel.sap.comm.ws.wrapper.MarshalFloat;
import de.drarivel.sap.comm.ws.wrapper.MarshalTime;
import de.drarivel.sap.comm.ws.wrapper.ZMobileSolutionServiceResponseWrapper;
import dorlaria.__lmob__bapiret2;
import dorlaria.__lmob__bapirettab;
import dorlaria.__lmob__dataService;
import dorlaria.__lmob__dataServiceResponse;
import dorlaria.__lmob__stContact;
import dorlaria.__lmob__stTlAction;
import dorlaria.__lmob__stTlInput;
import dorlaria.__lmob__stTlLine;
import dorlaria.__lmob__stTlObject;
import dorlaria.__lmob__stTlPage;
import dorlaria.__lmob__ttInput;

@RunWith(RobolectricTestRunner.class)
public class SoapSerializationEnvelopeTest {

	private static final String NS = "urn:sap-com:document:sap:soap:functions:mc-style";

	/** The envelope as DsServiceImpl.getEnvelope and getData set it up. */
	private static SoapSerializationEnvelope envelope(Object request) {
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(110);
		envelope.implicitTypes = true;
		envelope.setOutputSoapObject(request);
		new MarshalDate().register(envelope);
		new MarshalDay().register(envelope);
		new MarshalTime().register(envelope);
		new MarshalFloat().register(envelope);
		envelope.addMapping(NS, "_-lmob_-dataService", __lmob__dataService.class);
		envelope.addMapping(NS, "_-lmob_-dataServiceResponse", ZMobileSolutionServiceResponseWrapper.class);
		return envelope;
	}

	private static String write(SoapSerializationEnvelope envelope) throws Exception {
		StringWriter out = new StringWriter();
		XmlSerializer writer = Xml.newSerializer();
		writer.setOutput(out);
		envelope.write(writer);
		writer.flush();
		return out.toString();
	}

	private static void parse(SoapSerializationEnvelope envelope, String xml) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(xml));
		envelope.parse(parser);
	}

	private static __lmob__stTlInput input(String boxname, String name, String value) {
		__lmob__stTlInput input = new __lmob__stTlInput();
		input.setBoxname(boxname);
		input.setName(name);
		input.setType("TextInput");
		input.setValue(value);
		return input;
	}

	@Test
	public void writesDataServiceRequestAndReadsPageBoxAndLinesOfTheResponse() throws Exception {
		__lmob__ttInput inputs = new __lmob__ttInput();
		inputs.setItems(new Vector());
		inputs.getItems().addElement(input("BOX_SEARCH", "CUSTNO", "4711"));
		inputs.getItems().addElement(input("", "_OS", null));
		__lmob__dataService service = new __lmob__dataService();
		service.setInputvalues(inputs);
		service.setMessageId("GUID-1");
		service.setPagename("PAGE_ORDERS");
		SoapSerializationEnvelope envelope = envelope(service);

		String request = write(envelope);
		assertTrue(request, request.contains("<n0:_-lmob_-dataService xmlns:n0=\"" + NS + "\"><Inputvalues>"
				+ "<item><Boxname>BOX_SEARCH</Boxname><Name>CUSTNO</Name><Type>TextInput</Type><Value>4711</Value></item>"
				+ "<item><Boxname></Boxname><Name>_OS</Name><Type>TextInput</Type></item></Inputvalues>"
				+ "<MessageId>GUID-1</MessageId><Pagename>PAGE_ORDERS</Pagename></n0:_-lmob_-dataService>"));
		assertFalse(request, request.contains("Pageid"));

		parse(envelope, "<soap-env:Envelope xmlns:soap-env=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap-env:Header/><soap-env:Body>"
				+ "<n0:_-lmob_-dataServiceResponse xmlns:n0=\"" + NS + "\">"
				+ " <Attributes><item><Objectname>PAGE_ORDERS</Objectname><Attributename>loadfromcache</Attributename><Value>preferserver</Value></item></Attributes>"
				+ " <Error></Error><ErrorDetail/>"
				+ " <Page><item><Pagename>PAGE_ORDERS</Pagename><Pageid/>"
				+ "  <Box><item><Title>Orders</Title><Name>BOX_ORDERS</Name>"
				+ "   <Lines><item><Linkpagename>PAGE_ORDER</Linkpagename><Linkpageid>4711</Linkpageid><Text>Order 4711||Customer A</Text><Style/>"
				+ "     <Actions><item><Actionname>A1</Actionname><Title>Call</Title><Type>call</Type><Target>+155501000</Target></item></Actions>"
				+ "     <Lineisnewentry>X</Lineisnewentry><Lineprofilename/></item>"
				+ "    <item><Text>Order 4712</Text></item></Lines>"
				+ "   <Actions/><Inputvalues><item><Boxname>BOX_ORDERS</Boxname><Name>CUSTNO</Name><Type>TextInput</Type><Value>4711</Value></item></Inputvalues><Inputs/>"
				+ "  </item></Box></item></Page>"
				+ "</n0:_-lmob_-dataServiceResponse></soap-env:Body></soap-env:Envelope>");
		__lmob__dataServiceResponse response = (__lmob__dataServiceResponse) envelope.getResponse();

		assertEquals("", response.getError());
		assertNull(response.getErrorDetail().getItems());
		assertEquals("preferserver", ((dorlaria.__lmob__stTlAttributes) response.getAttributes().getItems().elementAt(0)).getValue());
		__lmob__stTlPage page = (__lmob__stTlPage) response.getPage().getItems().elementAt(0);
		assertEquals("PAGE_ORDERS", page.getPagename());
		assertEquals("", page.getPageid());
		__lmob__stTlObject box = (__lmob__stTlObject) page.getBox().getItems().elementAt(0);
		assertEquals("Orders", box.getTitle());
		assertEquals("4711", ((__lmob__stTlInput) box.getInputvalues().getItems().elementAt(0)).getValue());
		Vector lines = box.getLines().getItems();
		assertEquals(2, lines.size());
		__lmob__stTlLine line = (__lmob__stTlLine) lines.elementAt(0);
		assertEquals("Order 4711||Customer A", line.getText());
		assertEquals("call", ((__lmob__stTlAction) line.getActions().getItems().elementAt(0)).getType());
		assertEquals("Order 4712", ((__lmob__stTlLine) lines.elementAt(1)).getText());
		assertNull(((__lmob__stTlLine) lines.elementAt(1)).getLinkpagename());
	}

	/** A request-side bean with one float, for the MarshalFloat round trip. */
	public static class Amount implements KvmSerializable {
		Float value;

		public Object getProperty(int index) {
			return value;
		}

		public int getPropertyCount() {
			return 1;
		}

		public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
			info.name = "Value";
			info.type = Float.class;
		}

		public void setProperty(int index, Object value) {
			this.value = (Float) value;
		}
	}

	private static Object roundTrip(String name, Object object) throws Exception {
		SoapSerializationEnvelope envelope = envelope(object);
		envelope.addMapping(NS, name, object.getClass());
		String xml = write(envelope);
		parse(envelope, xml);
		return envelope.bodyIn;
	}

	@Test
	public void marshalFloatErrorRowsAndContactsSurviveARoundTrip() throws Exception {
		Amount amount = new Amount();
		amount.value = Float.valueOf(-12.5f);
		assertEquals(Float.valueOf(-12.5f), ((Amount) roundTrip("amount", amount)).value);

		__lmob__bapiret2 error = new __lmob__bapiret2();
		error.setProperty(0, "E");
		error.setProperty(3, "Order 4711 is locked");
		error.setProperty(11, Integer.valueOf(3));
		__lmob__bapirettab errors = new __lmob__bapirettab();
		errors.setItems(new Vector());
		errors.getItems().addElement(error);
		errors.getItems().addElement(new __lmob__bapiret2());
		__lmob__bapirettab errorsRead = (__lmob__bapirettab) roundTrip("_-lmob_-bapirettab", errors);
		assertEquals(errors, errorsRead);
		__lmob__bapiret2 errorRead = (__lmob__bapiret2) errorsRead.getItems().elementAt(0);
		assertEquals(Integer.valueOf(3), errorRead.getRow());
		assertNull(errorRead.getId());

		__lmob__stContact contact = new __lmob__stContact();
		contact.setProperty(0, "Anna");
		contact.setProperty(3, "Customer A");
		contact.setProperty(10, "anna@customer.example");
		__lmob__stTlAction action = new __lmob__stTlAction();
		action.setType("addtocontacts");
		action.setContact(contact);
		__lmob__stTlAction actionRead = (__lmob__stTlAction) roundTrip("_-lmob_-stTlAction", action);
		assertEquals(action, actionRead);
		assertEquals("anna@customer.example", actionRead.getContact().getMail());
		assertNull(actionRead.getContact().getLastname());
	}
}
