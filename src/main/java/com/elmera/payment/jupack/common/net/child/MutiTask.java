/*
 * Runs a signed HTTP POST off the main thread and hands the response body to an AsyncTaskCallback
 * on the UI thread. doInBackground reads a task id, a path, JSON parameters, optional file paths
 * and optional extras from its arguments. It signs the JSON with the current timestamp and posts
 * either a multipart or a URL-encoded form to a URL built from a string resource. onPostExecute
 * then passes the task id, the body (null on any failure) and the extras to the callback. All
 * instances share one lazily built pooled HttpClient from getHttpClient.
 */
package com.elmera.payment.jupack.common.net.child;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.elmera.payment.jupack.AppContext;
import com.elmera.payment.jupack.R;
import com.elmera.payment.jupack.common.net.AsyncTaskCallback;
import com.elmera.payment.jupack.common.util.DeviceUuidFactory;
import com.elmera.payment.jupack.common.util.MD5;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MutiTask extends AsyncTask
{
  private Context context;
  private AsyncTaskCallback resultCallback;
  /**
   * Set in doInBackground and read in onPostExecute, which runs after it, so the callback can tell
   * which request finished.
   */
  private int taskId;
  /**
   * Caller object passed through unchanged to the callback; stays null when params[4] is null.
   */
  private Object extras;
  private static final int DEFAULT_MAX_CONNECTIONS = 10;
  private static final int DEFAULT_HOST_CONNECTIONS = 5;
  private static final int DEFAULT_SOCKET_TIMEOUT = 10000;
  private static final int DEFAULT_CONNECTION_TIMEOUT = 15000;
  /**
   * Shared by every task; created on first use under the class lock in getHttpClient.
   */
  private static HttpClient httpClient = null;

  public MutiTask(Context context, AsyncTaskCallback resultCallback) { this.context = context;
    this.resultCallback = resultCallback;
  }

  /**
   * params must hold at least five elements: an Integer task id, a String path, a JSONObject, a
   * String[] of file paths or null, and an extras object or null; a shorter array or other types
   * throw here, outside the try below.
   */
  protected Object doInBackground(Object[] params) {
    String result = null;
    this.taskId = (Integer)params[0];
    String developer = "YOUR_DEVELOPER_ID";
    String appKey = "YOUR_APP_KEY";
    String appSecret = "YOUR_APP_SECRET";
    String path = (String)params[1];
    String signSecret = "YOUR_SIGN_SECRET";
    // This one value is used both in the signature input and as the sent timestamp field.
    String timestamp = String.valueOf(System.currentTimeMillis());

    String terminalId = new DeviceUuidFactory(this.context).getDeviceUuid().toString();

    JSONObject jsonObj = (JSONObject)params[2];
    String paramJson = jsonObj.toString();

    JSONObject jo = new JSONObject();
    try {
      jo.put("", "");
    } catch (JSONException e) {
      e.printStackTrace();
    }

    // JSON text equal to that of a one-entry object with empty key and value is replaced by an
    // empty string, and that empty string is what gets signed and sent.
    if (paramJson.equals(jo.toString())) {
      paramJson = "";
    }

    // The second argument is timestamp followed by signSecret, so timestamp "12345" and secret "k"
    // give "12345k".
    String signature = MD5.get32MD5Twince(paramJson, timestamp + signSecret);
    String accessToken = AppContext.accessToken;

    String[] filaPahts = null;
    if (params[3] != null) {
      filaPahts = (String[])params[3];
    }

    if (params[4] != null) {
      this.extras = params[4];
    }

    // No separator is inserted, so path is appended directly to the url_debug resource text.
    String requestUrl = this.context.getString(R.string.url_debug) + path;

    HttpClient client = getHttpClient();
    HttpPost post = new HttpPost(requestUrl);
    post.setHeader("user-agent", "Android");
    try {
      // Any non-null array, even an empty one, selects multipart; each file becomes another part
      // named uploadFile, in array order.
      if (filaPahts != null) {
        MultipartEntity entity = new MultipartEntity();
        entity.addPart("developer", new StringBody(developer));
        entity.addPart("appKey", new StringBody(appKey));
        entity.addPart("appSecret", new StringBody(appSecret));
        entity.addPart("timestamp", new StringBody(timestamp));
        entity.addPart("terminalId", new StringBody(terminalId));
        entity.addPart("paramJson", new StringBody(paramJson));
        entity.addPart("signature", new StringBody(signature));
        entity.addPart("token", new StringBody(accessToken));
        for (int i = 0; i < filaPahts.length; i++) {
          entity.addPart("uploadFile", new FileBody(new File(filaPahts[i])));
        }
        post.setEntity(entity);
      } else {
        // Without files the same eight fields are sent as a UTF-8 URL-encoded form.
        List formParams = new ArrayList();
        formParams.add(new BasicNameValuePair("developer", developer));
        formParams.add(new BasicNameValuePair("appSecret", appSecret));
        formParams.add(new BasicNameValuePair("appKey", appKey));
        formParams.add(new BasicNameValuePair("timestamp", timestamp));
        formParams.add(new BasicNameValuePair("terminalId", terminalId));
        formParams.add(new BasicNameValuePair("paramJson", paramJson));
        formParams.add(new BasicNameValuePair("signature", signature));
        formParams.add(new BasicNameValuePair("token", accessToken));

        post.setEntity(new UrlEncodedFormEntity(formParams, "UTF-8"));
      }
      HttpResponse response = client.execute(post);
      int statusCode = response.getStatusLine().getStatusCode();
      if (statusCode == 200)
      {
        // EntityUtils.toString uses the charset from the response's Content-Type and falls back to
        // ISO-8859-1 when none is given.
        result = EntityUtils.toString(response.getEntity());
        Log.v("result", result);
      } else {
        // Draining the body of a non-200 response returns its connection to the shared pool;
        // result stays null.
        response.getEntity().consumeContent();
      }
    } catch (Exception e) {
      // Any failure while building, sending or reading is printed and leaves result null, so the
      // callback receives null.
      e.printStackTrace();
    }
    return result;
  }

  protected void onPostExecute(Object result) {
    super.onPostExecute(result);
    // result is null for a non-200 status or any caught exception.
    this.resultCallback.resultOperate(this.taskId, (String)result, this.extras);
  }

  /**
   * Synchronized so that concurrent tasks cannot build two clients; every later call returns the
   * same instance.
   */
  private static synchronized HttpClient getHttpClient()
  {
    if (null == httpClient) {
      HttpParams params = new BasicHttpParams();

      // Waits at most 1000 ms for a pooled connection, allows 15 s to connect and 10 s between
      // reads.
      ConnManagerParams.setTimeout(params, 1000L);
      HttpConnectionParams.setConnectionTimeout(params, DEFAULT_CONNECTION_TIMEOUT);
      HttpConnectionParams.setSoTimeout(params, DEFAULT_SOCKET_TIMEOUT);
      // At most 5 connections per route and 10 in total, shared by all concurrent tasks.
      ConnPerRouteBean connPerRoute = new ConnPerRouteBean(DEFAULT_HOST_CONNECTIONS);
      ConnManagerParams.setMaxConnectionsPerRoute(params, connPerRoute);
      ConnManagerParams.setMaxTotalConnections(params, DEFAULT_MAX_CONNECTIONS);

      // Expect-continue lets the server refuse a request, such as a multipart upload, before its
      // body is sent.
      HttpProtocolParams.setUseExpectContinue(params, true);

      HttpConnectionParams.setTcpNoDelay(params, true);

      SchemeRegistry schReg = new SchemeRegistry();
      // Plain http on port 80 and https on 443 with the default SSL socket factory.
      schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
      schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
      ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schReg);

      httpClient = new DefaultHttpClient(conMgr, params);
    }
    return httpClient;
  }
}
