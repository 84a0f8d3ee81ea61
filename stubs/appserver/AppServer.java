/*
 * Stand-in for the app's server (the "gdqly" cell_monitor_*.flow interface), for tests and
 * local runs. It is not the real server: it listens on 127.0.0.1 only and keeps everything
 * (keys, accounts, SMS codes, device bindings, comments) in memory.
 *
 * Usage: java appserver.AppServer --port 18080 --account 13800000001:123456
 *            [--account other:pwd ...] [--version 2] [--message "text"] [--apk /path/to/file.apk]
 * In-process: AppServer s = AppServer.start("--port", "0", "--account", "a:p"); ... s.stop();
 */
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppServer implements HttpHandler {
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final String PREFIX = "/gdqly/";

	/** Stored feedback, each {account, text, phone, email}. */
	public final List<String[]> comments = new CopyOnWriteArrayList<String[]>();

	private final Map<String, String> passwords = new ConcurrentHashMap<String, String>();
	private final Map<String, String> smsCodes = new ConcurrentHashMap<String, String>();
	private final Map<String, String> keys = new ConcurrentHashMap<String, String>(); // deviceid -> keystr
	private final ConcurrentHashMap<String, Map<String, String>> bindings = new ConcurrentHashMap<String, Map<String, String>>();
	private final SecureRandom random = new SecureRandom();
	private String version = "1";
	private String message = "已是最新版本";
	private File apk;
	private HttpServer server;
	private ExecutorService executor;

	public static void main(String[] args) throws IOException {
		AppServer s = start(args);
		System.out.println("AppServer listening on http://127.0.0.1:" + s.port() + "/gdqly");
	}

	/** Parses the same arguments as main and returns a started server (--port 0 picks a free port). */
	public static AppServer start(String... args) throws IOException {
		AppServer s = new AppServer();
		int port = 18080;
		for (int i = 0; i < args.length; i++) {
			String a = args[i];
			if (i + 1 >= args.length) {
				throw new IllegalArgumentException("missing value for " + a);
			}
			String v = args[++i];
			if ("--port".equals(a)) {
				port = Integer.parseInt(v);
			} else if ("--account".equals(a)) {
				int c = v.indexOf(':');
				if (c <= 0) {
					throw new IllegalArgumentException("--account wants account:password, got " + v);
				}
				s.passwords.put(v.substring(0, c), v.substring(c + 1));
			} else if ("--version".equals(a)) {
				s.version = v;
			} else if ("--message".equals(a)) {
				s.message = v;
			} else if ("--apk".equals(a)) {
				s.apk = new File(v);
			} else {
				throw new IllegalArgumentException("unknown option " + a);
			}
		}
		s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.server.createContext("/", s);
		s.executor = Executors.newFixedThreadPool(8);
		s.server.setExecutor(s.executor);
		s.server.start();
		return s;
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** The last SMS code issued to the account and not yet used, or null. */
	public String lastSmsCode(String account) {
		return smsCodes.get(account);
	}

	/** The account's current password, or null if the account does not exist. */
	public String password(String account) {
		return passwords.get(account);
	}

	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		try {
			if (path.equals(PREFIX + "download/new2cu.apk")) {
				download(ex, path);
				return;
			}
			Map<String, String> p = new HashMap<String, String>();
			parseForm(ex.getRequestURI().getRawQuery(), p);
			parseForm(new String(readAll(ex.getRequestBody()), "ISO-8859-1"), p);
			Map<String, String> info = new LinkedHashMap<String, String>();
			String[] err = dispatch(path, p, info);
			String body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><result>";
			if (err == null) {
				body += "<state>Y</state><errorcode>0</errorcode><errorinfo></errorinfo><info>";
				for (Map.Entry<String, String> e : info.entrySet()) {
					body += "<" + e.getKey() + ">" + xml(e.getValue()) + "</" + e.getKey() + ">";
				}
				body += "</info>";
			} else {
				body += "<state>N</state><errorcode>" + err[0] + "</errorcode><errorinfo>" + xml(err[1]) + "</errorinfo>";
			}
			body += "</result>";
			System.out.println(ex.getRequestMethod() + " " + path + " -> " + (err == null ? "Y" : "N " + err[0] + " " + err[1]));
			send(ex, 200, "text/xml; charset=UTF-8", body.getBytes(UTF8));
		} catch (Exception e) {
			System.out.println(ex.getRequestMethod() + " " + path + " -> HTTP 500 " + e);
			send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(UTF8));
		}
	}

	/** Runs one interface call; returns null on success (info filled in) or {errorcode, errorinfo}. */
	private String[] dispatch(String path, Map<String, String> p, Map<String, String> info) {
		String op = path.startsWith(PREFIX) ? path.substring(PREFIX.length()) : "";
		String device = get(p, "deviceid");
		String account = get(p, "account");
		if (op.equals("cell_monitor_getparam.flow")) {
			String key = randomHex(8);
			keys.put(device, key);
			info.put("keystr", key);
			return null;
		}
		boolean login = op.equals("cell_monitor_login.flow");
		if (login || op.equals("cell_monitor_user_updatepwd.flow")) {
			// The client signs with MD5(timestamp + keystr + password) instead of sending it.
			String key = keys.get(device);
			String current = passwords.get(account);
			if (key == null) {
				return new String[] {"201", "鉴权失败"};
			}
			if (current == null) {
				return new String[] {"301", "帐号不存在"};
			}
			if (!md5(get(p, "timestamp") + key + current).equals(get(p, "authstring"))) {
				return login ? new String[] {"305", "密码错误"} : new String[] {"303", "旧密码错误"};
			}
			if (!login) {
				passwords.put(account, get(p, "newpwd"));
			}
			return null;
		}
		boolean known = op.equals("cell_monitor_version_update.flow") || op.equals("cell_monitor_deviceset.flow")
				|| op.equals("cell_monitor_getsmscode.flow") || op.equals("cell_monitor_user_modifypwd.flow")
				|| op.equals("cell_monitor_user_comment.flow");
		if (!known) {
			return new String[] {"404", "未知接口"};
		}
		String key = keys.get(device);
		if (key == null || !md5(get(p, "timestamp") + key).equals(get(p, "authstring"))) {
			return new String[] {"201", "鉴权失败"};
		}
		if (op.equals("cell_monitor_version_update.flow")) {
			info.put("version", version);
			info.put("downloadurl", "http://127.0.0.1:" + port() + PREFIX + "download/new2cu.apk");
			info.put("miniversion", "0");
			info.put("message", message);
			info.put("rtsp", "1");
			info.put("roadname", "1");
			info.put("bookkey", "0");
			info.put("bookmsg", "");
			return null;
		}
		if (op.equals("cell_monitor_user_comment.flow")) {
			String text = get(p, "text");
			if (text.trim().length() == 0) {
				return new String[] {"304", "意见不能为空"};
			}
			String[] c = new String[] {account, text, get(p, "phone"), get(p, "email")};
			comments.add(c);
			System.out.println("Comment from " + c[0] + " (phone " + c[2] + ", email " + c[3] + "): " + c[1]);
			return null;
		}
		if (!passwords.containsKey(account)) {
			return new String[] {"301", "帐号不存在"};
		}
		if (op.equals("cell_monitor_deviceset.flow")) {
			String cuid = get(p, "cuid");
			String name = get(p, "devicename");
			Map<String, String> devices = new ConcurrentHashMap<String, String>();
			Map<String, String> old = bindings.putIfAbsent(account, devices);
			(old != null ? old : devices).put(cuid, name);
			info.put("cuid", cuid);
			info.put("uid", account);
			info.put("name", name);
			return null;
		}
		if (op.equals("cell_monitor_getsmscode.flow")) {
			String code = String.valueOf(100000 + random.nextInt(900000));
			smsCodes.put(account, code);
			System.out.println("SMS to " + account + ": 手机千里眼提醒您,您该次的验证码为" + code);
			return null;
		}
		// cell_monitor_user_modifypwd.flow: reset with the SMS code; the code is used up on success.
		String code = get(p, "smscode");
		if (code.length() == 0 || !smsCodes.remove(account, code)) {
			return new String[] {"302", "验证码错误"};
		}
		passwords.put(account, get(p, "newpwd"));
		return null;
	}

	private void download(HttpExchange ex, String path) throws IOException {
		readAll(ex.getRequestBody());
		if (apk == null || !apk.isFile()) {
			System.out.println(ex.getRequestMethod() + " " + path + " -> HTTP 404");
			send(ex, 404, "text/plain; charset=UTF-8", "no apk".getBytes(UTF8));
			return;
		}
		byte[] bytes = readAll(new FileInputStream(apk));
		System.out.println(ex.getRequestMethod() + " " + path + " -> HTTP 200, " + bytes.length + " bytes");
		send(ex, 200, "application/vnd.android.package-archive", bytes);
	}

	/** A copy of the account's device bindings (cuid -> device name), for tests. */
	public Map<String, String> devices(String account) {
		Map<String, String> d = bindings.get(account);
		return d == null ? new HashMap<String, String>() : new HashMap<String, String>(d);
	}

	private static void parseForm(String s, Map<String, String> into) throws IOException {
		if (s == null || s.length() == 0) {
			return;
		}
		for (String pair : s.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(name, "GBK"), URLDecoder.decode(value, "GBK"));
		}
	}

	private static String get(Map<String, String> p, String name) {
		String v = p.get(name);
		return v == null ? "" : v;
	}

	private String randomHex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		return hex(b);
	}

	static String md5(String s) {
		try {
			return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(UTF8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x & 0xff));
		}
		return sb.toString();
	}

	private static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
