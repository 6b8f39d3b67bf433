/*
 * Stands in for the DealerVault web service (SOAP 1.2)
 * https://www.authenticom.net/webservices/dealervaultwebservice/v2/Service.asmx (port 443):
 *   DealerLogin             checks client code, user name, password and dealer id against
 *                           data/dealervault.properties and answers a new session token (an empty
 *                           result when refused, or while setDealerVaultLoginRefused(true));
 *   DealerActivityIDStatus  "Active" for a token it handed out, "Inactive" otherwise;
 *   ListServiceByVIN        for a token it handed out, the VIN's rows of data/service_history.csv
 *                           as a DataSet diffgram (no Service rows for an unknown VIN); a SOAP
 *                           fault for an unknown token.
 * Operations and their answers are in the namespace the app sends and parses (the v1 one).
 */
package com.velteza.stubs;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

final class DealerVaultServer implements StubServers.Handler
{
	static final String NS_SOAP12 = "http://www.w3.org/2003/05/soap-envelope";
	static final String NS_SERVICE = "https://authenticom.net/WebServices/DealerVault/v1/Service.asmx";
	private static final String PATH = "/webservices/dealervaultwebservice/v2/service.asmx";
	private static final String SOAP_TYPE = "application/soap+xml; charset=utf-8";

	private final StubServers mServers;
	private final Set<String> mTokens = ConcurrentHashMap.newKeySet();

	DealerVaultServer (final StubServers servers)
	{
		mServers = servers;
	}

	@Override
	public StubServers.Reply handle (final StubServers.Record request) throws Exception
	{
		if (!request.path.toLowerCase().equals(PATH))
		{
			return StubServers.Reply.text(404, "not found: " + request.path);
		}
		if (!"POST".equals(request.method))
		{
			return StubServers.Reply.text(405, "SOAP requests are POSTs");
		}
		Document envelope;
		try
		{
			envelope = StubData.parse(request.body);
		}
		catch (Exception e)
		{
			return fault("soap:Sender", "request is not XML: " + e.getMessage());
		}
		Element root = envelope.getDocumentElement();
		if (!NS_SOAP12.equals(root.getNamespaceURI()) || !"Envelope".equals(root.getLocalName()))
		{
			return fault("soap:VersionMismatch", "not a SOAP 1.2 envelope");
		}
		Element body = child(root, NS_SOAP12, "Body");
		Element operation = body == null ? null : firstElement(body);
		if (operation == null || !NS_SERVICE.equals(operation.getNamespaceURI()))
		{
			return fault("soap:Sender", "no operation of " + NS_SERVICE + " in the body");
		}
		switch (operation.getLocalName())
		{
		case "DealerLogin":
			return login(operation);
		case "DealerActivityIDStatus":
			return result("DealerActivityIDStatus",
					StubData.escape(mTokens.contains(text(operation, "guidDealerActivityID")) ? "Active" : "Inactive"));
		case "ListServiceByVIN":
			return serviceByVin(operation);
		default:
			return fault("soap:Sender", "unknown operation " + operation.getLocalName());
		}
	}

	private StubServers.Reply login (final Element operation) throws Exception
	{
		Properties account = StubData.properties(StubData.file("dealervault.properties"));
		List<String> dealerIds = Arrays.asList(account.getProperty("dealerIds", "").split("\\s*,\\s*"));
		boolean accepted = !mServers.isDealerVaultLoginRefused()
				&& account.getProperty("clientCodeId").equals(text(operation, "strACClientCodeID"))
				&& account.getProperty("userName").equals(text(operation, "strUserName"))
				&& account.getProperty("password").equals(text(operation, "strPassword"))
				&& dealerIds.contains(text(operation, "strACDealerID"));
		String token = "";
		if (accepted)
		{
			token = UUID.randomUUID().toString();
			mTokens.add(token);
		}
		return result("DealerLogin", token);
	}

	private StubServers.Reply serviceByVin (final Element operation) throws Exception
	{
		if (!mTokens.contains(text(operation, "guidDealerActivityID")))
		{
			return fault("soap:Sender", "DealerActivityID is not an active session");
		}
		String vin = text(operation, "strVIN");
		List<String[]> rows = StubData.csv(StubData.file("service_history.csv"));
		String[] columns = rows.get(0);
		int vinColumn = Arrays.asList(columns).indexOf("VehicleVIN");
		StringBuilder xml = new StringBuilder();
		xml.append("<diffgr:diffgram xmlns:msdata=\"urn:schemas-microsoft-com:xml-msdata\"");
		xml.append(" xmlns:diffgr=\"urn:schemas-microsoft-com:xml-diffgram-v1\">");
		xml.append("<DocumentElement xmlns=\"\">");
		int n = 0;
		for (String[] row : rows.subList(1, rows.size()))
		{
			if (row[vinColumn].equalsIgnoreCase(vin))
			{
				n++;
				xml.append("<Service diffgr:id=\"Service").append(n).append("\" msdata:rowOrder=\"")
						.append(n - 1).append("\">");
				for (int c = 0; c < columns.length; c++)
				{
					xml.append('<').append(columns[c]).append('>').append(StubData.escape(row[c]))
							.append("</").append(columns[c]).append('>');
				}
				xml.append("</Service>");
			}
		}
		xml.append("</DocumentElement></diffgr:diffgram>");
		return result("ListServiceByVIN", xml.toString());
	}

	/** The answer to an operation: its Result element holding content (already XML). */
	private static StubServers.Reply result (final String operation, final String content)
	{
		return envelope(200, "<" + operation + "Response xmlns=\"" + NS_SERVICE + "\"><" + operation + "Result>"
				+ content + "</" + operation + "Result></" + operation + "Response>");
	}

	private static StubServers.Reply fault (final String code, final String reason)
	{
		return envelope(500, "<soap:Fault><soap:Code><soap:Value>" + code + "</soap:Value></soap:Code>"
				+ "<soap:Reason><soap:Text xml:lang=\"en\">" + StubData.escape(reason)
				+ "</soap:Text></soap:Reason></soap:Fault>");
	}

	private static StubServers.Reply envelope (final int status, final String body)
	{
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + NS_SOAP12 + "\""
				+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
				+ " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>" + body
				+ "</soap:Body></soap:Envelope>";
		return new StubServers.Reply(status, SOAP_TYPE, xml.getBytes(StandardCharsets.UTF_8));
	}

	/** The text of the operation's parameter element, "" when missing. */
	private static String text (final Element operation, final String name)
	{
		Element e = child(operation, NS_SERVICE, name);
		return e == null ? "" : e.getTextContent().trim();
	}

	private static Element child (final Element parent, final String ns, final String name)
	{
		NodeList list = parent.getElementsByTagNameNS(ns, name);
		return list.getLength() == 0 ? null : (Element) list.item(0);
	}

	private static Element firstElement (final Element parent)
	{
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if (n.getNodeType() == Node.ELEMENT_NODE)
			{
				return (Element) n;
			}
		}
		return null;
	}
}
