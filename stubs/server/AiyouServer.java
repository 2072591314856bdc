/*
 * Stand-in for the app's backend (API.SERVER_ROOT + "xxx.do?method=..."), which cannot be had.
 * A small working replacement written from the app's callers (shared/SERVER.md): it keeps its
 * records in memory, starts from its own seed file (stubs/server/seed.txt), computes every reply
 * from the records and the request, and changes the records on each add, cancel, delete and update.
 * It serves the images it holds and those uploaded at /lygl/<name>, and the update package under
 * /lygl/download/. SMS codes and reset passwords are printed to its console instead of being sent.
 *
 * Start: mvn -B -q compile && java -cp target/classes server.AiyouServer [port] [seed file]
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class AiyouServer {
	public static final int DEFAULT_PORT = 8089;
	static final String PREFIX = "/lygl/";
	static final String SEPARATOR = ",";
	/** Distance the app reads as unknown. */
	static final long UNKNOWN_DISTANCE = 100000000L;

	private final HttpServer http;
	private final Map<String, List<Map<String, Object>>> tables = new HashMap<String, List<Map<String, Object>>>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final Random random = new Random();
	private long nextId = 10000;

	public AiyouServer(int port, Path seed) throws IOException {
		loadSeed(seed);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.setExecutor(Executors.newFixedThreadPool(4));
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		Path seed = Paths.get(args.length > 1 ? args[1] : "stubs/server/seed.txt");
		AiyouServer server = new AiyouServer(port, seed).start();
		System.out.println("server stand-in at " + server.root());
	}

	public AiyouServer start() {
		http.start();
		return this;
	}

	public void stop() {
		http.stop(0);
		((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
	}

	/** The SERVER_ROOT the app is pointed at. */
	public String root() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + PREFIX;
	}

	/** The records of a table, for a run that checks what the app changed. */
	public synchronized List<Map<String, Object>> table(String name) {
		return tables.computeIfAbsent(name, k -> new ArrayList<Map<String, Object>>());
	}

	// ---- seed ----

	private void loadSeed(Path seed) throws IOException {
		String table = null;
		String[] header = null;
		for (String line : Files.readAllLines(seed, StandardCharsets.UTF_8)) {
			if (line.trim().isEmpty() || line.startsWith("#")) {
				continue;
			}
			if (line.startsWith("[")) {
				table = line.substring(1, line.indexOf(']'));
				header = null;
			} else if (header == null) {
				header = line.split("\\|", -1);
			} else {
				String[] values = line.split("\\|", -1);
				Map<String, Object> record = new LinkedHashMap<String, Object>();
				for (int i = 0; i < header.length; i++) {
					record.put(header[i], i < values.length ? values[i] : "");
				}
				record.put("genTime", System.currentTimeMillis());
				table(table).add(record);
			}
		}
	}

	// ---- HTTP ----

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
			if ("POST".equals(exchange.getRequestMethod())) {
				params.putAll(parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
			}
			String name = path.startsWith(PREFIX) ? path.substring(PREFIX.length()) : path;
			if (!name.isEmpty() && !name.endsWith(".do")) {
				byte[] body = file(name);
				send(exchange, body == null ? 404 : 200, name.endsWith(".png") ? "image/png" : "application/octet-stream", body == null ? new byte[0] : body);
				return;
			}
			Object reply;
			synchronized (this) {
				reply = route(name, params.getOrDefault("method", ""), "POST".equals(exchange.getRequestMethod()), params);
			}
			send(exchange, 200, "application/json; charset=UTF-8", json(reply).getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	static Map<String, String> parse(String query) {
		Map<String, String> params = new HashMap<String, String>();
		if (query == null || query.isEmpty()) {
			return params;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			} catch (Exception e) {
				// A value that is not URL-encoded text (the app appends some raw) is kept as sent.
				params.put(key, value);
			}
		}
		return params;
	}

	private byte[] file(String name) throws IOException {
		if (files.containsKey(name)) {
			return files.get(name);
		}
		if (name.startsWith("download/")) {
			byte[] pack = new byte[64 * 1024];
			new Random(name.hashCode()).nextBytes(pack);
			files.put(name, pack);
			return pack;
		}
		// A seed image is a plain placeholder: one solid colour, chosen by its name.
		BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.9f)));
		g.fillRect(0, 0, 64, 48);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		files.put(name, out.toByteArray());
		return out.toByteArray();
	}

	private String imageUrl(Object name) {
		String s = str(name);
		// The app sends back the part after the last "/lygl/" as the image's name.
		return s.isEmpty() || s.startsWith("http") ? s : root() + s;
	}

	// ---- replies ----

	static Map<String, Object> reply(boolean success, String message, Object data) {
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("success", success);
		reply.put("message", message);
		reply.put("data", data);
		return reply;
	}

	static Map<String, Object> ok(Object data) {
		return reply(true, "", data);
	}

	static Map<String, Object> refused(String message) {
		return reply(false, message, null);
	}

	private Object route(String file, String method, boolean post, Map<String, String> p) {
		switch (file + "?" + method) {
		case "member.do?loginUser": return login(p);
		case "member.do?registerUser": return p.containsKey("newPassWord") ? changePassword(p) : register(p);
		case "member.do?reSetUserPasswordForUser": return resetPassword(p);
		case "fxMessageAuthentication.do?sendMessage": return sendMessage(p);
		case "fxVersion.do?getVersions": return version();
		case "fxLocation.do?queryList": return cities(p);
		case "fxLocation.do?querySpot": return spots(p);
		case "fxLocation.do?queryLocationDetail": return spotDetail(p);
		case "fxCarService.do?query": return ok(where(table("carServices"), "type", p.get("type")));
		case "fxCareerType.do?queryCareerTypeByGroup": return ok(table("careerTypes"));
		case "fxPersonDemandInfo.do?query": return guides(p);
		case "fxPersonDemandInfo.do?addPersonInfo": return addPersonInfo(p);
		case "fxDemandPersonImage.do?query": return images(p);
		case "fxDemandPersonImage.do?addphotoImages":
		case "fxDemandPersonImage.do?addDrivingImages":
		case "fxDemandPersonImage.do?addRuningImages":
		case "fxDemandPersonImage.do?addIdCardImages":
		case "fxDemandPersonImage.do?addTourImages": return addImage(p);
		case "fxDemandPersonImage.do?delUserImage": return delete("images", p.get("id"));
		case "fxCareerCollection.do?query": return collections(p);
		case "fxCareerCollection.do?addUserCollections": return addCollection(p);
		case "fxPrivateTourGuide.do?addPrivateTourGuide": return addOrder("privateTourGuide", p);
		case "fxTourGuideAndCarService.do?addTourGuideAndCarService": return addOrder("tourGuideAndCar", p);
		case "fxCharterBusService.do?addCharterBusService": return addOrder("charterBus", p);
		case "fxPrivateTourGuide.do?query": return orders("privateTourGuide", p);
		case "fxTourGuideAndCarService.do?query": return orders("tourGuideAndCar", p);
		case "fxCharterBusService.do?query": return orders("charterBus", p);
		case "fxPrivateTourGuide.do?cancel": return cancel("privateTourGuide", p);
		case "fxTourGuideAndCarService.do?cancel": return cancel("tourGuideAndCar", p);
		case "fxCharterBusService.do?cancel": return cancel("charterBus", p);
		case "fxRegisterCharterBusService.do?addCharterBusService": return addRecord("charterApplications", p);
		case "fxUserAdvise.do?addAdvise": return addAdvise(p);
		default:
			if (file.isEmpty()) {
				return post ? payResult(p) : orderString(p);
			}
			return refused("unknown call " + file + "?method=" + method);
		}
	}

	// ---- member.do ----

	private Map<String, Object> user(String key, String value) {
		List<Map<String, Object>> found = where(table("users"), key, value);
		return found.isEmpty() ? null : found.get(0);
	}

	private Object login(Map<String, String> p) {
		Map<String, Object> user = user("userName", p.get("userName"));
		if (user == null || !str(user.get("passWord")).equals(p.get("passWord"))) {
			return refused("用户名或密码错误");
		}
		return ok(publicUser(user));
	}

	private Map<String, Object> publicUser(Map<String, Object> user) {
		Map<String, Object> out = new LinkedHashMap<String, Object>(user);
		out.remove("passWord");
		out.put("portrait", imageUrl(user.get("portrait")));
		return out;
	}

	private Object register(Map<String, String> p) {
		if (isEmpty(p.get("userName")) || isEmpty(p.get("passWord"))) {
			return refused("用户名和密码不能为空");
		}
		if (user("userName", p.get("userName")) != null) {
			return refused("该手机号已注册");
		}
		Map<String, Object> user = new LinkedHashMap<String, Object>();
		user.put("userId", String.valueOf(nextId++));
		user.put("userName", p.get("userName"));
		user.put("passWord", p.get("passWord"));
		user.put("realName", "");
		user.put("gender", "");
		user.put("portrait", "");
		user.put("status", "0");
		user.put("vip", "0");
		user.put("outerId", "0");
		user.put("isAuthentication", "0");
		user.put("deviceId", str(p.get("deviceId")));
		table("users").add(user);
		return reply(true, "注册成功", user.get("userId"));
	}

	private Object changePassword(Map<String, String> p) {
		Map<String, Object> user = user("userId", p.get("userId"));
		if (user == null) {
			return refused("用户不存在");
		}
		if (!str(user.get("passWord")).equals(p.get("passWord"))) {
			return refused("原密码错误");
		}
		if (isEmpty(p.get("newPassWord"))) {
			return refused("新密码不能为空");
		}
		user.put("passWord", p.get("newPassWord"));
		return reply(true, "密码修改成功", user.get("userId"));
	}

	private Object resetPassword(Map<String, String> p) {
		Map<String, Object> user = user("userName", p.get("userName"));
		if (user == null) {
			return refused("该手机号未注册");
		}
		String password = String.format("%06d", random.nextInt(1000000));
		user.put("passWord", password);
		System.out.println("reset password for " + p.get("userName") + ": " + password);
		return reply(true, "您的新密码为" + password, user.get("userId"));
	}

	private Object sendMessage(Map<String, String> p) {
		if (isEmpty(p.get("tel"))) {
			return refused("手机号不能为空");
		}
		String code = String.format("%04d", random.nextInt(10000));
		System.out.println("SMS code for " + p.get("tel") + ": " + code);
		Map<String, Object> sent = new LinkedHashMap<String, Object>();
		sent.put("tel", p.get("tel"));
		sent.put("code", code);
		table("messages").add(sent);
		return reply(true, code, null);
	}

	private Object version() {
		Map<String, Object> version = new LinkedHashMap<String, Object>(table("version").get(0));
		version.remove("genTime");
		version.put("versionUrl", root() + version.get("versionUrl"));
		return ok(version);
	}

	// ---- places ----

	private static double parse(String s, double otherwise) {
		try {
			return Double.parseDouble(s);
		} catch (Exception e) {
			return otherwise;
		}
	}

	/** Metres between the request's lng/lat and the record's, or UNKNOWN_DISTANCE. */
	static long distance(Map<String, String> p, Object lat, Object lng) {
		double lat1 = parse(p.get("lat"), Double.NaN), lng1 = parse(p.get("lng"), Double.NaN);
		double lat2 = parse(str(lat), Double.NaN), lng2 = parse(str(lng), Double.NaN);
		if (Double.isNaN(lat1 + lng1 + lat2 + lng2) || (lat1 == 0 && lng1 == 0)) {
			return UNKNOWN_DISTANCE;
		}
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return Math.round(6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
	}

	private List<Map<String, Object>> withDistance(List<Map<String, Object>> records, Map<String, String> p) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> record : records) {
			Map<String, Object> copy = new LinkedHashMap<String, Object>(record);
			copy.put("distance", distance(p, record.get("lat"), record.get("lng")));
			out.add(copy);
		}
		return out;
	}

	private static void nearestFirst(List<Map<String, Object>> records) {
		records.sort(Comparator.comparingLong(r -> (Long) r.get("distance")));
	}

	private Object cities(Map<String, String> p) {
		List<Map<String, Object>> cities = withDistance(table("cities"), p);
		nearestFirst(cities);
		return ok(cities);
	}

	private Map<String, Object> spotOut(Map<String, Object> spot, Map<String, String> p) {
		Map<String, Object> out = withDistance(Collections.singletonList(spot), p).get(0);
		List<String> urls = new ArrayList<String>();
		for (String name : list(spot.get("image"))) {
			urls.add(imageUrl(name));
		}
		out.put("image", String.join(SEPARATOR, urls));
		return out;
	}

	private Object spots(Map<String, String> p) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> spot : table("spots")) {
			if ((isEmpty(p.get("cityId")) || p.get("cityId").equals(spot.get("cityId")))
					&& (isEmpty(p.get("name")) || str(spot.get("name")).contains(p.get("name")))) {
				out.add(spotOut(spot, p));
			}
		}
		if ("1".equals(p.get("orders"))) {
			out.sort(Comparator.comparingInt(r -> Integer.parseInt(str(r.get("diliveryMoney")))));
		} else {
			nearestFirst(out);
		}
		return ok(page(out, p));
	}

	private Object spotDetail(Map<String, String> p) {
		List<Map<String, Object>> found = where(table("spots"), "storeId", p.get("storeId"));
		return found.isEmpty() ? refused("景点不存在") : ok(spotOut(found.get(0), p));
	}

	// ---- guides ----

	private String nameOf(String table, String id) {
		for (Map<String, Object> record : table(table)) {
			if (str(record.get("id")).equals(id)) {
				return str(record.get("name"));
			}
		}
		return "";
	}

	private String namesOf(String table, Object ids) {
		List<String> names = new ArrayList<String>();
		for (String id : list(ids)) {
			names.add(nameOf(table, id));
		}
		return String.join(SEPARATOR, names);
	}

	/** The names of the spots whose storeIds are listed. */
	private String spotNames(Object storeIds) {
		List<String> names = new ArrayList<String>();
		for (String storeId : list(storeIds)) {
			for (Map<String, Object> spot : where(table("spots"), "storeId", storeId)) {
				names.add(str(spot.get("name")));
			}
		}
		return String.join(SEPARATOR, names);
	}

	private String priceOf(String id) {
		for (Map<String, Object> record : table("carServices")) {
			if (str(record.get("id")).equals(id)) {
				return str(record.get("price"));
			}
		}
		return "0";
	}

	private Map<String, Object> guideOut(Map<String, Object> guide, Map<String, String> p) {
		Map<String, Object> out = withDistance(Collections.singletonList(guide), p).get(0);
		out.put("cityName", nameOf("cities", str(guide.get("cityId"))));
		out.put("areaNames", spotNames(guide.get("areaId")));
		out.put("careerNames", namesOf("careerTypes", guide.get("typeId")));
		out.put("tourType", nameOf("carServices", str(guide.get("priceServiceId"))));
		out.put("price", priceOf(str(guide.get("priceServiceId"))));
		boolean car = "1".equals(str(guide.get("isHaveCarService")));
		out.put("carServiceName", car ? nameOf("carServices", str(guide.get("carServiceId"))) : "");
		out.put("carServicePrice", car ? priceOf(str(guide.get("carServiceId"))) : "0");
		out.put("portrait", imageUrl(guide.get("portrait")));
		out.put("genTime", date(guide.get("genTime")));
		return out;
	}

	private Object guides(Map<String, String> p) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> guide : table("guides")) {
			if (!matches(p, "userId", guide) || !matches(p, "cityId", guide) || !matches(p, "sex", guide) || !matches(p, "priceServiceId", guide)
					|| !matches(p, "isHaveCarService", guide) || !matches(p, "carServiceId", guide)) {
				continue;
			}
			if (!isEmpty(p.get("areaId")) && !list(guide.get("areaId")).contains(p.get("areaId"))) {
				continue;
			}
			if (!isEmpty(p.get("typeId")) && Collections.disjoint(list(guide.get("typeId")), list(p.get("typeId")))) {
				continue;
			}
			if (!isEmpty(p.get("userName")) && !str(guide.get("realName")).contains(p.get("userName")) && !str(guide.get("userName")).contains(p.get("userName"))) {
				continue;
			}
			out.add(guideOut(guide, p));
		}
		nearestFirst(out);
		return ok(page(out, p));
	}

	private static boolean matches(Map<String, String> p, String key, Map<String, Object> record) {
		return isEmpty(p.get(key)) || p.get(key).equals(str(record.get(key)));
	}

	private static final List<String> PROFILE_FIELDS = Arrays.asList("cityId", "areaId", "userName", "tel", "age", "type", "idCardNo",
			"typeId", "note", "sex", "priceServiceId", "isHaveCarService", "idCardImages", "tourImages", "carNum", "carServiceId",
			"drivingImage", "runingImage", "lng", "lat");

	private Object addPersonInfo(Map<String, String> p) {
		Map<String, Object> user = user("userId", p.get("userId"));
		if (user == null) {
			return refused("用户不存在");
		}
		List<Map<String, Object>> own = where(table("guides"), "userId", p.get("userId"));
		Map<String, Object> guide;
		if (own.isEmpty()) {
			guide = new LinkedHashMap<String, Object>();
			guide.put("id", String.valueOf(nextId++));
			guide.put("userId", p.get("userId"));
			guide.put("realName", str(user.get("realName")));
			guide.put("portrait", str(user.get("portrait")));
			guide.put("genTime", System.currentTimeMillis());
			table("guides").add(guide);
		} else {
			guide = own.get(0);
		}
		for (String field : PROFILE_FIELDS) {
			if (p.containsKey(field)) {
				guide.put(field, p.get(field));
			}
		}
		if (!isEmpty(p.get("userName"))) {
			guide.put("realName", p.get("userName"));
		}
		// Until it is reviewed the profile is uncertified.
		guide.put("status", "0");
		guide.put("isVerification", "0");
		user.put("outerId", "1");
		return reply(true, "提交成功", guide.get("id"));
	}

	// ---- images ----

	private Object images(Map<String, String> p) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> image : table("images")) {
			if (matches(p, "userId", image) && matches(p, "type", image)) {
				Map<String, Object> copy = new LinkedHashMap<String, Object>(image);
				copy.put("imageName", imageUrl(image.get("imageName")));
				copy.put("genTime", date(image.get("genTime")));
				out.add(copy);
			}
		}
		return ok(out);
	}

	private Object addImage(Map<String, String> p) {
		if (isEmpty(p.get("uploadImage"))) {
			return refused("图片为空");
		}
		byte[] bytes = Base64.getMimeDecoder().decode(p.get("uploadImage"));
		String id = String.valueOf(nextId++);
		String name = id + "." + (isEmpty(p.get("uploadImageName")) ? "jpeg" : p.get("uploadImageName"));
		files.put(name, bytes);
		Map<String, Object> image = new LinkedHashMap<String, Object>();
		image.put("id", id);
		image.put("userId", str(p.get("userId")));
		image.put("type", str(p.get("type")));
		image.put("imageName", name);
		image.put("areaid", str(p.get("areaId")));
		image.put("status", "1");
		image.put("genTime", System.currentTimeMillis());
		table("images").add(image);
		return reply(true, imageUrl(name), id);
	}

	private Object delete(String table, String id) {
		boolean removed = table(table).removeIf(r -> str(r.get("id")).equals(id));
		return removed ? reply(true, "删除成功", id) : refused("记录不存在");
	}

	// ---- favourites ----

	private Object collections(Map<String, String> p) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> collection : where(table("collections"), "userId", p.get("userId"))) {
			for (Map<String, Object> guide : where(table("guides"), "id", str(collection.get("personId")))) {
				out.add(guideOut(guide, p));
			}
		}
		return ok(page(out, p));
	}

	private Object addCollection(Map<String, String> p) {
		if (user("userId", p.get("userId")) == null || where(table("guides"), "id", p.get("personId")).isEmpty()) {
			return refused("收藏失败");
		}
		for (Map<String, Object> c : where(table("collections"), "userId", p.get("userId"))) {
			if (str(c.get("personId")).equals(p.get("personId"))) {
				return refused("已收藏");
			}
		}
		return addRecord("collections", p);
	}

	// ---- orders ----

	private Object addRecord(String table, Map<String, String> p) {
		Map<String, Object> record = new LinkedHashMap<String, Object>(p);
		record.remove("method");
		record.put("id", String.valueOf(nextId++));
		record.put("genTime", System.currentTimeMillis());
		table(table).add(record);
		return reply(true, "提交成功", record.get("id"));
	}

	private Object addOrder(String table, Map<String, String> p) {
		if (isEmpty(p.get("userId")) || user("userId", p.get("userId")) == null) {
			return refused("请先登录");
		}
		Map<String, Object> order = new LinkedHashMap<String, Object>(p);
		order.remove("method");
		String id = String.valueOf(nextId++);
		order.put("id", id);
		order.put("orderNo", "AY" + id);
		order.put("status", isEmpty(p.get("status")) ? "0" : p.get("status"));
		order.put("genTime", System.currentTimeMillis());
		table(table).add(order);
		return reply(true, "提交成功", id);
	}

	private Map<String, Object> orderOut(Map<String, Object> order) {
		Map<String, Object> out = new LinkedHashMap<String, Object>(order);
		out.put("cityName", nameOf("cities", str(order.get("cityId"))));
		out.put("areaName", spotNames(order.get("areaId")));
		out.put("tourType", nameOf("carServices", str(order.get("priceServiceId"))));
		out.put("carServiceName", nameOf("carServices", str(order.get("carServiceId"))));
		out.put("languageTypeName", namesOf("careerTypes", order.get("languageType")));
		out.put("beginAddress", str(order.get("beginAddress")));
		out.put("endAddress", str(order.get("endAddress")));
		for (String key : new String[] {"beginTime", "endTime", "tourTime"}) {
			if (order.containsKey(key)) {
				out.put(key, date(dayMillis(str(order.get(key)))));
			}
		}
		out.put("genTime", date(order.get("genTime")));
		return out;
	}

	private Object orders(String table, Map<String, String> p) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> own = where(table(table), "userId", p.get("userId"));
		for (int i = own.size() - 1; i >= 0; i--) {
			out.add(orderOut(own.get(i)));
		}
		return ok(page(out, p));
	}

	private Object cancel(String table, Map<String, String> p) {
		List<Map<String, Object>> found = where(table(table), "id", p.get("id"));
		if (found.isEmpty()) {
			return refused("订单不存在");
		}
		if (!"0".equals(str(found.get(0).get("status")))) {
			return refused("该订单不能取消");
		}
		found.get(0).put("status", "2");
		return reply(true, "取消成功", p.get("id"));
	}

	private Map<String, Object> orderByNo(String orderNo) {
		for (String table : new String[] {"privateTourGuide", "tourGuideAndCar", "charterBus"}) {
			List<Map<String, Object>> found = where(table(table), "orderNo", orderNo);
			if (!found.isEmpty()) {
				return found.get(0);
			}
		}
		return null;
	}

	/** The order string PayTask takes: key="value" pairs joined by &. */
	private Object orderString(Map<String, String> p) {
		Map<String, Object> order = orderByNo(p.get("ordercode"));
		if (order == null) {
			return refused("订单不存在");
		}
		String info = "partner=\"aiyou\"&seller_id=\"aiyou\"&out_trade_no=\"" + order.get("orderNo") + "\"&subject=\"爱游订单\"&body=\"订单"
				+ order.get("orderNo") + "\"&total_fee=\"" + str(order.get("price")) + "\"&notify_url=\"" + root() + "\"&service=\"mobile.securitypay.pay\"";
		return reply(true, "", info);
	}

	/** A reported pay result: 9000 marks the order paid. */
	private Object payResult(Map<String, String> p) {
		Map<String, Object> order = orderByNo(str(p.get("out_trade_no")).replace("\"", ""));
		if (order == null) {
			return refused("订单不存在");
		}
		if ("9000".equals(p.get("resultStatus"))) {
			order.put("status", "4");
		}
		return reply(true, "", order.get("status"));
	}

	private Object addAdvise(Map<String, String> p) {
		if (isEmpty(p.get("content"))) {
			return refused("内容不能为空");
		}
		return addRecord("advises", p);
	}

	// ---- helpers ----

	static boolean isEmpty(String s) {
		return s == null || s.trim().isEmpty();
	}

	static String str(Object o) {
		return o == null ? "" : String.valueOf(o);
	}

	static List<String> list(Object value) {
		List<String> out = new ArrayList<String>();
		for (String part : str(value).split(SEPARATOR)) {
			if (!part.trim().isEmpty()) {
				out.add(part.trim());
			}
		}
		return out;
	}

	static List<Map<String, Object>> where(List<Map<String, Object>> records, String key, String value) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> record : records) {
			if (value == null || str(record.get(key)).equals(value)) {
				out.add(record);
			}
		}
		return out;
	}

	/** One page (pageNo from 1) when both pageNo and pageSize are given, else everything. */
	static List<Map<String, Object>> page(List<Map<String, Object>> records, Map<String, String> p) {
		int pageNo = (int) parse(p.get("pageNo"), 0), pageSize = (int) parse(p.get("pageSize"), 0);
		if (pageNo < 1 || pageSize < 1) {
			return records;
		}
		int from = Math.min(records.size(), (pageNo - 1) * pageSize);
		return new ArrayList<Map<String, Object>>(records.subList(from, Math.min(records.size(), from + pageSize)));
	}

	/** A "y-m-d" date, with "HH:mm" when given, or now for text that is not one. */
	static long dayMillis(String text) {
		try {
			String[] parts = text.trim().split("[- :]");
			Calendar c = Calendar.getInstance();
			c.clear();
			c.set(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));
			if (parts.length > 4) {
				c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[3]));
				c.set(Calendar.MINUTE, Integer.parseInt(parts[4]));
			}
			return c.getTimeInMillis();
		} catch (Exception e) {
			return System.currentTimeMillis();
		}
	}

	/** A date in the shape of a serialised java.util.Date. */
	static Map<String, Object> date(Object millis) {
		long time = millis instanceof Long ? (Long) millis : (long) parse(str(millis), System.currentTimeMillis());
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		Map<String, Object> date = new LinkedHashMap<String, Object>();
		date.put("time", time);
		date.put("year", c.get(Calendar.YEAR) - 1900);
		date.put("month", c.get(Calendar.MONTH));
		date.put("date", c.get(Calendar.DAY_OF_MONTH));
		date.put("day", c.get(Calendar.DAY_OF_WEEK) - 1);
		date.put("hours", c.get(Calendar.HOUR_OF_DAY));
		date.put("minutes", c.get(Calendar.MINUTE));
		date.put("seconds", c.get(Calendar.SECOND));
		date.put("nanos", 0);
		// ZONE_OFFSET alone leaves out daylight saving, which java.util.Date.getTimezoneOffset
		// adds in. For a zone without daylight saving, such as UTC+8, both give -480 (that is,
		// -28800000 / 60000).
		date.put("timezoneOffset", -c.get(Calendar.ZONE_OFFSET) / 60000);
		return date;
	}

	static String json(Object value) {
		StringBuilder sb = new StringBuilder();
		writeJson(sb, value);
		return sb.toString();
	}

	private static void writeJson(StringBuilder sb, Object value) {
		if (value == null) {
			sb.append("null");
		} else if (value instanceof Boolean || value instanceof Number) {
			sb.append(value);
		} else if (value instanceof Map) {
			sb.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
				if (!first) {
					sb.append(',');
				}
				first = false;
				writeJson(sb, String.valueOf(e.getKey()));
				sb.append(':');
				writeJson(sb, e.getValue());
			}
			sb.append('}');
		} else if (value instanceof List) {
			sb.append('[');
			for (int i = 0; i < ((List<?>) value).size(); i++) {
				if (i > 0) {
					sb.append(',');
				}
				writeJson(sb, ((List<?>) value).get(i));
			}
			sb.append(']');
		} else {
			sb.append('"');
			for (char ch : value.toString().toCharArray()) {
				if (ch == '"' || ch == '\\') {
					sb.append('\\').append(ch);
				} else if (ch < 0x20) {
					sb.append(String.format("\\u%04x", (int) ch));
				} else {
					sb.append(ch);
				}
			}
			sb.append('"');
		}
	}
}
