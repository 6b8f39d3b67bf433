/*
 * Stands in for the dealer app server http://appserver.example/ (port 80):
 *   /content/version.xml                     content version and dealer list (data/version.xml,
 *                                            or the text given to setVersionXml)
 *   /content/NAME                            the content zip named in version.xml, zipped on
 *                                            request from data/content/
 *   /jkc-cc/JKCPDAChannelServlet?cmd=...     GetC2GDealerInfo, GetC2GAutoListings (by dealerId or
 *                                            listingId), SendCUCEmail, GetC2GSendEmail,
 *                                            SetPushUserData, ClearPushUserData
 *   /jkc-cc/ImageServlet?...                 photo uploads, kept in target/stub-records/uploads/
 *   /cars2go/make_model.zip                  makes, models and trims (data/make_model.csv)
 *   /images/NAME                             listing thumbnails and photos (data/images/)
 *   /uploads/NAME                            the uploaded photos
 */
package com.velteza.stubs;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

final class AppServer implements StubServers.Handler
{
	private static final String UPLOAD_URL = "http://appserver.example/uploads/";

	private final StubServers mServers;

	AppServer (final StubServers servers)
	{
		mServers = servers;
	}

	@Override
	public StubServers.Reply handle (final StubServers.Record request) throws Exception
	{
		String path = request.path.replaceAll("/{2,}", "/");
		if (path.equals("/content/version.xml"))
		{
			String xml = mServers.versionXml();
			return new StubServers.Reply(200, "text/xml; charset=utf-8", xml != null ? xml.getBytes("UTF-8")
					: Files.readAllBytes(StubData.file("version.xml")));
		}
		if (path.startsWith("/content/"))
		{
			return contentZip(path.substring("/content/".length()));
		}
		if (path.equals("/jkc-cc/JKCPDAChannelServlet"))
		{
			return servlet(request);
		}
		if (path.equals("/jkc-cc/ImageServlet"))
		{
			return upload(request);
		}
		if (path.equals("/cars2go/make_model.zip"))
		{
			return makeModels();
		}
		if (path.startsWith("/images/"))
		{
			return image(StubData.file("images/" + path.substring("/images/".length())));
		}
		if (path.startsWith("/uploads/"))
		{
			Path p = StubServers.UPLOADS_DIR.resolve(path.substring("/uploads/".length())).normalize();
			return image(p.startsWith(StubServers.UPLOADS_DIR) && Files.isRegularFile(p) ? p : null);
		}
		return StubServers.Reply.text(404, "not found: " + path);
	}

	/** The content zip, when name is the file or fileAnd of a version element of version.xml. */
	private StubServers.Reply contentZip (final String name) throws Exception
	{
		NodeList versions = StubData.parse(StubData.file("version.xml")).getElementsByTagName("version");
		for (int i = 0; i < versions.getLength(); i++)
		{
			Element v = (Element) versions.item(i);
			if (name.equals(v.getAttribute("file")) || name.equals(v.getAttribute("fileAnd")))
			{
				return zipReply(StubData.zipFolder(StubServers.DATA_DIR.resolve("content")));
			}
		}
		return StubServers.Reply.text(404, "no content zip " + name);
	}

	private StubServers.Reply servlet (final StubServers.Record request) throws Exception
	{
		String cmd = request.param("cmd");
		if ("GetC2GDealerInfo".equals(cmd))
		{
			String id = request.param("dealerId");
			Path file = id == null || !id.matches("\\d+") ? null : StubData.file("dealers/" + id + ".xml");
			byte[] xml = file == null ? "<c2did/>".getBytes("UTF-8") : Files.readAllBytes(file);
			return zipReply(StubData.zip("dealer_" + id + ".xml", xml));
		}
		if ("GetC2GAutoListings".equals(cmd))
		{
			if (request.param("listingId") != null)
			{
				return listing(request.param("listingId"));
			}
			return listings(request.param("dealerId"));
		}
		if ("SendCUCEmail".equals(cmd) || "GetC2GSendEmail".equals(cmd))
		{
			return request.body.length == 0 ? StubServers.Reply.text(400, "no message body")
					: StubServers.Reply.ok();
		}
		if ("SetPushUserData".equals(cmd) || "ClearPushUserData".equals(cmd))
		{
			return request.param("udid") == null ? StubServers.Reply.text(400, "no udid")
					: StubServers.Reply.ok();
		}
		return StubServers.Reply.text(400, "unknown cmd " + cmd);
	}

