package com.evvito.wechat.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.math.BigInteger;
import java.net.Socket;
import java.net.URL;
import java.security.MessageDigest;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.evvito.wechat.common.CommonConstants;
import com.evvito.wechat.common.CommonProperties;
import com.evvito.wechat.model.BillResponseWechat;

/**
 * The gateway calls against the stand-in, which is started here as the README starts it.
 */
public class HttpUtilTest {
	private static Process gateway;
	private static CommonProperties prop = new CommonProperties();
	private HttpUtil http = new HttpUtil();

	@BeforeClass
	public static void startGateway() throws Exception {
		// Uses the running JVM's own java binary and a relative stub path, so the working
		// directory must be the project root.
		gateway = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"stubs/PaymentGatewayStub.java").inheritIO().start();
		int port = new URL(prop.getPaymentURL()).getPort();
		// Polls up to 300 times at 100 ms, about 30 seconds, and returns on the first successful
		// connect.
		for (int i = 0; i < 300; i++) {
			try (Socket socket = new Socket("localhost", port)) {
				return;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
		throw new IllegalStateException("gateway stand-in did not start");
	}

	@AfterClass
	public static void stopGateway() {
		gateway.destroy();
	}

	private String postQRCode(String orderId, String sign) throws Exception {
		return http.httpPost("orderId=" + orderId + "&amount=10.50", prop, sign, prop.getPaymentCode_HK(), prop.getSubURL_QRCode());
	}

	@Test
	public void postGivesTheBodyAndTheBodySigned() throws Exception {
		String[] parts = postQRCode("H1", "SIGN").split(CommonConstants.HTTP_CONTENT_SEPERATOR);
		assertEquals(2, parts.length);
		assertTrue(parts[0].contains("\"orderId\":\"H1\""));
		String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(parts[0].getBytes("UTF-8"))));
		assertEquals(parts[0].substring(0, parts[0].length() - 1) + ", \"sign\": \"" + md5 + "\"}", parts[1]);
		assertEquals("", postQRCode("H2", ""));
	}

	@Test
	public void downloadGivesTheBillOrTheJsonError() throws Exception {
		postQRCode("H3%C3%A9", "SIGN");
		BillResponseWechat bill = http.httpPostDownload("billDate=2026-12-01", prop, "SIGN", prop.getPaymentCode_HK(), prop.getSubURL_Download());
		assertEquals("0000", bill.getErrorCode());
		// the bill's bytes as sent, whatever the default charset (ISO-8859-1 in the tests)
		assertTrue(new String(bill.getFileByte(), "UTF-8").contains("2026-12-01,H3\u00e9,10.50,"));

		bill = http.httpPostDownload("", prop, "SIGN", prop.getPaymentCode_HK(), prop.getSubURL_Download());
		assertEquals("-2", bill.getErrorCode());
		assertNull(bill.getFileByte());
	}

	@Test
	public void getGivesTheAnswerBody() throws Exception {
		assertEquals("{\"orderId\":\"H4\",\"amount\":\"1.00\"}", http.httpGet("orderId=H4&amount=1.00", prop));
	}
}
