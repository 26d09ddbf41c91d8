/*
 * Sends request bodies to a payment URL taken from CommonProperties and reads the replies.
 * httpPost and httpPostDownload both get a POST connection from getHttpURLConnection, which sets
 * the timeouts and the X-QF-APPCODE and X-QF-SIGN headers; they then write the params as UTF-8 and
 * read the body only on HTTP 200. httpPost returns the raw body and a copy carrying the response's
 * X-QF-SIGN value, joined by a separator. httpPostDownload turns the body into a
 * BillResponseWechat, either from JSON or as raw file bytes. httpGet sends the params as a query
 * string instead.
 */
package com.evvito.wechat.utils;

import com.evvito.wechat.common.CommonConstants;
import com.evvito.wechat.common.CommonProperties;
import com.evvito.wechat.model.BillResponseWechat;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.lang.builder.ReflectionToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;
import org.codehaus.jackson.map.ObjectMapper;

public class HttpUtil {

    public String httpPost(String params, CommonProperties prop , String sign, String paymentCode, String subURL) throws  Exception{

        StringBuilder sb = new StringBuilder();

        StringBuilder contentOriginal = new StringBuilder();
        StringBuilder contentWithSign = new StringBuilder();

        HttpURLConnection con = null;
        BufferedReader in = null;
        OutputStreamWriter writer = null;
        try {

            // subURL is appended to the base payment URL as is, so it must carry any leading slash
            // it needs.
            con = getHttpURLConnection(prop, sign, paymentCode, prop.getPaymentURL()+subURL);
            writer = new OutputStreamWriter(con.getOutputStream(), "UTF-8");
            writer.write(params);
            writer.flush();

            // getResponseCode sends the request and waits for the reply; any code other than 200
            // only prints the status, and the method then returns an empty string.
            if(con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                String tempStr="";
                in = new BufferedReader(new InputStreamReader(con.getInputStream(),"UTF-8"));
                while((tempStr = in.readLine()) != null){
                    contentOriginal.append(tempStr);
                }
                // replace the closing brace of the JSON body with the response signature field
                contentWithSign.append(contentOriginal);
                // For body {"a":1} and header value abc this gives {"a":1, "sign": "abc"}. A
                // missing header is appended as the text null, and an empty body makes
                // deleteCharAt(-1) throw.
                contentWithSign.deleteCharAt(contentOriginal.length()-1).append(", \"sign\": \"").append(con.getHeaderField("X-QF-SIGN")).append("\"}");
                System.out.println("contentWithSign["+contentWithSign+"]");
                // Callers get original + separator + signed copy and must split on
                // CommonConstants.HTTP_CONTENT_SEPERATOR to use either part.
                sb.append(contentOriginal).append(CommonConstants.HTTP_CONTENT_SEPERATOR).append(contentWithSign);

            }else{
                System.out.println(con.getResponseMessage()+"("+con.getResponseCode()+")");
            }

        } catch (Exception e) {
            throw e;
        } finally {
            // The writer, reader and connection are released here on success and on failure alike;
            // the caught exception is rethrown unchanged.
            if(writer != null) writer.close();
            if(in !=null) in.close();
            if(con != null) con.disconnect();
        }

        return sb.toString();
    }

    /**
     * Only configures the connection; the connection is actually made when the caller first calls
     * getOutputStream, which setDoOutput(true) permits.
     */
    private HttpURLConnection getHttpURLConnection(CommonProperties prop, String sign, String paymentCode, String urlString)throws Exception{

        HttpURLConnection con = null;
        URL url = new URL(urlString);
        con = (HttpURLConnection)url.openConnection();
        con.setRequestMethod("POST");
        con.setDoOutput(true);
        con.setDoInput(true);
        con.setConnectTimeout(prop.getConnectionTimeout());
        con.setReadTimeout(prop.getReadTimeout());
        con.setRequestProperty("Accept-Charset", "utf-8");
        con.setRequestProperty("X-QF-APPCODE", paymentCode);
        con.setRequestProperty("X-QF-SIGN", sign);

        return con;

    }

