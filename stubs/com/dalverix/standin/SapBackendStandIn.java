/*
 * Stand-in, not part of the app: plays the servers the app talks to in its jobs, on this machine only. It stands in for
 * the web server that hands out the ConfigXML, images, web pages and the SSO login form, and for the SAP backends' SOAP
 * services config_service (_-lmob_-configService) and data_service (_-lmob_-dataService). Everything it answers comes
 * from a data folder (stubs/standin-data: backend.xml says what it holds; www/ is served as files). The licence and
 * trial servers have no stand-in.
 *
 * Run: java -cp <classes> com.dalverix.standin.SapBackendStandIn [data folder] [port]   (port 0 = any free port)
 */
package com.dalverix.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;

/**
 * HTTP server bound to 127.0.0.1 that answers from the data folder given to it and prints each request it answers.
 */
public class SapBackendStandIn {

	private static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final String SAP_NS = "urn:sap-com:document:sap:soap:functions:mc-style";

	private final File dataDir;
	private final HttpServer server;
	private final String url;
	private final Element data;

	/**
	 * Binds to 127.0.0.1 on the given port (0 = any free port), loads dataDir/backend.xml and starts answering.
	 */
	public SapBackendStandIn(File dataDir, int port) throws Exception {
		this.dataDir = dataDir;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		url = "http://127.0.0.1:" + server.getAddress().getPort();
		data = parse(readText(new File(dataDir, "backend.xml")).getBytes(StandardCharsets.UTF_8)).getDocumentElement();
		server.createContext("/", this::handle);
		server.start();
	}

	/** The stand-in's base URL, e.g. http://127.0.0.1:41234 (what ${base} stands for in the data folder). */
	public String getUrl() {
		return url;
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws Exception {
		SapBackendStandIn standIn = new SapBackendStandIn(new File(args.length > 0 ? args[0] : "stubs/standin-data"),
				args.length > 1 ? Integer.parseInt(args[1]) : 0);
		System.out.println("SAP backend stand-in at " + standIn.getUrl() + " (ConfigXML: " + standIn.getUrl() + "/config.xml)");
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String note = "";
		int status;
		byte[] body;
		String type = "text/plain; charset=utf-8";
		try {
			Element sso = child(data, "sso");
			Element backend = backendFor(path);
			if ("POST".equals(exchange.getRequestMethod()) && sso != null && path.equals(sso.getAttribute("path"))) {
				Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
				if (isUser(form.get(sso.getAttribute("userParam")), form.get(sso.getAttribute("passwordParam")))) {
					exchange.getResponseHeaders().add("Set-Cookie", sso.getAttribute("cookie") + "=" + sso.getAttribute("value") + "; Path=/");
					status = 200;
					body = "logged in".getBytes(StandardCharsets.UTF_8);
				} else {
					status = 401;
					body = "invalid credentials".getBytes(StandardCharsets.UTF_8);
				}
			} else if ("POST".equals(exchange.getRequestMethod()) && backend != null) {
				if (!isAuthorized(exchange, backend)) {
					exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"SAP stand-in\"");
					status = 401;
					body = "unauthorized".getBytes(StandardCharsets.UTF_8);
				} else {
					Element call = firstElement(child(parse(exchange.getRequestBody().readAllBytes()).getDocumentElement(), "Body"));
					StringBuilder answer = new StringBuilder();
					if (call != null && "_-lmob_-configService".equals(call.getLocalName())) {
						note = " configService";
						configService(backend, answer);
					} else if (call != null && "_-lmob_-dataService".equals(call.getLocalName())) {
						note = " dataService " + text(call, "Pagename") + (text(call, "Pageid").isEmpty() ? "" : ";" + text(call, "Pageid"));
						dataService(backend, call, answer);
					} else {
						throw new IllegalArgumentException("no config_service or data_service call");
					}
					status = 200;
					type = "text/xml; charset=utf-8";
					body = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap-env:Envelope xmlns:soap-env=\"" + SOAP_ENV + "\"><soap-env:Body>"
							+ answer + "</soap-env:Body></soap-env:Envelope>").getBytes(StandardCharsets.UTF_8);
				}
			} else {
				File file = new File(new File(dataDir, "www"), path).getCanonicalFile();
				if ("GET".equals(exchange.getRequestMethod()) && file.isFile()
						&& file.getPath().startsWith(new File(dataDir, "www").getCanonicalPath() + File.separator)) {
					status = 200;
					String name = file.getName().toLowerCase(Locale.ROOT);
					if (name.endsWith(".png")) {
						type = "image/png";
						body = Files.readAllBytes(file.toPath());
					} else {
						type = (name.endsWith(".html") ? "text/html" : "text/xml") + "; charset=utf-8";
						body = readText(file).getBytes(StandardCharsets.UTF_8);
					}
				} else {
					status = 404;
					body = "not found".getBytes(StandardCharsets.UTF_8);
				}
			}
		} catch (Exception e) {
			status = 500;
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
			note = " " + e;
		}
		System.out.println("[stand-in] " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + note + " -> " + status);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** The backend element whose path the request path starts with, or null. */
	private Element backendFor(String path) {
		for (Element backend : children(data, "backend")) {
			if (path.startsWith(backend.getAttribute("path") + "/"))
				return backend;
		}
		return null;
	}

