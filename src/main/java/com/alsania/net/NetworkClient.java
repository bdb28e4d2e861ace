/*
 * Sends HTTP requests to the app's server with Apache HttpClient and turns every outcome into a
 * string the caller can read as JSON. Each public method builds its own client for http and https,
 * mostly with a user agent and timeouts, and shuts that client's connection manager down when
 * done. Payloads are encrypted with DesCrypto under Utils.getCryptoKey(), and reply bodies lacking
 * the substring "status" are decrypted with the same key. Failures come back as a JSON object
 * whose "status" holds code -1000 and a localized message. The static uploadProgressListener is
 * the only shared state, fed while uploadFiles writes its audio part.
 */
package com.alsania.net;

import android.content.Context;

import com.hailang.ui.R;
import com.alsania.crypto.DesCrypto;
import com.alsania.model.SystemInfo;
import com.alsania.ui.ShowSelfApp;
import com.alsania.utils.Utils;
import com.alsania.utils.XmppManager;

import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so no instance is ever made; every call builds and tears down its own
 * HttpClient, so no connection is reused between calls.
 */
public class NetworkClient {
	/** Told how many bytes of a file that uploadFiles sends as its second part have gone out. */
	public interface UploadProgressListener {
		/**
		 * sent is the running total for the current write of that file, not the size of the last
		 * block, and it starts again from zero each time the part is written.
		 */
		void onProgress(File file, long sent);
	}

	/**
	 * Shared by every upload on every thread; set it before calling uploadFiles and clear it
	 * afterwards, since nothing in this class resets it.
	 */
	public static UploadProgressListener uploadProgressListener;

	/** A file part that tells uploadProgressListener of each block written. */
	private static FileBody countedFileBody(final File file) {
		// Overrides writeTo so the part's bytes pass through a counting stream; the FileBody still
		// reads the file itself, and only the sink it writes to is wrapped.
		return new FileBody(file) {
			@Override
			public void writeTo(OutputStream out) throws IOException {
				super.writeTo(new FilterOutputStream(out) {
					// Belongs to the wrapper made by one writeTo call, so a repeated write of the
					// same part starts counting from zero again.
					private long sent;

					@Override
					public void write(byte[] b, int off, int len) throws IOException {
						out.write(b, off, len);
						sent += len;
						// Reads the static field once, so a listener cleared by another thread
						// between the null check and the call cannot cause a NullPointerException.
						UploadProgressListener listener = uploadProgressListener;
						if (listener != null) {
							listener.onProgress(file, sent);
						}
					}
				});
			}
		};
	}

