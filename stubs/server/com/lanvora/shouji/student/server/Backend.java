// State and handlers of the stand-in backend (see BackendServer): one run's data, seeded from seed.json,
// and one small method per URL the app requests, each building its answer from that data and the request.
package com.lanvora.shouji.student.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.lanvora.shouji.student.server.BackendServer.Fail;
import com.lanvora.shouji.student.server.BackendServer.Raw;
import com.lanvora.shouji.student.server.BackendServer.Req;
import com.lanvora.shouji.student.server.BackendServer.Upload;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

final class Backend {

	static final String WWW = "http://www.studyapp.example", UPLOAD = "http://upload.studyapp.example";
	private static final Pattern OWN_FILE = Pattern.compile(
			"^http://(?:www\\.studyapp\\.example|upload\\.studyapp\\.example|download\\.example)(/files/[^?#\\s]+)$");
	private static final Pattern TEL = Pattern.compile("1\\d{10}");

	private final JsonObject db;
	private final JsonObject config;
	final Map<String, String> smsCodes = new HashMap<>();
	private final Map<String, String> sessions = new HashMap<>(); // verify (mobilecookie) -> uid
	private final Map<String, BitSet> watched = new HashMap<>(); // uid|cid -> seconds seen
	private final Map<String, byte[]> uploaded = new HashMap<>(); // /files/… -> bytes
	private final Map<String, Upload> pendingAvatars = new HashMap<>(); // upload.php name -> file
	private final Set<String> generated = new HashSet<>(); // /files/… named by the data
	private final SecureRandom random = new SecureRandom();
	private int seq = 10000;

	Backend() {
		db = JsonParser.parseString(readSeed()).getAsJsonObject();
		config = db.getAsJsonObject("config");
		for (JsonObject w : list("watch")) {
			BitSet seen = new BitSet();
			for (String range : str(w, "seconds").split(",")) {
				if (!range.isEmpty()) {
					String[] ft = range.split("-");
					seen.set(Integer.parseInt(ft[0]), Integer.parseInt(ft[ft.length - 1]) + 1);
				}
			}
			watched.put(str(w, "uid") + "|" + str(w, "cid"), seen);
			w.remove("seconds");
		}
		noteFiles(db);
	}

	private static String readSeed() {
		try (InputStream in = Backend.class.getResourceAsStream("seed.json")) {
			if (in != null) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				in.transferTo(out);
				return out.toString(StandardCharsets.UTF_8);
			}
			Path beside = Paths.get("stubs/server/com/lanvora/shouji/student/server/seed.json");
			return Files.readString(beside, StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new IllegalStateException("seed.json not found beside the backend", e);
		}
	}

