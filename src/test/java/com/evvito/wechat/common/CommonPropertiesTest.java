/*
 * Checks each CommonProperties getter against the settings file, read here directly with
 * java.util.Properties, so a renamed key or a getter reading the wrong key fails. One getter is
 * compared for every key the test names, the two timeouts as ints.
 */
package com.evvito.wechat.common;

import static org.junit.Assert.assertEquals;

import java.io.FileInputStream;
import java.util.Properties;

import org.junit.Test;

/**
 * The getters serve the keys of the settings file that the README copies to /data/wechat/.
 */
public class CommonPropertiesTest {

	@Test
	public void servesEachKeyOfTheSettingsFile() throws Exception {
		Properties file = new Properties();
		// A relative path, so the test must run from the project root.
		try (FileInputStream fis = new FileInputStream("config/wechat_hk.properties")) {
			file.load(fis);
		}
		CommonProperties prop = new CommonProperties();
		assertEquals(file.getProperty("payment.url"), prop.getPaymentURL());
		assertEquals(file.getProperty("sub.url.qrcode"), prop.getSubURL_QRCode());
		assertEquals(file.getProperty("sub.url.download"), prop.getSubURL_Download());
		assertEquals(file.getProperty("sub.url.query"), prop.getSubURL_Query());
		assertEquals(file.getProperty("payment.key.hk"), prop.getPaymentKey_HK());
		assertEquals(file.getProperty("payment.code.hk"), prop.getPaymentCode_HK());
		assertEquals(file.getProperty("payment.mchid.hk"), prop.getMerchantId_HK());
		assertEquals(file.getProperty("payment.key.hvm"), prop.getPaymentKey_HVM());
		assertEquals(file.getProperty("payment.code.hvm"), prop.getPaymentCode_HVM());
		assertEquals(file.getProperty("payment.mchid.hvm"), prop.getMerchantId_HVM());
		assertEquals(file.getProperty("charset"), prop.getCharset());
		// A timeout that isn't an integer throws NumberFormatException here and fails the test.
		assertEquals(Integer.parseInt(file.getProperty("http.connection.timeout")), prop.getConnectionTimeout());
		assertEquals(Integer.parseInt(file.getProperty("http.read.timeout")), prop.getReadTimeout());
	}
}
