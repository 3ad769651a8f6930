// Stand-in for the app's remote API server, for tests and local runs: java stubs/server/ApiServer.java PORT
// Seed tables come from stubs/server/data/*.tsv; everything changed at run time is kept in memory only.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

public class ApiServer {
	static final String HOST = "http://server.example";
	static final String UPLOADS = HOST + "/Public/ecsh/Uploads/";
	static final SecureRandom RND = new SecureRandom();

	static Path dataDir;
	static final Map<String, List<Map<String, String>>> tables = new HashMap<>();
	static final Map<String, String> settings = new HashMap<>();
	static final Map<String, String> tokens = new HashMap<>(); // token -> uid
	static final Map<String, String> codes = new HashMap<>(); // phonenum/type -> verify code
	static final Map<String, String> sms = new HashMap<>(); // SMS outbox: phonenum -> last code sent (GET /sms?phonenum=)
	static final Map<String, List<String>> favorites = new HashMap<>(); // uid -> sids, newest last
	static final Set<String> votes = new HashSet<>(); // device_id/enterprise id
	static final Map<String, byte[]> uploads = new HashMap<>();
	static final Map<String, byte[]> placeholders = new HashMap<>();
	static final List<Map<String, String>> feedback = new ArrayList<>(), applications = new ArrayList<>(), orders = new ArrayList<>();
	static int serial;
	static final Comparator<Map<String, String>> NEWEST = Comparator.comparing((Map<String, String> r) -> r.get("created"))
			.thenComparingDouble(r -> num(r.get("id"))).reversed();

	public static void main(String[] args) throws Exception {
		System.setProperty("java.awt.headless", "true");
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18191;
		dataDir = findDataDir(args);
		for (String t : new String[] { "users", "cities", "categories", "shops", "reviews", "photos", "market_ads", "ads", "apps",
				"news", "news_cats", "app_set", "companies", "yellow_pages", "enterprises", "qiye", "qiye_photos", "product_codes", "settings" })
			tables.put(t, load(t));
		for (Map<String, String> s : table("settings"))
			settings.put(s.get("key"), s.get("value"));
		for (Map<String, String> s : table("shops"))
			rescore(s.get("sid"));
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
		server.createContext("/", ApiServer::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		System.out.println("ApiServer listening on 127.0.0.1:" + port + " (data " + dataDir + ")");
	}

	static Path findDataDir(String[] args) {
		if (args.length > 1)
			return Paths.get(args[1]);
		Path p = Paths.get("stubs/server/data");
		if (Files.isDirectory(p))
			return p;
		for (String a : ProcessHandle.current().info().arguments().orElse(new String[0]))
			if (a.endsWith("ApiServer.java") && Paths.get(a).toAbsolutePath().getParent() != null)
				return Paths.get(a).toAbsolutePath().getParent().resolve("data");
		return Paths.get("data");
	}

	static List<Map<String, String>> load(String name) throws Exception {
		List<Map<String, String>> rows = new ArrayList<>();
		Path f = dataDir.resolve(name + ".tsv");
		if (!Files.exists(f))
			return rows;
		List<String> lines = Files.readAllLines(f, StandardCharsets.UTF_8);
		String[] cols = lines.get(0).replace("\uFEFF", "").split("\t");
		for (String line : lines.subList(1, lines.size())) {
			if (line.isBlank())
				continue;
			String[] v = line.split("\t", -1);
			Map<String, String> row = new LinkedHashMap<>();
			for (int i = 0; i < cols.length; i++)
				row.put(cols[i], i < v.length ? v[i].trim() : "");
			rows.add(row);
		}
		return rows;
	}

	static List<Map<String, String>> table(String name) {
		return tables.get(name);
	}

	static Map<String, String> find(String table, String key, String value) {
		for (Map<String, String> r : table(table))
			if (r.get(key).equals(value))
				return r;
		return null;
	}

	// ---------------------------------------------------------------- dispatch

	static void handle(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getRawPath();
			path = (path == null ? "/" : path).replaceAll("/{2,}", "/");
			if (path.length() > 1 && path.endsWith("/"))
				path = path.substring(0, path.length() - 1);
			Map<String, String> f = new HashMap<>();
			List<String> segs = new ArrayList<>();
			for (String s : path.split("/"))
				if (!s.isEmpty())
					segs.add(decode(s));
			if (segs.size() > 0 && segs.get(0).equalsIgnoreCase("Api"))
				for (int i = 3; i + 1 < segs.size(); i += 2)
					f.put(segs.get(i), segs.get(i + 1));
			parseForm(ex.getRequestURI().getRawQuery(), f);
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			byte[] photo = type.toLowerCase().startsWith("multipart/") ? parseMultipart(body, type, f) : null;
			if (photo == null)
				parseForm(new String(body, StandardCharsets.UTF_8), f);
			synchronized (ApiServer.class) {
				route(ex, path, segs, f, photo);
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(ex, 500, "text/plain; charset=utf-8", ("error: " + e).getBytes(StandardCharsets.UTF_8));
			} catch (Exception ignored) {
			}
		} finally {
			ex.close();
		}
	}