	/** Basic auth of a user, or for backends with auth="sso" the cookie that the SSO login hands out. */
	private boolean isAuthorized(HttpExchange exchange, Element backend) {
		if ("sso".equals(backend.getAttribute("auth"))) {
			Element sso = child(data, "sso");
			String expected = sso.getAttribute("cookie") + "=" + sso.getAttribute("value");
			for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", List.of())) {
				for (String cookie : header.split(";"))
					if (cookie.trim().equals(expected))
						return true;
			}
			return false;
		}
		String authorization = exchange.getRequestHeaders().getFirst("Authorization");
		if (authorization == null || !authorization.regionMatches(true, 0, "Basic ", 0, 6))
			return false;
		String credentials = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
		int colon = credentials.indexOf(':');
		return colon > 0 && isUser(credentials.substring(0, colon), credentials.substring(colon + 1));
	}

	private boolean isUser(String name, String password) {
		for (Element user : children(data, "user")) {
			if (user.getAttribute("name").equals(name) && user.getAttribute("password").equals(password))
				return true;
		}
		return false;
	}

	/** Answers _-lmob_-configService with the backend's config element (with the attributes of its boxes and inputs). */
	private void configService(Element backend, StringBuilder out) {
		Element config = child(backend, "config");
		out.append("<n0:_-lmob_-configServiceResponse xmlns:n0=\"").append(SAP_NS).append("\">");
		List<Element> attributes = new ArrayList<Element>();
		collectAttributes(config, attributes);
		for (Element box : children(config, "box")) {
			collectAttributes(box, attributes);
			for (Element input : children(box, "input"))
				collectAttributes(input, attributes);
		}
		writeAttributes(attributes, out);
		out.append("<Box>");
		for (Element box : children(config, "box")) {
			out.append("<item>");
			value(out, "Boxname", box.getAttribute("name"));
			out.append("<Inputs>");
			for (Element input : children(box, "input")) {
				out.append("<item>");
				value(out, "Inputname", input.getAttribute("name"));
				value(out, "Label", input.getAttribute("label"));
				if (input.hasAttribute("sortorder"))
					value(out, "Sortorder", input.getAttribute("sortorder"));
				value(out, "Type", input.getAttribute("type"));
				if (!children(input, "item").isEmpty()) {
					out.append("<Items>");
					for (Element item : children(input, "item")) {
						out.append("<item>");
						value(out, "Key", item.getAttribute("key"));
						value(out, "Text", item.getAttribute("text"));
						value(out, "Default", item.getAttribute("default"));
						out.append("</item>");
					}
					out.append("</Items>");
				}
				out.append("</item>");
			}
			out.append("</Inputs></item>");
		}
		out.append("</Box><Tabs>");
		for (Element tab : children(config, "tab")) {
			out.append("<item>");
			value(out, "Pagename", tab.getAttribute("page"));
			value(out, "Label", tab.getAttribute("label"));
			out.append("</item>");
		}
		out.append("</Tabs>");
		if (config.hasAttribute("version"))
			value(out, "Version", config.getAttribute("version"));
		out.append("</n0:_-lmob_-configServiceResponse>");
	}

	/** Answers _-lmob_-dataService: the page named by Pagename, a file chunk, or an Error for an unknown page. */
	private void dataService(Element backend, Element call, StringBuilder out) {
		String pageName = text(call, "Pagename");
		String pageId = text(call, "Pageid");
		List<String[]> sent = new ArrayList<String[]>();
		Element inputValues = child(call, "Inputvalues");
		if (inputValues != null) {
			for (Element item : children(inputValues, null))
				sent.add(new String[] { text(item, "Boxname"), text(item, "Name"), text(item, "Type"), text(item, "Value") });
		}
		Element page = null;
		for (Element candidate : children(backend, "page")) {
			if (candidate.getAttribute("name").equals(pageName))
				page = candidate;
		}
		List<Element> attributes = new ArrayList<Element>();
		StringBuilder boxes = new StringBuilder();
		String error = "";
		if (page == null) {
			error = "Unknown page " + pageName;
		} else {
			String[] chunk = pageId.split(";");
			Element requested = null;
			for (Element attachment : children(page, "attachment")) {
				if (chunk.length == 3 && chunk[0].equals(attachment.getAttribute("key")))
					requested = attachment;
			}
			// a file chunk answer carries only the requested file
			List<Element> files = requested != null ? List.of(requested) : children(page, "attachment");
			for (Element attachment : files) {
				try {
					attachment(attachment, attachment == requested ? new long[] { Long.parseLong(chunk[1]), Long.parseLong(chunk[2]) } : null,
							attributes);
				} catch (IOException e) {
					error = "Attachment " + attachment.getAttribute("key") + " unreadable: " + e.getMessage();
				}
			}
			if (requested == null) {
				collectAttributes(page, attributes);
				for (Element box : children(page, "box"))
					error = box(backend, box, pageId, sent, boxes, attributes, error);
			}
		}
		out.append("<n0:_-lmob_-dataServiceResponse xmlns:n0=\"").append(SAP_NS).append("\">");
		if (!error.isEmpty())
			attributes.add(attribute("", "errortype", "E"));
		writeAttributes(attributes, out);
		if (!error.isEmpty())
			value(out, "Error", error);
		out.append("<Page><item>");
		value(out, "Pagename", pageName);
		value(out, "Pageid", pageId);
		if (boxes.length() > 0)
			out.append("<Box>").append(boxes).append("</Box>");
		out.append("</item></Page></n0:_-lmob_-dataServiceResponse>");
	}

	/**
	 * Writes one page box: its actions, its own lines, the matching rows, the detail lines of the row named by pageId, or the echo
	 * of a sent box; then the values sent from a box of its name. Returns the error text, extended when a row is missing.
	 */
	private String box(Element backend, Element box, String pageId, List<String[]> sent, StringBuilder out, List<Element> attributes,
			String error) {
		collectAttributes(box, attributes);
		StringBuilder lines = new StringBuilder();
		for (Element line : children(box, "line"))
			line(line, line.getAttribute("text"), line.getAttribute("link"), line.getAttribute("linkid"), line.getAttribute("newentry"), lines,
					attributes);
		Element rows = null;
		for (Element candidate : children(data, "rows")) {
			if (candidate.getAttribute("name").equals(box.getAttribute("rows")))
				rows = candidate;
		}
		if (rows != null && box.hasAttribute("match")) {
			for (Element row : children(rows, "row")) {
				if (matches(row, box.getAttribute("match").split(","), sent))
					line(row, row.getAttribute("text"), box.getAttribute("link"), row.getAttribute("id"), "X", lines, attributes);
			}
		} else if (rows != null && "true".equals(box.getAttribute("byid"))) {
			Element row = null;
			for (Element candidate : children(rows, "row")) {
				if (candidate.getAttribute("id").equals(pageId))
					row = candidate;
			}
			if (row == null)
				error = (error.isEmpty() ? "" : error + "; ") + "No entry " + pageId;
			else
				for (Element line : children(row, "line"))
					line(line, line.getAttribute("text"), "", "", "", lines, attributes);
		}
		if (box.hasAttribute("echo")) {
			for (String[] value : sent) {
				if (value[0].equals(box.getAttribute("echo")) && !"ButtonInput".equals(value[2])) {
					String shown = value[3].length() > 40 ? value[3].substring(0, 40) + "... (" + value[3].length() + " characters)" : value[3];
					line(null, label(backend, value[0], value[1]) + ": " + shown, "", "", "", lines, attributes);
				}
			}
		}
		out.append("<item>");
		value(out, "Title", box.getAttribute("title"));
		value(out, "Name", box.getAttribute("name"));
		if (lines.length() > 0)
			out.append("<Lines>").append(lines).append("</Lines>");
		actions(box, out, attributes);
		StringBuilder values = new StringBuilder();
		for (String[] value : sent) {
			if (value[0].equals(box.getAttribute("name")) && !"ButtonInput".equals(value[2])) {
				values.append("<item>");
				value(values, "Boxname", value[0]);
				value(values, "Name", value[1]);
				value(values, "Type", value[2]);
				value(values, "Value", value[3]);
				values.append("</item>");
			}
		}
		if (values.length() > 0)
			out.append("<Inputvalues>").append(values).append("</Inputvalues>");
		out.append("</item>");
		return error;
	}

	/** Writes a line item: the text, style, profile and actions of a row or line element (element null: text only). */
	private void line(Element line, String text, String link, String linkId, String newEntry, StringBuilder out, List<Element> attributes) {
		out.append("<item>");
		value(out, "Linkpagename", link);
		value(out, "Linkpageid", linkId);
		value(out, "Text", text);
		value(out, "Style", line == null ? "" : line.getAttribute("style"));
		if (line != null)
			actions(line, out, attributes);
		value(out, "Lineisnewentry", newEntry);
		value(out, "Lineprofilename", line == null ? "" : line.getAttribute("profile"));
		out.append("</item>");
	}

	/** Writes the Actions of a line or box element (with their attributes), if it has any. */
	private static void actions(Element element, StringBuilder out, List<Element> attributes) {
		if (children(element, "action").isEmpty())
			return;
		out.append("<Actions>");
		for (Element action : children(element, "action")) {
			collectAttributes(action, attributes);
			out.append("<item>");
			value(out, "Actionname", action.getAttribute("name"));
			value(out, "Title", action.getAttribute("title"));
			value(out, "Type", action.getAttribute("type"));
			value(out, "Target", action.getAttribute("target"));
			out.append("</item>");
		}
		out.append("</Actions>");
	}

	/** A row matches when its text holds (ignoring case) every non-empty value sent for the named inputs. */
	private static boolean matches(Element row, String[] inputNames, List<String[]> sent) {
		String text = row.getAttribute("text").toLowerCase(Locale.ROOT);
		for (String inputName : inputNames) {
			for (String[] value : sent) {
				if (value[1].equals(inputName.trim()) && !value[3].trim().isEmpty()
						&& !text.contains(value[3].trim().toLowerCase(Locale.ROOT)))
					return false;
			}
		}
		return true;
	}

	/** The label of a config input of the backend, or the input name. */
	private String label(Element backend, String boxName, String inputName) {
		for (Element box : children(child(backend, "config"), "box")) {
			for (Element input : children(box, "input")) {
				if (box.getAttribute("name").equals(boxName) && input.getAttribute("name").equals(inputName))
					return input.getAttribute("label");
			}
		}
		return inputName;
	}

	/**
	 * Adds the attachment's attributes; for a chunk request ({maximum size, offset}) also the base64 of the file's bytes
	 * from offset, at most the maximum size.
	 */
	private void attachment(Element attachment, long[] chunk, List<Element> attributes) throws IOException {
		String key = attachment.getAttribute("key");
		byte[] file = Files.readAllBytes(new File(dataDir, attachment.getAttribute("file")).toPath());
		attributes.add(attribute(key, "attachmentsize", String.valueOf(file.length)));
		attributes.add(attribute(key, "attachmentname", attachment.getAttribute("name")));
		attributes.add(attribute(key, "attachmenttype", attachment.getAttribute("type")));
		if (chunk != null) {
			int from = (int) Math.min(chunk[1], file.length);
			int to = (int) Math.min(from + chunk[0], file.length);
			byte[] part = new byte[to - from];
			System.arraycopy(file, from, part, 0, part.length);
			attributes.add(attribute(key, "attachmentdata", Base64.getEncoder().encodeToString(part)));
		}
	}

	/** Collects the attribute children of an element; one without object belongs to the element's name. */
	private static void collectAttributes(Element element, List<Element> attributes) {
		for (Element attribute : children(element, "attribute")) {
			if (!attribute.hasAttribute("object"))
				attribute.setAttribute("object", element.getAttribute("name"));
			attributes.add(attribute);
		}
	}

	private static Element attribute(String object, String name, String value) {
		Element attribute = newDocument().createElement("attribute");
		attribute.setAttribute("object", object);
		attribute.setAttribute("name", name);
		attribute.setAttribute("value", value);
		return attribute;
	}

	private static void writeAttributes(List<Element> attributes, StringBuilder out) {
		if (attributes.isEmpty())
			return;
		out.append("<Attributes>");
		for (Element attribute : attributes) {
			out.append("<item>");
			value(out, "Objectname", attribute.getAttribute("object"));
			value(out, "Attributename", attribute.getAttribute("name"));
			value(out, "Value", attribute.getAttribute("value"));
			out.append("</item>");
		}
		out.append("</Attributes>");
	}

	private static void value(StringBuilder out, String name, String value) {
		out.append('<').append(name).append('>');
		for (char c : value.toCharArray())
			out.append(c == '<' ? "&lt;" : c == '>' ? "&gt;" : c == '&' ? "&amp;" : String.valueOf(c));
		out.append("</").append(name).append('>');
	}

	/** A text file of the data folder with ${base} replaced by the stand-in's URL. */
	private String readText(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).replace("${base}", url);
	}

	private static Document parse(byte[] xml) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.setExpandEntityReferences(false);
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		DocumentBuilder builder = factory.newDocumentBuilder();
		builder.setErrorHandler(new DefaultHandler());
		return builder.parse(new ByteArrayInputStream(xml));
	}

	private static Document newDocument() {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static Map<String, String> parseForm(String body) {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0)
				form.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
		}
		return form;
	}

	/** Child elements with the given local name (all child elements for null). */
	private static List<Element> children(Element parent, String localName) {
		List<Element> result = new ArrayList<Element>();
		if (parent != null) {
			for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
				if (node instanceof Element && (localName == null || localName.equals(local(node))))
					result.add((Element) node);
			}
		}
		return result;
	}

	private static Element child(Element parent, String localName) {
		List<Element> found = children(parent, localName);
		return found.isEmpty() ? null : found.get(0);
	}

	private static Element firstElement(Element parent) {
		return child(parent, null);
	}

	/** The trimmed text of a child element, "" when missing. */
	private static String text(Element parent, String localName) {
		Element element = child(parent, localName);
		return element == null ? "" : element.getTextContent().trim();
	}

	private static String local(Node node) {
		return node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
	}
}
