/*
 * Sends one API request through a shared AsyncHttpClient and hands the parsed result to a
 * ResultListener on a Handler thread. execute(listener) issues a GET; execute(listener, handler)
 * issues a POST whose body is the encrypted params JSON plus any files. Every outcome, including
 * no connectivity and HTTP failure, goes through parseResult, which runs the parser, the onResult
 * hook and postResult's status handling before deliver posts the result to the listener. The
 * listener, handler and requestHandle fields are overwritten on each execute call.
 */
package com.alsania.request;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.TextHttpResponseHandler;
import com.hailang.ui.R;
import com.alsania.model.SystemInfo;
import com.alsania.net.ApiClient;
import com.alsania.net.ApiEndpoints;

import com.alsania.crypto.DesCrypto;
import com.alsania.ui.ShowSelfApp;
import com.alsania.utils.DebugLog;
import com.alsania.utils.Utils;
import com.alsania.utils.XmppManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseRequest {

	protected String url;

    protected RequestParams params;

    protected ResponseParser parser;

    protected ResultListener listener;

    protected Context context;

    /**
     * deliver posts the listener callback to this thread. Each execute call sets it, and deliver
     * does nothing while it is null.
     */
    private Handler handler;

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    protected RequestHandle requestHandle;

    static com.loopj.android.http.AsyncHttpClient sharedClient = null;

    /**
     * Lazily creates one client shared by all requests; the method is synchronized so concurrent
     * callers get a single instance. Both timeouts are the SystemInfo category in seconds, so a
     * category of 15 gives 15000 ms. If a setter throws, the client is kept anyway. If
     * construction itself throws, null is returned and the next call tries again.
     */
    public static synchronized com.loopj.android.http.AsyncHttpClient getClient(Context ctx) {
        if (sharedClient == null) {
			try {
				sharedClient = new com.loopj.android.http.AsyncHttpClient(true, 80, 443);
				sharedClient.setConnectTimeout(SystemInfo.getInstance().getCategory() * 1000);
				sharedClient.setResponseTimeout(SystemInfo.getInstance().getCategory() * 1000);
				sharedClient.setSSLSocketFactory(org.apache.http.conn.ssl.SSLSocketFactory.getSocketFactory());
				sharedClient.setUserAgent(XmppManager.loginResource + "_" + Build.VERSION.RELEASE + "_" + Build.MODEL);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
        return sharedClient;
    }


    public BaseRequest(String url, RequestParams params, ResponseParser parser, Context context) {
        this.url = url;
        this.params = params;
        this.parser = parser;
        this.context = context;
    }


    /**
     * Ignores the failure body it receives and parses the fixed network-error JSON instead, so
     * every HTTP failure reaches the listener as status code -1000.
     */
    private Object loadLocal(String json) {
        String cached = networkErrorString();
        return parseResult(cached);
    }

    /*
     * json格式(错误)，网络可用时返回null：
     * {"status":
     * 		{
     * 			"message":R.string.no_connectivity_internet,
     * 			"statuscode":-1000
     * 		}
     * }
     */
    private String networkErrorJson() {
        String json = null;
        // Checked before every request, so an offline device gets an immediate synthetic failure
        // without touching the client.
        if (!Utils.isNetworkAvailable(context)) {
            JSONObject root = new JSONObject();
            JSONObject status = new JSONObject();
            try {
                status.put(ApiEndpoints.statusCodeKey, -1000);
                status.put(ApiEndpoints.messageKey, context.getResources().getString(R.string.no_connectivity_internet));
                root.put("status", status);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            json = root.toString();
        }
        return json;
    }

    /*
     * json格式(错误)：
     * {"status":
     * 		{
     * 			"message":R.string.network_cannot_use,
     * 			"statuscode":-1000
     * 		}
     * }
     */
    private String networkErrorString() {
        return networkErrorObject().toString();
    }

    /**
     * Returns null if building the object fails. postResult falls back to this object when a
     * parser returns null, so handleStatus then sees status -1000.
     */
    private JSONObject networkErrorObject() {
        JSONObject root = new JSONObject();
        JSONObject status = new JSONObject();
        try {
            status.put(ApiEndpoints.statusCodeKey, -1000);
            status.put(ApiEndpoints.messageKey, ShowSelfApp.getInstance().getResources().getString(R.string.network_cannot_use));
            root.put("status", status);
        } catch (JSONException e) {
            e.printStackTrace();
            root = null;
        }
        return root;
    }

    /**
     * Posting through the handler moves the callback off the HTTP callback thread. The result may
     * be null.
     */
    private void deliver(final Object result) {
        if (listener != null && handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(BaseRequest.this, result);
                }
            });
        }
    }

    /**
     * Subclass hook called with every parsed result, after parsing and before status handling and
     * delivery.
     */
    protected void onResult(Object obj) {
        // nothing
    }

    public final boolean executeDefault(ResultListener listener) {
        return execute(listener, mainHandler);
    }

    /**
     * Issues a GET with no body, so params are not sent, and always delivers on the main thread.
     * Returns false when offline, after delivering the error. Returns true once the request is
     * queued, not when it succeeds.
     */
    public final boolean execute(final ResultListener listener) {
        this.listener = listener;
        this.handler = mainHandler;
        String json = networkErrorJson();
        if (json != null) {
            deliver(parseResult(json));
            return false;
        }
        requestHandle = getClient(context).get(context, url, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				// A body without the data key is treated as encrypted and decrypted with the app
				// key. A decryption failure turns it into null, which is still passed to the
				// parser.
				if (response != null && !response.contains(ResponseParser.DATA_KEY)) {
					try {
						response = DesCrypto.decrypt(response, Utils.getCryptoKey());
					} catch (Exception e) {
						response = null;
					}
				}
				Object result = parseResult(response);
				DebugLog.logDebug("EnBaseHttpRequest", "Request Url: " + url + "\n-----> onSuccess :\n" + response);
				deliver(result);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
				DebugLog.logInfo("EnBaseHttpRequest", "Request Url: " + url + "\n-----> onFailure :\n" + response);
				Object result = loadLocal(response);
				deliver(result);
			}
		});
        return true;
    }

    /**
     * A null handler falls back to the main thread. If buildEntity cannot build the body,
     * including when a listed file is missing or empty, the network-error result is delivered and
     * false is returned.
     */
    public final boolean execute(final ResultListener listener, Handler handler) {
        this.listener = listener;
        if (handler != null) {
            this.handler = handler;
        } else {
            this.handler = mainHandler;
        }

        String json = networkErrorJson();
        if (json != null) {
            deliver(parseResult(json));
            return false;
        }

        MultipartEntity entity = buildEntity(url, params);
        if (entity == null) {
            deliver(parseResult(networkErrorString()));
            return false;
        }

        requestHandle = getClient(context).post(context, url, entity, "application/text",	new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, String response) {
						DebugLog.logDebug("EnBaseHttpRequest", "Request Url: " + url + "\n-----> onSuccess :\n" + response);
						if (response != null
								&& !response.contains(ResponseParser.DATA_KEY)) {
							try {
								response = DesCrypto.decrypt(response, Utils.getCryptoKey());
							} catch (Exception e) {
								response = null;
							}
						}
						Object result = parseResult(response);
						deliver(result);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
						DebugLog.logInfo("EnBaseHttpRequest", "Request Url: "
								+ url + "\n-----> onFailure :\n" + response);
						Object result = loadLocal(response);
						deliver(result);
					}
				});
         return true;
    }


    /**
     * The order matters. The parser stores json and returns a map or a JSONObject depending on its
     * response type. onResult sees the result next, and postResult reports its status to ApiClient
     * before the caller delivers it.
     */
    private Object parseResult(String json) {
        Object obj = parser.parse(json);
        onResult(obj);
        postResult(obj);
        return obj;
    }

    @SuppressWarnings("unchecked")
    public final void postResult(Object obj) {
        if (obj == null) {
            obj = networkErrorObject();
        }
        HashMap<Object, Object> map = null;
        if (obj instanceof JSONObject) {
            JSONObject status = ((JSONObject) obj).optJSONObject("status");
            if (status == null) {
                status = (JSONObject) obj;
            }
            map = new HashMap<Object, Object>();
            try {
                int code = Integer.parseInt(status.getString("statuscode"));
                String msg = status.getString("message");
                map.put(ApiEndpoints.statusCodeKey, code);
                map.put(ApiEndpoints.messageKey, msg);
            } catch (JSONException e) {
                e.printStackTrace();
                map = null;
            }
        } else if (obj instanceof HashMap<?,?>){
            map = (HashMap<Object, Object>) obj;
        }
        ApiClient.getInstance().handleStatus(map, context);
    }

    /**
     * Type 1 selects ApiClient.encode; any other value selects encodeAlternate.
     */
    public static String encodeRequest(String originBody, int encryptType) {
        return encryptType == 1 ? ApiClient.getInstance().encode(originBody)
                : ApiClient.getInstance().encodeAlternate(originBody);
    }

    /**
     * Builds one object in layers: the optional raw body first, then the ApiClient common
     * parameters, then the individual params, with later keys overriding earlier ones of the same
     * name. Entries with a null key or value are skipped. For example, a body {"a":1} with param
     * a=2 sends a=2. The result is wrapped under the data key, encrypted and sent as the "jsonstr"
     * part. Returns null when the JSON, the encryption or any file fails.
     */
    private MultipartEntity buildEntity(String url, RequestParams params) {
        JSONObject data = new JSONObject();
        MultipartEntity reqEntity = null;
        String body = null;
        try {
            JSONObject inner = null;
            if (params.getBody() != null) {
                inner = new JSONObject(params.getBody());
            } else {
                inner = new JSONObject();
            }
            ApiClient.getInstance().addCommonParams(inner, true, true, true, context);
            for (Map.Entry<String, Object> entry : params.getParams().entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();
                if (key != null && value != null) {
                    inner.put(key, value);
                }
            }
            data.put(ResponseParser.DATA_KEY, inner);
            body = data.toString();
        } catch (JSONException e1) {
            e1.printStackTrace();
            body = null;
        }
        String req = null;
        if (body == null) {
            return reqEntity;
        }

        try {
            req = DesCrypto.encrypt(body, Utils.getCryptoKey());
        } catch (Exception e) {
            return reqEntity;
        }
        reqEntity = new MultipartEntity();
        try {
            reqEntity.addPart("jsonstr", new StringBody(req, Charset.forName("UTF-8")));
            DebugLog.logVerbose("EnBaseHttpRequest", "Request Url: " + url + "\n------ Body :\n" + req);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // a missing or empty file makes the whole request fail
        for (RequestParams.FileParam fp : params.getFiles()) {
            File file = new File(fp.path);
            if (file.exists() && file.length() > 0) {
                FileBody fb = new FileBody(file);
                reqEntity.addPart(fp.name, fb);
            } else {
                reqEntity = null;
                break;
            }
        }
        return reqEntity;
    }

}
