/*
 * Stands in for the servers the app talks to, all on this machine (stubs/hosts points their names
 * at 127.0.0.1):
 *   port 80, plain HTTP: appserver.example (AppServer) and reporting.example (ReportingServer);
 *   port 443, HTTPS:     push.example (PushServer) and www.authenticom.net (DealerVaultServer).
 * Started inside the test JVM by tests and the launcher. Every request is recorded (records(),
 * target/stub-records/requests.log); replies are built from the files in stubs/data.
 */
package com.velteza.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServers
{
	/** Relative to the working directory, which must be the project root. */
	static final Path DATA_DIR = Paths.get("stubs", "data");
	static final Path KEY_STORE = Paths.get("target", "stub-tls.p12");
	static final char[] KEY_STORE_PASSWORD = "changeit".toCharArray();
	static final Path RECORDS_DIR = Paths.get("target", "stub-records");
	static final Path UPLOADS_DIR = RECORDS_DIR.resolve("uploads");
	private static final Path LOG = RECORDS_DIR.resolve("requests.log");

	private static StubServers sInstance;

	private final List<Record> mRecords = new ArrayList<Record>();
	private volatile boolean mLoginRefused;
	private volatile String mVersionXml;
	private HttpServer mHttp;
	private HttpsServer mHttps;
	private ExecutorService mPool;

	private StubServers ()
	{
	}

	/**
	 * Starts both servers unless they are running, and returns the one instance of this JVM. After
	 * stop(), it starts them again (the records and switches are kept).
	 */
	public static synchronized StubServers start ()
	{
		if (sInstance == null)
		{
			sInstance = new StubServers();
		}
		if (sInstance.mHttp == null)
		{
			try
			{
				sInstance.startServers();
			}
			catch (Exception e)
			{
				sInstance.stop();
				throw new IllegalStateException("stub servers did not start (working directory "
						+ Paths.get("").toAbsolutePath() + "): " + e, e);
			}
		}
		return sInstance;
	}

	/** Stops both servers and frees ports 80 and 443. */
	public void stop ()
	{
		synchronized (StubServers.class)
		{
			if (mHttp != null)
			{
				mHttp.stop(0);
				mHttp = null;
			}
			if (mHttps != null)
			{
				mHttps.stop(0);
				mHttps = null;
			}
			if (mPool != null)
			{
				mPool.shutdownNow();
				mPool = null;
			}
		}
	}

	/** The requests received so far, oldest first. */
	public List<Record> records ()
	{
		synchronized (mRecords)
		{
			return new ArrayList<Record>(mRecords);
		}
	}

	public void clearRecords ()
	{
		synchronized (mRecords)
		{
			mRecords.clear();
		}
	}

	/** While true, DealerLogin refuses every login (its result is empty). */
	public void setDealerVaultLoginRefused (final boolean refused)
	{
		mLoginRefused = refused;
	}

	boolean isDealerVaultLoginRefused ()
	{
		return mLoginRefused;
	}

	/** While not null, /content/version.xml answers this text instead of data/version.xml. */
	public void setVersionXml (final String xml)
	{
		mVersionXml = xml;
	}

	String versionXml ()
	{
		return mVersionXml;
	}

	private void startServers () throws Exception
	{
		if (!Files.isDirectory(DATA_DIR))
		{
			throw new IOException("no " + DATA_DIR + " here");
		}
		Files.createDirectories(UPLOADS_DIR);
		final SSLContext tls = tlsContext();

		final Map<String, Handler> plain = new HashMap<String, Handler>();
		plain.put("appserver.example", new AppServer(this));
		plain.put("reporting.example", new ReportingServer());
		final Map<String, Handler> secure = new HashMap<String, Handler>();
		secure.put("push.example", new PushServer());
		secure.put("www.authenticom.net", new DealerVaultServer(this));

		final InetAddress loopback = InetAddress.getByAddress("localhost", new byte[] { 127, 0, 0, 1 });
		mPool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		});
		// Created and started on a daemon thread: the servers' own threads inherit that, so they
		// never keep the JVM alive.
		final AtomicReference<Exception> failure = new AtomicReference<Exception>();
		Thread starter = new Thread(() -> {
			try
			{
				mHttp = HttpServer.create(new InetSocketAddress(loopback, 80), 50);
				mHttp.createContext("/", exchange -> serve(exchange, plain));
				mHttp.setExecutor(mPool);
				mHttps = HttpsServer.create(new InetSocketAddress(loopback, 443), 50);
				mHttps.setHttpsConfigurator(new HttpsConfigurator(tls));
				mHttps.createContext("/", exchange -> serve(exchange, secure));
				mHttps.setExecutor(mPool);
				mHttp.start();
				mHttps.start();
			}
			catch (Exception e)
			{
				failure.set(e);
			}
		}, "stub-server-start");
		starter.setDaemon(true);
		starter.start();
		starter.join();
		if (failure.get() != null)
		{
			throw failure.get();
		}
	}

	/** The HTTPS servers' key, from target/stub-tls.p12 (made by stubs/make-cert.sh if missing). */
	private static SSLContext tlsContext () throws Exception
	{
		if (!Files.exists(KEY_STORE))
		{
			Process p = new ProcessBuilder("sh", "stubs/make-cert.sh").inheritIO().start();
			if (p.waitFor() != 0 || !Files.exists(KEY_STORE))
			{
				throw new IOException("stubs/make-cert.sh did not make " + KEY_STORE);
			}
		}
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(KEY_STORE))
		{
			ks.load(in, KEY_STORE_PASSWORD);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, KEY_STORE_PASSWORD);
		SSLContext context;
		try
		{
			// The JDK's own TLS, even where another provider (Conscrypt) has been put first.
			context = SSLContext.getInstance("TLS", "SunJSSE");
		}
		catch (Exception e)
		{
			context = SSLContext.getInstance("TLS");
		}
		context.init(kmf.getKeyManagers(), null, null);
		return context;
	}

	private void serve (final HttpExchange exchange, final Map<String, Handler> hosts) throws IOException
	{
		Reply reply;
		try
		{
			String host = exchange.getRequestHeaders().getFirst("Host");
			host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
			byte[] body;
			try (InputStream in = exchange.getRequestBody())
			{
				body = in.readAllBytes();
			}
			Record request = new Record(host, exchange.getRequestMethod(),
					exchange.getRequestURI().getRawPath(), exchange.getRequestURI().getRawQuery(), body);
			record(request);
			Handler handler = hosts.get(host);
			reply = handler == null ? Reply.text(404, "no server for host " + host) : handler.handle(request);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			reply = Reply.text(500, "stub error: " + e);
		}
		exchange.getResponseHeaders().set("Content-Type", reply.contentType);
		exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(reply.body);
		}
	}

	private void record (final Record request) throws IOException
	{
		StringBuilder line = new StringBuilder();
		line.append(request.method).append(' ').append(request.host).append(' ').append(request.path);
		if (request.query != null)
		{
			line.append('?').append(request.query);
		}
		if (request.body.length > 0)
		{
			String text = asText(request.body);
			line.append(' ').append(text == null ? "<" + request.body.length + " bytes, binary>"
					: text.replace("\r", "\\r").replace("\n", "\\n"));
		}
		line.append('\n');
		synchronized (mRecords)
		{
			mRecords.add(request);
			Files.createDirectories(RECORDS_DIR);
			Files.write(LOG, line.toString().getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE,
					StandardOpenOption.APPEND);
		}
	}

	/** The bytes as UTF-8 text, or null when they are not text. */
	private static String asText (final byte[] bytes)
	{
		String text;
		try
		{
			text = StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(bytes)).toString();
		}
		catch (CharacterCodingException e)
		{
			return null;
		}
		for (char c : text.toCharArray())
		{
			if (c < 0x20 && c != '\t' && c != '\r' && c != '\n')
			{
				return null;
			}
		}
		return text;
	}

	/** One request as the stub received it. */
	public static final class Record
	{
		/** Host header without port, lower case. */
		public final String host;
		public final String method;
		/** Raw (undecoded) path. */
		public final String path;
		/** Raw (undecoded) query, null when the URL has none. */
		public final String query;
		public final byte[] body;

		Record (final String host, final String method, final String path, final String query, final byte[] body)
		{
			this.host = host;
			this.method = method;
			this.path = path;
			this.query = query;
			this.body = body;
		}

		public String bodyText ()
		{
			return new String(body, StandardCharsets.UTF_8);
		}

		/**
		 * The URL-decoded value of a query parameter, null when absent. A query piece without "="
		 * that decodes to "k=v&..." (how the app's activity reports append their extra fields) is
		 * searched too, after the plain parameters.
		 */
		public String param (final String name)
		{
			return param(query, name, true);
		}

		static String param (final String query, final String name, final boolean nested)
		{
			if (query == null)
			{
				return null;
			}
			String inner = null;
			for (String piece : query.split("&"))
			{
				int eq = piece.indexOf('=');
				if (eq >= 0)
				{
					if (decode(piece.substring(0, eq)).equals(name))
					{
						return decode(piece.substring(eq + 1));
					}
				}
				else if (nested && inner == null)
				{
					inner = param(decode(piece), name, false);
				}
			}
			return inner;
		}

		static String decode (final String s)
		{
			try
			{
				return URLDecoder.decode(s, StandardCharsets.UTF_8);
			}
			catch (IllegalArgumentException e)
			{
				return s;
			}
		}

		@Override
		public String toString ()
		{
			return method + " " + host + path + (query == null ? "" : "?" + query);
		}
	}

	/** One stand-in server: answers the requests for its host name. */
	interface Handler
	{
		Reply handle (Record request) throws Exception;
	}

	static final class Reply
	{
		final int status;
		final String contentType;
		final byte[] body;

		Reply (final int status, final String contentType, final byte[] body)
		{
			this.status = status;
			this.contentType = contentType;
			this.body = body;
		}

		static Reply text (final int status, final String text)
		{
			return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
		}

		static Reply ok ()
		{
			return text(200, "OK");
		}
	}
}
