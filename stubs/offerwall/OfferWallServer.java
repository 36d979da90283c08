/*
 * Stand-in for the offer wall's server, which cannot be had here: a plain HTTP server on
 * 127.0.0.1 for the start and the tests. It speaks the protocol of OfferWallClient and
 * ReportSender: the form field msg holds the DES-encrypted request, whose rt picks the answer
 * (2 config, 1 offers, 3 points, 5 consume, 4 report); answers are {"msg": encrypted JSON} with
 * the request's orid given back, or {"error": ...}. The report addresses take plain form fields.
 * Offers come from a JSON file; the points balance rises on an offer's act report and falls on a
 * consume. It also serves the template zip, when one is set, and small files under /apk/
 * (after a short pause, as a download takes a moment).
 */
package offerwall;

import cn.domob.offer.wall.data.CodecUtil;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class OfferWallServer {
	private static final String KEY = "njwftxr,xjtxrfw.";
	private final HttpServer server;
	private final String base;
	private final String offers;
	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private final Set<String> orids = new HashSet<String>();
	private int balance;
	private int consumed;
	private String templateVersion = "";
	private byte[] templateZip;
	private boolean failing;
	private boolean wrongOrid;

	public OfferWallServer(File offersFile) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		offers = new String(Files.readAllBytes(offersFile.toPath()), "UTF-8").replace("{base}", base);
		server.createContext("/", this::handle);
		server.start();
	}

	public String endpoint() {
		return base + "/ow/android/a";
	}

	public String base() {
		return base;
	}

	public void stop() {
		server.stop(0);
	}

	/* "rt1", "rt2", ... for each API request and "erp:type", "arp:type", "crp:type" for reports. */
	public List<String> requests() {
		synchronized (requests) {
			return new ArrayList<String>(requests);
		}
	}

	public synchronized int balance() {
		return balance;
	}

	public synchronized void setTemplate(String version, byte[] zip) {
		templateVersion = version;
		templateZip = zip;
	}

	/* Offers, points and consume answer with an error object. */
	public synchronized void setFailing(boolean failing) {
		this.failing = failing;
	}

	/* Answers carry another orid than the request's. */
	public synchronized void setWrongOrid(boolean wrongOrid) {
		this.wrongOrid = wrongOrid;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body = new byte[0];
		int status = 200;
		try {
			Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
			if (path.equals("/ow/android/a")) {
				body = api(parse(CodecUtil.decrypt(KEY, form.get("msg")))).getBytes("UTF-8");
			} else if (path.startsWith("/ow/")) {
				report(path.substring(4).replace("sdk", ""), form);
			} else if (path.equals("/tpl.zip") && templateZip != null) {
				body = templateZip;
			} else if (path.startsWith("/apk/")) {
				// A download takes a moment, as it does from a real server.
				Thread.sleep(300);
				body = ("apk " + path).getBytes("UTF-8");
			} else {
				status = 404;
			}
		} catch (Exception e) {
			status = 500;
		}
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream os = exchange.getResponseBody();
		os.write(body);
		os.close();
	}

	private synchronized String api(Map<String, String> request) throws Exception {
		String rt = request.get("rt");
		requests.add("rt" + rt);
		String orid = wrongOrid ? request.get("orid") + "0" : request.get("orid");
		JSONObject answer = new JSONObject();
		if (failing && !"2".equals(rt) && !"4".equals(rt)) {
			return new JSONObject().put("sid", "stub")
					.put("error", new JSONObject().put("code", "500").put("text", "server failure")).toString();
		}
		answer.put("orid", orid);
		if ("2".equals(rt)) {
			boolean template = templateZip != null;
			answer.put("config", new JSONObject().put("orid", orid).put("arp", base + "/ow/sdkarp")
					.put("erp", base + "/ow/erp").put("crp", base + "/ow/crp")
					.put("model_v", template ? templateVersion : "").put("model_url", template ? base + "/tpl.zip" : ""));
		} else if ("1".equals(rt)) {
			answer = new JSONObject(offers).put("orid", orid).put("sid", "stub");
		} else if ("3".equals(rt)) {
			answer.put("point_changed", new JSONObject().put("point", balance + "").put("consumed", consumed + ""));
		} else if ("5".equals(rt)) {
			int cpt = Integer.parseInt(request.get("cpt"));
			int status;
			if (!orids.add(request.get("orid"))) {
				status = 3;
			} else if (cpt > balance) {
				status = 2;
			} else {
				status = 1;
				balance -= cpt;
				consumed += cpt;
			}
			answer.put("consume", new JSONObject().put("point", balance + "")
					.put("consumed", (1 == status ? cpt : 0) + "").put("status", status));
		}
		return new JSONObject().put("msg", CodecUtil.encrypt(KEY, answer.toString())).toString();
	}

	private synchronized void report(String address, Map<String, String> form) throws Exception {
		requests.add(address + ":" + form.get("type"));
		if ("act".equals(form.get("type"))) {
			JSONArray list = new JSONObject(offers).getJSONArray("todo_list");
			for (int i = 0; i < list.length(); i++) {
				if (list.getJSONObject(i).getString("id").equals(form.get("id"))) {
					balance += list.getJSONObject(i).getInt("point");
				}
			}
		}
	}

	private static Map<String, String> parse(String query) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return map;
	}
}