	static void route(HttpExchange ex, String path, List<String> segs, Map<String, String> f, byte[] photo) throws Exception {
		if (path.startsWith("/Public/ecsh/Uploads/")) {
			image(ex, decode(path.substring("/Public/ecsh/Uploads/".length())));
			return;
		}
		if (path.equals("/sms")) { // no phone here: whoever holds the number reads its text message from the outbox
			send(ex, 200, "text/plain; charset=utf-8", sms.getOrDefault(f.getOrDefault("phonenum", ""), "").getBytes(StandardCharsets.UTF_8));
			return;
		}
		if (path.equals("/appshopcompany/list.do")) {
			sendJson(ex, businessSearch(f.getOrDefault("search", "")));
			return;
		}
		if (path.equals("/appshopcompany/findqiye")) {
			Object o = findQiye(f.getOrDefault("sid", ""));
			if (o == null)
				send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
			else
				sendJson(ex, o);
			return;
		}
		boolean api = !segs.isEmpty() && segs.get(0).equalsIgnoreCase("Api");
		String m = segs.size() > 1 ? segs.get(1) : f.getOrDefault("m", "");
		String a = segs.size() > 2 ? segs.get(2) : segs.size() > 1 ? "index" : f.getOrDefault("a", "");
		m = m.toLowerCase();
		a = a.isEmpty() ? "index" : a.toLowerCase();
		// an /Api page by m/a; a page of the site hosts by its path (/sincerity1.jsp, /index.php)
		Page page = page(api ? m + "/" + a : path.toLowerCase(), f);
		if (page != null) {
			send(ex, page.code, "text/html; charset=utf-8", page.html.getBytes(StandardCharsets.UTF_8));
			return;
		}
		if (!api) {
			send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		Map<String, Object> r = switch (m) {
		case "city" -> city(a, f, ex.getRemoteAddress().getAddress().getHostAddress());
		case "public" -> account(a, f);
		case "member" -> member(a, f, photo);
		case "feedback" -> a.equals("insert") ? feedback(f) : null;
		case "ad", "marketad", "hotad" -> a.equals("index") ? ads(m, f) : null;
		case "shopcategory" -> a.equals("index") ? categories(f) : null;
		case "shop" -> a.equals("index") ? shops(f) : null;
		case "shopfavorite" -> favorite(a, f);
		case "review" -> review(a, f);
		case "photo" -> a.equals("index") ? photos(f) : null;
		case "apps", "news", "app_set", "company", "yellowpages" -> a.equals("index") ? simpleList(m, f) : null;
		case "newscat" -> a.equals("index") ? newsCats(f) : null;
		case "enterprise" -> enterprise(a, f, photo);
		case "recharge" -> a.equals("insert") ? recharge(f) : null;
		default -> null;
		};
		sendJson(ex, r != null ? r : env(0, "接口不存在", List.of()));
	}

	// ---------------------------------------------------------------- City

	static Map<String, Object> city(String a, Map<String, String> f, String ip) {
		switch (a) {
		case "getcitybyip":
			for (Map<String, String> c : table("cities"))
				if (!c.get("ip_prefix").isEmpty() && ip.startsWith(c.get("ip_prefix")))
					return env(1, "获取成功", List.of(pick(c, "cat_id", "cat_name", "first")));
			return env(0, "未找到所在城市", List.of());
		case "getcitybyll": {
			String name = f.getOrDefault("cityName", "").trim();
			double[] pos = position(f);
			Map<String, String> best = null;
			double bestD = Double.MAX_VALUE;
			for (Map<String, String> c : table("cities")) {
				if (!name.isEmpty() && name.startsWith(c.get("cat_name")))
					return env(1, "获取成功", List.of(pick(c, "cat_id", "cat_name", "first")));
				double d = pos == null ? Double.MAX_VALUE : distance(pos, num(c.get("lat")), num(c.get("lng")));
				if (d < bestD) {
					bestD = d;
					best = c;
				}
			}
			return best == null ? env(0, "未找到所在城市", List.of())
					: env(1, "获取成功", List.of(pick(best, "cat_id", "cat_name", "first")));
		}
		case "getcitylist":
			List<Map<String, String>> cities = new ArrayList<>();
			for (Map<String, String> c : table("cities"))
				cities.add(pick(c, "cat_id", "cat_name", "first"));
			cities.sort(Comparator.comparing(c -> c.get("first")));
			return env(1, "获取成功", cities);
		}
		return null;
	}

	// ---------------------------------------------------------------- Public (account part)

	static Map<String, Object> account(String a, Map<String, String> f) {
		switch (a) {
		case "checkupdate": {
			int latest = (int) num(settings.getOrDefault("latest_version_code", ""));
			if (latest > 0 && latest > (int) num(f.get("versionCode"))) {
				Map<String, Object> r = env(1, settings.getOrDefault("update_info", "发现新版本"), List.of());
				r.put("downurls", settings.getOrDefault("update_url", ""));
				return r;
			}
			return env(0, "当前已是最新版本", List.of());
		}
		case "checklogin": {
			String name = f.getOrDefault("username", "").trim();
			Map<String, String> u = find("users", "phonenum", name);
			if (u == null && !name.isEmpty())
				u = find("users", "nickname", name);
			if (u == null || !u.get("password").equals(f.getOrDefault("password", "")))
				return env(0, "用户名或密码错误", List.of());
			return env(1, "登录成功", List.of(userRow(u, newToken(u))));
		}
		case "getverifycode": {
			String phone = f.getOrDefault("phonenum", "").trim();
			String type = "2".equals(f.get("type")) ? "2" : "1";
			if (!phone.matches("\\d{11}"))
				return env(0, "请输入正确的11位手机号", List.of());
			boolean known = find("users", "phonenum", phone) != null;
			if (type.equals("1") && known)
				return env(0, "该手机号已注册", List.of());
			if (type.equals("2") && !known)
				return env(0, "该手机号未注册", List.of());
			String code = String.format("%06d", RND.nextInt(1000000));
			codes.put(phone + "/" + type, code);
			sms.put(phone, code);
			return env(1, "验证码已发送", List.of(row("phonenum", phone)));
		}
		}
		return null;
	}

	// ---------------------------------------------------------------- Member

	static Map<String, Object> member(String a, Map<String, String> f, byte[] photo) {
		String phone = f.getOrDefault("phonenum", "").trim(), password = f.getOrDefault("password", "");
		switch (a) {
		case "addsmsuser": {
			String nickname = f.getOrDefault("nickname", "").trim();
			if (!phone.matches("\\d{11}"))
				return env(0, "请输入正确的11位手机号", List.of());
			if (find("users", "phonenum", phone) != null)
				return env(0, "该手机号已注册", List.of());
			if (!codeMatches(phone, "1", f.get("vercode")))
				return env(0, "验证码错误", List.of());
			if (nickname.isEmpty())
				return env(0, "请输入昵称", List.of());
			if (password.length() < 6)
				return env(0, "密码至少6位", List.of());
			codes.remove(phone + "/1");
			int uid = 0;
			for (Map<String, String> u : table("users"))
				uid = Math.max(uid, (int) num(u.get("uid")));
			Map<String, String> u = row("uid", "" + (uid + 1), "phonenum", phone, "password", password, "nickname", nickname,
					"avatar", settings.getOrDefault("default_avatar", "avatar_default.png"), "email", "", "intro", "", "gender", "0");
			table("users").add(u);
			return env(1, "注册成功", List.of(userRow(u, newToken(u))));
		}
		case "resetpwd": {
			Map<String, String> u = find("users", "phonenum", phone);
			if (u == null)
				return env(0, "该手机号未注册", List.of());
			if (!codeMatches(phone, "2", f.get("vercode")))
				return env(0, "验证码错误", List.of());
			if (password.length() < 6)
				return env(0, "密码至少6位", List.of());
			codes.remove(phone + "/2");
			u.put("password", password);
			return env(1, "密码重置成功", List.of(userRow(u, newToken(u))));
		}
		case "logout":
			tokens.remove(f.getOrDefault("token", ""));
			return env(1, "已退出登录", List.of());
		}
		Map<String, String> u = authUser(f);
		if (!Set.of("profile", "update", "changepwd", "uploadavatar").contains(a))
			return null;
		if (u == null)
			return authError();
		switch (a) {
		case "profile":
			return env(1, "获取成功", List.of(userRow(u, f.get("token"))));
		case "update": {
			String nickname = f.getOrDefault("nickname", "").trim();
			if (nickname.isEmpty())
				return env(0, "昵称不能为空", List.of());
			if (!password.isEmpty() && password.length() < 6)
				return env(0, "密码至少6位", List.of());
			u.put("nickname", nickname);
			u.put("intro", f.getOrDefault("intro", "").trim());
			if (!password.isEmpty())
				u.put("password", password);
			return env(1, "资料修改成功", List.of(userRow(u, f.get("token"))));
		}
		case "changepwd":
			if (!u.get("password").equals(f.getOrDefault("oldpwd", "")))
				return env(0, "旧密码错误", List.of());
			if (password.length() < 6)
				return env(0, "新密码至少6位", List.of());
			u.put("password", password);
			return env(1, "密码修改成功", List.of());
		default: // uploadavatar
			if (photo == null || photo.length == 0)
				return env(0, "请选择头像图片", List.of());
			u.put("avatar", store("avatar_" + u.get("uid"), photo));
			Map<String, Object> r = env(1, "头像上传成功", List.of());
			r.put("avatar", img(u.get("avatar")));
			return r;
		}
	}

	static boolean codeMatches(String phone, String type, String code) {
		String c = codes.get(phone + "/" + type);
		return c != null && c.equals(code == null ? "" : code.trim());
	}

	static String newToken(Map<String, String> u) {
		String t = String.format("%016x%016x", RND.nextLong(), RND.nextLong());
		tokens.put(t, u.get("uid"));
		return t;
	}

	static Map<String, String> authUser(Map<String, String> f) {
		String uid = tokens.get(f.getOrDefault("token", ""));
		return uid != null && uid.equals(f.get("userid")) ? find("users", "uid", uid) : null;
	}

	static Map<String, Object> authError() {
		Map<String, Object> r = env(-1, "登录已失效，请重新登录", List.of());
		r.put("error_code", "101010");
		return r;
	}

	static Map<String, String> userRow(Map<String, String> u, String token) {
		Map<String, String> r = pick(u, "uid", "nickname", "avatar", "email", "phonenum", "intro");
		r.put("avatar", img(u.get("avatar")));
		r.put("favorites", "" + favorites.getOrDefault(u.get("uid"), List.of()).size());
		int n = 0;
		for (Map<String, String> rv : table("reviews"))
			if (rv.get("uid").equals(u.get("uid")))
				n++;
		r.put("reviews", "" + n);
		r.put("gender", u.get("gender").isEmpty() ? "0" : u.get("gender"));
		r.put("token", token == null ? "" : token);
		return r;
	}

	// ---------------------------------------------------------------- Feedback, Recharge

	static Map<String, Object> feedback(Map<String, String> f) {
		String content = f.getOrDefault("content", "").trim();
		if (content.isEmpty())
			return env(0, "请输入留言内容", List.of());
		feedback.add(row("content", content, "device_id", f.getOrDefault("device_id", ""), "userid", f.getOrDefault("userid", ""),
				"created", now("yyyy-MM-dd HH:mm:ss")));
		return env(1, "感谢您的反馈", List.of());
	}

	static Map<String, Object> recharge(Map<String, String> f) {
		String phone = f.getOrDefault("phonenum", "").trim(), money = f.getOrDefault("money", "").trim();
		if (!phone.matches("\\d{11}"))
			return env(0, "请输入正确的11位手机号", List.of());
		if (!money.matches("0*[1-9]\\d{0,5}"))
			return env(0, "请选择充值金额", List.of());
		money = "" + Integer.parseInt(money);
		String id = now("yyyyMMddHHmmss") + String.format("%04d", ++serial % 10000);
		orders.add(row("order_id", id, "phonenum", phone, "money", money, "userid", f.getOrDefault("userid", ""),
				"created", now("yyyy-MM-dd HH:mm:ss"), "pay_status", "unpaid"));
		return env(1, "充值订单已提交，待支付", List.of(row("order_id", id, "phonenum", phone, "money", money, "pay_status", "unpaid")));
	}

	// ---------------------------------------------------------------- Ads, categories

	static Map<String, Object> ads(String m, Map<String, String> f) {
		List<Map<String, String>> rows = new ArrayList<>();
		if (m.equals("ad")) {
			rows.addAll(table("ads"));
			rows.sort(Comparator.comparingDouble(r -> num(r.get("sort"))));
		} else
			for (Map<String, String> r : table("market_ads"))
				if (m.equals("hotad") || r.get("category_id").equals(f.getOrDefault("category_id", "")))
					rows.add(r);
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> r : rows) {
			Map<String, String> o = pick(r, "id", "title", "image", "module", "value");
			o.put("image", img(r.get("image")));
			out.add(o);
		}
		return env(1, "获取成功", out);
	}

