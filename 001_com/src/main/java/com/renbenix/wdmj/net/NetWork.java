/*
 * Builds OkHttp requests from a URL and an optional map or file and runs them asynchronously,
 * reporting each outcome to a Handler. The Message's what holds the HTTP status code and its obj
 * holds the body text; on a transport failure what is 1000 and obj is null. doPost and doGet
 * prepare the body or query string inside a shared monitor and hand off to execute, which picks
 * the request form and enqueues it on one shared client. Results are posted from OkHttp threads,
 * so the handler's looper decides where they are handled.
 */
package com.renbenix.wdmj.net;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.util.JsonUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class NetWork {

    /**
     * One client serves every request, so they all share its connection pool and dispatcher.
     */
    static OkHttpClient mOkHttpClient = new OkHttpClient();
    static MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Zero-length array used only as a monitor; it serializes building and enqueueing requests,
     * not the network I/O, because enqueue returns at once.
     */
    private static final int[] postLock = new int[0];

    /**
     * A file gives a multipart form with a "file" part plus the map entries as fields, and body is
     * ignored. Without a file, a null body gives an empty JSON POST for type 1 or a GET otherwise,
     * and a non-null body is posted as is. Exceptions while building are only printed; for
     * example, a malformed URL makes url() throw, and the handler never hears back.
     */
    private static void execute(int type, final String url, final File file, final Map<String, String> map, RequestBody body, final NetCallBack resultHandler)
    {
        try
        {
            Request request = null;
            if(file != null)
            {
                MultipartBody.Builder builder=new MultipartBody.Builder().setType(MultipartBody.FORM);
                RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), file);
                builder.addFormDataPart("file", file.getName(), requestBody);
                if(map != null)
                {
                    for (Map.Entry<String, String> entry : map.entrySet())
                    {
                        // Appending "" turns a null key or value into the text "null".
                        builder.addFormDataPart(entry.getKey()+"", entry.getValue()+"");
                    }
                }
                request = new Request.Builder().url(url).post(builder.build()).build();
            }
            else if(body == null)
            {
                if(type == 1)
                {
                    RequestBody requestBody = RequestBody.create(JSON, "");
                    request = new Request.Builder().url(url).post(requestBody).build();
                }
                else
                {
                    request = new Request.Builder().url(url).build();
                }

            }
            else
            {
                request = new Request.Builder().url(url).post(body).build();
           }

            HostInterfaceManager.getHostApplicationItf().addlog("enter execute:"+url);
            mOkHttpClient.newCall(request).enqueue(new Callback()
            {
                @Override
                public void onFailure(Call call, IOException e)
                {
                    Log.e("sub", "onFailure="+ e.getMessage());
                    sendMessage(1000,null, resultHandler);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        // Non-2xx responses are still delivered with their body, so the handler
                        // must check what.
                        String json = response.body().string();
                        Log.e("sub", "response.code()=" + response.code() + "," + url + "=response.body()=" + json);

                        sendMessage(response.code(), json, resultHandler);



                    } catch (Exception e) {
                        // If reading the body throws, the handler hears back with the transport
                        // failure code and a null obj.
                        e.printStackTrace();
                        sendMessage(1000, null, resultHandler);
                    }



                }
            });
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        // Logged right after enqueue, before any response arrives.
        HostInterfaceManager.getHostApplicationItf().addlog("execute finish");
    }

    /**
     * A null handler drops the result; obj is always a String or null.
     */
    private static void sendMessage(int what,String json,Handler handler)
    {
        if(handler != null)
        {
            Message message = new Message();
            message.obj=json;
            message.what=what;
            handler.sendMessage(message);
        }
    }

    /**
     * With a file, the map entries travel as form fields and the JSON body built here is ignored;
     * without a file, the map is sent as a JSON body.
     */
    public static void doPost(String url, Map<String, String> map, File file , NetCallBack resultHandler) {

        synchronized (postLock)
        {
            RequestBody body = null;
            if (map != null)
            {
                try {
                    String json = JsonUtils.objectToJson(map);
                    // If serialization fails, body stays null and execute falls back to an empty
                    // JSON POST.
                    body = RequestBody.create(JSON, json);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            execute(1,url,file,map, body, resultHandler);
        }
    }

    /**
     * The map is sent only as a JSON body; a null map gives an empty JSON POST.
     */
    public static void doPost(String url, Map<String, Object> map, NetCallBack resultHandler) {
        RequestBody body = null;
        synchronized (postLock)
        {
            if (map != null)
            {
                try {
                    String json = JsonUtils.objectToJson(map);
                    body = RequestBody.create(JSON, json);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            execute(1,url,null,null, body, resultHandler);
        }

    }


    /**
     * The first entry is prefixed with ? and the rest with &, in the map's iteration order; for
     * example, {a:"1 2"} gives url?a=1+2.
     */
    public static void doGet(String url, Map<String, String> map, NetCallBack resultHandler) {

        synchronized (postLock)
        {
            String parms = "";
            if (map != null)
            {
                for (Map.Entry<String, String> entry : map.entrySet()) {

                    if (parms.equals("")) {
                        parms += "?" + encodeParam(entry.getKey()) + "=" + encodeParam(entry.getValue());
                    } else {
                        parms += "&" + encodeParam(entry.getKey()) + "=" + encodeParam(entry.getValue());
                    }
                }
            }
            execute(2,url+parms,null,null, null, resultHandler);
        }
    }

    /**
     * String.valueOf turns null into "null"; the catch returns the raw text, although UTF-8
     * support is required on any Java platform.
     */
    private static String encodeParam(String s) {
        try {
            return URLEncoder.encode(String.valueOf(s), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(s);
        }
    }
}