	/**
	 * Plain GET with no user agent, no timeouts and no encryption: returns the body decoded as
	 * UTF-8 on status 200, and null on any other status or on any exception, which is only
	 * printed.
	 */
	public static String httpGet(String url) {

		String result = null;

		HttpClient newHttpClient = null;

		try {
			// Maps https to port 443 with the default SSL factory and http to port 80, so URLs of
			// either scheme can be opened by this client.
			SchemeRegistry params = new SchemeRegistry();
			Scheme sch =new Scheme("https", SSLSocketFactory.getSocketFactory(), 443);
	        params.register(sch);  	        	        
	        sch =new Scheme("http",PlainSocketFactory.getSocketFactory(), 80);
	        params.register(sch);
	        
	        // A throwaway DefaultHttpClient supplies its default parameters, which the new client
	        // and its thread-safe connection manager then share.
	        HttpParams defaultparams = new DefaultHttpClient().getParams();  
	        ClientConnectionManager manager = new ThreadSafeClientConnManager(defaultparams, params);   
	        newHttpClient = new DefaultHttpClient(manager, defaultparams);  
	        HttpGet httpGet = new HttpGet(url);
			org.apache.http.HttpResponse response = newHttpClient.execute(httpGet);
			if (response != null && response.getStatusLine().getStatusCode() == 200) {
				result = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Releases the sockets of this one-off client; each call makes a new manager, so
			// skipping this would leave its connections open.
			newHttpClient.getConnectionManager().shutdown();
		}

		return result;
	}

	/**
	 * Multipart upload where the image is required and the audio optional: returns the server's
	 * reply on status 200, otherwise a -1000 status JSON whose message depends on where it failed.
	 */
	public static String uploadMedia(String url, File image, File audio,
			String path, String mediakey, Context context) {
		String result = null;
		// Without a network no client is built at all; the caller gets the
		// no_connectivity_internet message under the same -1000 code as the other failures.
		if (!Utils.isNetworkAvailable(ShowSelfApp.getInstance()
				.getApplicationContext())) {
			JSONObject status = null;
			JSONObject jsonobject = new JSONObject();
			try {
				status = new JSONObject();
				status.put(ApiEndpoints.statusCodeKey,-1000);
				status.put(ApiEndpoints.messageKey, ShowSelfApp.getInstance()
						.getResources().getString(R.string.no_connectivity_internet));
				jsonobject.put("status", status);
			} catch (JSONException e2) {
				e2.printStackTrace();
			}
			result = jsonobject.toString();
			return result;
		}
		
		HttpClient newHttpClient = null;
		try {
			SchemeRegistry params = new SchemeRegistry();
			Scheme sch =new Scheme("https", SSLSocketFactory.getSocketFactory(), 443);
	        params.register(sch);  	        	        
	        sch =new Scheme("http",PlainSocketFactory.getSocketFactory(), 80);
	        params.register(sch);
	        HttpParams defaultparams = new DefaultHttpClient().getParams();  
	      //设置用户代理
	        defaultparams.setParameter(CoreProtocolPNames.USER_AGENT, XmppManager.loginResource+"_"+android.os.Build.VERSION.RELEASE+"_"+android.os.Build.MODEL);
	        ClientConnectionManager manager = new ThreadSafeClientConnManager(defaultparams, params);   
	        newHttpClient = new DefaultHttpClient(manager, defaultparams);  
			
			// Both the connect timeout and the read timeout are
			// SystemInfo.getInstance().getCategory() times 1000 milliseconds, so a value of 15
			// allows 15000 ms for each.
			HttpConnectionParams.setConnectionTimeout(
					newHttpClient.getParams(), SystemInfo.getInstance()
							.getCategory() * 1000);
			HttpConnectionParams.setSoTimeout(newHttpClient.getParams(),
					SystemInfo.getInstance().getCategory() * 1000);

			HttpPost httpPost = new HttpPost(url);
			// Lets the server gzip its reply; the response branches below check Content-Encoding
			// and unwrap such a body through GzipDecodingEntity.
			httpPost.addHeader("Accept-Encoding", "gzip, deflate");

			MultipartEntity entity = new MultipartEntity();

			// The image goes under the caller's mediakey; a null, missing or zero-length image
			// ends the call with the network_get_photo_fail message before any request is sent,
			// and the finally block still shuts the client down.
			if (image != null && image.exists() && image.length() > 0) {
				entity.addPart(mediakey, new FileBody(image));
			} else {
				JSONObject status = null;
				JSONObject jsonobject = new JSONObject();
				try {
					status = new JSONObject();
					status.put(ApiEndpoints.statusCodeKey,-1000);
					status.put(ApiEndpoints.messageKey, ShowSelfApp
							.getInstance().getResources()
							.getString(R.string.network_get_photo_fail));
					jsonobject.put("status", status);
					result = jsonobject.toString();
					return result;
				} catch (JSONException e2) {
					e2.printStackTrace();
				}
			}
			// Audio is optional and always uses the fixed part name audio; a missing or empty file
			// is simply left out of the request.
			if (audio != null && audio.exists() && audio.length() > 0) {
				entity.addPart("audio", new FileBody(audio));
			}

			// path carries the request data, not a file location: it is encrypted and sent as the
			// UTF-8 text part jsonstr next to the files.
			String jsonstr = path;
			jsonstr = DesCrypto.encrypt(jsonstr, Utils.getCryptoKey());
			entity.addPart("jsonstr",
					new StringBody(jsonstr, Charset.forName(HTTP.UTF_8)));

			httpPost.setEntity(entity);

			org.apache.http.HttpResponse response = newHttpClient
					.execute(httpPost);

			if (response != null
					&& response.getStatusLine().getStatusCode() == 200) {
				HttpEntity response_entity = response.getEntity();
				Header contentEncoding = response_entity.getContentEncoding();
				// Only gzip is unwrapped; a body with any other or no Content-Encoding is read as
				// UTF-8 text.
				if (null != contentEncoding
						&& contentEncoding.getValue().equalsIgnoreCase("gzip"))
					result = EntityUtils.toString(new GzipDecodingEntity(
							response_entity));
				else
					result = EntityUtils.toString(response.getEntity(),
							HTTP.UTF_8);
				// A body without the substring status is taken as encrypted and decrypted; one
				// that contains it is returned unchanged as plain JSON.
				if (result != null && !result.contains("status"))
					result = DesCrypto.decrypt(result, Utils.getCryptoKey());
			} else if (response != null) {
				HttpEntity response_entity = response.getEntity();
				Header contentEncoding = response_entity.getContentEncoding();
				String msg;
				if (null != contentEncoding
						&& contentEncoding.getValue().equalsIgnoreCase("gzip"))
					msg = EntityUtils.toString(new GzipDecodingEntity(
							response_entity));
				else
					msg = EntityUtils.toString(response.getEntity(),
							HTTP.UTF_8);
				// Any status other than 200 becomes an exception carrying the code and body, such
				// as 500 followed by two spaces and the body; the generic catch below turns it
				// into the network_cannot_use message, so the body never reaches the caller.
				throw new Exception(response.getStatusLine().getStatusCode()
						+ "  " + msg);
			}
		} catch (ConnectTimeoutException e) {
			// Only a failed connect lands here with the network_sotimeout message; a read that
			// outlasts the socket timeout throws a different exception and falls to the generic
			// catch.
			e.printStackTrace();
			JSONObject status = null;
			JSONObject jsonobject = new JSONObject();
			try {
				status = new JSONObject();
				status.put(ApiEndpoints.statusCodeKey,-1000);
				status.put(ApiEndpoints.messageKey, ShowSelfApp.getInstance()
						.getResources().getString(R.string.network_sotimeout));
				jsonobject.put("status", status);
			} catch (JSONException e2) {
				e2.printStackTrace();
			}
			result = jsonobject.toString();

		} catch (Exception e) {
			// Covers every other failure, including the non-200 exception above, I/O errors and
			// errors from DesCrypto, all reported as network_cannot_use.
			e.printStackTrace();

			JSONObject status = null;
			JSONObject jsonobject = new JSONObject();
			try {
				status = new JSONObject();
				status.put(ApiEndpoints.statusCodeKey,-1000);
				status.put(ApiEndpoints.messageKey, ShowSelfApp.getInstance()
						.getResources()
						.getString(R.string.network_cannot_use));
				jsonobject.put("status", status);
			} catch (JSONException e2) {
				e2.printStackTrace();
			}
			result = jsonobject.toString();

		} finally {
			newHttpClient.getConnectionManager().shutdown();
		}

		return result;
	}
	/**
	 * Like uploadMedia, but both files are optional and the audio part name comes from audiokey;
	 * only the audio part is wrapped to report progress to uploadProgressListener.
	 */
	public static String uploadFiles(String url, File image, File audio,
			String path, String mediakey, String audiokey) {
		
		String result = null;
		if (!Utils.isNetworkAvailable(ShowSelfApp.getInstance()
				.getApplicationContext())) {
			JSONObject status = null;
			JSONObject jsonobject = new JSONObject();
			try {
				status = new JSONObject();
				status.put(ApiEndpoints.statusCodeKey,-1000);
				status.put(ApiEndpoints.messageKey, ShowSelfApp.getInstance()
						.getResources().getString(R.string.no_connectivity_internet));
				jsonobject.put("status", status);
			} catch (JSONException e2) {
				e2.printStackTrace();
			}
			result = jsonobject.toString();
			return result;
		}
		
		HttpClient newHttpClient = null;
		try {
			SchemeRegistry params = new SchemeRegistry();
			Scheme sch =new Scheme("https", SSLSocketFactory.getSocketFactory(), 443);
	        params.register(sch);  	        	        
	        sch =new Scheme("http",PlainSocketFactory.getSocketFactory(), 80);
	        params.register(sch);
	        HttpParams defaultparams = new DefaultHttpClient().getParams();  
	      //设置用户代理
	        defaultparams.setParameter(CoreProtocolPNames.USER_AGENT, XmppManager.loginResource+"_"+android.os.Build.VERSION.RELEASE+"_"+android.os.Build.MODEL);
	        ClientConnectionManager manager = new ThreadSafeClientConnManager(defaultparams, params);   
	        newHttpClient = new DefaultHttpClient(manager, defaultparams);  
			
			HttpConnectionParams.setConnectionTimeout(
					newHttpClient.getParams(), SystemInfo.getInstance()
							.getCategory() * 1000);
			HttpConnectionParams.setSoTimeout(newHttpClient.getParams(),
					SystemInfo.getInstance().getCategory() * 1000);

			HttpPost httpPost = new HttpPost(url);
			httpPost.addHeader("Accept-Encoding", "gzip, deflate");

			MultipartEntity entity = new MultipartEntity();

			// Unlike uploadMedia, a missing image is skipped rather than treated as an error, so a
			// request may carry only the jsonstr part.
			if (image != null && image.exists() && image.length() > 0) {
				entity.addPart(mediakey, new FileBody(image));
			} 
			if (audio != null && audio.exists() && audio.length() > 0) {
				// Progress is reported for this part alone; the image part above uses a plain
				// FileBody and stays silent.
				entity.addPart(audiokey, countedFileBody(audio));
			}

			String jsonstr = path;
			jsonstr = DesCrypto.encrypt(jsonstr, Utils.getCryptoKey());
			entity.addPart("jsonstr",
					new StringBody(jsonstr, Charset.forName(HTTP.UTF_8)));

			httpPost.setEntity(entity);

			// Progress callbacks fire inside this call, on the calling thread, while the entity is
			// written to the connection.
			org.apache.http.HttpResponse response = newHttpClient
					.execute(httpPost);

			if (response != null
					&& response.getStatusLine().getStatusCode() == 200) {
				HttpEntity response_entity = response.getEntity();
				Header contentEncoding = response_entity.getContentEncoding();
				if (null != contentEncoding
						&& contentEncoding.getValue().equalsIgnoreCase("gzip"))
					result = EntityUtils.toString(new GzipDecodingEntity(
							response_entity));
				else
					result = EntityUtils.toString(response.getEntity(),
							HTTP.UTF_8);
				if (result != null && !result.contains("status"))
					result = DesCrypto.decrypt(result, Utils.getCryptoKey());
			} else if (response != null) {
				HttpEntity response_entity = response.getEntity();
				Header contentEncoding = response_entity.getContentEncoding();
				String msg;
				if (null != contentEncoding
						&& contentEncoding.getValue().equalsIgnoreCase("gzip"))
					msg = EntityUtils.toString(new GzipDecodingEntity(
							response_entity));
				else
					msg = EntityUtils.toString(response.getEntity(),
							HTTP.UTF_8);
				throw new Exception(response.getStatusLine().getStatusCode()
						+ "  " + msg);
			}
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
			JSONObject status = null;
			JSONObject jsonobject = new JSONObject();
			try {
				status = new JSONObject();
				status.put(ApiEndpoints.statusCodeKey,-1000);
				status.put(ApiEndpoints.messageKey, ShowSelfApp.getInstance()
						.getResources().getString(R.string.network_sotimeout));
				jsonobject.put("status", status);
			} catch (JSONException e2) {
				e2.printStackTrace();
			}
			result = jsonobject.toString();

		} catch (Exception e) {
			// Unlike the other methods this catch does not print the exception, so a non-200 reply
			// leaves no trace besides the returned network_cannot_use message.
			JSONObject status = null;
			JSONObject jsonobject = new JSONObject();
			try {
				status = new JSONObject();
				status.put(ApiEndpoints.statusCodeKey,-1000);
				status.put(ApiEndpoints.messageKey, ShowSelfApp.getInstance()
						.getResources()
						.getString(R.string.network_cannot_use));
				jsonobject.put("status", status);
			} catch (JSONException e2) {
				e2.printStackTrace();
			}
			result = jsonobject.toString();

		} finally {
			newHttpClient.getConnectionManager().shutdown();
		}

		return result;
	}
	/**
	 * Single-file upload: the file is required and sent under mediakey together with the encrypted
	 * path as jsonstr.
	 */
	public static String uploadFile(String url, File image, 
			String path, String mediakey) {
		
		String result = null;
		if (!Utils.isNetworkAvailable(ShowSelfApp.getInstance()
				.getApplicationContext())) {
			JSONObject status = null;
			JSONObject jsonobject = new JSONObject();
			try {
				status = new JSONObject();
				status.put(ApiEndpoints.statusCodeKey,-1000);
				status.put(ApiEndpoints.messageKey, ShowSelfApp.getInstance()
						.getResources().getString(R.string.no_connectivity_internet));
				jsonobject.put("status", status);
			} catch (JSONException e2) {
				e2.printStackTrace();
			}
			result = jsonobject.toString();
			return result;
		}
		
		HttpClient newHttpClient = null;
		try {
			SchemeRegistry params = new SchemeRegistry();
			Scheme sch =new Scheme("https", SSLSocketFactory.getSocketFactory(), 443);
	        params.register(sch);  	        	        
	        sch =new Scheme("http",PlainSocketFactory.getSocketFactory(), 80);
	        params.register(sch);
	        HttpParams defaultparams = new DefaultHttpClient().getParams();  
	      //设置用户代理
	        defaultparams.setParameter(CoreProtocolPNames.USER_AGENT, XmppManager.loginResource+"_"+android.os.Build.VERSION.RELEASE+"_"+android.os.Build.MODEL);
	        ClientConnectionManager manager = new ThreadSafeClientConnManager(defaultparams, params);   
	        newHttpClient = new DefaultHttpClient(manager, defaultparams);  
			
			HttpConnectionParams.setConnectionTimeout(
					newHttpClient.getParams(), SystemInfo.getInstance()
							.getCategory() * 1000);
			HttpConnectionParams.setSoTimeout(newHttpClient.getParams(),
					SystemInfo.getInstance().getCategory() * 1000);

			HttpPost httpPost = new HttpPost(url);
			httpPost.addHeader("Accept-Encoding", "gzip, deflate");

			MultipartEntity entity = new MultipartEntity();

			// A null, missing or empty file returns network_get_file_fail without contacting the
			// server; the early return still passes through finally, which shuts the client down.
			if (image != null && image.exists() && image.length() > 0) {
				entity.addPart(mediakey, new FileBody(image));
			} else {
				JSONObject status = null;
				JSONObject jsonobject = new JSONObject();
				try {
					status = new JSONObject();
					status.put(ApiEndpoints.statusCodeKey,-1000);
					status.put(ApiEndpoints.messageKey, ShowSelfApp
							.getInstance().getResources()
							.getString(R.string.network_get_file_fail));
					jsonobject.put("status", status);
				} catch (JSONException e2) {
					e2.printStackTrace();
				}
				result = jsonobject.toString();
				return result;
			}

			String jsonstr = path;
			jsonstr = DesCrypto.encrypt(jsonstr, Utils.getCryptoKey());
			entity.addPart("jsonstr",
					new StringBody(jsonstr, Charset.forName(HTTP.UTF_8)));

			httpPost.setEntity(entity);

			org.apache.http.HttpResponse response = newHttpClient
					.execute(httpPost);

			if (response != null
					&& response.getStatusLine().getStatusCode() == 200) {
				HttpEntity response_entity = response.getEntity();
				Header contentEncoding = response_entity.getContentEncoding();
				if (null != contentEncoding
						&& contentEncoding.getValue().equalsIgnoreCase("gzip"))
					result = EntityUtils.toString(new GzipDecodingEntity(
							response_entity));
				else
					result = EntityUtils.toString(response.getEntity(),
							HTTP.UTF_8);
				// Same decryption rule as the other uploads: a reply containing status is kept as
				// it is, anything else is decrypted.
				if (result != null && !result.contains("status"))
					result = DesCrypto.decrypt(result, Utils.getCryptoKey());
			} else if (response != null) {
				HttpEntity response_entity = response.getEntity();
				Header contentEncoding = response_entity.getContentEncoding();
				String msg;
				if (null != contentEncoding
						&& contentEncoding.getValue().equalsIgnoreCase("gzip"))
					msg = EntityUtils.toString(new GzipDecodingEntity(
							response_entity));
				else
					msg = EntityUtils.toString(response.getEntity(),
							HTTP.UTF_8);
				throw new Exception(response.getStatusLine().getStatusCode()
						+ "  " + msg);
			}
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
			JSONObject status = null;
			JSONObject jsonobject = new JSONObject();
			try {
				status = new JSONObject();
				status.put(ApiEndpoints.statusCodeKey,-1000);
				status.put(ApiEndpoints.messageKey, ShowSelfApp.getInstance()
						.getResources().getString(R.string.network_sotimeout));
				jsonobject.put("status", status);
			} catch (JSONException e2) {
				e2.printStackTrace();
			}
			result = jsonobject.toString();

		} catch (Exception e) {
			e.printStackTrace();

			JSONObject status = null;
			JSONObject jsonobject = new JSONObject();
			try {
				status = new JSONObject();
				status.put(ApiEndpoints.statusCodeKey,-1000);
				status.put(ApiEndpoints.messageKey, ShowSelfApp.getInstance()
						.getResources()
						.getString(R.string.network_cannot_use));
				jsonobject.put("status", status);
			} catch (JSONException e2) {
				e2.printStackTrace();
			}
			result = jsonobject.toString();

		} finally {
			newHttpClient.getConnectionManager().shutdown();
		}

		return result;
	}
	
	/**
	 * Sends the encrypted body as a form field: postbody {"a":1} goes out as jsonstr= followed by
	 * the DesCrypto output, labelled with the form content type.
	 */
	public static String postForm(String url, String postbody) {
		return postRequest(url, postbody, "application/x-www-form-urlencoded",
				true);
	}

	/**
	 * Sends the encrypted text as the whole body, with no jsonstr= prefix, labelled
	 * application/json.
	 */
	public static String postJson(String url, String postbody) {
		return postRequest(url, postbody, "application/json", false);
	}

	/**
	 * Shared by postForm and postJson; asFormField only decides whether jsonstr= is prepended, and
	 * contentType is set exactly as given. Unlike the upload methods it checks the final result in
	 * finally, so it returns either a string that parses as a JSON object or null.
	 */
	public static String postRequest(String url, String postbody,
			String contentType, boolean asFormField) {
		String result = null;
		if (!Utils.isNetworkAvailable(ShowSelfApp.getInstance()
				.getApplicationContext())) {
			JSONObject status = null;
			JSONObject jsonobject = new JSONObject();
			try {
				status = new JSONObject();
				status.put(ApiEndpoints.statusCodeKey,-1000);
				status.put(ApiEndpoints.messageKey, ShowSelfApp.getInstance()
						.getResources().getString(R.string.no_connectivity_internet));
				jsonobject.put("status", status);
			} catch (JSONException e2) {
				e2.printStackTrace();
	    	}
			result = jsonobject.toString();
			return result;
		}
		
		HttpClient newHttpClient = null;
		 
        try {  
        	SchemeRegistry params = new SchemeRegistry();
			Scheme sch =new Scheme("https", SSLSocketFactory.getSocketFactory(), 443);
	        params.register(sch);  	        	        
	        sch =new Scheme("http",PlainSocketFactory.getSocketFactory(), 80);
	        params.register(sch);
	        HttpParams defaultparams = new DefaultHttpClient().getParams();  
	      //设置用户代理
	        defaultparams.setParameter(CoreProtocolPNames.USER_AGENT, XmppManager.loginResource+"_"+android.os.Build.VERSION.RELEASE+"_"+android.os.Build.MODEL);  
	        ClientConnectionManager manager = new ThreadSafeClientConnManager(defaultparams, params);   
	        newHttpClient = new DefaultHttpClient(manager, defaultparams);  
	        
            HttpConnectionParams.setConnectionTimeout(newHttpClient.getParams(), SystemInfo.getInstance().getCategory() * 1000);  
            HttpConnectionParams.setSoTimeout(newHttpClient.getParams(), SystemInfo.getInstance().getCategory() * 1000);  
    
            HttpPost httpPost = new HttpPost(url);  
            httpPost.addHeader("Accept-Encoding", "gzip, deflate");
            // the body is always encrypted; form requests send it as the "jsonstr" field
            String jsonstr = postbody;
            jsonstr = DesCrypto.encrypt(jsonstr, Utils.getCryptoKey());
            // The whole body is a single UTF-8 string, so the content type set below is only a
            // label and does not change how the text is encoded.
            StringEntity entity = new StringEntity((asFormField ? "jsonstr=" : "") + jsonstr, HTTP.UTF_8);
            entity.setContentEncoding(HTTP.UTF_8);  
            entity.setContentType(contentType);  
            httpPost.setEntity(entity); 
               
            org.apache.http.HttpResponse response = newHttpClient.execute(httpPost);  

            if(response!= null && response.getStatusLine().getStatusCode() == 200){  
            	HttpEntity response_entity = response.getEntity();  
            	Header contentEncoding = response_entity.getContentEncoding();
            	if(null != contentEncoding && contentEncoding.getValue().equalsIgnoreCase("gzip"))
            		result = EntityUtils.toString(new GzipDecodingEntity(response_entity));
            	else
            		result = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);  
				if (result != null && !result.contains("status"))
					result = DesCrypto.decrypt(result, Utils.getCryptoKey());
			}  else if (response != null) {
				HttpEntity response_entity = response.getEntity();  
				Header contentEncoding = response_entity.getContentEncoding();
				String msg;
				if(null != contentEncoding && contentEncoding.getValue().equalsIgnoreCase("gzip"))
					msg = EntityUtils.toString(new GzipDecodingEntity(response_entity));
				else
					msg = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
				// As in the uploads, a non-200 reply is turned into an exception so that the
				// generic catch below produces the network_cannot_use message.
				throw new Exception(response.getStatusLine().getStatusCode() + "  " + msg);
			}
        }catch(ConnectTimeoutException e){
        	e.printStackTrace();
        	JSONObject status = null;
			JSONObject jsonobject = new JSONObject();
			try {
				status = new JSONObject();
				status.put(ApiEndpoints.statusCodeKey,-1000);
				status.put(ApiEndpoints.messageKey, ShowSelfApp.getInstance()
						.getResources().getString(R.string.network_sotimeout));
				jsonobject.put("status", status);
			} catch (JSONException e2) {
				e2.printStackTrace();
	    	}
			result = jsonobject.toString();
        	
        }catch(Exception e){    

        	e.printStackTrace();
        	
			JSONObject status = null;
			JSONObject jsonobject = new JSONObject();
			try {
				status = new JSONObject();
				status.put(ApiEndpoints.statusCodeKey,-1000);
				status.put(ApiEndpoints.messageKey, ShowSelfApp.getInstance()
						.getResources()
						.getString(R.string.network_cannot_use));
				jsonobject.put("status", status);
			} catch (JSONException e2) {
				e2.printStackTrace();
	    	}
			result = jsonobject.toString();
		} finally{  
			// Here the shutdown is guarded, because the client stays null if building it threw.
			if (newHttpClient != null) {
				newHttpClient.getConnectionManager().shutdown(); 
			}
        	try {
				// Any result that does not parse as a JSON object, such as a decrypted body that
				// is not an object, is replaced with the no_connectivity_internet message under
				// code -1000.
				new JSONObject(result);
			} catch (Exception e) {
				JSONObject status = null;
				JSONObject jsonobject = new JSONObject();
				try {
					status = new JSONObject();
					status.put(ApiEndpoints.statusCodeKey, -1000);
					status.put(ApiEndpoints.messageKey, ShowSelfApp
							.getInstance().getResources()
							.getString(R.string.no_connectivity_internet));
					jsonobject.put("status", status);
					result = jsonobject.toString();
				} catch (JSONException e2) {
					e2.printStackTrace();
					// If even the fallback JSON cannot be built, the method returns null instead
					// of a status object.
					result = null;
				}
				e.printStackTrace();
			}
        } 
        
        // The value returned here is the one left by the finally check, not necessarily the one
        // set in the try block or the catches.
        return result;
        
	}
}