    public BillResponseWechat httpPostDownload(String params, CommonProperties prop , String sign, String paymentCode, String subURL) throws  Exception{


        BillResponseWechat result = new BillResponseWechat();

        StringBuilder sb = new StringBuilder();
        HttpURLConnection con = null;
        BufferedReader in = null;
        OutputStreamWriter writer = null;
        try {

            con = getHttpURLConnection(prop, sign, paymentCode, prop.getPaymentURL()+subURL);
            writer = new OutputStreamWriter(con.getOutputStream(), "UTF-8");
            writer.write(params);
            writer.flush();

            if(con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                String tempStr="";

                // The whole body is copied into memory because the network stream can be read only
                // once, while it may need to be read twice: as UTF-8 text and as raw bytes.
                InputStream is = con.getInputStream();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len;
                while ((len = is.read(buffer)) > -1) {
                    baos.write(buffer, 0, len);
                }
                baos.flush();

                // Two separate streams over the same bytes, so the fallback read starts from the
                // first byte even after is1 has been consumed.
                InputStream is1 = new ByteArrayInputStream(baos.toByteArray());
                InputStream is2 = new ByteArrayInputStream(baos.toByteArray());

                in = new BufferedReader(new InputStreamReader(is1, "UTF-8"));
                while ((tempStr = in.readLine()) != null) {
                    sb.append(tempStr);

                }

                //process JSON string object result
                try{
                    // If parsing throws, result keeps the empty instance created at the top of the
                    // method, and only the catch block fills it in.
                    result = new ObjectMapper().readValue(sb.toString(), BillResponseWechat.class);
                }catch (Exception ex){
                    // not a JSON response: keep the raw body as file content, byte for byte
                    result.setFileByte(convert(new BufferedReader(new InputStreamReader(is2, "ISO-8859-1"))));
                    // A non-JSON body counts as a successful file download, so the error code is
                    // set to the success constant.
                    result.setErrorCode(CommonConstants.STATUS_CODE_SUCCESS);
                }

                System.out.println(ReflectionToStringBuilder.toString(result, ToStringStyle.SHORT_PREFIX_STYLE));

            }else{
                System.out.println(con.getResponseMessage()+"("+con.getResponseCode()+")");
            }

        } catch (Exception e) {
            throw e;
        } finally {
            if(writer != null) writer.close();
            if(in !=null) in.close();
            if(con != null) con.disconnect();
        }

        // On a non-200 reply this is still the empty BillResponseWechat, not null.
        return result;
    }


    /**
     * Reads every character in 8 KB chunks. The reader must decode ISO-8859-1, which maps each byte
     * to one character and back, so the bytes come back unchanged.
     */
    private byte[] convert(BufferedReader ir) throws IOException {
        char[] charArray = new char[8 * 1024];
        StringBuilder builder = new StringBuilder();
        int numCharsRead;
        // read returns -1 only at end of stream; each chunk appends just numCharsRead characters,
        // so a short last read adds no stale characters.
        while ((numCharsRead = ir.read(charArray, 0, charArray.length)) != -1) {
            builder.append(charArray,0,numCharsRead);
        }

        return builder.toString().getBytes("ISO-8859-1");
    }

    /**
     * Copies the stream in 1 KB chunks to a fixed file path until read returns -1.
     */
    private void copy(InputStream input) throws IOException {
        FileOutputStream out=new FileOutputStream("E:\\data\\wechat\\download.zip");
        byte[] buf=new byte[1024];
        int n;
        for (n=input.read(buf); n>=0; n=input.read(buf)) {
            out.write(buf, 0, n);
        }
        out.flush();
    }


    public String httpGet(String params, CommonProperties prop) throws Exception {
        StringBuilder response = new StringBuilder();
        // params must already be an encoded query string such as a=1&b=2; it is joined to the base
        // URL with a question mark.
        String url = prop.getPaymentURL()+"?"+params;
        URL obj;
        HttpURLConnection con = null;
        LineNumberReader din = null;
        try {
            obj = new URL(url);
            con = (HttpURLConnection) obj.openConnection();
            con.setDoOutput(true);
            con.setDoInput(true);
            con.setUseCaches(false);
            con.setRequestMethod("GET");
            con.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            con.setConnectTimeout(prop.getConnectionTimeout());
            con.setReadTimeout(prop.getReadTimeout());

            con.connect();

            // create stream reader for interface response
            din = new LineNumberReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
            String line = null;

            // Lines are joined without their line breaks, so a multi-line body comes back as one
            // line.
            while ((line = din.readLine()) != null) {
                response.append(line);
            }

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            if(din != null) din.close();
            if(con != null) con.disconnect();
        }
        return response.toString();
    }


}