	static Map<String, Object> categories(Map<String, String> f) {
		List<Map<String, String>> out = new ArrayList<>();
		String parent = f.get("parent_id"), city = f.get("city_id");
		for (Map<String, String> c : table("categories")) {
			if (parent != null && !parent.isEmpty() && !parent.equals(c.get("parent_id")))
				continue;
			if (city != null && !city.isEmpty() && !city.equals(c.get("city_id")) && !c.get("city_id").equals("0"))
				continue;
			Map<String, String> o = new LinkedHashMap<>(c);
			o.put("icon", img(c.get("icon")));
			o.put("licence", img(c.get("licence")));
			out.add(o);
		}
		return paged(f, out);
	}

	// ---------------------------------------------------------------- Shops, favourites

	static Map<String, Object> shops(Map<String, String> f) {
		double[] pos = position(f);
		String viewer = Optional.ofNullable(authUser(f)).map(u -> u.get("uid")).orElse("");
		String id = f.getOrDefault("id", "").trim();
		if (!id.isEmpty()) {
			Map<String, String> s = find("shops", "sid", id);
			return s == null ? env(0, "商户不存在", List.of()) : env(1, "获取成功", List.of(shopRow(s, pos, viewer)));
		}
		String source = f.getOrDefault("source", ""), cat = f.getOrDefault("category_id", "");
		String city = f.getOrDefault("city_id", ""), kw = f.getOrDefault("keyword", "").trim().toLowerCase();
		List<Map<String, String>> rows = new ArrayList<>();
		for (Map<String, String> s : table("shops")) {
			if (!source.equals("hot") && !city.isEmpty() && !city.equals(s.get("city_id")))
				continue;
			if (!source.equals("near") && !source.equals("hot") && !cat.isEmpty() && !cat.equals(s.get("category_id")))
				continue;
			if (!kw.isEmpty() && !(s.get("sname") + "\n" + s.get("address") + "\n" + s.get("detail")).toLowerCase().contains(kw))
				continue;
			rows.add(shopRow(s, pos, viewer));
		}
		rows.sort(Comparator.comparingDouble(r -> num(r.get("sid"))));
		if (source.equals("hot"))
			rows.sort(Comparator.comparingDouble(r -> -num(r.get("average_score"))));
		else if (source.equals("near") && pos != null)
			rows.sort(Comparator.comparingDouble(r -> shopDistance(r, pos)));
		return paged(f, rows);
	}

