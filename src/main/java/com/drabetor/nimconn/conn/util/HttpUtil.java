/*
 * Performs blocking HTTP calls and wraps each outcome in a Response. sendData dispatches on the
 * request type to a GET, a form POST, or one of two multipart upload paths, and any other type
 * falls back to POST. GET and POST use Apache HttpClient with 30-second timeouts. One upload path
 * posts each file as its own multipart request and gathers the returned names, while the other
 * writes all files into one hand-built multipart body over HttpURLConnection. The send methods
 * report the exceptions they catch as returncode "-1" with a message rather than rethrowing them.
 */
package com.drabetor.nimconn.conn.util;

import android.text.TextUtils;

import com.drabetor.nimconn.conn.JsonTools;
import com.drabetor.nimconn.conn.Request;
import com.drabetor.nimconn.conn.Response;
import com.netease.nim.uikit.common.util.log.LogUtil;
import com.netease.nim.uikit.common.util.string.StringUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtil {

	/**
	 * Types are compared with ==, so a type matching no branch, null included, takes the final
	 * POST branch; a null request throws NullPointerException before any branch.
	 */
	public static Response sendData(Request mRequest){
		if(mRequest.getRequestType()==Request.RequestType.Request_HttpPost){
			return sendPost(mRequest.getUri(),mRequest.getParam(),mRequest.getUrlHeaderMap());
		}else if(mRequest.getRequestType()==Request.RequestType.Request_HttpFileDEF){
			return sendFileDEF(mRequest.getUri(), mRequest.getParam(), mRequest.getFilePathList());
		}else if(mRequest.getRequestType()==Request.RequestType.Request_HttpFileDFS || mRequest.getRequestType()==Request.RequestType.Request_HttpSnailDFS){
			return sendFileDFS(mRequest.getUri(),mRequest.getFilePathList());
		}else if(mRequest.getRequestType()==Request.RequestType.Request_HttpGet){
			return sendGet(mRequest.getUri(),mRequest.getParam(),mRequest.getUrlHeaderMap());
		}else {
			return sendPost(mRequest.getUri(),mRequest.getParam(),mRequest.getUrlHeaderMap());
		}
	}


	/**
	 * Parses a JSON param string into a map through JsonTools, then sends with no headers; an
	 * empty string sends the URL with no query.
	 */
	public static Response sendGet(String url, String param) {
		Map<Object, Object> paramObject=new HashMap<Object, Object>();
		if(!StringUtil.isEmpty(param)){
			paramObject=JsonTools.getBeanMapObject(param);
		}
		return HttpUtil.sendGet(url, paramObject,null);
	}

	public static Response sendGet(String url, Map<Object, Object> param,Map<String, String> headMap) {
		Response response = new Response();
		try {
			String param_value = "";

			if (param != null) {
				for (Map.Entry<Object, Object> entry : param.entrySet()) {

					// The CommandID value is copied onto the response, and the entry is still
					// appended to the query like any other.
					if (entry.getKey().equals("CommandID"))
						response.setCommandID((String) entry.getValue());
					// The first entry is prefixed with "?" and later ones with "&", e.g. {a=1,
					// b="x y"} gives "?a=1&b=x+y" in HashMap iteration order; only values are
					// URL-encoded, keys are used as is.
					param_value += String.format("%s%s=%s", 
							param_value.indexOf("?") >= 0 ? "&" : "?", entry
							.getKey(), URLEncoder.encode(
									(String) entry.getValue(), "UTF-8"));
				}
			}

			HttpGet httpRequest = new HttpGet(url + param_value);

			if (headMap != null && headMap.size() > 0) {
				for (Map.Entry<String, String> entry : headMap.entrySet()) {
					httpRequest.addHeader(entry.getKey(), entry.getValue());
				}
			}

			// A new client is created per call, with connect and read timeouts of 30000 ms set
			// through the string parameter names.
			HttpClient httpClient = new DefaultHttpClient();
			httpClient.getParams().setParameter("http.connection.timeout", 30000);
			httpClient.getParams().setParameter("http.socket.timeout", 30000);

			HttpResponse httpResponse = httpClient.execute(httpRequest);

			// With no default charset given, EntityUtils decodes by the entity's declared charset
			// and falls back to ISO-8859-1, unlike sendPost, which falls back to UTF-8.
			String resultstr = EntityUtils.toString(httpResponse.getEntity());
			// A non-200 status, an empty body or any exception gives returncode "-1".
			if (!TextUtils.isEmpty(resultstr)
					&& httpResponse.getStatusLine().getStatusCode() == 200) {
				response.setEntity(resultstr);
			} else {
				response.setReturnmsg("服务器无返回数据!");
				response.setReturncode("-1");
			}

		} catch (Exception e) {
			e.printStackTrace();
			response.setReturnmsg("请求数据出错!"+e.getMessage());
			response.setReturncode("-1");
		}
		return response;
	}


	/**
	 * Sends one file as a multipart POST with three copies of its content ("bin1" as a FileBody,
	 * "bin2" as a binary body, "bin" as a byte array) plus text parts "filename" with the full
	 * local path and "keyword" with the name alone.
	 */
	private static JSONObject sendFileDFS(String url,String fileUrl) throws IOException,
	FileNotFoundException, ClientProtocolException, ParseException,
	JSONException {
		BasicHttpContext localContext = new BasicHttpContext();
		HttpParams params = new BasicHttpParams();
		params.setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
		HttpPost httpPost = new HttpPost(url);
		HttpClient httpClient = new DefaultHttpClient(params);
		httpClient.getParams().setParameter("http.connection.timeout", 30000);
		httpClient.getParams().setParameter("http.socket.timeout", 30000);
		String srcFile=fileUrl;
		// For "/sdcard/a/b.jpg" this gives "b.jpg"; with no '/', lastIndexOf returns -1 and the
		// whole path is kept.
		String fileName=fileUrl.substring(fileUrl.lastIndexOf('/')+1);
		StringBody strFile=new StringBody(srcFile,ContentType.TEXT_PLAIN);
		StringBody strName=new StringBody(fileName,ContentType.TEXT_PLAIN);

		MultipartEntityBuilder builder=MultipartEntityBuilder.create();
		builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
		builder.setCharset(Charset.forName("UTF-8"));
		File file=new File(fileUrl);
		FileBody fileBody=new FileBody(file);
		builder.addPart("bin1", fileBody);
		builder.addBinaryBody("bin2", file);

		// The file is also read into a byte array for the "bin" part, and the stream is closed in
		// finally even when the read throws.
		InputStream is = new FileInputStream(file);
		byte[] image = new byte[(int)file.length()];
		try {
			is.read(image);
		} finally {
			is.close();
		}
		ByteArrayBody binBody=new ByteArrayBody(image,"bin");
		builder.addPart("bin",binBody);

		builder.addPart("filename", strFile);
		builder.addPart("keyword", strName);        

		httpPost.setHeader("Connection", "Keep-Alive"); 
		httpPost.setHeader("Charset", "UTF-8");

		HttpEntity entity=builder.build();
		entity.toString();
		httpPost.setEntity(entity);
		// The status code is not checked: whatever body comes back is parsed as a JSON object, so
		// a non-JSON reply surfaces as JSONException to the caller.
		HttpResponse response = httpClient.execute(httpPost, localContext);
		HttpEntity httpEntity = response.getEntity();

		return new JSONObject(EntityUtils.toString(httpEntity));

	}


	/**
	 * Uploads the files one request at a time in list order and collects each reply's "filename"
	 * string, e.g. replies naming "g1/x" then "g1/y" give the entity {"data":["g1/x","g1/y"]}. An
	 * exception on any file ends the loop and discards names already gathered, though the earlier
	 * files were already sent.
	 */
	public static Response sendFileDFS(String url,List<String> filePathLista) {
		Response response = new Response();
		try {

			// A null or empty list sends nothing and returns returncode "-1".
			if (filePathLista != null && filePathLista.size() > 0 ){
				List<Object> fildUrlList=new ArrayList<Object>();
				for(String filePath:filePathLista){
					JSONObject jsonObj=sendFileDFS(url,filePath);
					fildUrlList.add(jsonObj.getString("filename"));
				}

				JSONArray jsonArray=new JSONArray(fildUrlList);
				JSONObject jsonObjser=new JSONObject();
				jsonObjser.put("data",jsonArray);
				response.setEntity(jsonObjser.toString());    //返回字符串

			}else {

				response.setReturnmsg("请求数据出错!");
				response.setReturncode("-1");
			}
		} catch (UnsupportedEncodingException e) {
			// UnsupportedEncodingException and ProtocolException extend IOException, so their
			// catch blocks have to precede the IOException one.
			response.setReturnmsg("编码出现错误!"+e.getMessage());
			response.setReturncode("-1");
		} catch (ProtocolException e) {
			response.setReturnmsg("http client 协议异常!"+e.getMessage());
			response.setReturncode("-1");
		} catch (IOException e) {
			response.setReturnmsg("请求数据出错!"+e.getMessage());
			response.setReturncode("-1");
		} catch (ParseException e) {
			response.setReturnmsg("数据格式出现错误!"+e.getMessage());
			response.setReturncode("-1");
		} catch (JSONException e) {
			response.setReturnmsg("数据格式出现错误!"+e.getMessage());
			response.setReturncode("-1");
		}
		return response;
	}



	/**
	 * Sends all files in one multipart POST; each param is both appended to the URL query and
	 * added as an extra attribute on every part's Content-Disposition line.
	 */
	public static Response sendFileDEF(String url, Map<Object, Object> param, List<String> filePathLista) {
		Response response = new Response();
		HttpURLConnection conn = null;
		try {

			String param_value="";
			String query="";
			if (param != null) {
				for (Map.Entry<Object, Object> entry : param.entrySet()) {
					// For {uid=7} this builds the attribute string ;uid="7" and the query ?uid=7;
					// the attribute value is written raw, the query value URL-encoded.
					param_value+=String.format(";%s=\"%s\"",entry.getKey(),entry.getValue());
					query+=String.format("%s%s=%s", query.indexOf("?") >=0?"&" : "?", entry.getKey(), URLEncoder.encode((String) entry.getValue(),"UTF-8"));
				}
			}

			URL dataURL = new URL(url+query);
			conn = (HttpURLConnection) dataURL.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Charset", "UTF-8");
			// The boundary declared in the Content-Type header must match the "--*****" delimiter
			// lines written into the body below.
			String prefix="*****";
			String sep="\r\n";
			conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + prefix);

			DataOutputStream out = new DataOutputStream(conn.getOutputStream());

			// The list must be non-null, since its size is read with no check; an empty list
			// yields a body holding only the closing delimiter.
			for(int index=0;index<filePathLista.size();index++){

				String filePath=filePathLista.get(index);
				String filePathTemp =filePath;

				// Both indexes are taken on the full path; a dot before the last "/" is in a folder
				// name, not an extension.
				int sepindex_1 = filePathTemp.lastIndexOf("/");
				int sepindex_2 = filePathTemp.lastIndexOf(".");
				String fileExt = "";
				if (sepindex_1 > 0)
					filePathTemp = filePathTemp.substring(sepindex_1 + 1);

				// Example: "/sd/c.jpg" has '/' at 3 and '.' at 5, giving ".jpg"; "/a.b/c" has '.'
				// at 2 before '/' at 4, giving no extension.
				if (sepindex_2 > 0 && sepindex_2 > sepindex_1)
					fileExt = filePath.substring(sepindex_2);

				// The server sees a random 32-hex-digit name plus the original extension, never
				// the local file name.
				String fileName = String.format("%s%s", 
						UUID.randomUUID().toString().replace("-", ""), fileExt);
				out.writeBytes("--" + prefix + sep);		
				// Parts are named "file0", "file1" and so on by list position; the header line is
				// encoded with the platform default charset.
				out.write(String.format("Content-Disposition: form-data; name=\"%s\";filename=\"%s\"%s","file"+index, fileName,
						StringUtil.isEmpty(param_value) ? sep: param_value + sep).getBytes());

				// This blank line ends the part headers; the file bytes follow it directly, with
				// no per-part Content-Type.
				out.writeBytes(sep);

				File file = new File(filePath); 
				InputStream is = new FileInputStream(file);
				byte[] image = new byte[(int) file.length()];
				try {
					is.read(image);
				} finally {
					is.close();
				}
				out.write(image);

				out.writeBytes(sep);
			}

			// The closing delimiter "--*****--" ends the multipart body after the last file.
			out.writeBytes("--" + prefix + "--" + sep);

			out.flush();
			out.close();


			// HttpURLConnection throws IOException here for error statuses, which the IOException
			// branch reports as "-1"; otherwise the status is not checked and even an empty body
			// becomes the entity.
			InputStream is=conn.getInputStream();

			BufferedReader reader = new BufferedReader(new InputStreamReader(is));   
			String read = reader.readLine();
			StringBuffer sb = new StringBuffer();
			// Every line, the last included, is followed by "\r\n", so a reply "ok" is stored as
			// "ok\r\n".
			while (read != null) {
				sb.append(read);
				sb.append("\r\n");
				read = reader.readLine();
			}
			reader.close();
			response.setEntity(new String(sb.toString().getBytes(), "utf-8"));

		}catch (UnsupportedEncodingException e) {
			response.setReturnmsg("编码出现错误!"+e.getMessage());
			response.setReturncode("-1");
		} catch (ProtocolException e) {
			response.setReturnmsg("http client 协议异常!"+e.getMessage());
			response.setReturncode("-1");
		} catch (IOException e) {
			response.setReturnmsg("请求数据出错!"+e.getMessage());
			response.setReturncode("-1");
		} finally {
			// Also after a failed write or read, the connection and its streams are released.
			if (conn != null) conn.disconnect();
		}


		return response;
	}



	/**
	 * Parses a JSON param string into a map through JsonTools, then posts with no headers; an
	 * empty string posts an empty form.
	 */
	public static Response sendPost(String url, String param) {
		Map<Object, Object> paramObject=new HashMap<Object, Object>();
		if(!StringUtil.isEmpty(param)){
			paramObject=JsonTools.getBeanMapObject(param);
		}
		return HttpUtil.sendPost(url, paramObject,null);
	}

	public static Response sendPost(String url, Map<Object, Object> param,Map<String, String> headMap) {
		Response response = new Response();
		HttpPost httpRequest = new HttpPost(url);

		if (headMap != null && headMap.size() > 0) {
			for (Map.Entry<String, String> entry : headMap.entrySet()) {
				httpRequest.addHeader(entry.getKey(), entry.getValue());
			}
		}

		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

		LogUtil.i("request","url:"+url);

		if (param != null) {
			for (Iterator<Object> it = param.keySet().iterator(); it.hasNext();) {
				// Keys and values must be Strings: these casts run before the try below, so a
				// ClassCastException reaches the caller instead of becoming returncode "-1".
				String key = (String) it.next();
				String value = (String) param.get(key);
				// The CommandID value is copied onto the response and is still sent as a form
				// field.
				if (key.equals("CommandID"))
					response.setCommandID(value);

				LogUtil.i("request",key+":"+value);
				params.add(new BasicNameValuePair(key, value));
			}
		}

		try {
			// The pairs are sent as an application/x-www-form-urlencoded body in UTF-8, e.g.
			// a=1&b=x+y.
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "utf-8"));

			HttpClient httpClient = new DefaultHttpClient();
			httpClient.getParams().setParameter("http.connection.timeout", 30000);
			httpClient.getParams().setParameter("http.socket.timeout", 30000);

			HttpResponse httpResponse = httpClient.execute(httpRequest);

			// UTF-8 is used only when the entity declares no charset of its own.
			String resultstr = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
			if (!TextUtils.isEmpty(resultstr)
					&& httpResponse.getStatusLine().getStatusCode() == 200) {

				LogUtil.i("response",resultstr);
				response.setEntity(resultstr);
			} else {
				response.setReturnmsg("服务器无返回数据!");
				response.setReturncode("-1");
			}

		} catch (UnsupportedEncodingException e) {
			response.setReturnmsg("编码出现错误!"+e.getMessage());
			response.setReturncode("-1");
		} catch (ClientProtocolException e) {
			// ClientProtocolException is an IOException subtype, so it is caught ahead of the
			// general IOException branch.
			response.setReturnmsg("http client 协议异常!"+e.getMessage());
			response.setReturncode("-1");
		} catch (IOException e) {
			response.setReturnmsg("请求数据出错!"+e.getMessage());
			response.setReturncode("-1");
		}
		return response;
	}
}
