// A small working replacement of the app's backend, for the tests and the start command: an HTTP server
// (the JDK's com.sun.net.httpserver) answering every URL the app requests, each answer computed from the
// in-memory state of one run (seeded from seed.json beside this file, handled in Backend) and the request.
// Answers use the envelope {"result":"E_SUCCESS","data":…} or {"result":"E_FAIL","desc":"…"}.
// SMS codes go to the log (smsCode(tel) reads them back); payments answer unpaid (setPurchase stands in).
package com.lanvora.shouji.student.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BackendServer {

	/** One request, as the handlers see it. */
	static final class Req {
		String method, host, path;
		final Map<String, String> params = new LinkedHashMap<>();
		final Map<String, Upload> files = new LinkedHashMap<>();
		final List<String> cookies = new ArrayList<>();
		String range;

		String p(String name) {
			String v = params.get(name);
			return v == null ? "" : v.trim();
		}
	}

	/** A file part of a multipart request. */
	static final class Upload {
		final String fileName;
		final byte[] bytes;

		Upload(String fileName, byte[] bytes) {
			this.fileName = fileName;
			this.bytes = bytes;
		}
	}

	/** An answer of E_FAIL with its desc. */
	static final class Fail extends RuntimeException {
		Fail(String desc) {
			super(desc);
		}
	}

	/** An answer sent as it is, outside the envelope. */
	static final class Raw {
		final String body;

		Raw(JsonElement body) {
			this.body = body.toString();
		}
	}

	interface Handler {
		Object handle(Req r);
	}

	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static final String RUNNING = "lanvora.stub.backend.stop";
	private static final List<String> LOG = Collections.synchronizedList(new ArrayList<>());
	private static HttpServer server;
	private static volatile Backend backend;

	private BackendServer() {
	}

	/** Starts on 127.0.0.1:80 with fresh state from the seed. */
	public static void start() {
		start(80);
	}

	/**
	 * Starts on 127.0.0.1:port with fresh state from the seed. A server still running, also one started by this class
	 * in another class loader (another Robolectric sandbox), is stopped first.
	 */
	public static synchronized void start(int port) {
		Object running = System.getProperties().get(RUNNING);
		if (running instanceof Runnable) {
			((Runnable) running).run();
		}
		try {
			backend = new Backend();
			routeTable = routes(backend);
			// It listens where the hosts setting (stubs/hosts) points the app's host names: 127.0.0.1 there.
			server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("www.studyapp.example"), port), 50);
			server.createContext("/", BackendServer::serve);
			server.setExecutor(Executors.newFixedThreadPool(8, r -> {
				Thread t = new Thread(r, "backend-stub");
				t.setDaemon(true);
				return t;
			}));
			server.start();
			System.getProperties().put(RUNNING, (Runnable) BackendServer::stop);
			log("backend listening on " + server.getAddress());
		} catch (IOException e) {
			throw new IllegalStateException("backend cannot listen on port " + port, e);
		}
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
			server = null;
			System.getProperties().remove(RUNNING);
			log("backend stopped");
		}
	}

	/** The last SMS code sent to this phone number (the SMS gateway writes it to the log), or null. */
	public static String smsCode(String tel) {
		Backend b = backend;
		if (b == null) {
			return null;
		}
		synchronized (b) {
			return b.smsCodes.get(tel);
		}
	}

	/** Every line the server has logged (in this class loader), oldest first. */
	public static List<String> log() {
		synchronized (LOG) {
			return new ArrayList<>(LOG);
		}
	}

	/** Marks a goods (a course package) as bought by the user, as a finished payment would. */
	public static void setPurchase(String uid, String goodsId) {
		setPurchase(uid, goodsId, null);
	}

	/** Marks one course of a goods as bought by the user (it then shows under 单课程 in my lessons). */
	public static void setPurchase(String uid, String goodsId, String courseId) {
		synchronized (backend) {
			backend.setPurchase(uid, goodsId, courseId);
		}
	}

	static void log(String line) {
		LOG.add(line);
		System.out.println("[backend] " + line);
	}

	/** Runs the server until the process ends: java …BackendServer [port] (default 80). */
	public static void main(String[] args) throws InterruptedException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 80);
		Thread.currentThread().join();
	}

	// ---------------------------------------------------------------- routing

	private static Map<String, Handler> routes(Backend b) {
		Map<String, Handler> m = new LinkedHashMap<>();
		// sso: accounts
		m.put("/login/mobileStudentLogin", b::login);
		m.put("/qqCallback/mobileStudent", b::qqLogin);
		m.put("/login/logout", b::logout);
		m.put("/smsCode/sendSmsCode", b::sendSmsCode);
		m.put("/register/mobileStudentRegister", b::register);
		m.put("/user/getPasswordMobileStudent", b::getPassword);
		m.put("/user/setPasswordMobileStudent", b::setPassword);
		// upload host
		m.put("/upload.php", b::uploadAvatar);
		m.put("/index.dfs.php", b::uploadQuestionImage);
		// mobileStudent
		m.put("/mobileStudent/tip", b::tip);
		m.put("/mobileStudent/index", b::home);
		m.put("/mobileStudent/getFreeCourse", b::freeCourse);
		m.put("/mobileStudent/getMyCourse", b::myCourse);
		m.put("/mobileStudent/getMySinCourse", b::mySingleCourse);
		m.put("/mobileStudent/GetCourseInfoByCid", b::courseInfo);
		m.put("/mobileStudent/MarkScore", b::markScore);
		m.put("/mobileStudent/getCourseChapter", b::courseChapter);
		m.put("/mobileStudent/getCourseInChapter", b::courseInChapter);
		m.put("/mobileStudent/GetViewCourseUserByCid", b::courseVisitors);
		m.put("/mobileStudent/mobileIndex", b::answerList);
		m.put("/mobileStudent/create", b::createQuestion);
		m.put("/mobileStudent/practiceAnalytics", b::practiceAnalytics);
		m.put("/mobileStudent/practiceScore", b::practiceScore);
		m.put("/mobileStudent/CountStudentMobileMyUnReadMessage", b::unreadCount);
		m.put("/mobileStudent/GetStudentMobileMessageUserList", b::messageList);
		m.put("/mobileStudent/GetMyMessageInfo", b::messageInfo);
		m.put("/mobileStudent/UpdateIsRead", b::messageRead);
		m.put("/mobileStudent/GetMyConfirmBindParents", b::bindParents);
		m.put("/mobileStudent/ConfirmBind", b::confirmBind);
		m.put("/mobileStudent/RefuseBind", b::refuseBind);
		m.put("/mobileStudent/GetUserInfoByUid", b::userInfo);
		m.put("/mobileStudent/UpdateMyInfo", b::updateMyInfo);
		m.put("/mobileStudent/GetAllGrade", b::grades);
		m.put("/mobileStudent/GetSchoolAreaData", b::schoolArea);
		m.put("/mobileStudent/GetSexs", b::sexes);
		m.put("/mobileStudent/checkInviteKey", b::checkInviteKey);
		m.put("/mobileStudent/getLeavewordList", b::leavewordList);
		m.put("/mobileStudent/GetPostComments", b::postComments);
		m.put("/mobileStudent/GetSimpleSpace", b::simpleSpace);
		m.put("/mobileStudent/praiseSpace", b::praiseSpace);
		m.put("/mobileStudent/GetSameSchoolUser", b::schoolFellows);
		m.put("/mobileStudent/GetLastVisitUsers", b::lastVisitors);
		m.put("/mobileStudent/checkIn", b::checkIn);
		m.put("/mobileStudent/exchangeQgcoinLog", b::exchangeLog);
		m.put("/mobileStudent/exchangeQgCoinInfo", b::exchangeInfo);
		m.put("/mobileStudent/exchangeQgCoin", b::exchange);
		// leave words
		m.put("/leaveword/publishLeaveword", b::publishLeaveword);
		m.put("/leaveword/createComment", b::createComment);
		m.put("/leaveword//leaveveword", b::deleteLeavewordOrComment);
		// watch time
		m.put("/analyticsVideo/videoStartMobileStudent", b::videoStart);
		m.put("/analyticsVideo/addVideoDataMobileStudent", b::videoData);
		// coins and payments
		m.put("/Mobile/GetRechargeList", b::rechargeList);
		m.put("/Mobile/GetRechargeListByOrderid", b::rechargeListByOrderid);
		m.put("/Mobile/Getbuylist", b::buyList);
		m.put("/apppay/recharge", b::recharge);
		return m;
	}

	private static volatile Map<String, Handler> routeTable;

	private static void serve(HttpExchange ex) throws IOException {
		try {
			Req r = read(ex);
			Backend b = backend;
			byte[] file = b.file(r.path);
			if (file != null && ("GET".equals(r.method) || "HEAD".equals(r.method))) {
				sendFile(ex, r, file, Backend.contentType(r.path));
				return;
			}
			Handler h = routeTable.get(r.path);
			if (h == null) {
				log(r.method + " " + r.host + r.path + " -> 404");
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				return;
			}
			String body;
			try {
				Object data;
				synchronized (b) {
					data = h.handle(r);
				}
				if (data instanceof Raw) {
					body = ((Raw) data).body;
				} else {
					JsonObject env = new JsonObject();
					env.addProperty("result", "E_SUCCESS");
					env.add("data", data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
					body = GSON.toJson(env);
				}
			} catch (Fail f) {
				JsonObject env = new JsonObject();
				env.addProperty("result", "E_FAIL");
				env.addProperty("desc", f.getMessage());
				body = GSON.toJson(env);
			}
			log(r.method + " " + r.host + r.path + " " + r.params.keySet() + " -> " + abbreviate(body));
			send(ex, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			// the client went away (the download client reads only the headers of its length probe)
		} finally {
			ex.close();
		}
	}

	private static String abbreviate(String s) {
		return s.length() > 300 ? s.substring(0, 300) + "…" : s;
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

	/** Sends a stored or generated file, honouring a single Range (206 with Content-Range). */
	private static void sendFile(HttpExchange ex, Req r, byte[] file, String type) throws IOException {
		int len = file.length, from = 0, to = len - 1, status = 200;
		Matcher m = r.range == null ? null : RANGE.matcher(r.range.trim());
		if (m != null && m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
			if (m.group(1).isEmpty()) {
				from = Math.max(0, len - Integer.parseInt(m.group(2)));
			} else {
				from = (int) Math.min(Long.parseLong(m.group(1)), Integer.MAX_VALUE);
				if (!m.group(2).isEmpty()) {
					to = (int) Math.min(Long.parseLong(m.group(2)), len - 1);
				}
			}
			if (from >= len || from > to) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + len);
				log(r.method + " " + r.host + r.path + " Range " + r.range + " -> 416");
				send(ex, 416, "text/plain", new byte[0]);
				return;
			}
			status = 206;
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + len);
		}
		log(r.method + " " + r.host + r.path + (r.range == null ? "" : " Range " + r.range) + " -> " + status);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		int count = to - from + 1;
		if ("HEAD".equals(r.method)) {
			ex.getResponseHeaders().set("Content-Length", Integer.toString(count));
			ex.sendResponseHeaders(status, -1);
			return;
		}
		ex.sendResponseHeaders(status, count);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(file, from, count);
		}
	}

	// ---------------------------------------------------------------- request parsing

	private static Req read(HttpExchange ex) throws IOException {
		Req r = new Req();
		r.method = ex.getRequestMethod();
		r.host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
		r.path = ex.getRequestURI().getRawPath();
		r.range = ex.getRequestHeaders().getFirst("Range");
		parseForm(ex.getRequestURI().getRawQuery(), r.params);
		List<String> cookieHeaders = ex.getRequestHeaders().get("Cookie");
		if (cookieHeaders != null) {
			for (String h : cookieHeaders) {
				for (String pair : h.split(";")) {
					int eq = pair.indexOf('=');
					String value = (eq < 0 ? pair : pair.substring(eq + 1)).trim();
					if (!value.isEmpty()) {
						r.cookies.add(value);
					}
				}
			}
		}
		byte[] body = readAll(ex.getRequestBody());
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		if (body.length > 0) {
			if (type.startsWith("multipart/form-data")) {
				parseMultipart(body, type, r);
			} else {
				parseForm(new String(body, StandardCharsets.UTF_8), r.params);
			}
		}
		return r;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	private static void parseForm(String s, Map<String, String> into) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	private static final Pattern DISPOSITION_NAME = Pattern.compile("\\bname=\"([^\"]*)\"");
	private static final Pattern DISPOSITION_FILE = Pattern.compile("\\bfilename=\"([^\"]*)\"");

	private static void parseMultipart(byte[] body, String type, Req r) {
		Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
		if (!bm.find()) {
			return;
		}
		byte[] delimiter = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0) {
			int start = pos + delimiter.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			start += 2; // CRLF after the delimiter
			int next = indexOf(body, delimiter, start);
			if (next < 0) {
				break;
			}
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headersEnd < 0 || headersEnd > next) {
				break;
			}
			String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
			int dataStart = headersEnd + 4, dataEnd = next - 2; // CRLF before the next delimiter
			byte[] data = java.util.Arrays.copyOfRange(body, dataStart, Math.max(dataStart, dataEnd));
			Matcher nm = DISPOSITION_NAME.matcher(headers);
			if (nm.find()) {
				Matcher fm = DISPOSITION_FILE.matcher(headers);
				if (fm.find()) {
					r.files.put(nm.group(1), new Upload(fm.group(1), data));
				} else {
					r.params.put(nm.group(1), new String(data, StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer:
		for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[i + j] != needle[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
