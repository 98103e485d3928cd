package com.obtenix.qmsdk.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.renbenix.common.bean.UserInfo;
import com.renbenix.common.c2s.Result;
import com.renbenix.plugincommon.FileDeliver;
import com.renbenix.util.CipherUtil;
import com.renbenix.util.JsonUtils;
import com.obtenix.qmsdk.common.util.App;
import com.obtenix.qmsdk.handler.ResultHandler;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * HTTP to the main server (QMCoreApi.initIPAddress). Every call runs on App's thread pool and ends
 * with one Message to the handler: what = HTTP status with obj = the Result envelope
 * {retCode, data} when the status is 200, what = 1000 when the request fails. The session rides
 * in the cookie "JSESSIONID". A successful /app/login reply also becomes App's user (App.setMe).
 */
public class Utilities {
    public static final String COOKIE = "Cookie";
    public static final String JSESSION = "JSESSIONID=";
    private static final int TIMEOUT = 15000;
    private static String ipAddress;

    public static void setIPAddress(String ip) {
        ipAddress = ip;
    }

    /** The server base, e.g. "http://127.0.0.1:28057". */
    public static String getIPAddress() {
        return ipAddress;
    }

    /**
     * POSTs obj as JSON in the form field jsonName (no body when jsonName is null). A ResultHandler
     * keeps the request so that it can replay it after a silent re-login.
     */
    public static void doPost(final String path, final String jsonName, final Object obj, final Handler handler) {
        if (obj instanceof byte[]) {
            // a replayed upload (see uploadBytes)
            uploadBytes(path, jsonName, (byte[]) obj, handler);
            return;
        }
        if (handler instanceof ResultHandler) {
            ((ResultHandler) handler).setUrl(path);
            ((ResultHandler) handler).setKey(jsonName);
            ((ResultHandler) handler).setObj(obj);
        }
        App.getInst().submitTask(new Runnable() {
            @Override
            public void run() {
                try {
                    String body = jsonName == null ? ""
                            : jsonName + "=" + URLEncoder.encode(JsonUtils.objectToJson(obj), "UTF-8");
                    post(path, "application/x-www-form-urlencoded; charset=UTF-8",
                            body.getBytes(StandardCharsets.UTF_8), handler);
                } catch (Exception e) {
                    reply(handler, 1000, null);
                }
            }
        });
    }

    /** Uploads a bitmap as JPEG to path; the Result data is UploadFileResult {url}. */
    public static void uploadFile(Bitmap bitmap, final ResultHandler handler, final String path) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        uploadBytes(path, "image.jpg", out.toByteArray(), handler);
    }

    /** POSTs one file as multipart/form-data, part "file". */
    public static void uploadBytes(final String path, final String fileName, final byte[] data, final Handler handler) {
        if (handler instanceof ResultHandler) {
            ((ResultHandler) handler).setUrl(path);
            ((ResultHandler) handler).setKey(fileName);
            ((ResultHandler) handler).setObj(data);
        }
        App.getInst().submitTask(new Runnable() {
            @Override
            public void run() {
                try {
                    String boundary = "----qmsdk" + System.currentTimeMillis();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    body.write(("--" + boundary + "\r\n"
                            + "Content-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"\r\n"
                            + "Content-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                    body.write(data);
                    body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
                    post(path, "multipart/form-data; boundary=" + boundary, body.toByteArray(), handler);
                } catch (Exception e) {
                    reply(handler, 1000, null);
                }
            }
        });
    }

    /**
     * GETs a picture; a bare path ("/...") is fetched from the user's image server. The handler gets
     * obj = FileDeliver(bitmap, strURL), or obj = null when it fails.
     */
    public static void getBitmapFromURL(final String strURL, final Handler handler, final BitmapFactory.Options options) {
        App.getInst().submitTask(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                HttpURLConnection conn = null;
                try {
                    String url = strURL.startsWith("http") ? strURL
                            : "http://" + App.getInst().getUserMe().getImage_server_ip() + strURL;
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(TIMEOUT);
                    conn.setReadTimeout(TIMEOUT);
                    if (conn.getResponseCode() == 200) {
                        InputStream in = conn.getInputStream();
                        bitmap = BitmapFactory.decodeStream(in, null, options);
                        in.close();
                    }
                } catch (Exception e) {
                    bitmap = null;
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                Message msg = handler.obtainMessage(bitmap != null ? 1 : 0);
                msg.obj = bitmap != null ? new FileDeliver(bitmap, strURL) : null;
                handler.sendMessage(msg);
            }
        });
    }

    private static void post(String path, String contentType, byte[] body, Handler handler) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(ipAddress + path).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", contentType);
            String sessionid = App.getInst().getSessionid();
            if (sessionid != null) {
                conn.setRequestProperty(COOKIE, JSESSION + sessionid);
            }
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            int status = conn.getResponseCode();
            if (status != 200) {
                reply(handler, status, null);
                return;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) > 0) {
                buf.write(b, 0, n);
            }
            in.close();
            Result result = JsonUtils.jsonToBean(buf.toString("UTF-8"), Result.class);
            if (result == null) {
                reply(handler, 1000, null);
                return;
            }
            if (path.equals("/app/login") && result.getRetCode() == 1 && !TextUtils.isEmpty(result.getData())) {
                // The login reply is the user; it is stored before any handler reads App.getUserMe().
                String data = CipherUtil.getDataFromAES(result.getData(), App.getInst().getKey(), App.getInst().getIv());
                App.getInst().setMe(JsonUtils.jsonToBean(data, UserInfo.class));
            }
            reply(handler, 200, result);
        } finally {
            conn.disconnect();
        }
    }

    private static void reply(Handler handler, int what, Object obj) {
        if (handler != null) {
            Message msg = handler.obtainMessage(what, obj);
            handler.sendMessage(msg);
        }
    }
}
