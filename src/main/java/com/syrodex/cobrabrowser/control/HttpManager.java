/*
 * Runs one HTTP request per execution off the UI thread and hands the response body, as a String,
 * to an optional HttpCallback. The request type in the first RequestData picks one of four routes:
 * a form POST or GET over HttpsURLConnection, or a multipart POST or plain GET through the Apache
 * DefaultHttpClient. When enabled, a ProgressDialog is shown before the request and dismissed in
 * onPostExecute before the callback runs. Every route returns null on failure. A socket timeout
 * may also show a notice on the UI thread, depending on the route, the running activity and the
 * URL called.
 */
package com.syrodex.cobrabrowser.control;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.syrodex.cobrabrowser.R;
import com.syrodex.cobrabrowser.model.RequestData;
import com.syrodex.cobrabrowser.util.HttpUtil;
import com.syrodex.cobrabrowser.util.NoticeUtil;
import com.syrodex.cobrabrowser.util.Util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.CoreConnectionPNames;

public class HttpManager extends AsyncTask<RequestData, Integer, String> {

    /**
     * Context passed to the constructors. The progress dialog, timeout notice and activity-name
     * checks all cast it to Activity, so those paths need an Activity.
     */
    Context runActivity;
    /**
     * When true, onPreExecute shows asyncDialog and onPostExecute dismisses it. Only the
     * three-argument constructor can set it.
     */
    boolean isFrogress = false;
    /**
     * Created on the UI thread in onPreExecute; it stays null when isFrogress is false.
     */
    ProgressDialog asyncDialog;
    static final String MAINACTIVITY = "MainActivity";

    /**
     * Used by timeoutDialog to show the notice and to resolve its button label.
     */
    private NoticeUtil mNoticeUtil;
    private Util mUtil;

    /**
     * 통신 요청 구분 코드
     **/
    public static final int POST = 100;
    public static final int GET = 101;
    public static final int POST_FILE = 102;
    public static final int GET_FILE = 103;


    /**
     * Milliseconds, applied to both the connect and read timeouts on every route.
     */
    public static final int TIMEOUT = 7000;

    /**
     * Receives the result String, which is null after any failure. When it is null itself, the
     * result is dropped.
     */
    HttpCallback delegate;

    /**
     * No callback and no progress dialog, so the response is discarded once the request completes.
     */
    public HttpManager(Context activity) {
        this.runActivity = activity;
        this.delegate = null;
        isFrogress = false;
        mNoticeUtil = new NoticeUtil(runActivity);
        mUtil = new Util(runActivity);
    }

    /**
     * Callback without a progress dialog.
     */
    public HttpManager(Context activity, HttpCallback delegate) {
        this.runActivity = activity;
        this.delegate = delegate;
        isFrogress = false;
        mNoticeUtil = new NoticeUtil(runActivity);
        mUtil = new Util(runActivity);
    }

    public HttpManager(Context activity, boolean isFrogress, HttpCallback delegate) {
        this.runActivity = activity;
        this.delegate = delegate;
        this.isFrogress = isFrogress;
        mNoticeUtil = new NoticeUtil(runActivity);
        mUtil = new Util(runActivity);
    }