	static double shopDistance(Map<String, String> s, double[] pos) {
		double lat = num(s.get("lat")), lng = num(s.get("lng"));
		return lat == 0 && lng == 0 ? Double.MAX_VALUE : distance(pos, lat, lng);
	}

	static Map<String, String> shopRow(Map<String, String> s, double[] pos, String viewer) {
		Map<String, String> r = pick(s, "sid", "category_id", "city_id", "sname", "address", "tel_1", "bushour", "detail", "cover",
				"big_cover", "discount", "lat", "lng", "distance", "reviews", "average_score", "services", "isfavorite");
		r.put("cover", img(s.get("cover")));
		r.put("big_cover", img(s.get("big_cover")));
		for (String k : new String[] { "lat", "lng" })
			if (r.get(k).isEmpty())
				r.put(k, "0");
		double d = pos == null ? Double.MAX_VALUE : shopDistance(s, pos);
		r.put("distance", d == Double.MAX_VALUE ? "" : d < 999.5 ? Math.round(d) + "m" : String.format(Locale.ROOT, "%.1fkm", d / 1000));
		r.put("isfavorite", favorites.getOrDefault(viewer, List.of()).contains(s.get("sid")) ? "1" : "0");
		return r;
	}

	static void rescore(String sid) {
		int n = 0;
		double sum = 0;
		for (Map<String, String> rv : table("reviews"))
			if (rv.get("shop_id").equals(sid)) {
				n++;
				sum += num(rv.get("overall"));
			}
		Map<String, String> s = find("shops", "sid", sid);
		s.put("reviews", "" + n);
		s.put("average_score", n == 0 ? "0" : String.format(Locale.ROOT, "%.1f", sum / n));
	}

