package com.bradaza.gcframework.standin;

import com.bradaza.gcframework.config.FrameworkConstants;
import com.bradaza.gcframework.utils.CipherUtil;
import com.bradaza.gcframework.utils.HashUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

/**
 * Stand-in for the SDK server (not rebuilt here): a plain HTTP server on 127.0.0.1 speaking the
 * SDK protocol (CipherUtil bodies, {"errCode","msg","data"} replies), answering from what it was
 * sent. It binds accounts, keeps roles and avatar URLs, creates pay orders (never paid), takes
 * redeem codes, data and crash logs and OSS uploads, and serves server lists and a questionnaire page; /blank
 * answers an empty text, as a server with nothing to say. Primary paths
 * (/init, ...) and the fallback paths (/platformHome-api/rest/init, ...) are the same endpoints.
 * Start with start() (port 18080, named by the shipped init properties), stop with stop().
 */
public class SdkServerStandIn {

	public static final int PORT = 18080;

	/** One request as received: path and plain body. */
	public static class Received {
		public final String path;
		public final String body;

		Received(String path, String body) {
			this.path = path;
			this.body = body;
		}
	}

	private static SdkServerStandIn running;

	private final HttpServer server;
	private final String base;
	private final List<Received> received = Collections.synchronizedList(new ArrayList<Received>());
	private final Map<String, String> accounts = new HashMap<>();
	private final Map<String, JsonObject> orders = new HashMap<>();
	private final Map<String, String> avatars = new HashMap<>();
	private final Map<String, byte[]> objects = new HashMap<>();
	private final List<String> redeemed = new ArrayList<>();
	private int orderCount;

