package com.evvito.wechat.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.util.Base64;
import java.util.Locale;

import javax.imageio.ImageIO;

import org.junit.Test;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

public class QRUtilTest {
	private static final String PREFIX = "data:image/png;base64,";

	/**
	 * A PNG data URI whose QR code reads back as the text given.
	 */
	@Test
	public void qrCodeReadsBackAsTheText() throws Exception {
		String text = "http://localhost:18089/pay/12345";
		String uri = QRUtil.getQRCode(text);
		assertTrue(uri.startsWith(PREFIX));
		byte[] png = Base64.getDecoder().decode(uri.substring(PREFIX.length()));
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
				new BufferedImageLuminanceSource(ImageIO.read(new ByteArrayInputStream(png)))));
		assertEquals(text, new MultiFormatReader().decode(bitmap).getText());
	}

	/**
	 * Two decimals with halves away from zero, null as zero, and non-numeric text refused,
	 * also where the default locale writes a decimal comma.
	 */
	@Test
	public void formatsAmountsToTwoDecimals() throws Exception {
		assertEquals("1.01", QRUtil.formatTo2decimal("1.005"));
		assertEquals("-1.01", QRUtil.formatTo2decimal("-1.005"));
		assertEquals("0.00", QRUtil.formatTo2decimal(null));
		assertEquals(12.35, QRUtil.format2Decimal(12.345), 0);
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			assertEquals(12.35, QRUtil.format2Decimal(12.345), 0);
		} finally {
			Locale.setDefault(locale);
		}
		try {
			QRUtil.formatTo2decimal("12a");
			fail("non-numeric text must throw");
		} catch (Exception e) {
			assertTrue(e.getMessage().startsWith("formatTo2decimal Error"));
		}
	}
}
