// Stand-in for SugarSync's server (the protocol of SugarSyncService): one user, Magic Briefcase files in a local folder (see README).
package com.zenvetra.sugarsync.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

public class SugarSyncServer {

	private final HttpServer server;
	private final File dir;
	private final String user;
	private final String password;
	private final Set<String> refreshTokens = Collections.synchronizedSet(new HashSet<String>());
	/**
	 * Tokens are kept until the server stops and never expire, unlike SugarSync's access tokens,
	 * which carry an expiration time.
	 */
	private final Set<String> accessTokens = Collections.synchronizedSet(new HashSet<String>());
	private final Set<String> publicFiles = Collections.synchronizedSet(new HashSet<String>());

	/** Serves on 127.0.0.1; port 0 takes a free one. */
	public SugarSyncServer(int port, File dir, String user, String password) throws IOException {
		this.dir = dir;
		this.user = user;
		this.password = password;
		dir.mkdirs();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", x -> {
			try {
				handle(x);
			} catch (Exception e) {
				e.printStackTrace();
				reply(x, 500, e.toString());
			}
		});
		server.start();
	}

	/** The base address to give the client (its "sugarsync.url" setting). */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Settings: sugarsync.port (8457), sugarsync.dir (target/sugarsync), sugarsync.user (coach@example.com), sugarsync.password. */
	public static void main(String[] args) throws IOException {
		SugarSyncServer s = new SugarSyncServer(Integer.getInteger("sugarsync.port", 8457),
				new File(System.getProperty("sugarsync.dir", "target/sugarsync")),
				System.getProperty("sugarsync.user", "coach@example.com"),
				Objects.requireNonNull(System.getProperty("sugarsync.password"), "set -Dsugarsync.password"));
		System.out.println("SugarSync stand-in at " + s.url() + ", files in " + s.dir.getAbsolutePath());
	}

	private void handle(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getRawPath();
		String method = x.getRequestMethod();
		String base = "http://" + x.getRequestHeaders().getFirst("Host");
		if (path.equals("/auth")) {
			String[] login = text(x).split("\n", 2);
			// Only a user name and password on two lines are checked, unlike SugarSync, whose
			// authorization request is XML and also needs the application's access keys.
			boolean ok = login.length == 2 && login[0].equals(user) && login[1].equals(password);
			reply(x, ok ? 200 : 401, ok ? token(refreshTokens) : "");
		} else if (path.equals("/token")) {
			boolean ok = refreshTokens.contains(text(x));
			reply(x, ok ? 200 : 401, ok ? token(accessTokens) : "");
		} else if (path.startsWith("/pub/") && publicFiles.contains(path.substring(5))) {
			sendFile(x, new File(dir, URLDecoder.decode(path.substring(5), "UTF-8")));
		} else if (!accessTokens.contains(x.getRequestHeaders().getFirst("Authorization"))) {
			reply(x, 401, "");
		} else if (path.equals("/user")) {
			reply(x, 200, base + "/folder");
		} else if (path.equals("/folder") && method.equals("GET")) {
			reply(x, 200, base + "/folder/contents");
		} else if (path.equals("/folder") && method.equals("POST")) {
			String name = text(x);
			File f = new File(dir, name);
			// Without overwrite a taken name gets a number: "clip.mp4" -> "clip (1).mp4"
			int dot = name.lastIndexOf('.') < 0 ? name.length() : name.lastIndexOf('.');
			for (int i = 1; f.exists() && !"overwrite".equals(x.getRequestURI().getQuery()); i++)
				f = new File(dir, name.substring(0, dot) + " (" + i + ")" + name.substring(dot));
			f.createNewFile();
			reply(x, 201, base + "/file/" + URLEncoder.encode(f.getName(), "UTF-8"));
		} else if (path.equals("/folder/contents")) {
			// Answers with tab-separated lines of link, size, modification time and name, where
			// SugarSync answers in XML.
			StringBuilder listing = new StringBuilder();
			for (File f : dir.listFiles())
				listing.append(base + "/file/" + URLEncoder.encode(f.getName(), "UTF-8")).append('\t').append(f.length())
						.append('\t').append(f.lastModified()).append('\t').append(f.getName()).append('\n');
			reply(x, 200, listing.toString());
		} else if (path.matches("/file/[^/]+/(data|publicLink)")) {
			String ref = path.split("/")[2];
			File f = new File(dir, URLDecoder.decode(ref, "UTF-8"));
			if (!f.isFile()) {
				reply(x, 404, "");
			} else if (path.endsWith("/publicLink")) {
				publicFiles.add(ref);
				reply(x, 200, base + "/pub/" + ref);
			} else if (method.equals("PUT")) {
				Files.copy(x.getRequestBody(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
				reply(x, 204, "");
			} else {
				sendFile(x, f);
			}
		} else {
			reply(x, 404, "");
		}
	}

	private static String token(Set<String> tokens) {
		String t = UUID.randomUUID().toString();
		tokens.add(t);
		return t;
	}

	private static String text(HttpExchange x) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = x.getRequestBody();
		in.transferTo(out);
		return out.toString("UTF-8");
	}

	private static void sendFile(HttpExchange x, File f) throws IOException {
		x.sendResponseHeaders(200, f.length() == 0 ? -1 : f.length());
		Files.copy(f.toPath(), x.getResponseBody());
		x.close();
	}

	private static void reply(HttpExchange x, int code, String text) throws IOException {
		byte[] b = text.getBytes("UTF-8");
		x.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		x.getResponseBody().write(b);
		x.close();
	}
}
