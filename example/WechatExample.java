/*
 * Runs one order through the library from end to end, in three signed gateway calls: request a QR
 * code, query the order's status, then download today's bill. Between the calls it writes the
 * order into a fresh in-memory Derby table, then stores the QR answer and the status answer on
 * that same row through WechatInterface. The insert has to come before both updates, because each
 * update finds its row by order id. Each call signs its exact parameter string with sign().
 */
import com.evvito.wechat.common.CommonConstants;
import com.evvito.wechat.common.CommonProperties;
import com.evvito.wechat.dao.WechatInterface;
import com.evvito.wechat.model.BillResponseWechat;
import com.evvito.wechat.model.PaymentWechat;
import com.evvito.wechat.model.QRResponseWechat;
import com.evvito.wechat.model.ResponseDetailWechat;
import com.evvito.wechat.utils.HttpUtil;
import com.evvito.wechat.utils.QRUtil;

import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Date;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * A caller of the library: asks the gateway for the QR code of an order, records and settles the
 * order in WECHAT_INTERFACE (in-memory Derby standing in for DB2), then downloads today's bill.
 * Usage: java -cp "target/classes:target/dependency/*" example/WechatExample.java ORDER_ID AMOUNT
 */
public class WechatExample {

	public static void main(String[] args) throws Exception {
		String orderId = args[0];
		// Rounds halves away from zero, so "1.005" becomes "1.01", and it throws on non-numeric
		// text.
		String amount = QRUtil.formatTo2decimal(args[1]);
		CommonProperties prop = new CommonProperties();
		HttpUtil http = new HttpUtil();
		ObjectMapper mapper = new ObjectMapper();

		String params = "orderId=" + orderId + "&amount=" + amount;
		String answer = http.httpPost(params, prop, sign(params, prop), prop.getPaymentCode_HK(), prop.getSubURL_QRCode());
		// The answer is split into the JSON body and a copy of the body with a sign field
		// appended; only the plain body, part [0], is mapped.
		QRResponseWechat qr = mapper.readValue(answer.split(CommonConstants.HTTP_CONTENT_SEPERATOR)[0], QRResponseWechat.class);
		System.out.println("QR image: " + QRUtil.getQRCode(qr.getQrCodeId()).substring(0, 40) + "...");
		System.out.println("Amount: " + amount);

		Connection conn = DriverManager.getConnection("jdbc:derby:memory:example;create=true");
		// The whole script file is executed as a single statement.
		conn.createStatement().execute(new String(Files.readAllBytes(Paths.get("sql/WECHAT_INTERFACE.sql"))));
		WechatInterface dao = new WechatInterface();
		PaymentWechat pay = new PaymentWechat();
		pay.setOrderId(orderId);
		pay.setTrxType(CommonConstants.PAY_TYPE_WECHAT);
		pay.setShopperRefNo(1);
		pay.setCurrency(CommonConstants.CURRENCY_HONGKONG);
		pay.setAmount(QRUtil.format2Decimal(Double.parseDouble(amount)));
		pay.setRequestTimestamp(new Date());
		dao.insertTransaction(conn, pay);
		// Stores qrCodeId and responseId on the row inserted just above; without that row, 0 rows
		// would be updated.
		dao.updateQRByOrderNo(conn, qr);

		params = "orderId=" + orderId;
		answer = http.httpPost(params, prop, sign(params, prop), prop.getPaymentCode_HK(), prop.getSubURL_Query());
		dao.updateStatusByOrderNo(conn, mapper.readValue(answer.split(CommonConstants.HTTP_CONTENT_SEPERATOR)[0], ResponseDetailWechat.class));
		System.out.println("SYSSN: " + dao.getSyssnByOrderId(conn, orderId));
		System.out.println("Status and type: " + dao.getResponseMap(conn, orderId));

		params = "billDate=" + CommonConstants.DATE_FORMAT.format(new Date()).substring(0, 10);
		BillResponseWechat bill = http.httpPostDownload(params, prop, sign(params, prop), prop.getPaymentCode_HK(), prop.getSubURL_Download());
		// Decodes the bill bytes with the platform default charset.
		System.out.println("Bill:\n" + new String(bill.getFileByte()));
		conn.close();
	}

	/** The request signature: MD5 hex of the parameters followed by the payment key. */
	private static String sign(String params, CommonProperties prop) throws Exception {
		// Hashes the parameters with the payment key appended, so "orderId=A1" is signed as MD5 of
		// "orderId=A1" plus the key, in UTF-8.
		byte[] digest = MessageDigest.getInstance("MD5").digest((params + prop.getPaymentKey_HK()).getBytes("UTF-8"));
		// The signum 1 keeps the digest positive, and %032x keeps leading zero nibbles, so the
		// result is always 32 hex digits.
		return String.format("%032x", new BigInteger(1, digest));
	}
}
