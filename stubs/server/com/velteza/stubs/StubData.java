/*
 * Stands in for no server: reading the data files in stubs/data and turning them into reply
 * bodies (XML documents, zips, CSV rows) for the stand-in servers.
 */
package com.velteza.stubs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

final class StubData
{
	private StubData ()
	{
	}

	/** A file under stubs/data, or null when the name leaves that folder or names no file. */
	static Path file (final String name)
	{
		Path p = StubServers.DATA_DIR.resolve(name).normalize();
		return p.startsWith(StubServers.DATA_DIR) && Files.isRegularFile(p) ? p : null;
	}

	static Document parse (final byte[] xml) throws Exception
	{
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		DocumentBuilder b = f.newDocumentBuilder();
		return b.parse(new ByteArrayInputStream(xml));
	}

	static Document parse (final Path file) throws Exception
	{
		return parse(Files.readAllBytes(file));
	}

	static Document newDocument () throws Exception
	{
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
	}

	static byte[] toBytes (final Document doc) throws Exception
	{
		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		t.transform(new DOMSource(doc), new StreamResult(out));
		return out.toByteArray();
	}

	/** A zip holding one entry. */
	static byte[] zip (final String entryName, final byte[] content) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out))
		{
			zip.putNextEntry(new ZipEntry(entryName));
			zip.write(content);
			zip.closeEntry();
		}
		return out.toByteArray();
	}

	/** A zip of every file under dir, named by their paths relative to dir ("c2g/home.html"). */
	static byte[] zipFolder (final Path dir) throws IOException
	{
		List<Path> files;
		try (Stream<Path> walk = Files.walk(dir))
		{
			files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out))
		{
			for (Path f : files)
			{
				StringBuilder name = new StringBuilder();
				for (Path part : dir.relativize(f))
				{
					name.append(name.length() == 0 ? "" : "/").append(part);
				}
				zip.putNextEntry(new ZipEntry(name.toString()));
				zip.write(Files.readAllBytes(f));
				zip.closeEntry();
			}
		}
		return out.toByteArray();
	}

	/**
	 * The rows of a CSV file, header row included; lines starting with "#" and blank lines are
	 * skipped. Fields may be double-quoted (to hold commas; "" is a quote).
	 */
	static List<String[]> csv (final Path file) throws IOException
	{
		List<String[]> rows = new ArrayList<String[]>();
		for (String line : Files.readAllLines(file, StandardCharsets.UTF_8))
		{
			if (line.trim().isEmpty() || line.startsWith("#"))
			{
				continue;
			}
			List<String> fields = new ArrayList<String>();
			StringBuilder field = new StringBuilder();
			boolean quoted = false;
			for (int i = 0; i < line.length(); i++)
			{
				char c = line.charAt(i);
				if (quoted)
				{
					if (c == '"' && i + 1 < line.length() && line.charAt(i + 1) == '"')
					{
						field.append('"');
						i++;
					}
					else if (c == '"')
					{
						quoted = false;
					}
					else
					{
						field.append(c);
					}
				}
				else if (c == '"')
				{
					quoted = true;
				}
				else if (c == ',')
				{
					fields.add(field.toString());
					field.setLength(0);
				}
				else
				{
					field.append(c);
				}
			}
			fields.add(field.toString());
			rows.add(fields.toArray(new String[0]));
		}
		return rows;
	}

	static Properties properties (final Path file) throws IOException
	{
		Properties p = new Properties();
		try (InputStream in = Files.newInputStream(file))
		{
			p.load(in);
		}
		return p;
	}

	/** Text escaped for XML content and attribute values. */
	static String escape (final String s)
	{
		if (s == null)
		{
			return "";
		}
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
