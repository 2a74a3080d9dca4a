package com.galvedex.mountainwatch.connect;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.galvedex.mountainwatch.Constants;
import com.galvedex.mountainwatch.R;
import com.galvedex.mountainwatch.util.PreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Fetches the current weather for one position on a background thread and hands the JSON answer
 * to the listener on the main thread.
 */
public class ConnectionManager {
    private static final int TIMEOUT_MS = 10000;

    private final Context mContext;
    private final String mLatitude;
    private final String mLongitude;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private RequestStateListener mListener;

    public interface RequestStateListener {
        void onRquestFinished(JSONObject response);

        void onRequestError(JSONObject error);
    }

    /**
     * tempUnit is not sent to the service: temperatures stay in Kelvin and the screens convert
     * them.
     */
    public ConnectionManager(Context context, String latitude, String longitude, int tempUnit) {
        mContext = context.getApplicationContext();
        mLatitude = latitude;
        mLongitude = longitude;
    }

    /**
     * The listener is read when the answer arrives, so it may be set after this call.
     */
    public void setOnConnectionStateListener(RequestStateListener listener) {
        mListener = listener;
    }

    public void sendJsonRequest() {
        // A stored "weather_url" replaces the built-in service address, e.g. for a local server.
        final String base = new PreferenceUtil(mContext).getValue("weather_url",
                mContext.getString(R.string.weather_url));
        new Thread(() -> request(base)).start();
    }

    private void request(String base) {
        HttpURLConnection conn = null;
        try {
            URL url = new URL(base + (base.indexOf('?') < 0 ? "?" : "&") + "lat=" + URLEncoder.encode(mLatitude, "UTF-8")
                    + "&lon=" + URLEncoder.encode(mLongitude, "UTF-8"));
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            int code = conn.getResponseCode();
            boolean ok = code >= 200 && code < 300;
            String body = readAll(ok ? conn.getInputStream() : conn.getErrorStream());
            JSONObject json;
            try {
                json = new JSONObject(body);
            } catch (JSONException e) {
                // A body that is not a JSON object is reported as an error with the status.
                json = errorJson(code, ok ? "response is not JSON" : conn.getResponseMessage());
                ok = false;
            }
            deliver(json, ok);
        } catch (IOException e) {
            // No listener call here: the screens show their connection-error dialog instead.
            mHandler.post(() -> mContext.sendBroadcast(
                    new Intent(Constants.ACTION_ERROR_CONNECT).setPackage(mContext.getPackageName())));
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void deliver(final JSONObject json, final boolean ok) {
        mHandler.post(() -> {
            RequestStateListener listener = mListener;
            if (listener == null) {
                return;
            }
            if (ok) {
                listener.onRquestFinished(json);
            } else {
                listener.onRequestError(json);
            }
        });
    }

    private static JSONObject errorJson(int code, String message) {
        JSONObject json = new JSONObject();
        try {
            json.put("cod", String.valueOf(code));
            json.put("message", String.valueOf(message));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    private static String readAll(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
