package com.selnorio.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the iQiyi game servers the SDK's ping-backs reach (the placeholder hosts map to 127.0.0.1 in the test
 * hosts file), on port 443 (TLS, a certificate made with the JDK's keytool for pingback.example, gameapi.example,
 * api.gamesdk.example, gameinfo.example and log-tracker.example): the game catalogue (game.info, GameInfo/info)
 * answers from the games registered with {@link #addGame}; the ping-back collector keeps each query it receives.
 * {@link #clientContext()} trusts that certificate; bingo's LogUploadServer serves TLS with it too.
 */
public class GameInfoServers {

	public final List<Map<String, String>> pingBacks = new CopyOnWriteArrayList<>();
	private final Map<String, String[]> games = new HashMap<>();
	private HttpsServer https;
	private SSLContext ssl;

	/** op_group and op_mode as the catalogue stores them; sex is the game's role-sex attribute. */
	public void addGame(String id, String name, String qipuId, String opGroup, String opMode, int sex) {
		games.put(id, new String[] {name, qipuId, opGroup, opMode, String.valueOf(sex)});
	}

	public void start() throws Exception {
		https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(clientContext()));
		https.createContext("/ver2/production/game.info", ex -> {
			String[] g = games.get(query(ex).get("id"));
			answer(ex, g == null ? "{\"ret\":\"404\"}" : "{\"ret\":\"200\",\"data\":{\"game_name\":\"" + g[0]
					+ "\",\"qipu_id\":\"" + g[1] + "\",\"op_group\":\"" + g[2] + "\",\"op_mode\":\"" + g[3] + "\"}}");
		});
		https.createContext("/sdk/android/GameInfo/info", ex -> {
			String[] g = games.get(query(ex).get("game_id"));
			answer(ex, g == null ? "{\"data\":null}" : "{\"data\":{\"game_sex_attribute\":\"" + g[4] + "\"}}");
		});
		https.createContext("/v5/yx/yxfc", ex -> {
			pingBacks.add(query(ex));
			answer(ex, "");
		});
		https.start();
	}

	public synchronized SSLContext clientContext() throws Exception {
		if (ssl == null) {
			File dir = Files.createTempDirectory("pingback-tls").toFile();
			File store = new File(dir, "pingback.p12");
			Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
					"-alias", "pingback", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
					"-dname", "CN=pingback.example", "-ext", "SAN=dns:pingback.example,dns:gameapi.example,"
					+ "dns:api.gamesdk.example,dns:gameinfo.example,dns:log-tracker.example", "-storetype", "PKCS12",
					"-keystore", store.getPath(), "-storepass", "changeit", "-keypass", "changeit")
					.redirectErrorStream(true).start();
			keytool.getInputStream().readAllBytes();
			if (keytool.waitFor() != 0) {
				throw new IllegalStateException("keytool failed");
			}
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (FileInputStream in = new FileInputStream(store)) {
				ks.load(in, "changeit".toCharArray());
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
			kmf.init(ks, "changeit".toCharArray());
			TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX");
			tmf.init(ks);
			ssl = SSLContext.getInstance("TLS", "SunJSSE");
			ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
			store.delete();
			dir.delete();
		}
		return ssl;
	}

	public static Map<String, String> query(HttpExchange ex) {
		Map<String, String> q = new HashMap<>();
		String raw = ex.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				q.put(URLDecoder.decode(pair.substring(0, eq), java.nio.charset.StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), java.nio.charset.StandardCharsets.UTF_8));
			}
		}
		return q;
	}

	private static void answer(HttpExchange ex, String body) {
		try {
			byte[] bytes = body.getBytes("UTF-8");
			ex.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(bytes);
			}
		} catch (Exception e) {
			ex.close();
		}
	}

	public void stop() {
		if (https != null) {
			https.stop(0);
		}
	}
}