	/** Every picture and video URL the data names is served (generated) by path. */
	private void noteFiles(JsonElement e) {
		if (e.isJsonObject()) {
			e.getAsJsonObject().entrySet().forEach(en -> noteFiles(en.getValue()));
		} else if (e.isJsonArray()) {
			e.getAsJsonArray().forEach(this::noteFiles);
		} else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
			noteUrl(e.getAsString());
		}
	}

	private String noteUrl(String url) {
		Matcher m = OWN_FILE.matcher(url);
		if (m.matches()) {
			generated.add(m.group(1));
		}
		return url;
	}

	// ---------------------------------------------------------------- files

	synchronized byte[] file(String path) {
		byte[] up = uploaded.get(path);
		if (up != null) {
			return up;
		}
		if (!generated.contains(path)) {
			return null;
		}
		int seed = path.hashCode();
		if (path.endsWith(".mp4")) {
			// a small stand-in video: an mp4 "ftyp" box, then bytes derived from the path
			byte[] b = new byte[96 * 1024 + Math.floorMod(seed, 4096)];
			byte[] head = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
			java.util.Random r = new java.util.Random(seed);
			r.nextBytes(b);
			System.arraycopy(head, 0, b, 0, head.length);
			return b;
		}
		return png(32, 32, 0xFF000000 | (seed & 0xFFFFFF));
	}

	static String contentType(String path) {
		String p = path.toLowerCase();
		return p.endsWith(".mp4") ? "video/mp4" : p.endsWith(".jpg") || p.endsWith(".jpeg") ? "image/jpeg" : "image/png";
	}

	/** A solid-colour PNG. */
	private static byte[] png(int w, int h, int argb) {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < h; y++) {
			raw.write(0);
			for (int x = 0; x < w; x++) {
				raw.write(argb >> 16 & 255);
				raw.write(argb >> 8 & 255);
				raw.write(argb & 255);
			}
		}
		Deflater d = new Deflater();
		d.setInput(raw.toByteArray());
		d.finish();
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		while (!d.finished()) {
			z.write(buf, 0, d.deflate(buf));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(new byte[] {(byte) 137, 'P', 'N', 'G', 13, 10, 26, 10});
		byte[] ihdr = {0, 0, 0, 0, 0, 0, 0, 0, 8, 2, 0, 0, 0};
		ihdr[2] = (byte) (w >> 8);
		ihdr[3] = (byte) w;
		ihdr[6] = (byte) (h >> 8);
		ihdr[7] = (byte) h;
		chunk(out, "IHDR", ihdr);
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		int n = data.length;
		out.writeBytes(new byte[] {(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n});
		out.writeBytes(t);
		out.writeBytes(data);
		long c = crc.getValue();
		out.writeBytes(new byte[] {(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
	}

	// ---------------------------------------------------------------- data helpers

	private JsonArray arr(String name) {
		return db.getAsJsonArray(name);
	}

	private List<JsonObject> list(String name) {
		return objects(arr(name));
	}

	private static List<JsonObject> objects(JsonArray a) {
		List<JsonObject> l = new ArrayList<>();
		if (a != null) {
			a.forEach(e -> l.add(e.getAsJsonObject()));
		}
		return l;
	}

	private List<JsonObject> where(String name, Predicate<JsonObject> p) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject o : list(name)) {
			if (p.test(o)) {
				l.add(o);
			}
		}
		return l;
	}

	private JsonObject by(String name, String key, String value) {
		if (value == null || value.isEmpty()) {
			return null;
		}
		for (JsonObject o : list(name)) {
			if (value.equals(str(o, key))) {
				return o;
			}
		}
		return null;
	}

	static String str(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	private static int num(JsonObject o, String key) {
		try {
			return Integer.parseInt(str(o, key));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static int toInt(String s, int fallback) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	/** A JSON object from key, value pairs (strings, numbers, booleans or JSON). */
	static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			Object v = kv[i + 1];
			String k = (String) kv[i];
			if (v instanceof JsonElement) {
				o.add(k, (JsonElement) v);
			} else if (v instanceof Number) {
				o.addProperty(k, (Number) v);
			} else if (v instanceof Boolean) {
				o.addProperty(k, (Boolean) v);
			} else {
				o.addProperty(k, v == null ? "" : v.toString());
			}
		}
		return o;
	}

	private static JsonArray array(List<? extends JsonElement> l) {
		JsonArray a = new JsonArray();
		l.forEach(a::add);
		return a;
	}

	private static <T> List<T> page(List<T> all, String page, String size, int defaultSize) {
		int p = Math.max(1, toInt(page, 1)), s = Math.max(1, toInt(size, defaultSize));
		int from = Math.min(all.size(), (p - 1) * s);
		return new ArrayList<>(all.subList(from, Math.min(all.size(), from + s)));
	}

	/** The items after the one whose key is lastId (all from the start when lastId is empty), at most size. */
	private static List<JsonObject> after(List<JsonObject> all, String key, String lastId, String size, int defaultSize) {
		int from = 0;
		if (!lastId.isEmpty() && !"0".equals(lastId)) {
			from = all.size();
			for (int i = 0; i < all.size(); i++) {
				if (lastId.equals(str(all.get(i), key))) {
					from = i + 1;
					break;
				}
			}
		}
		int s = Math.max(1, toInt(size, defaultSize));
		return new ArrayList<>(all.subList(from, Math.min(all.size(), from + s)));
	}

	private String nextId() {
		return Integer.toString(++seq);
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private static String time(long seconds) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(seconds * 1000));
	}

	private static String today() {
		return LocalDate.now().toString();
	}

	private static String orderId(String prefix) {
		return prefix + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}

	// ---------------------------------------------------------------- users

	private JsonObject user(String uid) {
		return by("users", "uid", uid);
	}

	/** The signed-in user of the request's cookie (mobilecookie) or verify param, or null. */
	private JsonObject me(Req r) {
		for (String c : r.cookies) {
			if (sessions.containsKey(c)) {
				return user(sessions.get(c));
			}
		}
		String verify = r.p("verify");
		return sessions.containsKey(verify) ? user(sessions.get(verify)) : null;
	}

	/** The acting user: by the cookie, else by the uid param named; E_FAIL when there is none. */
	private JsonObject actor(Req r, String uidParam) {
		JsonObject u = me(r);
		if (u == null && uidParam != null) {
			u = user(r.p(uidParam));
		}
		if (u == null) {
			throw new Fail("请先登录");
		}
		return u;
	}

	private String signIn(JsonObject u) {
		byte[] b = new byte[16];
		random.nextBytes(b);
		StringBuilder token = new StringBuilder();
		for (byte x : b) {
			token.append(String.format("%02x", x));
		}
		sessions.put(token.toString(), str(u, "uid"));
		BackendServer.log("signed in uid " + str(u, "uid"));
		return token.toString();
	}

	private String schoolName(JsonObject u) {
		JsonObject school = by("schools", "code", str(u, "school"));
		return school != null ? str(school, "name") : str(u, "school");
	}

	private String gradeName(String gradeId) {
		return str(by("grades", "grade_id", gradeId), "grade_name");
	}

	private int checkinStepNow(JsonObject u) {
		String day = str(u, "checkinDay");
		boolean current = day.equals(today()) || day.equals(LocalDate.now().minusDays(1).toString());
		return current ? num(u, "checkinStep") : 0;
	}

	private JsonObject userModel(JsonObject u, String verify) {
		int count = num(u, "invite_count"), max = num(config, "inviteMax");
		return obj("uid", str(u, "uid"), "verify", verify, "nickName", str(u, "nickName"), "realName", str(u, "realName"),
				"avatar", str(u, "avatar"), "grade", str(u, "grade"), "school", schoolName(u), "qq", str(u, "qq"),
				"qgnum", str(u, "qgnum"), "qgcoin", str(u, "qgcoin"), "checkinStep", "" + checkinStepNow(u),
				"inviteKey", str(u, "inviteKey"), "inviteFriendsContent", str(config, "inviteFriendsContent"),
				"status_free", count >= max ? "1" : "0", "invite_count", "" + count, "invite_max", "" + max,
				"invite_free_text", count >= max ? "已获得邀请奖励" : "再邀请" + (max - count) + "位好友注册，即可免费学习一门课程");
	}

	private static String age(String birth) {
		try {
			LocalDate b = LocalDate.parse(birth, DateTimeFormatter.BASIC_ISO_DATE);
			return Integer.toString(java.time.Period.between(b, LocalDate.now()).getYears());
		} catch (RuntimeException e) {
			return "";
		}
	}

	/** A user as the lists of people show one (visitors, schoolmates, course viewers, leave words). */
	private JsonObject person(JsonObject u, Object... more) {
		JsonObject o = obj("uid", str(u, "uid"), "nickname", str(u, "nickName"), "realname", str(u, "realName"),
				"avatar", str(u, "avatar"));
		JsonObject extra = obj(more);
		extra.entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
		return o;
	}

	// ---------------------------------------------------------------- accounts (sso)

	Object login(Req r) {
		JsonObject u = by("users", "userName", r.p("userName"));
		if (u == null || str(u, "password").isEmpty() || !str(u, "password").equals(r.params.get("password"))) {
			throw new Fail("用户名或密码错误");
		}
		return userModel(u, signIn(u));
	}

	/**
	 * Here openId and accessToken are only checked for being non-empty, and the token is never
	 * checked with Tencent's service, so any such pair signs in. An openId seen for the first time
	 * makes a new user named after its uid.
	 */
	Object qqLogin(Req r) {
		String openId = r.p("openId");
		if (openId.isEmpty() || r.p("accessToken").isEmpty()) {
			throw new Fail("QQ授权失败，请重新登录");
		}
		JsonObject u = by("users", "openid", openId);
		if (u == null) {
			u = newUser("", "", openId);
			u.addProperty("nickName", "QQ用户" + str(u, "uid"));
		}
		return userModel(u, signIn(u));
	}

	private JsonObject newUser(String tel, String password, String openid) {
		String uid = nextId();
		JsonObject u = obj("uid", uid, "userName", tel, "password", password, "openid", openid, "nickName", "",
				"realName", "", "avatar", noteUrl(WWW + "/files/avatar/default.png"), "gender", "", "birth", "",
				"grade", "", "school", "", "qq", "", "qgnum", 0, "qgcoin", 0, "des", "", "inviteKey", "8" + uid,
				"invitedBy", "", "invite_count", 0, "addtime", now(), "parents", new JsonArray(),
				"praisedBy", new JsonArray(), "checkinStep", 0, "checkinDay", "");
		arr("users").add(u);
		BackendServer.log("new user uid " + uid + (tel.isEmpty() ? " openid " + openid : " tel " + tel));
		return u;
	}

	Object logout(Req r) {
		JsonObject u = me(r);
		if (u == null) {
			throw new Fail("请先登录");
		}
		sessions.keySet().removeAll(r.cookies);
		sessions.remove(r.p("verify"));
		BackendServer.log("signed out uid " + str(u, "uid"));
		return true;
	}

	private void sendCode(String tel) {
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(tel, code);
		BackendServer.log("SMS to " + tel + ": 验证码 " + code + "，10分钟内有效");
	}

	private void checkCode(String tel, String code) {
		if (code.isEmpty() || !code.equals(smsCodes.get(tel))) {
			throw new Fail("验证码错误");
		}
		smsCodes.remove(tel);
	}

	Object sendSmsCode(Req r) {
		String tel = r.p("tel");
		if (!TEL.matcher(tel).matches()) {
			throw new Fail("手机号格式不正确");
		}
		if (by("users", "userName", tel) != null) {
			throw new Fail("该手机号已注册");
		}
		sendCode(tel);
		return "";
	}

	Object register(Req r) {
		String tel = r.p("userName"), password = r.p("password");
		if (!TEL.matcher(tel).matches()) {
			throw new Fail("手机号格式不正确");
		}
		if (by("users", "userName", tel) != null) {
			throw new Fail("该手机号已注册");
		}
		if (password.length() < 6 || password.length() > 12) {
			throw new Fail("密码为6到12位");
		}
		// a code is checked when one is sent: the register screen itself registers without one
		if (r.params.containsKey("telCode")) {
			checkCode(tel, r.p("telCode"));
		}
		JsonObject u = newUser(tel, password, "");
		return userModel(u, signIn(u));
	}

	Object getPassword(Req r) {
		String tel = r.p("tel");
		if (by("users", "userName", tel) == null) {
			throw new Fail("该手机号未注册");
		}
		sendCode(tel);
		return "";
	}

	Object setPassword(Req r) {
		String tel = r.p("tel"), password = r.p("password");
		JsonObject u = by("users", "userName", tel);
		if (u == null) {
			throw new Fail("该手机号未注册");
		}
		if (password.length() < 6 || password.length() > 12) {
			throw new Fail("密码为6到12位");
		}
		checkCode(tel, r.p("smsCode"));
		u.addProperty("password", password);
		return "";
	}

	// ---------------------------------------------------------------- uploads

	private static String extension(String fileName) {
		String ext = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.')).toLowerCase() : "";
		return ext.matches("\\.(jpg|jpeg|png|gif)") ? ext : ".jpg";
	}

	/** upload.php: action=upload stores the avatar file; action=saveFile (GET) keeps it and gives its URL. */
	Object uploadAvatar(Req r) {
		JsonObject u = me(r);
		String action = r.p("action");
		JsonObject answer;
		if (u == null) {
			answer = obj("result", "error", "msg", "请先登录");
		} else if ("upload".equals(action)) {
			Upload f = r.files.get("upfile");
			if (f == null || f.bytes.length == 0) {
				answer = obj("result", "error", "msg", "没有收到图片");
			} else {
				String name = str(u, "uid") + "_" + nextId() + extension(f.fileName);
				pendingAvatars.put(name, f);
				answer = obj("result", "ok", "src", "avatar/" + name);
			}
		} else if ("saveFile".equals(action)) {
			String name = r.p("picurl");
			Upload f = name.startsWith(str(u, "uid") + "_") ? pendingAvatars.remove(name) : null;
			if (f == null) {
				answer = obj("result", "error", "msg", "图片不存在");
			} else {
				uploaded.put("/files/avatar/" + name, f.bytes);
				answer = obj("result", "ok", "src", UPLOAD + "/files/avatar/" + name);
			}
		} else {
			answer = obj("result", "error", "msg", "未知操作");
		}
		JsonArray a = new JsonArray();
		a.add(answer.toString());
		return new Raw(a);
	}

	/** index.dfs.php: a question picture; answers CoursePicModel {source}. */
	Object uploadQuestionImage(Req r) {
		JsonObject u = actor(r, null);
		Upload f = r.files.get("LanvoraQuestionImage");
		if (!"uploadLanvoraQuestionImage".equals(r.p("action")) || f == null || f.bytes.length == 0) {
			throw new Fail("没有收到图片");
		}
		String path = "/files/question/" + str(u, "uid") + "_" + nextId() + extension(f.fileName);
		uploaded.put(path, f.bytes);
		return obj("source", UPLOAD + path);
	}

	// ---------------------------------------------------------------- home, tips, free lessons

	private int onlineUsers() {
		return num(config, "onlineBase") + new HashSet<>(sessions.values()).size();
	}

	Object tip(Req r) {
		return obj("freeText", str(config, "freeText"), "onlineUser", onlineUsers());
	}

	private JsonObject course(String cid) {
		return by("courses", "cid", cid);
	}

	private JsonObject goodsOf(JsonObject course) {
		return by("goods", "goodsId", str(course, "goodsId"));
	}

	private String courseImg(String cid) {
		return noteUrl(WWW + "/files/img/course_" + cid + ".png");
	}

	Object home(Req r) {
		JsonArray dynamic = new JsonArray();
		List<JsonObject> views = list("views");
		views.sort(Comparator.comparingLong((JsonObject v) -> v.get("time").getAsLong()).reversed());
		for (JsonObject v : views.subList(0, Math.min(10, views.size()))) {
			JsonObject u = user(str(v, "uid")), c = course(str(v, "cid"));
			if (u != null && c != null) {
				JsonObject g = goodsOf(c);
				dynamic.add(obj("uid", str(u, "uid"), "avatar", str(u, "avatar"), "name", str(u, "nickName"),
						"time", time(v.get("time").getAsLong()), "gradeName", str(g, "gradeName"),
						"subjectName", str(g, "subjectName"), "courseName", str(c, "name")));
			}
		}
		Map<String, JsonArray> groups = new LinkedHashMap<>();
		for (JsonObject c : where("courses", c -> c.get("hot").getAsBoolean())) {
			JsonObject g = goodsOf(c);
			groups.computeIfAbsent(str(g, "subjectName"), k -> new JsonArray()).add(obj("goodsId", str(c, "goodsId"),
					"courseId", str(c, "cid"), "title", str(c, "name"), "grade", str(g, "gradeName"),
					"subject", str(g, "subjectName"), "img", courseImg(str(c, "cid"))));
		}
		JsonArray videoList = new JsonArray();
		groups.forEach((name, l) -> videoList.add(obj("name", name, "list", l)));
		return obj("img", arr("banners"), "dynamic", dynamic, "videoList", videoList, "onlineUser", "" + onlineUsers());
	}

	private static JsonObject goodsModel(JsonObject g) {
		return obj("goodsId", str(g, "goodsId"), "crootId", str(g, "crootId"), "gradeId", str(g, "gradeId"),
				"gradeName", str(g, "gradeName"), "subjectName", str(g, "subjectName"), "ctypeName", str(g, "ctypeName"),
				"editionName", str(g, "editionName"), "bookId", str(g, "bookId"), "bookName", str(g, "bookName"));
	}

	Object freeCourse(Req r) {
		Map<String, JsonArray> byGrade = new LinkedHashMap<>();
		for (JsonObject g : list("goods")) {
			String gid = str(g, "goodsId");
			if (!where("courses", c -> gid.equals(str(c, "goodsId")) && "1".equals(str(c, "is_free"))).isEmpty()) {
				byGrade.computeIfAbsent(str(g, "gradeName"), k -> new JsonArray()).add(goodsModel(g));
			}
		}
		JsonArray goods = new JsonArray();
		byGrade.forEach((name, l) -> goods.add(obj("name", name, "data", l)));
		return obj("freeText", str(config, "freeText"), "adSpace", config.get("adSpace"), "goods", goods);
	}

	// ---------------------------------------------------------------- purchases and course status

	private JsonObject purchase(JsonObject u, JsonObject c) {
		if (u == null || c == null) {
			return null;
		}
		for (JsonObject p : list("purchases")) {
			if (str(p, "uid").equals(str(u, "uid")) && str(p, "goodsId").equals(str(c, "goodsId"))
					&& (str(p, "courseId").isEmpty() || str(p, "courseId").equals(str(c, "cid")))) {
				return p;
			}
		}
		return null;
	}

	private static boolean expired(JsonObject purchase) {
		return LocalDate.parse(str(purchase, "expiry")).isBefore(LocalDate.now());
	}

	/** 2 bought, 1 free, 3 free for a limited time (till its freeUntil day), 5 bought but expired, 0 not bought. */
	private String status(JsonObject u, JsonObject c) {
		JsonObject p = purchase(u, c);
		if (p != null && !expired(p)) {
			return "2";
		}
		if ("1".equals(str(c, "is_free"))) {
			return "1";
		}
		if (!str(c, "freeUntil").isEmpty() && !LocalDate.parse(str(c, "freeUntil")).isBefore(LocalDate.now())) {
			return "3";
		}
		return p != null ? "5" : "0";
	}

	/** The end of the course's viewing period: a free course's downloads play for freeDownloadDays from today, a
	 *  course free for a limited time till its freeUntil day, a bought one till its purchase expires. */
	private String expiryDate(JsonObject c, JsonObject p, String status) {
		String day = "1".equals(status) ? LocalDate.now().plusDays(num(config, "freeDownloadDays")).toString()
				: "3".equals(status) ? str(c, "freeUntil") : p == null ? "" : str(p, "expiry");
		return day.isEmpty() ? "" : day + " 23:59:59";
	}

	private int secondsSeen(JsonObject u, JsonObject c) {
		BitSet seen = u == null ? null : watched.get(str(u, "uid") + "|" + str(c, "cid"));
		return seen == null ? 0 : seen.cardinality();
	}

	/** 0 not started, 1 started, 2 watched (nine tenths of it). */
	private String studyStatus(JsonObject u, JsonObject c) {
		int seen = secondsSeen(u, c), length = num(c, "length");
		return seen == 0 ? "0" : seen * 10 >= length * 9 ? "2" : "1";
	}

	private static String duration(int seconds) {
		return String.format("%02d:%02d", seconds / 60, seconds % 60);
	}

	private JsonObject courseRow(JsonObject u, JsonObject c) {
		String status = status(u, c);
		return obj("cid", str(c, "cid"), "name", str(c, "name"), "difficulty", str(c, "difficulty"),
				"length", str(c, "length"), "status", status, "statusDesc", "1".equals(status) ? "免费" : "",
				"studyStatus", studyStatus(u, c));
	}

	/** Marks a goods (or one course of it, courseId non-null) as bought, as a finished payment would. */
	void setPurchase(String uid, String goodsId, String courseId) {
		JsonObject g = by("goods", "goodsId", goodsId);
		if (user(uid) == null || g == null || courseId != null && course(courseId) == null) {
			throw new IllegalArgumentException("no such user or goods: " + uid + ", " + goodsId + ", " + courseId);
		}
		JsonObject c = courseId == null ? null : course(courseId);
		arr("purchases").add(obj("orderid", orderId("B") + nextId(), "uid", uid, "goodsId", goodsId,
				"courseId", courseId == null ? "" : courseId, "pay_price", c == null ? str(g, "price") + ".00" : "5.00",
				"time", now(), "expiry", LocalDate.now().plusYears(1).toString()));
		BackendServer.log("purchase set: uid " + uid + " goods " + goodsId + (courseId == null ? "" : " course " + courseId));
	}

	// ---------------------------------------------------------------- my lessons

	Object myCourse(Req r) {
		JsonObject u = actor(r, "uid");
		JsonArray goods = new JsonArray();
		boolean singles = false;
		for (JsonObject p : where("purchases", p -> str(p, "uid").equals(str(u, "uid")) && !expired(p))) {
			if (!str(p, "courseId").isEmpty()) {
				singles = true;
			} else {
				goods.add(goodsModel(by("goods", "goodsId", str(p, "goodsId"))));
			}
		}
		if (singles) {
			goods.add(obj("goodsId", "", "crootId", "", "gradeId", "-99999", "gradeName", "单课程", "subjectName", "单课程",
					"ctypeName", "", "editionName", "", "bookId", "", "bookName", ""));
		}
		return obj("goods", goods);
	}

	Object mySingleCourse(Req r) {
		JsonObject u = actor(r, "uid");
		Map<String, JsonArray> groups = new LinkedHashMap<>();
		for (JsonObject p : where("purchases", p -> str(p, "uid").equals(str(u, "uid")) && !str(p, "courseId").isEmpty())) {
			JsonObject c = course(str(p, "courseId")), g = goodsOf(c);
			JsonObject row = courseRow(u, c);
			row.addProperty("goodsId", str(g, "goodsId"));
			row.addProperty("gradeName", str(g, "gradeName"));
			row.addProperty("subjectName", str(g, "subjectName"));
			groups.computeIfAbsent(str(g, "gradeName") + str(g, "subjectName"), k -> new JsonArray()).add(row);
		}
		JsonArray goods = new JsonArray();
		groups.forEach((name, rows) -> {
			goods.add(obj("cid", "-1", "goodsId", "", "name", name, "gradeName", "", "subjectName", "", "difficulty", "",
					"length", "", "status", "", "statusDesc", "", "studyStatus", ""));
			goods.addAll(rows);
		});
		return obj("goods", goods);
	}

	// ---------------------------------------------------------------- chapters, courses, course detail

	Object courseChapter(Req r) {
		JsonObject g = by("goods", "goodsId", r.p("goodsid"));
		if (g == null) {
			g = where("goods", x -> str(x, "crootId").equals(r.p("crootid")) && str(x, "bookId").equals(r.p("bookid")))
					.stream().findFirst().orElseThrow(() -> new Fail("课程不存在"));
		}
		JsonObject goods = g, u = me(r) != null ? me(r) : user(r.p("uid"));
		boolean bought = u != null && where("purchases", p -> str(p, "uid").equals(str(u, "uid"))
				&& str(p, "goodsId").equals(str(goods, "goodsId")) && str(p, "courseId").isEmpty() && !expired(p)).size() > 0;
		JsonArray editions = new JsonArray();
		for (JsonObject e : where("goods", x -> str(x, "gradeId").equals(str(goods, "gradeId"))
				&& str(x, "subjectName").equals(str(goods, "subjectName")))) {
			editions.add(obj("goodsId", str(e, "goodsId"), "crootId", str(e, "crootId"), "editionName", str(e, "editionName"),
					"bookId", str(e, "bookId"), "bookName", str(e, "bookName")));
		}
		JsonArray units = new JsonArray();
		for (JsonObject unit : objects(g.getAsJsonArray("units"))) {
			JsonArray chapters = new JsonArray();
			objects(unit.getAsJsonArray("chapters")).forEach(ch -> chapters.add(obj("cid", str(ch, "cid"), "name", str(ch, "name"))));
			units.add(obj("name", str(unit, "name"), "chapter", chapters));
		}
		return obj("isBought", bought ? "1" : "0", "editions", editions, "list", units);
	}

	private JsonObject chapter(JsonObject goods, String cid) {
		for (JsonObject unit : objects(goods.getAsJsonArray("units"))) {
			for (JsonObject ch : objects(unit.getAsJsonArray("chapters"))) {
				if (str(ch, "cid").equals(cid)) {
					return ch;
				}
			}
		}
		return null;
	}

	Object courseInChapter(Req r) {
		JsonObject g = by("goods", "goodsId", r.p("goodsid"));
		JsonObject ch = g == null ? null : chapter(g, r.p("chapterid"));
		if (ch == null) {
			throw new Fail("章节不存在");
		}
		JsonObject u = me(r) != null ? me(r) : user(r.p("uid"));
		JsonArray sections = new JsonArray();
		for (JsonObject s : objects(ch.getAsJsonArray("sections"))) {
			JsonArray rows = new JsonArray();
			s.getAsJsonArray("courses").forEach(cid -> rows.add(courseRow(u, course(cid.getAsString()))));
			sections.add(obj("name", str(s, "name"), "course", rows));
		}
		return obj("emptyText", sections.size() == 0 ? "本章课程正在录制中，敬请期待" : "", "list", sections);
	}

	private List<JsonObject> viewers(String cid) {
		List<JsonObject> views = where("views", v -> cid.equals(str(v, "cid")));
		views.sort(Comparator.comparingLong((JsonObject v) -> v.get("time").getAsLong()).reversed());
		List<JsonObject> people = new ArrayList<>();
		Set<String> seen = new HashSet<>();
		for (JsonObject v : views) {
			JsonObject u = user(str(v, "uid"));
			if (u != null && seen.add(str(u, "uid"))) {
				people.add(person(u));
			}
		}
		return people;
	}

	private JsonObject rating(String uid, String cid) {
		for (JsonObject x : list("ratings")) {
			if (str(x, "uid").equals(uid) && str(x, "cid").equals(cid)) {
				return x;
			}
		}
		return null;
	}

	private JsonObject courseInfoModel(JsonObject u, JsonObject c) {
		String cid = str(c, "cid");
		JsonObject g = goodsOf(c), p = purchase(u, c);
		List<JsonObject> real = where("ratings", x -> cid.equals(str(x, "cid")));
		int realTotal = real.stream().mapToInt(x -> num(x, "score")).sum();
		int num = num(c, "ratingNum") + real.size(), total = num(c, "ratingTotal") + realTotal;
		JsonObject mine = u == null ? null : rating(str(u, "uid"), cid);
		// the practice turns to its results mode once every topic of it is answered right or its answer viewed
		Set<String> done = new HashSet<>();
		if (u != null) {
			where("practice", x -> str(x, "uid").equals(str(u, "uid")) && str(x, "practiceId").equals(str(c, "practiceid"))
					&& ("3".equals(str(x, "type")) || "4".equals(str(x, "type")) && "1".equals(str(x, "isRight"))))
					.forEach(x -> done.add(str(x, "topicId")));
		}
		boolean submitted = done.size() >= num(c, "practice_num");
		JsonArray playlist = new JsonArray();
		// standard, then high quality; a course may come in one only
		for (String q : str(c, "qualities").isEmpty() ? new String[] {"sd", "hd"} : str(c, "qualities").split(",")) {
			String path = "/files/video/" + cid + "_" + q + ".mp4";
			playlist.add(obj("main_url", noteUrl(WWW + path), "backup_url_1", noteUrl("http://download.example" + path),
					"backup_url_2", noteUrl(UPLOAD + path), "backup_url_3", ""));
		}
		List<JsonObject> viewers = viewers(cid);
		String status = status(u, c);
		return obj("cid", cid, "name", str(c, "name"), "subject_id", str(c, "subject_id"), "is_free", str(c, "is_free"),
				"difficulty", str(c, "difficulty"), "is_half", secondsSeen(u, c) * 2 >= num(c, "length") ? "1" : "0",
				"status", status, "is_mycourse", "2".equals(status) ? "1" : "0",
				"expiry_date", expiryDate(c, p, status), "readable_duration", duration(num(c, "length")),
				"img", courseImg(cid), "video_id", "9" + cid, "video_unique", "vu" + cid, "summary", str(c, "summary"),
				"real_num", "" + real.size(), "num", "" + num, "total_score", "" + total,
				"avg_real_score", real.isEmpty() ? "0" : String.format("%.1f", (double) realTotal / real.size()),
				"avg_score", num == 0 ? "0" : String.format("%.1f", (double) total / num),
				"my_score", mine == null ? "0" : str(mine, "score"), "practiceid", str(c, "practiceid"),
				"practice_mode", submitted ? "1" : "0", "practice_num", str(c, "practice_num"),
				"teacher_uid", str(c, "teacher_uid"), "teacher_realname", str(c, "teacher_realname"),
				"croot_id", str(g, "crootId"), "book_id", str(g, "bookId"), "video_playlist", playlist,
				"share_img", courseImg(cid), "small_share_img", noteUrl(WWW + "/files/img/course_" + cid + "_small.png"),
				"share_link", str(config, "shareLink") + cid, "usernum", "" + viewers.size(),
				"userlist", array(viewers.subList(0, Math.min(20, viewers.size()))),
				"share_text", "我正在学习《" + str(c, "name") + "》，一起来看看吧", "dialogue_text", str(config, "dialogueText"));
	}

	private JsonObject courseParam(Req r, String key) {
		JsonObject c = course(r.p(key));
		if (c == null) {
			throw new Fail("课程不存在");
		}
		return c;
	}

	Object courseInfo(Req r) {
		JsonObject c = courseParam(r, "cid");
		JsonObject u = me(r) != null ? me(r) : user(r.p("user_id"));
		return courseInfoModel(u, c);
	}

	Object markScore(Req r) {
		JsonObject u = actor(r, "uid");
		JsonObject c = courseParam(r, "course_id");
		int score = toInt(r.p("score"), 0);
		if (score < 1 || score > 5) {
			throw new Fail("评分应为1到5分");
		}
		if (secondsSeen(u, c) * 2 < num(c, "length")) {
			throw new Fail("观看一半以上才能评价");
		}
		JsonObject mine = rating(str(u, "uid"), str(c, "cid"));
		if (mine == null) {
			arr("ratings").add(mine = obj("uid", str(u, "uid"), "cid", str(c, "cid"), "score", score));
		}
		mine.addProperty("score", score);
		return obj("my_score", "" + score);
	}

	Object courseVisitors(Req r) {
		JsonObject c = courseParam(r, "cid");
		List<JsonObject> viewers = viewers(str(c, "cid"));
		return obj("usernum", "" + viewers.size(), "userlist", array(page(viewers, r.p("page"), r.p("size"), 20)),
				"view_course_text", viewers.size() + "位同学看过这节课");
	}

	// ---------------------------------------------------------------- watching

	Object videoStart(Req r) {
		JsonObject u = actor(r, "uid");
		JsonObject c = courseParam(r, "courseId");
		arr("views").add(obj("uid", str(u, "uid"), "cid", str(c, "cid"), "time", now()));
		return true;
	}

	Object videoData(Req r) {
		JsonObject u = actor(r, "uid");
		JsonObject c = courseParam(r, "courseId");
		BitSet seen = watched.computeIfAbsent(str(u, "uid") + "|" + str(c, "cid"), k -> new BitSet());
		for (String s : r.p("seconds").split(",")) {
			int second = toInt(s, -1);
			if (second < 0) {
				throw new Fail("观看记录格式错误");
			}
			seen.set(second);
		}
		JsonObject w = where("watch", x -> str(x, "uid").equals(str(u, "uid")) && str(x, "cid").equals(str(c, "cid")))
				.stream().findFirst().orElse(null);
		if (w == null) {
			arr("watch").add(w = obj("id", nextId(), "uid", str(u, "uid"), "cid", str(c, "cid"), "goodsId", str(c, "goodsId")));
		}
		w.addProperty("updateTime", now());
		return obj("seconds", "" + seen.cardinality(), "studyStatus", studyStatus(u, c));
	}

	// ---------------------------------------------------------------- exercises

	Object practiceAnalytics(Req r) {
		JsonObject u = actor(r, null);
		JsonArray groups;
		try {
			groups = JsonParser.parseString(r.p("practiceDatas")).getAsJsonArray();
		} catch (RuntimeException e) {
			throw new Fail("做题数据格式错误");
		}
		Map<String, String> results = new LinkedHashMap<>();
		for (JsonElement group : groups) {
			for (JsonObject a : objects(group.getAsJsonArray())) {
				String topicId = str(a, "topicId"), practiceId = str(a, "practiceId");
				if (topicId.isEmpty() || practiceId.isEmpty()) {
					results.putIfAbsent(topicId, "fail");
					continue;
				}
				List<JsonObject> before = where("practice", x -> str(x, "uid").equals(str(u, "uid"))
						&& str(x, "practiceId").equals(practiceId) && str(x, "topicId").equals(topicId));
				boolean rightBefore = before.stream().anyMatch(x -> "1".equals(str(x, "points")));
				boolean viewedAnswer = before.stream().anyMatch(x -> "3".equals(str(x, "type")));
				boolean earns = "4".equals(str(a, "type")) && "1".equals(str(a, "isRight")) && !rightBefore && !viewedAnswer;
				arr("practice").add(obj("uid", str(u, "uid"), "courseId", str(a, "courseId"), "goodsId", str(a, "goodsId"),
						"gradeId", str(a, "gradeId"), "subjectId", str(a, "subjectId"), "practiceId", practiceId,
						"topicId", topicId, "type", str(a, "type"), "isRight", str(a, "isRight"),
						"difficult", str(a, "difficult"), "curTopicNum", str(a, "curTopicNum"),
						"qgnum", earns ? "" + toInt(str(a, "qgnum"), 0) : "0", "points", earns ? "1" : "0"));
				if (earns) {
					u.addProperty("qgnum", num(u, "qgnum") + toInt(str(a, "qgnum"), 0));
				}
				results.put(topicId, "ok");
			}
		}
		JsonArray back = new JsonArray();
		results.forEach((topic, result) -> back.add(obj("topicId", topic, "result", result)));
		return obj("practiceDatas", back);
	}

	Object practiceScore(Req r) {
		JsonObject u = actor(r, "uid");
		String practiceId = r.p("practiceid");
		Map<String, List<JsonObject>> byTopic = new LinkedHashMap<>();
		for (JsonObject x : where("practice", x -> str(x, "uid").equals(str(u, "uid")) && str(x, "practiceId").equals(practiceId)
				&& !"5".equals(str(x, "type")))) {
			byTopic.computeIfAbsent(str(x, "topicId"), k -> new ArrayList<>()).add(x);
		}
		List<JsonObject> scores = new ArrayList<>();
		byTopic.forEach((topic, actions) -> {
			int tips = (int) actions.stream().filter(x -> "2".equals(str(x, "type"))).count();
			int errors = (int) actions.stream().filter(x -> "4".equals(str(x, "type")) && "0".equals(str(x, "isRight"))).count();
			int points = actions.stream().mapToInt(x -> toInt(str(x, "qgnum"), 0)).sum();
			JsonObject first = actions.get(0);
			int topicNum = actions.stream().mapToInt(x -> toInt(str(x, "curTopicNum"), 0)).max().orElse(0);
			scores.add(obj("topicNum", "" + topicNum, "practiceid", practiceId, "tipNum", tips, "errorNum", errors,
					"isViewAnswer", actions.stream().anyMatch(x -> "3".equals(str(x, "type"))) ? "1" : "0",
					"difficult", str(first, "difficult"), "qgNum", "" + points, "tipsCount", "" + tips,
					"uid", str(u, "uid"), "gradeid", str(first, "gradeId"), "subjectid", str(first, "subjectId"),
					"goodsid", r.p("goodsid"), "courseid", r.p("courseid")));
		});
		scores.sort(Comparator.comparingInt(x -> toInt(str(x, "topicNum"), 0)));
		return obj("scoreList", array(scores));
	}

	// ---------------------------------------------------------------- questions

	Object answerList(Req r) {
		String cid = courseParam(r, "course_id").get("cid").getAsString();
		int last = toInt(r.p("last_qid"), 0);
		List<JsonObject> questions = where("questions", q -> cid.equals(str(q, "cid")) && (last <= 0 || num(q, "id") < last));
		questions.sort(Comparator.comparingInt((JsonObject q) -> num(q, "id")).reversed());
		JsonArray items = new JsonArray();
		for (JsonObject q : questions.subList(0, Math.min(Math.max(1, toInt(r.p("page_size"), 10)), questions.size()))) {
			JsonObject asker = user(str(q, "uid"));
			items.add(obj("id", str(q, "id"), "uid", str(q, "uid"), "type", "question", "nickname", str(asker, "nickName"),
					"avatar", str(asker, "avatar"), "to_user", "", "time", str(q, "time"), "from", str(q, "from"),
					"content", q.get("content")));
			for (JsonObject a : objects(q.getAsJsonArray("answers"))) {
				items.add(obj("id", str(a, "id"), "uid", str(a, "uid"), "type", "answer", "nickname", str(a, "nickname"),
						"avatar", str(a, "avatar"), "to_user", str(asker, "nickName"), "time", str(a, "time"),
						"from", str(a, "from"), "content", a.get("content")));
			}
		}
		return items;
	}

	Object createQuestion(Req r) {
		JsonObject u = actor(r, "uid");
		JsonObject c = courseParam(r, "course_id");
		String text = r.p("content"), image = r.p("image");
		JsonArray content = new JsonArray();
		if (!text.isEmpty()) {
			content.add(obj("type", "0", "text", text, "thumb", ""));
		}
		if (!image.isEmpty() && !"null".equals(image)) {
			if (file(image.replaceFirst("^http://[^/]+", "")) == null) {
				throw new Fail("图片不存在，请重新上传");
			}
			content.add(obj("type", "1", "text", image, "thumb", image));
		}
		if (content.size() == 0) {
			throw new Fail("请输入内容");
		}
		JsonObject q = obj("id", nextId(), "cid", str(c, "cid"), "uid", str(u, "uid"), "course_time", r.p("course_time"),
				"time", time(now()), "from", "Android", "content", content, "answers", new JsonArray());
		arr("questions").add(q);
		return obj("id", str(q, "id"), "uid", str(u, "uid"), "type", "question", "nickname", str(u, "nickName"),
				"avatar", str(u, "avatar"), "to_user", "", "time", str(q, "time"), "from", "Android", "content", content);
	}

	// ---------------------------------------------------------------- messages and parents

	private List<JsonObject> messagesOf(JsonObject u) {
		List<JsonObject> l = where("messages", m -> str(m, "to_uid").equals(str(u, "uid")));
		l.sort(Comparator.comparingInt((JsonObject m) -> num(m, "message_id")).reversed());
		return l;
	}

	private static JsonObject messageModel(JsonObject m) {
		JsonObject o = m.deepCopy();
		o.remove("to_uid");
		return o;
	}

	Object unreadCount(Req r) {
		JsonObject u = actor(r, "user_id");
		return messagesOf(u).stream().filter(m -> "0".equals(str(m, "is_read"))).count();
	}

	Object messageList(Req r) {
		JsonObject u = actor(r, "user_id");
		String pid = r.p("pid");
		List<JsonObject> l = messagesOf(u);
		l.removeIf(m -> !pid.isEmpty() && !pid.equals(str(m, "from_uid")));
		JsonArray a = new JsonArray();
		page(l, r.p("page"), r.p("size"), 10).forEach(m -> a.add(messageModel(m)));
		return a;
	}

	private JsonObject myMessage(JsonObject u, String id) {
		JsonObject m = by("messages", "message_id", id);
		if (m == null || !str(m, "to_uid").equals(str(u, "uid"))) {
			throw new Fail("消息不存在");
		}
		return m;
	}

	Object messageInfo(Req r) {
		JsonObject m = myMessage(actor(r, "user_id"), r.p("message_id"));
		m.addProperty("is_read", "1");
		return messageModel(m);
	}

	Object messageRead(Req r) {
		return messageInfo(r);
	}

	Object bindParents(Req r) {
		JsonObject u = actor(r, "user_id");
		JsonArray a = new JsonArray();
		u.getAsJsonArray("parents").forEach(id -> {
			JsonObject p = by("parents", "uid", id.getAsString());
			a.add(obj("identity", str(p, "identity"), "phone", str(p, "phone")));
		});
		return a;
	}

	private Object answerBind(Req r, String isconfirm) {
		JsonObject u = actor(r, "user_id");
		String parent = r.p("parentid");
		JsonObject m = messagesOf(u).stream().filter(x -> "18".equals(str(x, "type")) && parent.equals(str(x, "from_uid"))
				&& "0".equals(str(x, "isconfirm"))).findFirst().orElseThrow(() -> new Fail("没有待处理的绑定请求"));
		m.addProperty("isconfirm", isconfirm);
		m.addProperty("is_read", "1");
		if ("1".equals(isconfirm) && !u.getAsJsonArray("parents").contains(new JsonPrimitive(parent))) {
			u.getAsJsonArray("parents").add(parent);
		}
		return true;
	}

	Object confirmBind(Req r) {
		return answerBind(r, "1");
	}

	Object refuseBind(Req r) {
		return answerBind(r, "2");
	}

	// ---------------------------------------------------------------- profile

	Object userInfo(Req r) {
		JsonObject u = user(r.p("user_id"));
		if (u == null) {
			u = actor(r, null);
		}
		JsonObject school = by("schools", "code", str(u, "school"));
		JsonObject area = school == null ? null : by("regions", "code", str(school, "pcode"));
		JsonObject city = area == null ? null : by("regions", "code", str(area, "pcode"));
		JsonObject province = city == null ? null : by("regions", "code", str(city, "pcode"));
		String gender = str(u, "gender");
		int sex = toInt(gender, 0);
		JsonArray sexes = arr("sexes");
		return obj("uid", str(u, "uid"), "nickname", str(u, "nickName"), "realname", str(u, "realName"),
				"userimg", str(u, "avatar"), "gender", gender, "sex_name", sex >= 1 && sex <= sexes.size() ? sexes.get(sex - 1).getAsString() : "",
				"birth", str(u, "birth"), "grade", str(u, "grade"), "grade_name", gradeName(str(u, "grade")),
				"school", schoolName(u), "province_name", province == null ? "未知" : str(province, "name"),
				"city_name", city == null ? "未知" : str(city, "name"), "area_name", area == null ? "未知" : str(area, "name"),
				"qgnum", str(u, "qgnum"));
	}

	Object updateMyInfo(Req r) {
		JsonObject u = actor(r, "user_id");
		Map<String, String> p = r.params;
		if (p.containsKey("grade") && by("grades", "grade_id", r.p("grade")) == null) {
			throw new Fail("年级不存在");
		}
		if (p.containsKey("gender") && !r.p("gender").matches("[12]")) {
			throw new Fail("性别不正确");
		}
		if (p.containsKey("birth") && age(r.p("birth")).isEmpty()) {
			throw new Fail("生日格式不正确");
		}
		if (p.containsKey("nickname") && (r.p("nickname").isEmpty() || r.p("nickname").length() > 16)) {
			throw new Fail("昵称为1到16个字");
		}
		if (p.containsKey("school") && r.p("school").isEmpty()) {
			throw new Fail("学校不能为空");
		}
		if (p.containsKey("avatar") && file(r.p("avatar").replaceFirst("^http://[^/]+", "")) == null) {
			throw new Fail("头像不存在，请重新上传");
		}
		String key = r.p("key");
		JsonObject inviter = null;
		if (!key.isEmpty()) {
			inviter = by("users", "inviteKey", key);
			if (inviter == null || inviter == u) {
				throw new Fail("邀请码不存在");
			}
			if (!str(u, "invitedBy").isEmpty()) {
				throw new Fail("已经填写过邀请码");
			}
		}
		String[][] fields = {{"nickname", "nickName"}, {"realname", "realName"}, {"qq", "qq"}, {"grade", "grade"},
				{"school", "school"}, {"gender", "gender"}, {"birth", "birth"}, {"avatar", "avatar"}};
		for (String[] f : fields) {
			if (p.containsKey(f[0])) {
				u.addProperty(f[1], r.p(f[0]));
			}
		}
		if (inviter != null) {
			u.addProperty("invitedBy", key);
			inviter.addProperty("invite_count", num(inviter, "invite_count") + 1);
		}
		return true;
	}

	Object grades(Req r) {
		return arr("grades");
	}

	Object sexes(Req r) {
		return arr("sexes");
	}

	Object schoolArea(Req r) {
		String pcode = r.p("pcode");
		if (!"0".equals(pcode) && by("regions", "code", pcode) == null) {
			throw new Fail("地区不存在");
		}
		JsonArray area = new JsonArray(), school = new JsonArray();
		where("regions", x -> pcode.equals(str(x, "pcode"))).forEach(x -> area.add(obj("code", str(x, "code"), "name", str(x, "name"))));
		where("schools", x -> pcode.equals(str(x, "pcode"))).forEach(x -> school.add(obj("code", str(x, "code"), "name", str(x, "name"))));
		return obj("area", area.size() > 0 ? area : school, "school", school);
	}

	Object checkInviteKey(Req r) {
		JsonObject owner = by("users", "inviteKey", r.p("key"));
		JsonObject u = me(r);
		return obj("bool", owner != null && owner != u ? "1" : "0");
	}

	// ---------------------------------------------------------------- space, praise, visitors, schoolmates

	private JsonObject target(Req r, String key) {
		JsonObject u = user(r.p(key));
		if (u == null) {
			throw new Fail("用户不存在");
		}
		return u;
	}

	private List<JsonObject> schoolmates(JsonObject u) {
		List<JsonObject> l = str(u, "school").isEmpty() ? new ArrayList<>()
				: where("users", x -> x != u && str(x, "school").equals(str(u, "school")));
		l.sort(Comparator.comparingLong((JsonObject x) -> x.get("addtime").getAsLong()).reversed());
		return l;
	}

	private List<JsonObject> visitsTo(JsonObject u) {
		List<JsonObject> l = where("visits", v -> str(v, "homeuid").equals(str(u, "uid")));
		l.sort(Comparator.comparingLong((JsonObject v) -> v.get("visittime").getAsLong()).reversed());
		return l;
	}

	Object simpleSpace(Req r) {
		JsonObject home = target(r, "uid"), viewer = me(r);
		if (viewer != null && viewer != home && r.p("lastId").isEmpty()) {
			arr("visits").remove(where("visits", v -> str(v, "homeuid").equals(str(home, "uid"))
					&& str(v, "uid").equals(str(viewer, "uid"))).stream().findFirst().orElse(new JsonObject()));
			arr("visits").add(obj("id", nextId(), "homeuid", str(home, "uid"), "uid", str(viewer, "uid"), "visittime", now()));
		}
		List<JsonObject> watches = where("watch", w -> str(w, "uid").equals(str(home, "uid")));
		watches.sort(Comparator.comparingLong((JsonObject w) -> w.get("updateTime").getAsLong()).reversed());
		List<JsonObject> videos = new ArrayList<>();
		for (JsonObject w : watches) {
			JsonObject c = course(str(w, "cid")), g = goodsOf(c);
			videos.add(obj("id", str(w, "id"), "goodsId", str(g, "goodsId"), "courseId", str(c, "cid"), "title", str(c, "name"),
					"grade", str(g, "gradeName"), "subject", str(g, "subjectName"), "img", courseImg(str(c, "cid")),
					"updateTime", str(w, "updateTime")));
		}
		int leaves = where("leavewords", x -> str(x, "homeuid").equals(str(home, "uid"))).size();
		return obj("uid", str(home, "uid"), "avatar", str(home, "avatar"), "nickname", str(home, "nickName"),
				"realname", str(home, "realName"), "des", str(home, "des"), "grade", gradeName(str(home, "grade")),
				"school", schoolName(home), "age", age(str(home, "birth")),
				"zannum", "" + home.getAsJsonArray("praisedBy").size(), "liuyannum", "" + leaves,
				"visitnum", "" + visitsTo(home).size(), "schoolnum", "" + schoolmates(home).size(),
				"emptyText", "还没有看过课程", "watchvideoList", array(after(videos, "id", r.p("lastId"), r.p("size"), 20)));
	}

	Object praiseSpace(Req r) {
		JsonObject u = actor(r, null), home = target(r, "praiseuid");
		JsonArray by = home.getAsJsonArray("praisedBy");
		if (by.contains(new JsonPrimitive(str(u, "uid")))) {
			throw new Fail("已经赞过了");
		}
		by.add(str(u, "uid"));
		return "E_SUCCESS";
	}

	Object schoolFellows(Req r) {
		JsonObject home = target(r, "uid");
		List<JsonObject> people = new ArrayList<>();
		for (JsonObject x : schoolmates(home)) {
			people.add(person(x, "schoolname", schoolName(x), "addtime", str(x, "addtime")));
		}
		return obj("sameSchoolUserNum", "" + people.size(),
				"emptyText", str(home, "school").isEmpty() ? "填写学校后就能看到同校同学" : "还没有同校同学",
				"sameSchoolUserInfo", array(after(people, "uid", r.p("lastUid"), r.p("size"), 20)));
	}

	Object lastVisitors(Req r) {
		JsonObject home = target(r, "uid");
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject v : visitsTo(home)) {
			JsonObject x = user(str(v, "uid"));
			rows.add(person(x, "id", str(v, "id"), "schoolname", schoolName(x), "visittime", str(v, "visittime")));
		}
		return obj("visitSpaceNum", "" + rows.size(), "emptyText", "还没有人来访问过",
				"visitUsersInfo", array(after(rows, "id", r.p("lastId"), r.p("size"), 20)));
	}

	// ---------------------------------------------------------------- leave words

	private JsonObject leaveItem(JsonObject x, JsonObject viewer, JsonObject home) {
		JsonObject author = user(str(x, "uid"));
		boolean canReply = viewer != null && home != null
				&& (str(viewer, "uid").equals(str(home, "uid")) || str(viewer, "uid").equals(str(author, "uid")));
		JsonArray comments = new JsonArray();
		if (x.has("comments")) {
			objects(x.getAsJsonArray("comments")).forEach(c -> comments.add(leaveItem(c, null, null)));
		}
		return person(author, "post_id", str(x, "post_id"), "content", str(x, "content"), "create_time", str(x, "create_time"),
				"iscanReply", canReply, "comments", comments);
	}

	Object leavewordList(Req r) {
		JsonObject home = target(r, "homeuid"), viewer = me(r);
		List<JsonObject> posts = where("leavewords", x -> str(x, "homeuid").equals(str(home, "uid")));
		posts.sort(Comparator.comparingInt((JsonObject x) -> num(x, "post_id")).reversed());
		JsonArray a = new JsonArray();
		after(posts, "post_id", r.p("lastid"), r.p("size"), 10).forEach(x -> a.add(leaveItem(x, viewer, home)));
		return a;
	}

	private JsonObject post(String id) {
		JsonObject post = by("leavewords", "post_id", id);
		if (post == null) {
			throw new Fail("留言不存在");
		}
		return post;
	}

	Object postComments(Req r) {
		JsonObject post = post(r.p("postid"));
		JsonArray a = new JsonArray();
		after(objects(post.getAsJsonArray("comments")), "post_id", r.p("lastid"), r.p("size"), 10)
				.forEach(c -> a.add(leaveItem(c, null, null)));
		return a;
	}

	Object publishLeaveword(Req r) {
		JsonObject u = actor(r, null), home = target(r, "to_uid");
		if (r.p("content").isEmpty()) {
			throw new Fail("留言不能为空");
		}
		JsonObject x = obj("post_id", nextId(), "homeuid", str(home, "uid"), "uid", str(u, "uid"), "content", r.p("content"),
				"create_time", time(now()), "comments", new JsonArray());
		arr("leavewords").add(x);
		return leaveItem(x, u, home);
	}

	Object createComment(Req r) {
		JsonObject u = actor(r, null);
		JsonObject post = post(r.p("post_id"));
		target(r, "to_uid");
		if (r.p("content").isEmpty()) {
			throw new Fail("回复不能为空");
		}
		JsonObject c = obj("post_id", nextId(), "uid", str(u, "uid"), "to_uid", r.p("to_uid"), "content", r.p("content"),
				"create_time", time(now()));
		post.getAsJsonArray("comments").add(c);
		return leaveItem(c, null, null);
	}

	/** leaveword//leaveveword: deletes a leave word (post_id) or a reply (comment_id) of its author or space owner. */
	Object deleteLeavewordOrComment(Req r) {
		JsonObject u = actor(r, null);
		String uid = str(u, "uid");
		if (!r.p("post_id").isEmpty()) {
			JsonObject post = post(r.p("post_id"));
			if (!uid.equals(str(post, "uid")) && !uid.equals(str(post, "homeuid"))) {
				throw new Fail("不能删除别人的留言");
			}
			arr("leavewords").remove(post);
			return true;
		}
		for (JsonObject post : list("leavewords")) {
			for (JsonObject c : objects(post.getAsJsonArray("comments"))) {
				if (str(c, "post_id").equals(r.p("comment_id"))) {
					if (!uid.equals(str(c, "uid")) && !uid.equals(str(post, "homeuid"))) {
						throw new Fail("不能删除别人的回复");
					}
					post.getAsJsonArray("comments").remove(c);
					return true;
				}
			}
		}
		throw new Fail("回复不存在");
	}

	// ---------------------------------------------------------------- check-in, points and coins

	Object checkIn(Req r) {
		JsonObject u = actor(r, null);
		if (today().equals(str(u, "checkinDay"))) {
			throw new Fail("今天已经签到过了");
		}
		int step = checkinStepNow(u) % 5 + 1;
		int points = step == 5 ? num(config, "checkinBonus") : num(config, "checkinPoints");
		u.addProperty("checkinStep", step);
		u.addProperty("checkinDay", today());
		u.addProperty("qgnum", num(u, "qgnum") + points);
		return obj("step", "" + step, "qgnum", "" + points, "now_qgnum", str(u, "qgnum"));
	}

	private int canExchange(JsonObject u) {
		int today = where("exchanges", x -> str(x, "uid").equals(str(u, "uid")) && today().equals(str(x, "day")))
				.stream().mapToInt(x -> num(x, "qgcoin")).sum();
		return Math.max(0, Math.min(num(u, "qgnum") / num(config, "exchangeRule"), num(config, "exchangeDayLimit") - today));
	}

	private List<JsonObject> exchangesOf(JsonObject u) {
		List<JsonObject> l = where("exchanges", x -> str(x, "uid").equals(str(u, "uid")));
		java.util.Collections.reverse(l);
		return l;
	}

	Object exchangeLog(Req r) {
		JsonObject u = actor(r, null);
		JsonArray a = new JsonArray();
		after(exchangesOf(u), "orderid", r.p("id"), r.p("size"), 20).forEach(x -> a.add(obj("qgcoin", str(x, "qgcoin"),
				"exchange_qgnum_rule", str(x, "exchange_qgnum_rule"), "create_time", str(x, "create_time"), "orderid", str(x, "orderid"))));
		return a;
	}

	Object exchangeInfo(Req r) {
		JsonObject u = actor(r, null);
		return obj("can_exchange_qgcoin_num", "" + canExchange(u), "exchange_qgnum_rule", str(config, "exchangeRule"),
				"exchange_qgnum_day_limit", str(config, "exchangeDayLimit"), "url", str(config, "exchangeUrl"));
	}

	Object exchange(Req r) {
		JsonObject u = actor(r, null);
		int coins = toInt(r.p("qgCoin"), 0);
		if (coins <= 0) {
			throw new Fail("请输入要兑换的数量");
		}
		if (coins > canExchange(u)) {
			throw new Fail("今天还可兑换" + canExchange(u) + "个青果币");
		}
		int rule = num(config, "exchangeRule");
		u.addProperty("qgnum", num(u, "qgnum") - coins * rule);
		u.addProperty("qgcoin", num(u, "qgcoin") + coins);
		arr("exchanges").add(obj("orderid", orderId("E") + nextId(), "uid", str(u, "uid"), "qgcoin", "" + coins,
				"exchange_qgnum_rule", "" + rule, "create_time", time(now()), "day", today()));
		return obj("qgnum", str(u, "qgnum"), "qgcoin", str(u, "qgcoin"), "canExchange", "" + canExchange(u));
	}

	// ---------------------------------------------------------------- recharge and purchase records

	private JsonObject records(JsonObject u, List<JsonObject> rows) {
		return obj("total", rows.size(), "userqgcoin", num(u, "qgcoin"), "rechargelist", array(rows));
	}

	private List<JsonObject> rechargesOf(JsonObject u) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject x : where("recharges", x -> str(x, "uid").equals(str(u, "uid")))) {
			JsonObject o = x.deepCopy();
			o.remove("uid");
			l.add(0, o);
		}
		return l;
	}

	Object rechargeList(Req r) {
		JsonObject u = actor(r, null);
		List<JsonObject> all = rechargesOf(u);
		JsonObject answer = records(u, page(all, r.p("p"), r.p("size"), 20));
		answer.addProperty("total", all.size());
		return answer;
	}

	Object rechargeListByOrderid(Req r) {
		JsonObject u = actor(r, null);
		List<JsonObject> all = rechargesOf(u);
		JsonObject answer = records(u, after(all, "orderid", r.p("id"), r.p("size"), 20));
		answer.addProperty("total", all.size());
		return answer;
	}

	Object buyList(Req r) {
		JsonObject u = actor(r, null);
		List<JsonObject> all = new ArrayList<>();
		for (JsonObject p : where("purchases", p -> str(p, "uid").equals(str(u, "uid")))) {
			JsonObject g = by("goods", "goodsId", str(p, "goodsId")), c = course(str(p, "courseId"));
			all.add(0, obj("orderid", str(p, "orderid"), "goodsid", str(g, "goodsId"), "courseid", str(p, "courseId"),
					"bookid", str(g, "bookId"), "editionid", str(g, "crootId"),
					"goods_name", c != null ? str(c, "name") : str(g, "bookName"), "grade_name", str(g, "gradeName"),
					"subject_name", str(g, "subjectName"), "edition_name", str(g, "editionName"), "ctype_name", str(g, "ctypeName"),
					"pay_price", str(p, "pay_price"), "qty", 1, "update_time", time(p.get("time").getAsLong()),
					"createtime", time(p.get("time").getAsLong()), "out_time", str(p, "expiry"),
					"valid_time", expired(p) ? "已过期" : "有效期至" + str(p, "expiry")));
		}
		JsonObject answer = records(u, page(all, r.p("p"), r.p("size"), 20));
		answer.addProperty("total", all.size());
		return answer;
	}

	/** apppay/recharge: makes an order that stays unpaid (no payment service here), so no coins are added. */
	Object recharge(Req r) {
		JsonObject u = actor(r, null);
		JsonObject order = obj("orderid", orderId("R") + nextId(), "uid", str(u, "uid"), "amount", "0", "paytype", "",
				"createtime", time(now()), "isSelfRecharge", "true", "state", "unpaid");
		arr("orders").add(order);
		JsonObject answer = order.deepCopy();
		answer.remove("uid");
		answer.remove("state");
		return answer;
	}
}
