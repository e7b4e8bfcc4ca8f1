/*
 * Stand-in for the servers the app calls and that cannot be had here: api.example (token,
 * provinces, cities, version check, apk), calc.example and calc-api.example (fee, date and
 * interest calculators, and mailing a result). One JDK HttpServer on 127.0.0.1:80, and an
 * HttpsServer on 127.0.0.1:443 with the key in stubs/stand-in-tls.p12, answer all three by path;
 * the token is only handed out over HTTPS. stubs/hosts points the names at this machine
 * (-Djdk.net.hosts.file), and the test JVM trusts that key (-Djavax.net.ssl.trustStore). Every
 * answer is computed from the request. Settings (system properties): stub.versionCode, the
 * newest versionCode (default: the app manifest's own), and stub.outbox, the folder a "sent"
 * mail is written to (default target/outbox).
 */
package stub;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {
	static final double BENCHMARK_RATE = 0.0435;
	static final double OVERDUE_DAILY_RATE = 0.000175;
	static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-M-d");
	private static final Gson GSON = new Gson();
	private static final AtomicInteger MAILS = new AtomicInteger();
	private static boolean started;

	/** Request that cannot be computed: answered as {"code":0,"info":...}. */
	static class Refused extends RuntimeException {
		Refused(String info) {
			super(info);
		}
	}

	/** Starts the servers once; when ports 80 and 443 are already taken by them, reuses those. */
	public static synchronized void start() throws IOException {
		if (started) {
			return;
		}
		try {
			serve(HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0));
			HttpsServer tls = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
			tls.setHttpsConfigurator(new HttpsConfigurator(tlsContext()));
			serve(tls);
		} catch (BindException alreadyRunning) {
			// another copy in this JVM (or an earlier start) serves already
		}
		started = true;
	}

	private static void serve(HttpServer server) {
		server.createContext("/", StandInServer::handle);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stand-in-server");
			t.setDaemon(true);
			return t;
		}));
		server.start();
	}

	private static SSLContext tlsContext() throws IOException {
		char[] password = "stand-in".toCharArray();
		try (InputStream in = new FileInputStream("stubs/stand-in-tls.p12")) {
			KeyStore keys = KeyStore.getInstance("PKCS12");
			keys.load(in, password);
			KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			factory.init(keys, password);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(factory.getKeyManagers(), null, null);
			return context;
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	private static void handle(HttpExchange ex) throws IOException {
		byte[] reply;
		String type = "application/json; charset=UTF-8";
		try {
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			Map<String, String> form = new HashMap<>();
			JsonObject json = null;
			if (body.trim().startsWith("{")) {
				json = JsonParser.parseString(body).getAsJsonObject();
				for (Map.Entry<String, JsonElement> e : json.entrySet()) {
					if (e.getValue().isJsonPrimitive()) {
						form.put(e.getKey(), e.getValue().getAsString());
					}
				}
			} else {
				parseForm(body, form);
				parseForm(ex.getRequestURI().getRawQuery(), form);
			}
			String path = ex.getRequestURI().getPath();
			if (path.equals("/api/accessToken") && !(ex instanceof HttpsExchange)) {
				throw new Refused("请使用HTTPS获取令牌");
			}
			if (path.equals("/api/apk")) {
				reply = apk();
				type = "application/vnd.android.package-archive";
			} else {
				reply = GSON.toJson(route(path, form, json)).getBytes(StandardCharsets.UTF_8);
			}
		} catch (Refused r) {
			reply = GSON.toJson(refuse(r.getMessage())).getBytes(StandardCharsets.UTF_8);
		} catch (RuntimeException e) {
			reply = GSON.toJson(refuse("请求无法计算：" + e.getMessage())).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, reply.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(reply);
		}
	}

	private static void parseForm(String text, Map<String, String> form) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
	}

	static Map<String, Object> route(String path, Map<String, String> p, JsonObject json) {
		switch (path) {
		case "/api/accessToken":
			return ok("tokenId", UUID.randomUUID().toString());
		case "/api/province":
			return ok("data", PROVINCES);
		case "/api/city": {
			List<Map<String, Object>> cities = CITIES.get(p.get("provinceId"));
			if (cities == null) {
				throw new Refused("没有该省份");
			}
			return ok("data", cities);
		}
		case "/api/version":
			return ok("versionCode", Integer.getInteger("stub.versionCode", manifestVersionCode()),
					"url", "http://api.example/api/apk");
		case "/api/area":
			return ok("data", AREAS);
		case "/api/acceptanceFeeType":
			return ok("data", ACCEPTANCE_TYPES);
		case "/api/applicationFeeType":
			return ok("data", APPLICATION_TYPES);
		case "/api/counselFeeType":
			area(p.get("areaId"));
			return ok("data", COUNSEL_TYPES);
		case "/api/acceptanceFee":
			return ok("data", acceptanceFee(p));
		case "/api/applicationFee":
			return ok("data", applicationFee(p));
		case "/api/counselFee":
			return ok("data", counselFee(p));
		case "/api/dateDiff":
			return ok("data", dateDiff(p));
		case "/api/calDate":
			return ok("data", text(calDate(p)));
		case "/api/appealPeriod":
			return ok("data", text("上诉期最后一日：" + appealPeriod(p)));
		case "/api/generalInterest":
			return ok("data", generalInterest(p));
		case "/api/overdueInterest":
			return ok("data", overdueInterest(p, json));
		case "/api/caseInterest":
			return ok("data", caseInterest(p, json));
		case "/api/sendgeneralInterest":
			return mail(p, "一般利息", generalInterest(p));
		case "/api/sendoverdueInterest":
			return mail(p, "逾期利息", overdueInterest(p, json));
		case "/api/sendcaseInterest":
			return mail(p, "情景计算", caseInterest(p, json));
		default:
			throw new Refused("没有这个接口：" + path);
		}
	}

	// ---------------------------------------------------------------- data

	static final List<Map<String, Object>> PROVINCES = List.of(
			obj("id", "11", "name", "北京市"), obj("id", "31", "name", "上海市"),
			obj("id", "44", "name", "广东省"));
	static final Map<String, List<Map<String, Object>>> CITIES = Map.of(
			"11", List.of(obj("id", "1101", "name", "东城区"), obj("id", "1108", "name", "海淀区")),
			"31", List.of(obj("id", "3101", "name", "黄浦区"), obj("id", "3115", "name", "浦东新区")),
			"44", List.of(obj("id", "4401", "name", "广州市"), obj("id", "4403", "name", "深圳市"),
					obj("id", "4404", "name", "珠海市")));
	/** Areas of the counsel fee scale; code is the province id; factor scales the fee. */
	static final List<Map<String, Object>> AREAS = List.of(
			obj("id", "1", "code", "11", "name", "北京", "notice", "按北京市律师服务收费标准计算",
					"complexEnabled", true, "factor", 1.0),
			obj("id", "2", "code", "31", "name", "上海", "complexEnabled", false, "factor", 0.9),
			obj("id", "3", "code", "44", "name", "广东", "notice", "按广东省律师服务收费标准计算",
					"complexEnabled", true, "factor", 0.8));
	static final List<Map<String, Object>> ACCEPTANCE_TYPES = List.of(
			type("1", "财产案件", true, true), type("2", "劳动争议案件", false, false),
			type("3", "行政案件", false, false));
	static final List<Map<String, Object>> APPLICATION_TYPES = List.of(
			type("1", "申请执行", true, true), type("2", "申请支付令", true, false),
			type("3", "申请公示催告", false, false), type("4", "申请撤销仲裁裁决", false, false));
	static final List<Map<String, Object>> COUNSEL_TYPES = List.of(
			type("1", "民事案件", true, true), type("2", "刑事案件", false, false));

	private static Map<String, Object> type(String id, String name, boolean amount, boolean def) {
		return obj("id", id, "name", name, "amountEnabled", amount, "isDefault", def);
	}

	// ---------------------------------------------------------------- fees

	/** Cumulative bands {upper, rate} above `from`, on top of `base` for the part up to `from`. */
	static double banded(double amount, double base, double from, double[][] bands) {
		double fee = base;
		double lower = from;
		for (double[] band : bands) {
			if (amount <= lower) {
				break;
			}
			fee += (Math.min(amount, band[0]) - lower) * band[1];
			lower = band[0];
		}
		return fee;
	}

	static final double INF = Double.MAX_VALUE;

	static double acceptance(double amount) {
		return banded(amount, 50, 10_000, new double[][] { { 100_000, .025 }, { 200_000, .02 },
				{ 500_000, .015 }, { 1_000_000, .01 }, { 2_000_000, .009 }, { 5_000_000, .008 },
				{ 10_000_000, .007 }, { 20_000_000, .006 }, { INF, .005 } });
	}

	static double preservation(double amount) {
		return Math.min(5000, banded(amount, 30, 1000, new double[][] { { 100_000, .01 }, { INF, .005 } }));
	}

	static double execution(double amount) {
		return banded(amount, 50, 10_000, new double[][] { { 500_000, .015 }, { 5_000_000, .01 },
				{ 10_000_000, .005 }, { INF, .001 } });
	}

	/** 民事案件 fee (amount) or 刑事案件 flat fee (amount null), times the area factor and 1.5 if complex. */
	static double counsel(Double amount, Map<String, Object> area, boolean complex) {
		double fee = amount == null ? 10_000 : Math.max(3000, banded(amount, 0, 0,
				new double[][] { { 100_000, .06 }, { 500_000, .05 }, { 1_000_000, .04 },
						{ 5_000_000, .03 }, { INF, .02 } }));
		fee *= (Double) area.get("factor");
		if (complex && (Boolean) area.get("complexEnabled")) {
			fee *= 1.5;
		}
		return fee;
	}

	static Map<String, Object> find(List<Map<String, Object>> list, String id, String what) {
		for (Map<String, Object> m : list) {
			if (m.get("id").equals(id)) {
				return m;
			}
		}
		throw new Refused("没有该" + what);
	}

	static Map<String, Object> area(String id) {
		return find(AREAS, id, "地区");
	}

	/** The amount of a type that takes one; null for a type that takes none. */
	static Double amountFor(Map<String, Object> type, Map<String, String> p) {
		if (!(Boolean) type.get("amountEnabled")) {
			return null;
		}
		String a = p.get("amount");
		if (a == null || a.trim().isEmpty()) {
			throw new Refused("标的额为空");
		}
		return number(a, "标的额");
	}

	static Map<String, Object> acceptanceFee(Map<String, String> p) {
		Map<String, Object> type = find(ACCEPTANCE_TYPES, p.get("typeId"), "案件类型");
		Double amount = amountFor(type, p);
		List<String> acceptance = new ArrayList<>(), preservation = new ArrayList<>(),
				counsel = new ArrayList<>(), total = new ArrayList<>();
		double fee = amount != null ? acceptance(amount) : type.get("id").equals("2") ? 10 : 50;
		double pf = 0, cf = 0;
		acceptance.add(type.get("name") + "：" + money(fee));
		if (amount != null && "true".equals(p.get("propertyPreservation"))) {
			pf = preservation(amount);
			preservation.add("财产保全：" + money(pf));
		}
		if ("true".equals(p.get("counselFee"))) {
			Map<String, Object> area = area(p.get("areaId"));
			cf = counsel(amount == null ? 0.0 : amount, area, "true".equals(p.get("complex")));
			counsel.add(area.get("name") + "：" + money(cf));
		}
		total.add(total(fee, pf, cf));
		return obj("acceptanceFee", acceptance, "applicationFee", preservation, "counselFee", counsel,
				"total", total);
	}

	static List<String> applicationFee(Map<String, String> p) {
		Map<String, Object> type = find(APPLICATION_TYPES, p.get("typeId"), "申请类型");
		Double amount = amountFor(type, p);
		double fee;
		switch ((String) type.get("id")) {
		case "1":
			fee = execution(amount);
			break;
		case "2":
			fee = acceptance(amount) / 3;
			break;
		case "3":
			fee = 100;
			break;
		default:
			fee = 400;
		}
		return List.of(type.get("name") + "费：" + money(fee));
	}

	static List<String> counselFee(Map<String, String> p) {
		Map<String, Object> area = area(p.get("areaId"));
		Map<String, Object> type = find(COUNSEL_TYPES, p.get("typeId"), "案件类型");
		double fee = counsel(amountFor(type, p), area, "true".equals(p.get("complex")));
		return List.of(type.get("name") + "律师费：" + money(fee), "地区：" + area.get("name"));
	}

	// ---------------------------------------------------------------- dates

	static LocalDate date(String text, String what) {
		try {
			return LocalDate.parse(text.trim(), DATE);
		} catch (RuntimeException e) {
			throw new Refused(what + "格式不正确");
		}
	}

	/** The request's start and end dates; an end before the start is refused. */
	static LocalDate[] range(Map<String, String> p) {
		LocalDate start = date(p.get("start"), "起始日期");
		LocalDate end = date(p.get("end"), "截止日期");
		if (end.isBefore(start)) {
			throw new Refused("截止日期不能早于起始日期");
		}
		return new LocalDate[] { start, end };
	}

	static int whole(String text) {
		return text == null || text.trim().isEmpty() ? 0 : (int) number(text, "天数");
	}

	static Map<String, Object> dateDiff(Map<String, String> p) {
		LocalDate[] range = range(p);
		LocalDate start = range[0];
		LocalDate end = range[1];
		if ("true".equals(p.get("includeStartDate"))) {
			end = end.plusDays(1);
		}
		Period period = Period.between(start, end);
		return obj("year", period.getYears(), "month", period.getMonths(), "day", period.getDays(),
				"totalDays", ChronoUnit.DAYS.between(start, end));
	}

	static String calDate(Map<String, String> p) {
		LocalDate d = date(p.get("date"), "日期");
		int sign = "-".equals(p.get("operation")) ? -1 : 1;
		d = d.plusYears(sign * whole(p.get("year"))).plusMonths(sign * whole(p.get("month")))
				.plusDays(sign * whole(p.get("day")));
		return d.format(DATE);
	}

	static String appealPeriod(Map<String, String> p) {
		int period = whole(p.get("period"));
		if (period != 15 && period != 10) {
			throw new Refused("上诉期只能是15日或10日");
		}
		LocalDate last = date(p.get("date"), "日期").plusDays(period);
		if (last.getDayOfWeek() == DayOfWeek.SATURDAY) {
			last = last.plusDays(2);
		} else if (last.getDayOfWeek() == DayOfWeek.SUNDAY) {
			last = last.plusDays(1);
		}
		return last.format(DATE);
	}

	// ---------------------------------------------------------------- interest

	static double annualRate(String multiple, String rate) {
		if (multiple != null) {
			return number(multiple, "倍数") * BENCHMARK_RATE;
		}
		if (rate != null) {
			return number(rate, "利率");
		}
		throw new Refused("请选择利率");
	}

	static Map<String, Object> detail(LocalDate from, LocalDate to, double principal, String rate,
			double interest) {
		return obj("values", List.of(kv("起止日期", from.format(DATE) + " 至 " + to.format(DATE)),
				kv("天数", ChronoUnit.DAYS.between(from, to) + "天"), kv("本金", money(principal)),
				kv("利率", rate), kv("利息", money(interest))));
	}

	static Map<String, Object> result(double principal, double interest, List<Map<String, Object>> details) {
		return obj("principal", money(principal), "interest", money(interest),
				"total", total(principal, interest), "details", details);
	}

	static String percent(double annual) {
		return String.format(Locale.US, "年利率%.4f%%", annual * 100);
	}

	static Map<String, Object> generalInterest(Map<String, String> p) {
		double amount = number(p.get("amount"), "本金");
		LocalDate[] range = range(p);
		LocalDate start = range[0];
		LocalDate end = range[1];
		double rate = annualRate(p.get("multiple"), p.get("rate"));
		double interest = amount * rate * ChronoUnit.DAYS.between(start, end) / 365;
		return result(amount, interest, List.of(detail(start, end, amount, percent(rate), interest)));
	}

	static List<JsonObject> performings(JsonObject json) {
		List<JsonObject> list = new ArrayList<>();
		if (json != null && json.has("performings")) {
			for (JsonElement e : json.getAsJsonArray("performings")) {
				list.add(e.getAsJsonObject());
			}
		}
		list.sort((a, b) -> date(str(a, "date"), "日期").compareTo(date(str(b, "date"), "日期")));
		return list;
	}

	static String str(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
	}

	/** 加倍部分债务利息: 0.0175% a day on what is still unpaid; a performing lowers it from its date. */
	static Map<String, Object> overdueInterest(Map<String, String> p, JsonObject json) {
		double unpaid = number(p.get("amount"), "金额");
		LocalDate[] range = range(p);
		LocalDate start = range[0];
		LocalDate end = range[1];
		double interest = 0;
		List<Map<String, Object>> details = new ArrayList<>();
		LocalDate cursor = start;
		for (JsonObject per : performings(json)) {
			LocalDate d = date(str(per, "date"), "履行日期");
			if (d.isAfter(end)) {
				break;
			}
			if (d.isAfter(cursor)) {
				double i = unpaid * OVERDUE_DAILY_RATE * ChronoUnit.DAYS.between(cursor, d);
				details.add(detail(cursor, d, unpaid, "日利率0.0175%", i));
				interest += i;
				cursor = d;
			}
			unpaid = Math.max(0, unpaid - number(str(per, "amount"), "履行金额"));
		}
		double i = unpaid * OVERDUE_DAILY_RATE * ChronoUnit.DAYS.between(cursor, end);
		details.add(detail(cursor, end, unpaid, "日利率0.0175%", i));
		return result(unpaid, interest + i, details);
	}

	/**
	 * Borrows and repayments in date order; each borrow keeps its own rate; a repayment pays
	 * interest first, principal first, or the agreed principal and interest. Owed at `end`.
	 */
	static Map<String, Object> caseInterest(Map<String, String> p, JsonObject json) {
		LocalDate end = date(p.get("end"), "截止日期");
		List<double[]> loans = new ArrayList<>(); // {principal, annual rate}
		double[] interest = { 0 };
		List<Map<String, Object>> details = new ArrayList<>();
		LocalDate cursor = null;
		for (JsonObject rec : performings(json)) {
			LocalDate d = date(str(rec, "date"), "日期");
			if (d.isAfter(end)) {
				break;
			}
			if (cursor != null) {
				accrue(loans, cursor, d, interest, details);
			}
			cursor = d;
			if (!"true".equals(str(rec, "repay"))) {
				loans.add(new double[] { number(str(rec, "amount"), "借款金额"),
						annualRate(str(rec, "multiple"), str(rec, "rate")) });
				continue;
			}
			double toPrincipal, toInterest;
			if (rec.has("principal")) {
				toPrincipal = number(str(rec, "principal"), "本金");
				toInterest = Math.min(interest[0], number(str(rec, "interest"), "利息"));
			} else {
				double amount = number(str(rec, "amount"), "还款金额");
				if ("true".equals(str(rec, "interestPrior"))) {
					toInterest = Math.min(amount, interest[0]);
					toPrincipal = amount - toInterest;
				} else {
					toPrincipal = Math.min(amount, principal(loans));
					toInterest = Math.min(amount - toPrincipal, interest[0]);
				}
			}
			interest[0] -= toInterest;
			for (double[] loan : loans) {
				double paid = Math.min(loan[0], toPrincipal);
				loan[0] -= paid;
				toPrincipal -= paid;
			}
		}
		if (cursor != null) {
			accrue(loans, cursor, end, interest, details);
		}
		return result(principal(loans), interest[0], details);
	}

	/** Adds each loan's interest from `from` to `to`, one detail entry per loan that is owed. */
	static void accrue(List<double[]> loans, LocalDate from, LocalDate to, double[] interest,
			List<Map<String, Object>> details) {
		if (!to.isAfter(from)) {
			return;
		}
		for (double[] loan : loans) {
			if (loan[0] > 0) {
				double i = loan[0] * loan[1] * ChronoUnit.DAYS.between(from, to) / 365;
				details.add(detail(from, to, loan[0], percent(loan[1]), i));
				interest[0] += i;
			}
		}
	}

	static double principal(List<double[]> loans) {
		double principal = 0;
		for (double[] loan : loans) {
			principal += loan[0];
		}
		return principal;
	}

	/** The stand-in for a mail server: one text file per mail in the outbox folder. */
	static Map<String, Object> mail(Map<String, String> p, String subject, Map<String, Object> result) {
		String to = p.get("tolist");
		if (to == null || to.trim().isEmpty()) {
			throw new Refused("请检查邮件地址");
		}
		StringBuilder text = new StringBuilder().append("To: ").append(to).append("\nSubject: ")
				.append(subject).append("计算结果\n\n本金：").append(result.get("principal"))
				.append("\n利息：").append(result.get("interest")).append("\n合计：")
				.append(result.get("total")).append('\n');
		for (Object detail : (List<?>) result.get("details")) {
			text.append('\n');
			for (Object kv : (List<?>) ((Map<?, ?>) detail).get("values")) {
				text.append(((Map<?, ?>) kv).get("key")).append(" : ").append(((Map<?, ?>) kv).get("value")).append('\n');
			}
		}
		File outbox = new File(System.getProperty("stub.outbox", "target/outbox"));
		outbox.mkdirs();
		try {
			Files.writeString(new File(outbox, "mail-" + System.currentTimeMillis() + "-"
					+ MAILS.incrementAndGet() + ".txt").toPath(), text);
		} catch (IOException e) {
			throw new Refused("邮件发送失败");
		}
		return ok();
	}

	// ---------------------------------------------------------------- version, apk

	static int manifestVersionCode() {
		try {
			String manifest = Files.readString(new File(System.getProperty("stub.manifest",
					"src/main/AndroidManifest.xml")).toPath());
			Matcher m = Pattern.compile("versionCode=\"(\\d+)\"").matcher(manifest);
			return m.find() ? Integer.parseInt(m.group(1)) : 1;
		} catch (IOException e) {
			return 1;
		}
	}

	/** Some bytes to be saved as the apk: a fixed-length pattern. */
	static byte[] apk() {
		byte[] bytes = new byte[64 * 1024];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) (i % 251);
		}
		return bytes;
	}

	// ---------------------------------------------------------------- helpers

	static double number(String text, String what) {
		try {
			return Double.parseDouble(text.trim());
		} catch (RuntimeException e) {
			throw new Refused(what + "格式不正确");
		}
	}

	static String money(double v) {
		return total(v);
	}

	/** The sum of the parts as they are shown, each rounded to the cent, so that a total equals its lines. */
	static String total(double... parts) {
		BigDecimal sum = BigDecimal.ZERO;
		for (double part : parts) {
			sum = sum.add(BigDecimal.valueOf(part).setScale(2, RoundingMode.HALF_UP));
		}
		return String.format(Locale.US, "%,.2f元", sum);
	}

	static Map<String, Object> text(String text) {
		return obj("text", text);
	}

	static Map<String, Object> kv(String key, String value) {
		return obj("key", key, "value", value);
	}

	static Map<String, Object> ok(Object... pairs) {
		Map<String, Object> m = obj(pairs);
		Map<String, Object> reply = obj("code", 1);
		reply.putAll(m);
		return reply;
	}

	static Map<String, Object> refuse(String info) {
		return obj("code", 0, "info", info);
	}

	static Map<String, Object> obj(Object... pairs) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < pairs.length; i += 2) {
			m.put((String) pairs[i], pairs[i + 1]);
		}
		return m;
	}
}