	static Map<String, Object> favorite(String a, Map<String, String> f) {
		if (!Set.of("index", "isfavorite", "insert").contains(a))
			return null;
		Map<String, String> u = authUser(f);
		if (u == null)
			return authError();
		List<String> favs = favorites.computeIfAbsent(u.get("uid"), k -> new ArrayList<>());
		String sid = f.getOrDefault("shop_id", "").trim();
		switch (a) {
		case "isfavorite":
			return favs.contains(sid) ? env(1, "已收藏", List.of()) : env(0, "未收藏", List.of());
		case "insert":
			if (find("shops", "sid", sid) == null)
				return env(0, "商户不存在", List.of());
			if (favs.remove(sid))
				return env(2, "已取消收藏", List.of());
			favs.add(sid);
			return env(1, "收藏成功", List.of());
		default:
			List<Map<String, String>> rows = new ArrayList<>();
			double[] pos = position(f);
			for (int i = favs.size() - 1; i >= 0; i--)
				rows.add(shopRow(find("shops", "sid", favs.get(i)), pos, u.get("uid")));
			return paged(f, rows);
		}
	}

	// ---------------------------------------------------------------- Reviews, photos

	static Map<String, Object> review(String a, Map<String, String> f) {
		String sid = f.getOrDefault("shop_id", "").trim();
		if (a.equals("index")) {
			List<Map<String, String>> rows = new ArrayList<>();
			for (Map<String, String> rv : table("reviews"))
				if (rv.get("shop_id").equals(sid)) {
					Map<String, String> o = new LinkedHashMap<>(rv);
					o.put("avatar", img(rv.get("avatar")));
					rows.add(o);
				}
			rows.sort(NEWEST);
			return paged(f, rows);
		}
		if (!a.equals("insert"))
			return null;
		Map<String, String> u = authUser(f);
		if (u == null)
			return authError();
		String content = f.getOrDefault("content", "").trim();
		double overall = num(f.get("overall"));
		if (find("shops", "sid", sid) == null)
			return env(0, "商户不存在", List.of());
		if (content.isEmpty())
			return env(0, "请输入评论内容", List.of());
		if (!(overall > 0 && overall <= 5))
			return env(0, "请选择评分", List.of());
		int id = 0;
		for (Map<String, String> rv : table("reviews"))
			id = Math.max(id, (int) num(rv.get("id")));
		table("reviews").add(row("id", "" + (id + 1), "shop_id", sid, "uid", u.get("uid"), "nickname", u.get("nickname"), "avatar",
				u.get("avatar"), "overall", String.format(Locale.ROOT, "%.1f", overall), "content", content, "created",
				now("yyyy-MM-dd HH:mm")));
		rescore(sid);
		return env(1, "评论成功", List.of());
	}

	static Map<String, Object> photos(Map<String, String> f) {
		List<Map<String, String>> rows = new ArrayList<>();
		for (Map<String, String> p : table("photos"))
			if (p.get("shop_id").equals(f.getOrDefault("shop_id", "").trim())) {
				Map<String, String> o = new LinkedHashMap<>(p);
				o.put("thumb", img(p.get("thumb")));
				o.put("image", img(p.get("image")));
				rows.add(o);
			}
		return paged(f, rows);
	}

	// ---------------------------------------------------------------- Apps, News, App_set, Company, YellowPages

