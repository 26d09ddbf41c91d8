/*
 * Stand-in for the payment gateway behind payment.url, which can't be had here. JDK only, started
 * from the project root with: java stubs/PaymentGatewayStub.java
 * It listens on localhost at the port of payment.url in config/wechat_hk.properties and answers
 * from what it is sent: POST /qrcode, /query and /download with form fields, and GET / with a
 * query string. A POST without X-QF-APPCODE or X-QF-SIGN gets 401, and every 200 answer carries
 * X-QF-SIGN, the MD5 hex of its body.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicLong;

public class PaymentGatewayStub {
	/** orderId to its amount and serial number, in the order they came. */
	private static final Map<String, String[]> orders = Collections.synchronizedMap(new LinkedHashMap<>());
	private static final AtomicLong serial = new AtomicLong(System.currentTimeMillis());
	
	public static void main(String[] args) throws Exception {
		Properties prop = new Properties();
		try (FileInputStream fis = new FileInputStream("config/wechat_hk.properties")) {
			prop.load(fis);
		}
		int port = new URL(prop.getProperty("payment.url")).getPort();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", PaymentGatewayStub::handle);
		server.start();
		System.out.println("Payment gateway stand-in listening on port " + port);
	}
	
	private static void handle(HttpExchange ex) throws IOException {
		if (ex.getRequestMethod().equals("GET")) {
			answer(ex, json(parse(ex.getRequestURI().getRawQuery())));
			return;
		}
		String appCode = ex.getRequestHeaders().getFirst("X-QF-APPCODE");
		String sign = ex.getRequestHeaders().getFirst("X-QF-SIGN");
		if (appCode == null || appCode.isEmpty() || sign == null || sign.isEmpty()) {
			ex.sendResponseHeaders(401, -1);
			ex.close();
			return;
		}
		Map<String, String> form = parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		String orderId = form.get("orderId");
		Map<String, Object> out = new LinkedHashMap<>();
		switch (ex.getRequestURI().getPath()) {
		case "/qrcode":
			String syssn = String.valueOf(serial.incrementAndGet());
			orders.put(orderId, new String[] { form.get("amount"), syssn });
			out.put("orderId", orderId);
			out.put("responseId", syssn);
			out.put("qrCodeId", "http://localhost:" + ex.getLocalAddress().getPort() + "/pay/" + syssn);
			out.put("errorCode", "0000");
			out.put("errorDesc", "SUCCESS");
			answer(ex, json(out));
			break;
		case "/query":
			boolean known = orders.containsKey(orderId);
			out.put("orderId", orderId);
			out.put("responseCode", known ? "0000" : "1143");
			out.put("errorMessage", known ? "SUCCESS" : "TRANSACTION IN PROGRESS");
			if (known) {
				out.put("payDate", System.currentTimeMillis());
			}
			answer(ex, json(out));
			break;
		case "/download":
			String billDate = form.get("billDate");
			if (billDate == null || !billDate.matches("\\d{4}-\\d{2}-\\d{2}")) {
				out.put("errorCode", "-2");
				answer(ex, json(out));
				break;
			}
			StringBuilder bill = new StringBuilder("billDate,orderId,amount,syssn\n");
			synchronized (orders) {
				for (Map.Entry<String, String[]> order : orders.entrySet()) {
					bill.append(billDate).append(',').append(order.getKey()).append(',')
							.append(order.getValue()[0]).append(',').append(order.getValue()[1]).append('\n');
				}
			}
			answer(ex, bill.toString());
			break;
		default:
			ex.sendResponseHeaders(404, -1);
			ex.close();
		}
	}
	
	/** Decodes a form body or query string; null gives an empty map. */
	private static Map<String, String> parse(String text) {
		Map<String, String> fields = new LinkedHashMap<>();
		if (text != null && !text.isEmpty()) {
			for (String pair : text.split("&")) {
				String[] kv = pair.split("=", 2);
				fields.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
						kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		return fields;
	}
	
	/** One-line JSON object: strings quoted and escaped, numbers as they are. */
	private static String json(Map<String, ?> fields) {
		StringBuilder sb = new StringBuilder("{");
		for (Map.Entry<String, ?> field : fields.entrySet()) {
			sb.append(sb.length() > 1 ? "," : "").append(quote(field.getKey())).append(':');
			sb.append(field.getValue() instanceof String ? quote((String) field.getValue()) : field.getValue());
		}
		return sb.append('}').toString();
	}
	
	private static String quote(String text) {
		return text == null ? "null" : "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
	
	private static void answer(HttpExchange ex, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		try {
			String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
			ex.getResponseHeaders().set("X-QF-SIGN", md5);
		} catch (Exception e) {
			throw new IOException(e);
		}
		ex.getResponseHeaders().set("Content-Type", body.startsWith("{") ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
		ex.sendResponseHeaders(200, bytes.length);
		ex.getResponseBody().write(bytes);
		ex.close();
	}
}