	/** The listings of one dealer (every dealer for 0), without photos and features. */
	private StubServers.Reply listings (final String dealerId) throws Exception
	{
		Document data = StubData.parse(StubData.file("listings.xml"));
		Document out = StubData.newDocument();
		Element root = out.createElement("c2ald");
		out.appendChild(root);
		NodeList all = data.getElementsByTagName("vcdal");
		for (int i = 0; i < all.getLength(); i++)
		{
			Element listing = (Element) all.item(i);
			if ("0".equals(dealerId) || listing.getAttribute("did").equals(dealerId))
			{
				Element copy = (Element) out.importNode(listing, false);
				copy.setAttribute("ic", Integer.toString(listing.getElementsByTagName("vcdali").getLength()));
				root.appendChild(copy);
			}
		}
		return zipReply(StubData.zip("listings_" + dealerId + ".xml", StubData.toBytes(out)));
	}

	/** The photos (vcdali) and features (vcdalv) of one listing. */
	private StubServers.Reply listing (final String listingId) throws Exception
	{
		Document data = StubData.parse(StubData.file("listings.xml"));
		Document out = StubData.newDocument();
		Element root = out.createElement("c2ald");
		out.appendChild(root);
		NodeList all = data.getElementsByTagName("vcdal");
		for (int i = 0; i < all.getLength(); i++)
		{
			Element listing = (Element) all.item(i);
			if (listing.getAttribute("aid").equals(listingId))
			{
				for (Node n = listing.getFirstChild(); n != null; n = n.getNextSibling())
				{
					if (n.getNodeType() == Node.ELEMENT_NODE)
					{
						root.appendChild(out.importNode(n, true));
					}
				}
			}
		}
		return zipReply(StubData.zip("listing_" + listingId + ".xml", StubData.toBytes(out)));
	}

	private StubServers.Reply makeModels () throws Exception
	{
		List<String[]> rows = StubData.csv(StubData.file("make_model.csv"));
		Document out = StubData.newDocument();
		Element root = out.createElement("c2am");
		out.appendChild(root);
		for (String[] row : rows.subList(1, rows.size()))
		{
			Element mm = out.createElement("vcdam");
			mm.setAttribute("mak", row[0]);
			mm.setAttribute("mod", row[1]);
			mm.setAttribute("trim", row[2]);
			root.appendChild(mm);
		}
		return zipReply(StubData.zip("make_model.xml", StubData.toBytes(out)));
	}

	/** Keeps the posted photo and answers the URL it is served at. */
	private StubServers.Reply upload (final StubServers.Record request) throws Exception
	{
		if (request.body.length == 0)
		{
			return new StubServers.Reply(200, "text/xml; charset=utf-8",
					"<ir><response status=\"error\"/></ir>".getBytes("UTF-8"));
		}
		String name = ("d" + request.param("dealerId") + "_" + request.param("udid") + "_"
				+ request.param("ts") + "_" + request.param("index")).replaceAll("[^A-Za-z0-9_-]", "_") + ".jpg";
		Files.write(StubServers.UPLOADS_DIR.resolve(name), request.body);
		String xml = "<ir><response status=\"ok\" url=\"" + StubData.escape(UPLOAD_URL + name) + "\"/></ir>";
		return new StubServers.Reply(200, "text/xml; charset=utf-8", xml.getBytes("UTF-8"));
	}

	private static StubServers.Reply image (final Path file) throws Exception
	{
		if (file == null)
		{
			return StubServers.Reply.text(404, "no such image");
		}
		String name = file.getFileName().toString().toLowerCase();
		String type = name.endsWith(".png") ? "image/png" : name.endsWith(".gif") ? "image/gif" : "image/jpeg";
		return new StubServers.Reply(200, type, Files.readAllBytes(file));
	}

	private static StubServers.Reply zipReply (final byte[] zip)
	{
		return new StubServers.Reply(200, "application/zip", zip);
	}
}