	static Map<String, Object> simpleList(String m, Map<String, String> f) {
		String kw = f.getOrDefault("keyword", "").trim().toLowerCase();
		List<Map<String, String>> rows = new ArrayList<>();
		if (m.equals("news") && !f.getOrDefault("id", "").isEmpty()) {
			Map<String, String> n = find("news", "id", f.get("id").trim());
			return n == null ? env(0, "该资讯不存在", List.of()) : env(1, "获取成功", List.of(newsRow(n)));
		}
		String tableName = Map.of("apps", "apps", "news", "news", "app_set", "app_set", "company", "companies", "yellowpages",
				"yellow_pages").get(m);
		for (Map<String, String> r : table(tableName)) {
			Map<String, String> o;
			switch (m) {
			case "apps":
				if (!f.getOrDefault("platform", "android").equals(r.get("platform"))
						|| !(r.get("appname") + "\n" + r.get("summary")).toLowerCase().contains(kw))
					continue;
				o = pick(r, "id", "icon", "appname", "summary", "cost", "downurls");
				o.put("icon", img(r.get("icon")));
				break;
			case "news":
				if (!f.getOrDefault("cat_id", "").isEmpty() && !f.get("cat_id").equals(r.get("cat_id")))
					continue;
				o = newsRow(r);
				break;
			case "app_set":
				if (!f.getOrDefault("pid", "").replaceFirst("^$", "0").equals(r.get("pid")))
					continue;
				o = new LinkedHashMap<>(r);
				o.put("image_def", img(r.get("image_def")));
				break;
			case "company":
				if (!kw.isEmpty() ? !r.get("name").toLowerCase().contains(kw)
						: !f.getOrDefault("type", "").isEmpty() && !f.get("type").equals(r.get("type")))
					continue;
				o = pick(r, "id", "name", "type");
				break;
			default: // yellowpages
				if (!r.get("name").toLowerCase().contains(kw))
					continue;
				o = pick(r, "id", "name", "website");
			}
			rows.add(o);
		}
		if (m.equals("news"))
			rows.sort(NEWEST);
		return paged(f, rows);
	}

	/** News categories under parent_id (absent or "" = "0"); child is "1" when a category has sub-categories. */
	static Map<String, Object> newsCats(Map<String, String> f) {
		String parent = f.getOrDefault("parent_id", "").trim().replaceFirst("^$", "0");
		List<Map<String, String>> rows = new ArrayList<>();
		for (Map<String, String> c : table("news_cats"))
			if (c.get("parent_id").equals(parent)) {
				Map<String, String> o = pick(c, "cat_id", "parent_id", "cat_name", "show_mode");
				o.put("child", find("news_cats", "parent_id", c.get("cat_id")) != null ? "1" : "0");
				rows.add(o);
			}
		return paged(f, rows);
	}

	static Map<String, String> newsRow(Map<String, String> n) {
		Map<String, String> o = pick(n, "id", "cat_id", "title", "image", "created");
		o.put("image", img(n.get("image")));
		o.put("url", HOST + "/Api/News/show/?id=" + n.get("id"));
		return o;
	}

	// ---------------------------------------------------------------- Enterprise

	static Map<String, Object> enterprise(String a, Map<String, String> f, byte[] photo) {
		switch (a) {
		case "index": {
			List<Map<String, String>> rows = new ArrayList<>();
			for (Map<String, String> e : table("enterprises"))
				rows.add(pick(e, "id", "name", "likes"));
			return paged(f, rows);
		}
		case "like": {
			Map<String, String> e = find("enterprises", "id", f.getOrDefault("id", "").trim());
			if (e == null)
				return env(0, "该企业不存在", List.of());
			if (!votes.add(f.getOrDefault("device_id", "") + "/" + e.get("id")))
				return env(0, "您已经投过票了", List.of());
			e.put("likes", "" + ((int) num(e.get("likes")) + 1));
			return env(1, "投票成功", List.of());
		}
		case "insert": {
			Map<String, String> u = authUser(f);
			if (u == null)
				return authError();
			String[][] need = { { "name", "请填写企业名称" }, { "address", "请填写企业地址" }, { "tel", "请填写联系电话" },
					{ "legal_person", "请填写法人代表" } };
			Map<String, String> app = new LinkedHashMap<>();
			for (String[] n : need) {
				String v = f.getOrDefault(n[0], "").trim();
				if (v.isEmpty())
					return env(0, n[1], List.of());
				app.put(n[0], v);
			}
			if (photo == null || photo.length == 0)
				return env(0, "请上传营业执照", List.of());
			app.put("licence", store("licence_" + u.get("uid"), photo));
			app.put("userid", u.get("uid"));
			app.put("status", "pending");
			app.put("created", now("yyyy-MM-dd HH:mm:ss"));
			applications.add(app);
			return env(1, "提交成功，请等待审核", List.of());
		}
		}
		return null;
	}

	// ---------------------------------------------------------------- appshopcompany (no envelope)

	static List<Map<String, String>> businessSearch(String kw) {
		List<Map<String, String>> out = new ArrayList<>();
		kw = kw.trim().toLowerCase();
		if (kw.isEmpty())
			return out;
		for (String t : new String[] { "shops", "qiye" })
			for (Map<String, String> s : table(t))
				if (s.get("sname").toLowerCase().contains(kw)) {
					Map<String, String> o = pick(s, "sid", "sname", "address", "cover");
					o.put("cover", img(s.get("cover")));
					o.put("iden", t.equals("shops") ? "商家" : "企业");
					out.add(o);
				}
		return out;
	}

	static Map<String, Object> findQiye(String sid) {
		Map<String, String> q = find("qiye", "sid", sid.trim());
		if (q == null)
			return null;
		Map<String, Object> o = new LinkedHashMap<>(pick(q, "sid", "sname", "address", "keyword_id", "cover", "nearby", "tel_1"));
		o.put("iden", "企业");
		o.put("cover", img(q.get("cover")));
		List<Map<String, String>> photos = new ArrayList<>();
		for (Map<String, String> p : table("qiye_photos"))
			if (p.get("sid").equals(q.get("sid")))
				photos.add(row("path", img(p.get("path"))));
		o.put("photo", photos);
		return o;
	}