	private SdkServerStandIn(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		base = "http://127.0.0.1:" + port;
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	public static synchronized SdkServerStandIn start() throws IOException {
		if (running == null) {
			running = new SdkServerStandIn(PORT);
		}
		return running;
	}

	public static synchronized void stop() {
		if (running != null) {
			running.server.stop(0);
			running = null;
		}
	}

	public String getBase() {
		return base;
	}

	/** Requests received so far whose path ends with the given tail. */
	public List<Received> received(String pathTail) {
		List<Received> list = new ArrayList<>();
		synchronized (received) {
			for (Received r : received) {
				if (r.path.endsWith(pathTail)) {
					list.add(r);
				}
			}
		}
		return list;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] raw = readAll(exchange.getRequestBody());
		try {
			if (path.startsWith("/oss/")) {
				oss(exchange, path, raw);
			} else if (path.equals("/question")) {
				String query = exchange.getRequestURI().getRawQuery();
				received.add(new Received(path, query == null ? "" : query));
				exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
				reply(exchange, 200, "<html><body><p>Questionnaire</p><button onclick=\"android.close()\">OK</button></body></html>"
						.getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/blank")) {
				received.add(new Received(path, ""));
				reply(exchange, 200, CipherUtil.encrypt(FrameworkConstants.encryptKeyB, ""));
			} else if (path.startsWith("/serverlist/")) {
				received.add(new Received(path, ""));
				reply(exchange, 200, serverList(path).toString().getBytes(StandardCharsets.UTF_8));
			} else {
				String plain = CipherUtil.decrypt(FrameworkConstants.encryptKeyB, new String(raw, StandardCharsets.UTF_8));
				received.add(new Received(path, plain));
				JsonObject reply = answer(path.substring(path.lastIndexOf('/') + 1), JsonParser.parseString(plain).getAsJsonObject());
				if (reply == null) {
					reply(exchange, 404, new byte[0]);
				} else {
					reply(exchange, 200, CipherUtil.encrypt(FrameworkConstants.encryptKeyB, reply.toString()));
				}
			}
		} catch (RuntimeException e) {
			reply(exchange, 400, new byte[0]);
		}
	}

	private synchronized JsonObject answer(String endpoint, JsonObject req) {
		JsonObject data = new JsonObject();
		if (endpoint.startsWith("dsp_")) {
			return result(0, "ok", null);
		}
		switch (endpoint) {
			case "init":
				for (String flag : new String[]{"enableLog", "enableApp", "enableData", "enableServer", "enableLogin", "enablePay", "enableUploadAvatar"}) {
					data.addProperty(flag, "1");
				}
				data.addProperty("isOfficial", "0");
				data.addProperty("enableActivity", "0");
				data.addProperty("enableLocalLog", "0");
				data.addProperty("payType", "[1]");
				data.addProperty("sdkVersion", FrameworkConstants.sdkVersion);
				data.addProperty("dataUrl", base + "/dsp-logreceive");
				data.addProperty("logUrl", base + "/dsp-logreceive");
				data.addProperty("serverUrl", base + "/serverlist");
				data.addProperty("backupServerUrl", base + "/serverlist");
				data.addProperty("redeemCodeUrl", base + "/redeemCode");
				data.addProperty("questionUrl", base + "/question");
				data.addProperty("ossConfig", base + "/oss");
				return result(0, "ok", data);
			case "binding": {
				String userId = string(req, "channelUserId");
				if (userId.isEmpty()) {
					return result(1, "channelUserId missing", null);
				}
				String openId = HashUtil.hash(string(req, "channelType") + ":" + userId);
				boolean registered = accounts.containsKey(openId);
				accounts.put(openId, "gc_" + userId);
				data.addProperty("gcOpenId", openId);
				data.addProperty("gcUserName", "gc_" + userId);
				data.addProperty("gcToken", UUID.randomUUID().toString());
				data.addProperty("action", registered ? FrameworkConstants.actionLogin : FrameworkConstants.actionRegister);
				data.add("extra", new JsonObject());
				return result(0, "ok", data);
			}
			case "uploadRoles":
				return result(accounts.containsKey(string(req, "gcOpenId")) ? 0 : 1, "ok", null);
			case "recharge": {
				if (!accounts.containsKey(string(req, "gcOpenId"))) {
					return result(1, "unknown account", null);
				}
				String orderId = "GC" + System.currentTimeMillis() + "_" + (++orderCount);
				JsonObject order = new JsonObject();
				order.addProperty("gcOrderId", orderId);
				order.addProperty("rechargeAmount", req.has("rechargeAmount") ? req.get("rechargeAmount").getAsInt() : 0);
				order.addProperty("productId", string(req, "productId"));
				order.addProperty("status", "unpaid");
				orders.put(orderId, order);
				data.addProperty("gcOrderId", orderId);
				data.addProperty("callbackUrl", base + "/payNotify");
				data.addProperty("productId", string(req, "productId"));
				data.add("result", order.deepCopy());
				return result(0, "ok", data);
			}
			case "rechargeCancel": {
				JsonObject order = orders.get(string(req, "gcOrderId"));
				if (order == null) {
					return result(1, "unknown order", null);
				}
				order.addProperty("status", "30".equals(string(req, "failChargeType")) ? "cancelled" : "failed");
				return result(0, "ok", null);
			}
			case "uploadPictures":
				avatars.put(string(req, "gcOpenId") + "/" + string(req, "roleId"), string(req, "fileUrl"));
				return result(0, "ok", null);
			case "queryPictures": {
				JsonArray list = new JsonArray();
				for (String roleId : string(req, "roleId").split(",")) {
					String url = avatars.get(string(req, "gcOpenId") + "/" + roleId);
					JsonObject item = new JsonObject();
					item.addProperty("roleId", roleId);
					item.addProperty("url", url == null ? "" : url);
					item.addProperty("errCode", url == null ? 1 : 0);
					item.addProperty("msg", url == null ? "no picture" : "ok");
					list.add(item);
				}
				return result(0, "ok", list);
			}
			case "redeemCode": {
				String code = string(req, "activityCode");
				String key = string(req, "gcOpenId") + "/" + code;
				if (code.isEmpty() || redeemed.contains(key)) {
					return result(code.isEmpty() ? 1 : 2, code.isEmpty() ? "empty code" : "code already used", null);
				}
				redeemed.add(key);
				return result(0, "ok", new JsonArray());
			}
			default:
				return null;
		}
	}

	private JsonObject serverList(String path) {
		// /serverlist/{gameId}/{channelId}/{gameVersion}/index.json
		String[] parts = path.split("/");
		JsonObject list = new JsonObject();
		list.addProperty("gameId", parts.length > 2 ? parts[2] : "");
		list.addProperty("channelId", parts.length > 3 ? parts[3] : "");
		list.addProperty("gameVersion", parts.length > 4 ? parts[4] : "");
		JsonArray servers = new JsonArray();
		JsonObject server = new JsonObject();
		server.addProperty("serverId", "1");
		server.addProperty("serverName", "Server 1");
		servers.add(server);
		list.add("servers", servers);
		return list;
	}

	private void oss(HttpExchange exchange, String path, byte[] raw) throws IOException {
		synchronized (this) {
			if ("PUT".equals(exchange.getRequestMethod())) {
				objects.put(path, raw);
				received.add(new Received(path, raw.length + " bytes"));
				reply(exchange, 200, new byte[0]);
				return;
			}
		}
		byte[] object = objects.get(path);
		reply(exchange, object == null ? 404 : 200, object == null ? new byte[0] : object);
	}

	private static JsonObject result(int errCode, String msg, JsonElement data) {
		JsonObject result = new JsonObject();
		result.addProperty("errCode", errCode);
		result.addProperty("msg", msg);
		if (data != null) {
			result.add("data", data);
		}
		return result;
	}

	private static String string(JsonObject req, String key) {
		return req.has(key) && !req.get(key).isJsonNull() ? req.get(key).getAsString() : "";
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
