/*
 * Stands in for the shop's backend server, which is not had here: it signs a shop in, sends and checks
 * the password-reset code, takes Alipay and WeChat Pay payments by the customer's payment code, and keeps
 * the bills, takings and points, the app's version record and the featured list.
 *
 * One JDK com.sun.net.httpserver server on 127.0.0.1:80 answers every path the app calls, by path,
 * whatever the host (stubs/hosts points the app's host names here through -Djdk.net.hosts.file).
 * Seed data: stubs/shop.json in the working directory, or the file named by -Dshop.data. Orders,
 * verification codes and changed passwords live in memory for as long as the server runs.
 *
 * Rules:
 * - An Alipay payment code is 16-24 digits starting 25-30, a WeChat one 18 digits starting 10-15. Another
 *   code is refused: Alipay keeps the order as failed (status "0"), WeChat answers err_code "NO".
 * - A WeChat payment of 1000 or more answers USERPAYING (status "2") and is paid at the next order query.
 * - Bills and takings count paid orders (status "1") only; points: one point per whole yuan of each paid
 *   order.
 * - The code of /Api/Shop/yzm is "sent" by writing it to this server's log (System.out).
 * No answer carries a "msg" field (DataRequest would finish the calling screen if one did).
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.stream.Collectors;

public class ShopServer {
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static final String ALIPAY = "支付宝支付", WEIXIN = "微信支付";
	private static final String ALIPAY_CODE = "(2[5-9]|30)\\d{14,22}", WEIXIN_CODE = "1[0-5]\\d{16}";
	private static final BigDecimal USERPAYING_FROM = new BigDecimal("1000");
	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd"),
			TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"),
			STAMP = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

	private static boolean started;

	/** stubs/shop.json */
	static class Data {
		List<Shop> shops;
		Map<String, String> version;
		List<Map<String, String>> featured;
	}

	static class Shop {
		String shop_id, name, login_name, password, zileiid, email;
	}

	static class Order {
		String id; // Alipay: the id of /zfb_order/id/{id}; WeChat: out_trade_no
		String type; // ALIPAY or WEIXIN
		String shopId, zileiid, name;
		BigDecimal money;
		String status; // "0" refused, "1" paid, "2" waiting for the customer's password
		LocalDateTime created, paid;
	}

	private final Data data;
	private final List<Order> orders = new ArrayList<Order>();
	private final Map<String, String> codes = new HashMap<String, String>(); // login_name -> reset code
	private final Random random = new Random();
	private int seq;

	private ShopServer(Data data) {
		this.data = data;
	}

	/** Starts the server once per JVM; a port already bound by an earlier start counts as running. */
	public static synchronized void startOnce() {
		if (started) {
			return;
		}
		String file = System.getProperty("shop.data", "stubs/shop.json");
		try {
			Data data = GSON.fromJson(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8), Data.class);
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			server.createContext("/", new ShopServer(data)::handle);
			server.start();
			log("listening on 127.0.0.1:80, seeded from " + file);
		} catch (BindException e) {
			log("port 80 already bound: the stand-in started earlier is running");
		} catch (IOException e) {
			throw new RuntimeException("backend stand-in not started: " + e, e);
		}
		started = true;
	}

	public static void main(String[] args) {
		startOnce();
	}

	private static void log(String line) {
		System.out.println("[ShopServer] " + line);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> p = new HashMap<String, String>();
			form(ex.getRequestURI().getRawQuery(), p);
			form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
			log(ex.getRequestMethod() + " " + ex.getRequestURI());
			Object answer;
			if (at(path, "/Api/Shop/login", p)) {
				answer = login(p);
			} else if (at(path, "/Api/Shop/contact", p)) {
				log("contact request: " + p);
				answer = map("status", 1, "error", "提交成功");
			} else if (at(path, "/Api/Shop/yzm", p)) {
				answer = sendCode(p);
			} else if (at(path, "/Api/Shop/update_password", p)) {
				answer = resetPassword(p);
			} else if (at(path, "/Api/Shop/update_password_two", p)) {
				answer = changePassword(p);
			} else if (at(path, "/Api/Shop/index", p)) {
				answer = alipayPay(p);
			} else if (at(path, "/Api/Shop/zfb_order", p)) {
				answer = alipayOrder(find(arg(p, "id"), ALIPAY));
			} else if (at(path, "/WxpayAPI_php_v32/example/micropay.php", p)) {
				answer = weixinPay(p);
			} else if (at(path, "/WxpayAPI_php_v32/example/orderquery.php", p)) {
				answer = weixinQuery(find(arg(p, "out_trade_no"), WEIXIN));
			} else if (at(path, "/Wxpay/Index/monthsManey", p)) {
				answer = monthBill(p, null);
			} else if (at(path, "/Api/Shop/zfb_orderfour", p)) {
				answer = monthBill(p, ALIPAY);
			} else if (at(path, "/Wxpay/Index/wxlist", p)) {
				answer = monthBill(p, WEIXIN);
			} else if (at(path, "/Wxpay/Index/daymaney", p)) {
				answer = dayBill(p);
			} else if (at(path, "/Api/Shop/getmoneyAndIntegral", p)) {
				answer = moneyAndPoints(p);
			} else if (at(path, "/Api/Shop/IntegralSource", p)) {
				answer = pointsRecord(p);
			} else if (at(path, "/Api/Shop/serverCode", p)) {
				answer = data.version;
			} else if (at(path, "/Api/Shop/selectUrl", p)) {
				answer = map("list", data.featured);
			} else if (path.equals(URI.create(data.version.get("url")).getPath())) {
				// the apk of the version record: placeholder bytes, enough for a download progress
				send(ex, 200, "application/vnd.android.package-archive", new byte[64 * 1024]);
				return;
			} else {
				for (Map<String, String> f : data.featured) {
					if (path.equals(URI.create(f.get("url")).getPath())) {
						send(ex, 200, "text/html; charset=utf-8", ("<html><body><h1>" + f.get("name")
								+ "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
						return;
					}
				}
				send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
				return;
			}
			send(ex, 200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=utf-8", e.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	// ---- sign in and passwords

	private Map<String, Object> login(Map<String, String> p) {
		Shop s = shop("login_name", arg(p, "login_name"));
		if (s == null || !s.password.equals(arg(p, "password"))) {
			return map("status", 1, "error", "账号或密码错误", "shop_id", "", "name", "", "zileiid", "");
		}
		return map("status", 3, "error", "登录成功", "shop_id", s.shop_id, "name", s.name, "zileiid", s.zileiid);
	}

	/** Forget_Password_Activity: 4 sent, 5 no such account, 6 wrong e-mail. */
	private Map<String, Object> sendCode(Map<String, String> p) {
		Shop s = shop("login_name", arg(p, "login_name"));
		if (s == null) {
			return map("status", 5, "error", "账号不存在");
		}
		if (!s.email.equalsIgnoreCase(arg(p, "email"))) {
			return map("status", 6, "error", "邮箱与账号不符");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(s.login_name, code);
		log("verification code for " + s.login_name + ", sent to " + s.email + ": " + code);
		return map("status", 4, "error", "验证码已发送到您的邮箱");
	}

	/** Forget_Password_Activity (the app sends the e-mail as "emial"): 2 reset, 1 wrong code, 3 wrong account. */
	private Map<String, Object> resetPassword(Map<String, String> p) {
		Shop s = shop("login_name", arg(p, "login_name"));
		String email = p.containsKey("emial") ? arg(p, "emial") : arg(p, "email");
		if (s == null || !s.email.equalsIgnoreCase(email)) {
			return map("status", 3, "error", "账号或邮箱错误");
		}
		if (!arg(p, "yzm").equals(codes.get(s.login_name))) {
			return map("status", 1, "error", "验证码错误");
		}
		codes.remove(s.login_name);
		s.password = arg(p, "password");
		return map("status", 2, "error", "密码已重置，请重新登录");
	}

	/** Change_Password_Activity: 2 changed, 3 wrong old password, 1 no such shop. */
	private Map<String, Object> changePassword(Map<String, String> p) {
		Shop s = shop("shop_id", arg(p, "id"));
		if (s == null) {
			return map("status", 1, "error", "账号不存在");
		}
		if (!s.password.equals(arg(p, "old_password"))) {
			return map("status", 3, "error", "原密码错误");
		}
		s.password = arg(p, "new_password");
		return map("status", 2, "error", "密码修改成功");
	}

	// ---- payments

	private Order newOrder(String type, Map<String, String> p, String name, String money) {
		Order o = new Order();
		o.created = LocalDateTime.now().withNano(0);
		o.id = o.created.format(STAMP) + String.format("%04d", ++seq);
		o.type = type;
		o.shopId = arg(p, "shop_id");
		o.zileiid = arg(p, "zileiid");
		o.name = name;
		try {
			o.money = new BigDecimal(money.trim()).setScale(2, RoundingMode.HALF_UP);
		} catch (NumberFormatException e) {
			o.money = BigDecimal.ZERO.setScale(2);
		}
		orders.add(o);
		return o;
	}

	private static void pay(Order o) {
		o.status = "1";
		o.paid = LocalDateTime.now().withNano(0);
	}

	/** Pay_Activity: status "1" paid or "0" refused, rs = the order id it then reads at /zfb_order/id/{rs}. */
	private Map<String, Object> alipayPay(Map<String, String> p) {
		Order o = newOrder(ALIPAY, p, arg(p, "subject"), arg(p, "WIDtotal_fee"));
		if (arg(p, "WIDdynamic_id").matches(ALIPAY_CODE)) {
			pay(o);
			return map("status", "1", "error", "支付成功", "rs", o.id);
		}
		o.status = "0";
		return map("status", "0", "error", "付款码无效", "rs", o.id);
	}

	/** Payment_Completion; an unknown id gets status "0", result_code "FAIL" and blank order fields. */
	private static Map<String, Object> alipayOrder(Order o) {
		boolean paid = o != null && "1".equals(o.status);
		return map("status", o == null ? "0" : o.status,
				"result_code", paid ? "SUCCESS" : "FAIL",
				"order_total", o == null ? "" : o.money.toPlainString(),
				"subject", o == null ? "" : o.name,
				"gmt_payment", paid ? o.paid.format(TIME) : "",
				"create_time", o == null ? "" : o.created.format(STAMP),
				"order_zfb_code", paid ? "ZFB" + o.id : "",
				"order_merchant_code", o == null ? "" : o.id,
				"merchant_name", o == null ? "" : "YY2015" + o.shopId,
				"xiangmubiaohao", "001");
	}

	/** Pay_Activity: err_code "NO" refused, "USERPAYING" waiting, "" paid. */
	private Map<String, Object> weixinPay(Map<String, String> p) {
		if (!arg(p, "auth_code").matches(WEIXIN_CODE)) {
			return map("return_code", "SUCCESS", "result_code", "FAIL", "err_code", "NO",
					"return_msg", "付款码无效", "out_trade_no", "");
		}
		Order o = newOrder(WEIXIN, p, arg(p, "body"), arg(p, "total_fee"));
		if (o.money.compareTo(USERPAYING_FROM) >= 0) {
			o.status = "2";
			return map("return_code", "SUCCESS", "result_code", "FAIL", "err_code", "USERPAYING",
					"return_msg", "需要用户输入支付密码", "out_trade_no", o.id);
		}
		pay(o);
		return map("return_code", "SUCCESS", "result_code", "SUCCESS", "err_code", "",
				"return_msg", "OK", "out_trade_no", o.id);
	}

	/** Pay_Activity and WeiXin_Payment_Completion: total_fee in yuan as paid, cash_fee in fen. */
	private static Map<String, Object> weixinQuery(Order o) {
		if (o == null) {
			return map("return_code", "SUCCESS", "result_code", "FAIL", "trade_state", "NOTEXIST",
					"out_trade_no", "", "transaction_id", "", "time_end", "", "total_fee", "", "cash_fee", "0");
		}
		if ("2".equals(o.status)) {
			pay(o); // the customer has entered the password meanwhile
		}
		return map("return_code", "SUCCESS", "result_code", "SUCCESS", "trade_state", "SUCCESS",
				"out_trade_no", o.id, "transaction_id", "WX" + o.id, "time_end", o.paid.format(TIME),
				"total_fee", o.money.toPlainString(),
				"cash_fee", o.money.movePointRight(2).setScale(0, RoundingMode.HALF_UP).toPlainString());
	}

	// ---- bills, takings and points (computed from the orders)

	private Order find(String id, String type) {
		for (Order o : orders) {
			if (o.id.equals(id) && o.type.equals(type)) {
				return o;
			}
		}
		return null;
	}

	/** The shop's orders (by shop_id and zileiid where given) of the channel (null: both), newest first. */
	private List<Order> orders(Map<String, String> p, String type) {
		List<Order> list = new ArrayList<Order>();
		for (Order o : orders) {
			if ((!p.containsKey("shop_id") || o.shopId.equals(p.get("shop_id")))
					&& (!p.containsKey("zileiid") || o.zileiid.equals(p.get("zileiid")))
					&& (type == null || o.type.equals(type))) {
				list.add(o);
			}
		}
		Collections.reverse(list);
		return list;
	}

	private static String total(List<Order> list) {
		BigDecimal sum = BigDecimal.ZERO.setScale(2);
		for (Order o : list) {
			if ("1".equals(o.status)) {
				sum = sum.add(o.money);
			}
		}
		return sum.toPlainString();
	}

	private static String resultCode(Order o) {
		return "1".equals(o.status) ? "SUCCESS" : "2".equals(o.status) ? "USERPAYING" : "FAIL";
	}

	/** Zhangdan: the month Y/M, "Money" its paid total, list paged by page/num. */
	private Map<String, Object> monthBill(Map<String, String> p, String type) {
		int y = num(p, "Y"), m = num(p, "M"), page = Math.max(num(p, "page"), 1), size = num(p, "num");
		List<Order> month = orders(p, type).stream()
				.filter(o -> o.created.getYear() == y && o.created.getMonthValue() == m)
				.collect(Collectors.toList());
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Order o : month.stream().skip((long) (page - 1) * Math.max(size, 0))
				.limit(size > 0 ? size : Long.MAX_VALUE).collect(Collectors.toList())) {
			list.add(map("id", o.id, "name", o.name, "money", o.money.toPlainString(), "type", o.type,
					"status", o.status, "result_code", resultCode(o), "date", o.created.format(DAY)));
		}
		return map("Money", total(month), "list", list);
	}

	/**
	 * Data_zhangdan: the day Y/M/D (today when it is not given as numbers, as in See_Day_Bill_Activity's first
	 * request) with its paid totals, both channels: the WeChat rows, then the Alipay rows (the day statement prints
	 * each channel's heading at its first row), each newest first; create_time is yyyyMMddHHmmss.
	 */
	private Map<String, Object> dayBill(Map<String, String> p) {
		int y = num(p, "Y"), m = num(p, "M"), d = num(p, "D");
		LocalDate date = y > 0 && m > 0 && d > 0 ? LocalDate.of(y, m, d) : LocalDate.now();
		List<Order> day = orders(p, null).stream().filter(o -> o.created.toLocalDate().equals(date))
				.sorted(Comparator.comparing((Order o) -> o.type.equals(ALIPAY))).collect(Collectors.toList());
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Order o : day) {
			list.add(map("id", o.id, "name", o.name, "moeny", o.money.toPlainString(), "type", o.type,
					"status", o.status, "result_code", resultCode(o), "create_time", o.created.format(STAMP)));
		}
		return map("zong_money", total(day), "zfb_zongmoney", total(filter(day, ALIPAY)),
				"wx_zongmoney", total(filter(day, WEIXIN)),
				"time", date.toString(), "list", list);
	}

	private static List<Order> filter(List<Order> list, String type) {
		return list.stream().filter(o -> o.type.equals(type)).collect(Collectors.toList());
	}

	private static int points(Order o) {
		return "1".equals(o.status) ? o.money.intValue() : 0;
	}

	/** My_Personal_Information: money all paid takings, mmoney this month's, integral the points. */
	private Map<String, Object> moneyAndPoints(Map<String, String> p) {
		List<Order> all = orders(p, null);
		LocalDate today = LocalDate.now();
		int integral = 0;
		for (Order o : all) {
			integral += points(o);
		}
		return map("money", total(all), "integral", String.valueOf(integral), "mmoney", total(all.stream()
				.filter(o -> o.created.getYear() == today.getYear() && o.created.getMonth() == today.getMonth())
				.collect(Collectors.toList())));
	}

	/** Integral_Record: one entry per paid order of the zileiid, newest first. */
	private Map<String, Object> pointsRecord(Map<String, String> p) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Order o : orders(p, null)) {
			if ("1".equals(o.status)) {
				list.add(map("name", o.name, "integral", String.valueOf(points(o)), "time", o.paid.format(TIME)));
			}
		}
		return map("list", list);
	}

	// ---- helpers

	private Shop shop(String field, String value) {
		for (Shop s : data.shops) {
			if (value.equals("login_name".equals(field) ? s.login_name : s.shop_id)) {
				return s;
			}
		}
		return null;
	}

	/** True when path is route or below it; the segments below are key/value pairs (empty ones skipped). */
	private static boolean at(String path, String route, Map<String, String> p) {
		if (!path.equals(route) && !path.startsWith(route + "/")) {
			return false;
		}
		List<String> seg = new ArrayList<String>();
		for (String s : path.substring(route.length()).split("/")) {
			if (!s.isEmpty()) {
				seg.add(s);
			}
		}
		for (int i = 0; i + 1 < seg.size(); i += 2) {
			p.put(seg.get(i), seg.get(i + 1));
		}
		return true;
	}

	/** Adds a=1&b=x+y pairs (a key alone counts as empty). */
	private static void form(String text, Map<String, String> p) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
			p.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	private static String arg(Map<String, String> p, String key) {
		String v = p.get(key);
		return v == null ? "" : v.trim();
	}

	/** The parameter as a number, -1 when it is not one. */
	private static int num(Map<String, String> p, String key) {
		try {
			return Integer.parseInt(arg(p, key));
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