	// ---------------------------------------------------------------- HTML pages

	record Page(int code, String html) {
	}

	static Page page(String route, Map<String, String> f) {
		String id = f.getOrDefault("id", "").trim();
		switch (route) {
		case "public/agreement":
			return html("用户协议", "<p>欢迎注册本平台。注册即表示您同意：提供真实的手机号码，妥善保管账号和密码，"
					+ "不发布违法或虚假信息，不冒用他人身份。</p><p>平台依法保护您的个人信息，仅用于提供本平台服务。</p>");
		case "public/about":
			return html("关于我们", "<p>本应用为本地生活导购平台，汇集各类商户、市场与企业信息，方便您查找与联系。</p>");
		case "contactus/show":
			return html("联系我们", "<p>客服电话：<a href=\"tel:" + settings.getOrDefault("contact_tel", "") + "\">"
					+ esc(settings.getOrDefault("contact_tel", "")) + "</a></p><p>地址：" + esc(settings.getOrDefault("contact_address", ""))
					+ "</p>");
		case "news/show": {
			Map<String, String> n = find("news", "id", id);
			return n == null ? notFound("资讯不存在", "<p>该资讯不存在。</p>")
					: html(n.get("title"), "<p>" + esc(n.get("created")) + "</p>"
							+ (n.get("image").isEmpty() ? "" : "<img src=\"" + img(n.get("image")) + "\" width=\"100%\">") + "<p>"
							+ esc(n.get("body")) + "</p>");
		}
		case "public/news", "/index.php": { // index.php: the public-account page of www.shop.example, latest first
			List<Map<String, String>> news = new ArrayList<>(table("news"));
			news.sort(NEWEST);
			StringBuilder b = new StringBuilder("<ul>");
			for (Map<String, String> n : news)
				b.append("<li><a href=\"").append(HOST).append("/Api/News/show/?id=").append(n.get("id")).append("\">")
						.append(esc(n.get("title"))).append("</a> ").append(esc(n.get("created"))).append("</li>");
			return html("资讯", b + "</ul>");
		}
		case "/sincerity1.jsp": { // shop.example:8080, the integrity-brand page: the integrity-zone enterprises
			StringBuilder b = new StringBuilder();
			for (Map<String, String> c : table("companies"))
				if (c.get("type").equals("1"))
					b.append("<h2>").append(esc(c.get("name"))).append("</h2><p>").append(esc(c.get("intro"))).append("</p>");
			return html("诚信品牌万里行", b.toString());
		}
		case "gameturntable/index":
			// play() is what the app calls after a shake; the page reports a finished draw through myAndroid.reload()
			return html("幸运转盘", "<p id=\"prize\">摇一摇手机开始抽奖</p><script>var prizes=[\"一等奖\",\"二等奖\",\"三等奖\",\"谢谢参与\"];"
					+ "function play(){document.getElementById(\"prize\").innerHTML=\"结果：\"+prizes[Math.floor(Math.random()*prizes.length)];"
					+ "if(window.myAndroid)myAndroid.reload();}</script>");
		case "gameturntable/rule":
			return html("抽奖规则", "<p>摇一摇手机即可参与转盘抽奖，每次摇动抽奖一次，奖品以页面显示为准。</p>");
		case "product/checkcode": {
			Map<String, String> c = find("product_codes", "code", f.getOrDefault("code", "").trim());
			return c == null ? html("查询结果", "<p>未查询到该编码</p>")
					: html("查询结果", "<h2>正品</h2><p>产品：" + esc(c.get("product")) + "</p><p>企业：" + esc(c.get("company")) + "</p>");
		}
		case "yellowpages/show", "shop/show": {
			Map<String, String> r = route.startsWith("shop") ? find("shops", "sid", id) : find("yellow_pages", "id", id);
			return r == null ? notFound("未找到", "<p>未找到该信息。</p>")
					: html(r.getOrDefault("sname", r.get("name")), "<p>地址：" + esc(r.get("address")) + "</p><p>电话：<a href=\"tel:"
							+ esc(r.getOrDefault("tel_1", r.get("tel"))) + "\">" + esc(r.getOrDefault("tel_1", r.get("tel")))
							+ "</a></p>");
		}
		}
		return null;
	}

	static Page notFound(String title, String body) {
		return new Page(404, html(title, body).html);
	}

