/*
 * Stand-in for the app's sync web server (IConstant.URL_V1), which can't be had here. JDK only.
 * Start: java stubs/SyncServer.java <port>   (listens on 127.0.0.1 only)
 *
 * Takes the POST of a JSON body to /api/v1/<operation>/ as Sender sends it: operation upload,
 * update or remove (IOperation); type user, vehicle or fuel with its data as SyncUserMgr,
 * SyncVehicleMgr and SyncFuelMgr build it. It keeps the users, vehicles and fuel-ups in memory
 * and answers {"status":"SUCC"} to a good request, with a new "hash" for a user upload; a vehicle
 * or fuel-up for an unknown user hash, an unknown record or a body it can't read gets
 * {"status":"FAIL","message":...}. Each request is printed with its answer and what is kept.
 */
import com.sun.net.httpserver.HttpServer;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class SyncServer {

	private static final String SUCC = "{\"status\":\"SUCC\"}";

	private final Map<String, Object> users = new HashMap<>();
	private final Map<String, Object> vehicles = new HashMap<>();
	private final Map<String, Object> fuels = new HashMap<>();

	public static void main(String[] args) throws Exception {
		int port = Integer.parseInt(args[0]);
		System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8"));
		SyncServer sync = new SyncServer();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/api/v1/", exchange -> {
			String operation = exchange.getRequestURI().getPath().replaceAll("^/api/v1/|/$", "");
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String answer;
			try {
				answer = sync.answer(operation, body);
			} catch (RuntimeException e) {
				answer = fail("corpo ileg\u00edvel");
			}
			System.out.println(operation + " " + body + " -> " + answer + " [usu\u00e1rios " + sync.users.size()
					+ ", ve\u00edculos " + sync.vehicles.size() + ", abastecimentos " + sync.fuels.size() + "]");
			byte[] out = answer.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			exchange.sendResponseHeaders(200, out.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(out);
			}
		});
		server.start();
		System.out.println("SyncServer em http://127.0.0.1:" + port + "/api/v1/<opera\u00e7\u00e3o>/");
	}

	private String answer(String operation, String body) {
		Map<String, Object> json = object(new Parser(body).parse());
		Map<String, Object> data = object(json.get("data"));
		Object type = json.get("type");
		if ("user".equals(type)) {
			if (operation.equals("upload")) {
				String hash = UUID.randomUUID().toString().replace("-", "");
				users.put(hash, data);
				return "{\"status\":\"SUCC\",\"hash\":\"" + hash + "\"}";
			}
			return keep(users, operation, String.valueOf(data.get(operation.equals("remove") ? "hash" : "user")), data);
		}
		Object user = data.get("user");
		if (!users.containsKey(user)) {
			return fail("usu\u00e1rio desconhecido");
		}
		if ("vehicle".equals(type)) {
			return keep(vehicles, operation, user + "/" + data.get("vehicle_id"), data);
		}
		if ("fuel".equals(type)) {
			return keep(fuels, operation, user + "/" + data.get("license") + "/" + data.get("fuel_id"), data);
		}
		return fail("tipo desconhecido");
	}

	/** An upload stores the record; an update or a remove needs it stored already. */
	private static String keep(Map<String, Object> records, String operation, String key, Map<String, Object> data) {
		switch (operation) {
		case "upload":
			records.put(key, data);
			return SUCC;
		case "update":
			return records.replace(key, data) != null ? SUCC : fail("registro desconhecido");
		case "remove":
			return records.remove(key) != null ? SUCC : fail("registro desconhecido");
		default:
			return fail("opera\u00e7\u00e3o desconhecida");
		}
	}

	private static String fail(String message) {
		return "{\"status\":\"FAIL\",\"message\":\"" + message + "\"}";
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> object(Object value) {
		if (!(value instanceof Map)) {
			throw new IllegalArgumentException("objeto esperado");
		}
		return (Map<String, Object>) value;
	}

	/** Reads the JSON the app sends: objects, strings, numbers, true/false/null (no arrays). */
	private static final class Parser {
		private final String s;
		private int i;

		Parser(String s) {
			this.s = s;
		}

		Object parse() {
			Object value = value();
			space();
			if (i != s.length()) {
				throw new IllegalArgumentException("texto ap\u00f3s o JSON");
			}
			return value;
		}

		/** Numbers and true/false are kept as their text, so 7 and "7" name the same record. */
		private Object value() {
			space();
			char c = s.charAt(i);
			if (c == '{') {
				Map<String, Object> map = new LinkedHashMap<>();
				i++;
				space();
				if (s.charAt(i) == '}') {
					i++;
					return map;
				}
				do {
					space();
					String key = string();
					space();
					expect(':');
					map.put(key, value());
					space();
				} while (s.charAt(i++) == ',');
				if (s.charAt(i - 1) != '}') {
					throw new IllegalArgumentException("'}' esperado");
				}
				return map;
			}
			if (c == '"') {
				return string();
			}
			int start = i;
			while (i < s.length() && "{}[],:\" \t\r\n".indexOf(s.charAt(i)) < 0) {
				i++;
			}
			String token = s.substring(start, i);
			if (token.equals("null")) {
				return null;
			}
			if (!token.equals("true") && !token.equals("false")) {
				Double.parseDouble(token);
			}
			return token;
		}

		private String string() {
			expect('"');
			StringBuilder b = new StringBuilder();
			for (char c = s.charAt(i++); c != '"'; c = s.charAt(i++)) {
				if (c == '\\') {
					c = s.charAt(i++);
					switch (c) {
					case 'b': c = '\b'; break;
					case 'f': c = '\f'; break;
					case 'n': c = '\n'; break;
					case 'r': c = '\r'; break;
					case 't': c = '\t'; break;
					case 'u': c = (char) Integer.parseInt(s.substring(i, i + 4), 16); i += 4; break;
					default: break;
					}
				}
				b.append(c);
			}
			return b.toString();
		}

		private void expect(char c) {
			if (s.charAt(i++) != c) {
				throw new IllegalArgumentException("'" + c + "' esperado");
			}
		}

		private void space() {
			while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
				i++;
			}
		}
	}
}
