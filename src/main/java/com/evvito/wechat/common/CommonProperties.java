/*
 * Reads settings from one fixed properties file on disk and exposes them through getters. Every
 * getter goes through getProp, which loads the file on first use under the class lock and keeps it
 * in a static Properties shared by all instances. String getters log an error when a key is
 * missing or empty but still return the value, which may be null or empty. The two timeout getters
 * throw instead when their key is missing, and parse the value as an int.
 */
package com.evvito.wechat.common;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * This class is the properties loader for properties file
 * 
 */
public class CommonProperties {
	private static Logger log = Logger.getLogger(CommonProperties.class);
	private static final String PROPERTIES_PATH = "/data/wechat/";
	private static final String PROPERTIES_FILE = "wechat_hk.properties";
	/**
	 * Shared cache for all instances; an empty object means "not loaded yet", so if the file
	 * cannot be read or holds no entries, each later call tries the load again.
	 */
	private static Properties prop = new Properties();
	
	/**
	 * Synchronized so that two first calls cannot load into the same Properties object at once.
	 */
	private static synchronized Properties getProp() {
		if (prop.isEmpty()) {
			// Try-with-resources closes the stream whether or not load succeeds.
			try (FileInputStream fis = new FileInputStream(PROPERTIES_PATH + PROPERTIES_FILE)) {
				prop.load(fis);
			}
			catch (FileNotFoundException e) {
				// Errors are only logged; the caller gets the still-empty Properties, so each
				// getter then sees null.
				log.error(e.getMessage(), e);
			}
			catch (IOException e) {
				log.error(e.getMessage(), e);
			}
		}
		return prop;
	}
	
	public String getPaymentURL() {
		String paymentUrl = getProp().getProperty("payment.url");
		// equalsIgnoreCase("") matches only the empty string, so a value made only of spaces
		// passes the check and is returned as it is.
		if (paymentUrl == null || paymentUrl.equalsIgnoreCase("")) {
			log.error("Payment URL cannot be empty!");
		}
		return paymentUrl;
	}
	
	public String getSubURL_QRCode() {
		String subUrlQRCode = getProp().getProperty("sub.url.qrcode");
		if (subUrlQRCode == null || subUrlQRCode.equalsIgnoreCase("")) {
			log.error("Sub URL QR Code cannot be empty!");
		}
		return subUrlQRCode;
	}
	
	public String getSubURL_Download() {
		String subUrlDownload = getProp().getProperty("sub.url.download");
		if (subUrlDownload == null || subUrlDownload.equalsIgnoreCase("")) {
			log.error("Sub URL Download cannot be empty!");
		}
		return subUrlDownload;
	}
	
	public String getSubURL_Query() {
		String subUrlQuery = getProp().getProperty("sub.url.query");
		if (subUrlQuery == null || subUrlQuery.equalsIgnoreCase("")) {
			log.error("Sub URL Query cannot be empty!");
		}
		return subUrlQuery;
	}
	
	/**
	 * The HK and HVM getters read separate key sets (payment.*.hk and payment.*.hvm), one key,
	 * code and mchid per company code.
	 */
	public String getPaymentKey_HK() {
		String paymentKey = getProp().getProperty("payment.key.hk");
		if (paymentKey == null || paymentKey.equalsIgnoreCase("")) {
			log.error("Payment KEY HK cannot be empty!");
		}
		return paymentKey;
	}
	
	public String getPaymentCode_HK() {
		String paymentCode = getProp().getProperty("payment.code.hk");
		if (paymentCode == null || paymentCode.equalsIgnoreCase("")) {
			log.error("Payment CODE HK cannot be empty!");
		}
		return paymentCode;
	}
	
	public String getMerchantId_HK() {
		String merchantId = getProp().getProperty("payment.mchid.hk");
		if (merchantId == null || merchantId.equalsIgnoreCase("")) {
			log.error("mchid HK cannot be empty!");
		}
		return merchantId;
	}
	
	public String getPaymentKey_HVM() {
		String paymentKey = getProp().getProperty("payment.key.hvm");
		if (paymentKey == null || paymentKey.equalsIgnoreCase("")) {
			log.error("Payment KEY HVM cannot be empty!");
		}
		return paymentKey;
	}
	
	public String getPaymentCode_HVM() {
		String paymentCode = getProp().getProperty("payment.code.hvm");
		if (paymentCode == null || paymentCode.equalsIgnoreCase("")) {
			log.error("Payment CODE HVM cannot be empty!");
		}
		return paymentCode;
	}
	
	public String getMerchantId_HVM() {
		String merchantId = getProp().getProperty("payment.mchid.hvm");
		if (merchantId == null || merchantId.equalsIgnoreCase("")) {
			log.error("mchid HVM cannot be empty!");
		}
		return merchantId;
	}
	
	public String getCharset() {
		String charset = getProp().getProperty("charset");
		if (charset == null || charset.equalsIgnoreCase("")) {
			log.error("Charset cannot be empty!");
		}
		return charset;
	}
	
	/**
	 * Throws only when the key is absent; an empty or non-numeric value such as "30s" makes
	 * Integer.parseInt throw NumberFormatException instead.
	 */
	public int getConnectionTimeout() throws Exception {
		String connectionTimeout = getProp().getProperty("http.connection.timeout");
		if (connectionTimeout == null) {
			throw new Exception("http connection timeout cannot be empty!");
		}
		return Integer.parseInt(connectionTimeout);
	}
	
	public int getReadTimeout() throws Exception {
		String readTimeout = getProp().getProperty("http.read.timeout");
		if (readTimeout == null) {
			throw new Exception("http read timeout cannot be empty!");
		}
		return Integer.parseInt(readTimeout);
	}
}