	static Page html(String title, String body) {
		return new Page(200, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
				+ esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>");
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ---------------------------------------------------------------- images

	static void image(HttpExchange ex, String name) throws Exception {
		name = name.replaceFirst("!.*$", "");
		byte[] b = uploads.get(name);
		Path seed = dataDir.resolve("uploads").resolve(name).normalize();
		if (b == null && seed.startsWith(dataDir.resolve("uploads")) && Files.isRegularFile(seed))
			b = Files.readAllBytes(seed);
		if (b == null)
			b = placeholders.computeIfAbsent(name, ApiServer::placeholder);
		boolean png = b.length > 3 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G';
		send(ex, 200, png ? "image/png" : "image/jpeg", b);
	}

	static byte[] placeholder(String name) {
		try {
			BufferedImage im = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
			Color c = Color.getHSBColor((name.hashCode() & 0xffff) / 65536f, 0.45f, 0.85f);
			for (int y = 0; y < 120; y++)
				for (int x = 0; x < 120; x++)
					im.setRGB(x, y, c.getRGB());
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(im, "png", out);
			return out.toByteArray();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static String store(String prefix, byte[] bytes) {
		String name = prefix + "_" + System.currentTimeMillis() + "_" + (++serial) + ".jpg";
		uploads.put(name, bytes);
		return name;
	}

	static String img(String name) {
		return name == null || name.isEmpty() ? "" : name.startsWith("http") ? name : UPLOADS + name;
	}

	// ---------------------------------------------------------------- helpers

	static Map<String, Object> env(int status, String info, List<?> data) {
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("status", status);
		r.put("info", info);
		r.put("data", data);
		return r;
	}

	static Map<String, Object> paged(Map<String, String> f, List<Map<String, String>> rows) {
		int count = rows.size(), lr = (int) num(f.get("listRows")), p = Math.max(1, (int) num(f.get("p")));
		if (lr <= 0) {
			lr = count;
			p = 1;
		}
		int from = (int) Math.min((long) (p - 1) * lr, count);
		Map<String, Object> r = env(1, "获取成功", rows.subList(from, Math.min(from + lr, count)));
		r.put("count", count);
		r.put("p", p);
		r.put("listRows", lr);
		return r;
	}

	static Map<String, String> pick(Map<String, String> src, String... keys) {
		Map<String, String> r = new LinkedHashMap<>();
		for (String k : keys)
			r.put(k, src.getOrDefault(k, ""));
		return r;
	}

	static Map<String, String> row(String... kv) {
		Map<String, String> r = new LinkedHashMap<>();
		for (int i = 0; i + 1 < kv.length; i += 2)
			r.put(kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
		return r;
	}

	static double num(String s) {
		try {
			return s == null ? 0 : Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The request's position as {lat, lng}, or null when absent, unparseable or both 0. */
	static double[] position(Map<String, String> f) {
		try {
			double lat = Double.parseDouble(f.getOrDefault("lat", "").trim()), lng = Double.parseDouble(f.getOrDefault("lng", "").trim());
			return lat == 0 && lng == 0 || Double.isNaN(lat + lng) ? null : new double[] { lat, lng };
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** Great-circle distance in metres. */
	static double distance(double[] pos, double lat, double lng) {
		double p1 = Math.toRadians(pos[0]), p2 = Math.toRadians(lat), dp = p2 - p1, dl = Math.toRadians(lng - pos[1]);
		double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
	}

	static String now(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	static void parseForm(String s, Map<String, String> f) {
		if (s == null || s.isEmpty())
			return;
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			if (pair.isEmpty())
				continue;
			f.put(decode(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : decode(pair.substring(i + 1)));
		}
	}

	/** Puts the text parts into f and returns the bytes of the file part (or an empty array when there is none). */
	static byte[] parseMultipart(byte[] body, String type, Map<String, String> f) {
		String boundary = type.replaceFirst("(?i)^.*boundary=", "").replaceFirst(";.*$", "").replace("\"", "").trim();
		String all = new String(body, StandardCharsets.ISO_8859_1), sep = "--" + boundary;
		byte[] file = new byte[0];
		int pos = all.indexOf(sep);
		while (pos >= 0) {
			int start = pos + sep.length();
			if (all.startsWith("--", start))
				break;
			int next = all.indexOf("\r\n" + sep, start);
			if (next < 0)
				break;
			String part = all.substring(start, next).replaceFirst("^\r?\n", "");
			int split = part.indexOf("\r\n\r\n");
			String head = split < 0 ? part : part.substring(0, split), content = split < 0 ? "" : part.substring(split + 4);
			String name = head.replaceFirst("(?is)^.*?\\bname=\"([^\"]*)\".*$", "$1");
			if (head.matches("(?is).*\\bfilename=.*") || name.equals("photo"))
				file = content.getBytes(StandardCharsets.ISO_8859_1);
			else if (!name.equals(head))
				f.put(new String(name.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8),
						new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			pos = next + 2;
		}
		return file;
	}

	static void sendJson(HttpExchange ex, Object o) throws Exception {
		StringBuilder b = new StringBuilder();
		json(o, b);
		send(ex, 200, "application/json; charset=utf-8", b.toString().getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange ex, int code, String type, byte[] body) throws Exception {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
	}

	static void json(Object o, StringBuilder b) {
		if (o instanceof Map<?, ?> m) {
			b.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> e : m.entrySet()) {
				if (!first)
					b.append(',');
				first = false;
				json(String.valueOf(e.getKey()), b);
				b.append(':');
				json(e.getValue(), b);
			}
			b.append('}');
		} else if (o instanceof Collection<?> c) {
			b.append('[');
			boolean first = true;
			for (Object v : c) {
				if (!first)
					b.append(',');
				first = false;
				json(v, b);
			}
			b.append(']');
		} else if (o instanceof Number || o instanceof Boolean)
			b.append(o);
		else {
			String s = o == null ? "" : o.toString();
			b.append('"');
			for (char ch : s.toCharArray()) {
				if (ch == '"' || ch == '\\')
					b.append('\\').append(ch);
				else if (ch < 0x20)
					b.append(String.format("\\u%04x", (int) ch));
				else
					b.append(ch);
			}
			b.append('"');
		}
	}
}