    /**
     * With isFrogress set, runActivity is cast to Activity here, so a non-Activity context throws
     * from execute() before any request is sent.
     */
    @Override
    protected void onPreExecute() {
        if (isFrogress) {
            ((Activity) runActivity).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    asyncDialog = new ProgressDialog(runActivity);
                    asyncDialog.setMessage("Loading....");
                    asyncDialog.show();
                }
            });
        }
    }

    /**
     * Reads only data[0] and ignores any further RequestData. POST and GET send the name-value
     * list; the two file routes receive the multipart entity instead. A request type outside the
     * four codes leaves results null, so the callback gets null; for example 101 routes to httpGet
     * and 99 yields null.
     */
    @Override
    protected String doInBackground(RequestData... data) {
        String results = null;
        int requestType = data[0].getRequestType();
        String url = data[0].getUrl();

        if (requestType == POST) {
            results = httpPost(url, data[0].getParamsData());
        } else if (requestType == GET) {
            results = httpGet(url, data[0].getParamsData());
        } else if (requestType == POST_FILE) {
            results = httpFilePost(url, data[0].getParams());
        }else if (requestType == GET_FILE) {
            results = httpFileGet(url, data[0].getParams());
        }
        return results;
    }

    /**
     * The catch also covers the callback itself, so a callback that throws only logs a stack
     * trace.
     */
    @Override
    protected void onPostExecute(String result) {
        try {
            if (isFrogress) {
                asyncDialog.dismiss();
            }

            if (delegate != null) {
                delegate.callback(result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Http Post 방식 통신
     *
     * @param url        연결할 서버의 주소
     * @param postParams 서버에 전달할 Data
     * @return Server와 통신 에러 발생시 NULL 값, 그렇지 않을시 Return 값 존재
     */
    private String httpPost(String url, ArrayList<NameValuePair> postParams) {
        String results = null;
        try {
            URL destUrl = new URL(url);
            // The cast needs an https URL. An http URL makes openConnection return a plain
            // HttpURLConnection, the cast throws ClassCastException, and the generic catch returns
            // null.
            HttpsURLConnection urlConnection = (HttpsURLConnection) destUrl.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setConnectTimeout(TIMEOUT);
            urlConnection.setReadTimeout(TIMEOUT);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);

            OutputStream os = urlConnection.getOutputStream();
            // The body is HttpUtil.getPostData of the parameters, encoded with getBytes() in the
            // platform default charset.
            os.write(HttpUtil.getPostData(postParams).getBytes());
            os.flush();
            os.close();

            // For an error status (4xx/5xx) getInputStream throws IOException, which lands in the
            // generic catch, so results stays null.
            InputStream is = urlConnection.getInputStream();
            results = HttpUtil.getResponse(is);
            urlConnection.disconnect();

        } catch (SocketTimeoutException te) {
            // The casts and name checks sit in their own try, so a non-Activity context only logs.
            try {
                if(!((Activity)runActivity).getLocalClassName().equals("activity.SearchActivity")){

                    if(((Activity)runActivity).getLocalClassName().equals("activity.MainActivity")){
                        if(!url.contains("keyword_auto_complete_app.php") &&
                                !url.contains("browser_url_save_proc_app.php") &&
                                !url.contains("get_coin_info_top_disp_app.php") &&
                                !url.contains("member_save_favorites_url_proc_app") &&
                                !url.contains("get_ad_popup_app.php"))
                            timeoutDialog();
                    }else{
                        timeoutDialog();
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return results;
    }

    /**
     * Http Get 방식 통신
     *
     * @param url        연결할 서버의 주소
     * @param getParams  서버에 전달할 Data
     * @return Server와 통신 에러 발생시 NULL 값, 그렇지 않을시 Return 값 존재
     */
    private String httpGet(String url, ArrayList<NameValuePair> getParams) {
        String results = null;
        try {
            // The parameter string is joined onto url with no separator added here, so any '?' has
            // to come from url or from HttpUtil.getPostData.
            URL destUrl = new URL(url + HttpUtil.getPostData(getParams));
            HttpsURLConnection urlConnection = (HttpsURLConnection) destUrl.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setConnectTimeout(TIMEOUT);
            urlConnection.setReadTimeout(TIMEOUT);
            urlConnection.setDoInput(true);
            // No body and no output stream: asking for one with doOutput set would send the
            // request as POST.
            urlConnection.setDoOutput(false);

            InputStream is = urlConnection.getInputStream();
            results = HttpUtil.getResponse(is);

            urlConnection.disconnect();
        } catch (SocketTimeoutException te) {
            try {
                if(!((Activity)runActivity).getLocalClassName().equals("activity.SearchActivity")){

                    if(((Activity)runActivity).getLocalClassName().equals("activity.MainActivity")){
                        if(!url.contains("keyword_auto_complete_app.php") &&
                                !url.contains("browser_url_save_proc_app.php") &&
                                !url.contains("get_coin_info_top_disp_app.php") &&
                                !url.contains("member_save_favorites_url_proc_app") &&
                                !url.contains("get_ad_popup_app.php"))
                            timeoutDialog();
                    }else{
                        timeoutDialog();
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return results;
    }

    /**
     * Fetches url with a plain Apache GET. Unlike the other routes, a timeout shows no notice
     * here: every exception is logged and null is returned.
     */
    private String httpFileGet(String url, MultipartEntity param) {

        String results = null;
        try {
            DefaultHttpClient httpClient = new DefaultHttpClient();
            httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, TIMEOUT);
            httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, TIMEOUT);

            HttpGet getRequest = new HttpGet(url);
            HttpResponse response = httpClient.execute(getRequest);
            BufferedReader br = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "utf-8"));
            StringBuilder builder = new StringBuilder();
            String buf;

            // readLine strips line endings and none are re-added, so a body of "a\nb" comes back
            // as "ab".
            while ((buf = br.readLine()) != null) {
                builder.append(buf);
            }
            results = builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return results;
    }

    /**
     * Http Post 방식 통신 <br>
     * Server와 File을 주고 받기 위함.
     *
     * @param url        연결할 서버의 주소
     * @param param      서버에 전달할 Data
     * @return Server와 통신 에러 발생시 NULL 값, 그렇지 않을시 Return 값 존재
     */
    private String httpFilePost(String url, MultipartEntity param) {

        try {
            X509HostnameVerifier hostnameVerifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;

            DefaultHttpClient httpClient = new DefaultHttpClient();
            httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, TIMEOUT);
            httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, TIMEOUT);

            // httpsClient is built on a registry holding only the https scheme on port 443. It
            // uses the browser-compatible hostname verifier and shares httpClient's timeout
            // params.
            SchemeRegistry registry = new SchemeRegistry();
            SSLSocketFactory socketFactory = SSLSocketFactory.getSocketFactory();
            socketFactory.setHostnameVerifier(hostnameVerifier);
            registry.register(new Scheme("https", socketFactory, 443));
            // SingleClientConnManager manages a single connection.
            ClientConnectionManager mgr = new SingleClientConnManager(httpClient.getParams(), registry);
            DefaultHttpClient httpsClient = new DefaultHttpClient(mgr, httpClient.getParams());
            HttpPost httpPost = new HttpPost(url);
            httpPost.setEntity(param);
            HttpResponse response = httpsClient.execute(httpPost);

            BufferedReader br = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "utf-8"));
            StringBuilder builder = new StringBuilder();
            String buf;

            // Line endings are dropped here the same way as in httpFileGet.
            while ((buf = br.readLine()) != null) {
                builder.append(buf);
            }

            return builder.toString();
        } catch (SocketTimeoutException t) {
            try {
                timeoutDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Called from doInBackground, so it posts to the UI thread. It shows a custom dialog whose
     * single button does nothing when pressed. If building that dialog throws, the same text is
     * shown as a short Toast instead, and a failing Toast only logs.
     */
    private void timeoutDialog() {
        ((Activity) runActivity).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mNoticeUtil.customDialog("접속량이 많아 접속할 수 없습니다. 잠시 후 이용하세요", "", mUtil.getIdToString(R.string.ok), new DialogCallback() {
                        @Override
                        public void callback(int result, int buttonIndex) {

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();

                    try {
                    Toast.makeText(
                            runActivity
                            , "접속량이 많아 접속할 수 없습니다. 잠시 후 이용하세요"
                            , Toast.LENGTH_SHORT).show();
                    } catch (Exception er) {
                        er.printStackTrace();
                    }

                }
            }
        });
    }
}
