/*
 * Turns a URL into a PNG QR code returned as an HTML data URI, and rounds numbers to two decimals.
 * formatTo2decimal rounds and formats, and format2Decimal parses that text back into a double.
 */
package com.evvito.wechat.utils;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.xml.bind.DatatypeConverter;

import net.glxn.qrgen.QRCode;
import net.glxn.qrgen.image.ImageType;

public class QRUtil {

	private static final String HTML_IMG_SRC_DATA_URI_PREFIX = "data:image/png;base64,";

	public static String getQRCode(String url)
	throws Exception
	{
		
		StringBuffer base64str = null;
		
		try {
			base64str = new StringBuffer(HTML_IMG_SRC_DATA_URI_PREFIX);
			// The PNG bytes are Base64-encoded and appended after the prefix, giving a string such
			// as data:image/png;base64,iVBOR… that can be put straight into an img src.
			base64str.append(DatatypeConverter.printBase64Binary(QRCode.from(url).to(ImageType.PNG).stream().toByteArray()));
		} catch (Exception e) {
			// Any failure becomes a plain Exception; the cause survives only as text in the
			// message.
			throw new Exception ( "getQRCode Error : " + e);
		}
		
		return base64str.toString();
		
	}
	
	public static double format2Decimal(double aValue)
	throws NumberFormatException, Exception
	{
		// formatTo2decimal writes the default locale's symbols, so the text is read back with them
		return NumberFormat.getInstance().parse(formatTo2decimal(String.valueOf(aValue))).doubleValue();
	}
	
	public static String formatTo2decimal(String myvalue)
    throws Exception
	{
	    double tempVal=0;
	    String tempValStr=null;
	    
	    try
	    {
	        // A null input gives "0.00"; a non-numeric string makes parseDouble throw, which is
	        // rethrown wrapped below.
	        if (myvalue!=null)
	        {
	        	tempVal = Double.parseDouble(myvalue);
	        
		        // The 0.0001 nudge away from zero makes halves round outward. For 1.005, stored as
		        // slightly less than that: 1.0051 times 100 is 100.51, which rounds to 101 and
		        // gives 1.01. For -1.005: -100.51 rounds to -101 and gives -1.01. Zero is left as
		        // it is.
		        if (tempVal>0) 
		        {
		            tempVal += 0.0001;
		        }
	            else if (tempVal < 0) 
	            {
	                tempVal -= 0.0001;
	            }
	            
	            tempVal = Math.round(tempVal * 100);
	            tempVal = tempVal /100;
	            // The pattern keeps at least one integer digit and exactly two decimals, so 5
	            // gives "5.00" and 0.5 gives "0.50".
	            tempValStr = FormatNumber(tempVal,"##########0.00");
	        }
	        else
	        {
	            tempValStr="0.00";
	        }
	
		}
		catch (Exception e)
		{
			throw new Exception("formatTo2decimal Error : " + e);
		}
	    
	    return tempValStr;
	}

	private static String FormatNumber(double aValue, String aPattern)
	{
		DecimalFormat ldecFormat;
		ldecFormat = new DecimalFormat(aPattern);

		return ldecFormat.format(aValue);
	}
}
