/*
 * Holds app configuration flags and addresses that are fetched from a remote authentication
 * endpoint and cached in the "cert" shared preferences. The constructor fills built-in defaults
 * and publishes the object through the static instance field. requestCert posts the app version
 * and package name; on an HTTP 200 reply it parses the body as JSON, writes each key present to
 * preferences through setPreferences, then reloads the public fields with getPreference. commEnded
 * is false only while requestCert runs, so other code can poll it to learn when the exchange has
 * finished. getPreference can also be called on its own to load the last cached values.
 */
package com.jalnovex.pbkv.axmg1;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CertInfo {
	private final static String TAG = CertInfo.class.getSimpleName();
	/**
	 * Both timeouts are in seconds; requestCert multiplies them by 1000 because HttpURLConnection
	 * takes milliseconds, giving 2000 ms each.
	 */
	private final static int CONN_TIMEOUT = 2; // 2초
	private final static int READ_TIMEOUT = 2; // 2초

	private Context context;
	public String pushurl;
	public String senderid;
	public String variantid;
	public String variantsecret;

	public boolean ad_userpush;
	public boolean ad_scrap_banner;
	public boolean ad_main_banner;

	public int cert_nextdate;
	/**
	 * Loaded from preferences, where setPreferences stores the result of Util.getDayAddMillisecond
	 * for the current Date and cert_nextdate; 0 when nothing was ever stored.
	 */
	public long cert_nextdatetime;
	public String cert_pushadurl;
	public String cert_pushpopupurl;
	public String cert_versionupdateurl;
	public String cert_versionserver;
	public String cert_adurl;
	public boolean cert_alive;

	public boolean func_qrcode;
	public boolean func_scrap;
	public boolean func_setpush;
	public boolean func_copy;
	public boolean func_call;
	public boolean func_share;
	public boolean func_zoom;
	public boolean func_pushpopup;

	/**
	 * True when idle; requestCert clears it on entry and sets it again on every normal exit path.
	 */
	public boolean commEnded;

	/**
	 * Each constructor call overwrites this with the newest object.
	 */
	public static CertInfo instance;

	/**
	 * These defaults differ from the fallbacks in getPreference: the ad flags start true here but
	 * read as false when their keys are absent, and most func flags start false here but read as
	 * true.
	 */
	public CertInfo(Context context) {
		this.context = context;
		pushurl = "http://push.vendor.example/ag-push/";
		ad_userpush = true;
		ad_scrap_banner = true;
		ad_main_banner = true;
		cert_nextdate = 7;
		cert_pushadurl = "";
		cert_pushpopupurl = "";
		cert_versionupdateurl = "";
		cert_versionserver = "";
		cert_adurl = "";
		cert_alive = true;
		func_qrcode = false;
		func_scrap = false;
		func_setpush = false;
		func_copy = false;
		func_call = false;
		func_share = false;
		func_zoom = false;
		func_pushpopup = true;
		this.commEnded = true;
		instance = this;

	}

	/**
	 * Performs blocking network I/O on the calling thread and returns nothing; callers read the
	 * public fields or commEnded afterwards.
	 */
	public void requestCert() {
		this.commEnded = false;

		// When resolveDns reports false, no request is sent and every field keeps its current
		// value.
		if (Util.resolveDns() == false) {
			this.commEnded = true;
			return;
		}

		// Any exception, such as a timeout, a bad response or a JSON parse error, is printed and
		// swallowed, and the fields stay unchanged because getPreference runs only after a
		// successful parse.
		try {

			// post body
			final String POST_DATA = "version=" + Util.getAppVersion(context) + "&projectid=" + context.getPackageName()
					+ "&pkg=" + context.getPackageName() + "&type=android";

			// 인증 요청을 보냅니다.
			URL url = new URL("http://apps.vendor.example/auth/auth.do");

			// HttpURLConnection 선언
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();

			// Timeout 설정
			conn.setConnectTimeout(CONN_TIMEOUT * 1000);
			conn.setReadTimeout(READ_TIMEOUT * 1000);

			// request type 설정
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Cache-Control", "no-cache");

			// I/O 설정
			conn.setDoOutput(true);
			conn.setDoInput(true);

			// POST 데이터 전송
			OutputStream os = conn.getOutputStream();
			// String.getBytes uses the platform default charset, which is UTF-8 on Android.
			os.write(POST_DATA.getBytes());
			os.flush();

			// 응답 처리
			if (conn.getResponseCode() == 200) {

				try {
					// response result json parse
					InputStream is = conn.getInputStream();

					// Copies the body in 1024-byte chunks until read returns -1; a 2500-byte body
					// takes reads of 1024, 1024 and 452 bytes.
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					byte[] byteBuffer = new byte[1024];
					byte[] byteData = null;
					int nLength = 0;
					while ((nLength = is.read(byteBuffer, 0, byteBuffer.length)) != -1) {
						baos.write(byteBuffer, 0, nLength);
					}
					byteData = baos.toByteArray();

					String response = new String(byteData);
					Log.d(TAG, "DATA response length = " + response.length());
					// A body that is not a JSON object throws JSONException, which the outer
					// handler catches, not the IOException one.
					JSONObject responseJSON = new JSONObject(response);

					// Writing before reading means keys missing from this response keep the values
					// stored by an earlier response.
					setPreferences(responseJSON);
					getPreference();

				} catch (IOException e) {
					e.printStackTrace();
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Reached after success, a non-200 status, or any caught exception.
		this.commEnded = true;
	}

	/**
	 * 응답받은 json을 shared preferences에 저장.
	 */
	private void setPreferences(JSONObject responseJson) {
		// Each key sits in its own try so that one missing or mistyped key skips only that key; on
		// Android's org.json a JSON null read with getString comes back as the text "null", which
		// getPreference maps back to empty or a default.
		SharedPreferences pref = context.getSharedPreferences("cert", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = pref.edit();

		try {
			prefEditor.putString("pushurl", responseJson.getString("pushurl"));
		} catch (JSONException jsonEx) {
		}

		try {
			prefEditor.putString("senderid", responseJson.getString("senderid"));
		} catch (JSONException jsonEx) {
		}

		try {
			prefEditor.putString("variantid", responseJson.getString("variantid"));
		} catch (JSONException jsonEx) {
		}

		try {
			prefEditor.putString("variantsecret", responseJson.getString("variantsecret"));
		} catch (JSONException jsonEx) {
		}

		// ad_userpush
		try {
			prefEditor.putBoolean("ad_userpush", responseJson.getBoolean("ad_userpush"));
		} catch (JSONException jsonEx) {
		}

		// ad_scrap_banner
		try {
			prefEditor.putBoolean("ad_scrap_banner", responseJson.getBoolean("ad_scrap_banner"));
		} catch (JSONException jsonEx) {
		}

		// ad_main_banner
		try {
			prefEditor.putBoolean("ad_main_banner", responseJson.getBoolean("ad_main_banner"));
		} catch (JSONException jsonEx) {
		}

		try {
			prefEditor.putString("cert_pushadurl", responseJson.getString("cert_pushadurl"));
		} catch (JSONException jsonEx) {
		}

		try {
			prefEditor.putString("cert_pushpopupurl", responseJson.getString("cert_pushpopupurl"));
		} catch (JSONException jsonEx) {
		}

		try {
			// If cert_nextdate is missing, neither it nor cert_nextdatetime is written, so the
			// previous pair stays consistent.
			prefEditor.putInt("cert_nextdate", responseJson.getInt("cert_nextdate"));

			long nexMil = Util.getDayAddMillisecond(new Date(), responseJson.getInt("cert_nextdate"));

			System.out.println(nexMil);
			prefEditor.putLong("cert_nextdatetime", nexMil);
		} catch (JSONException jsonEx) {
		}

		try {
			prefEditor.putString("cert_versionupdateurl", responseJson.getString("cert_versionupdateurl"));
		} catch (JSONException jsonEx) {
		}

		try {
			prefEditor.putString("cert_versionserver", responseJson.getString("cert_versionserver"));
		} catch (JSONException jsonEx) {
		}

		try {
			prefEditor.putString("cert_adurl", responseJson.getString("cert_adurl"));
		} catch (JSONException jsonEx) {
		}

		try {
			prefEditor.putBoolean("cert_alive", responseJson.getBoolean("cert_alive"));
		} catch (JSONException jsonEx) {
		}

		try {
			prefEditor.putBoolean("func_qrcode", responseJson.getBoolean("func_qrcode"));
		} catch (JSONException jsonEx) {
		}

		try {
			prefEditor.putBoolean("func_scrap", responseJson.getBoolean("func_scrap"));
		} catch (JSONException jsonEx) {
		}

		try {
			prefEditor.putBoolean("func_setpush", responseJson.getBoolean("func_setpush"));
		} catch (JSONException jsonEx) {
		}

		try {
			prefEditor.putBoolean("func_copy", responseJson.getBoolean("func_copy"));
		} catch (JSONException jsonEx) {
		}

		try {
			prefEditor.putBoolean("func_call", responseJson.getBoolean("func_call"));
		} catch (JSONException jsonEx) {
		}

		try {
			prefEditor.putBoolean("func_share", responseJson.getBoolean("func_share"));
		} catch (JSONException jsonEx) {
		}

		try {
			prefEditor.putBoolean("func_zoom", responseJson.getBoolean("func_zoom"));
		} catch (JSONException jsonEx) {
		}

		try {
			prefEditor.putBoolean("func_pushpopup", responseJson.getBoolean("func_pushpopup"));
		} catch (JSONException jsonEx) {
		}

		// apply updates the in-memory preferences at once and writes to disk in the background, so
		// the getPreference call that follows already sees these values.
		prefEditor.apply();
	}

	/**
	 * shared preferences 로부터 값을 가져온다.
	 */
	public void getPreference() {
		// Returns the same "cert" preferences instance that setPreferences edits.
		SharedPreferences pref = context.getSharedPreferences("cert", Context.MODE_PRIVATE);

		pushurl = pref.getString("pushurl", "http://push.vendor.example/ag-push/");

		variantid = pref.getString("variantid", "");
		// Normalises both a null and the literal text "null" (from a JSON null) to an empty
		// string, so later calls such as equalsIgnoreCase never meet null.
		variantid = null == variantid ? "" : variantid;
		if (variantid.equalsIgnoreCase("null")) {
			variantid = "";
		}

		variantsecret = pref.getString("variantsecret", "");
		variantsecret = null == variantsecret ? "" : variantsecret;
		if (variantsecret.equalsIgnoreCase("null")) {
			variantsecret = "";
		}

		senderid = pref.getString("senderid", "");
		senderid = null == senderid ? "" : senderid;
		if (senderid.equalsIgnoreCase("null")) {
			senderid = "";
		}

		ad_userpush = pref.getBoolean("ad_userpush", false);
		ad_scrap_banner = pref.getBoolean("ad_scrap_banner", false);
		ad_main_banner = pref.getBoolean("ad_main_banner", false);
		cert_nextdate = pref.getInt("cert_nextdate", 0);
		cert_nextdatetime = pref.getLong("cert_nextdatetime", 0);
		cert_pushadurl = pref.getString("cert_pushadurl", "");
		// An empty or "null" value falls back to a built-in resource address; the next two address
		// fields follow the same rule.
		if (cert_pushadurl.equalsIgnoreCase("null") || cert_pushadurl.equalsIgnoreCase("")) {
			cert_pushadurl = "http://apps.vendor.example/app_resource/vendorAD.xml";
		}

		cert_pushpopupurl = pref.getString("cert_pushpopupurl", "");
		if (cert_pushpopupurl.equalsIgnoreCase("null") || cert_pushpopupurl.equalsIgnoreCase("")) {
			cert_pushpopupurl = "http://apps.vendor.example/app_resource/pushPopup.xml";
		}

		// Unlike the other addresses, these two have no fallback and stay empty when absent.
		cert_versionupdateurl = pref.getString("cert_versionupdateurl", "");
		cert_versionserver = pref.getString("cert_versionserver", "");
		cert_adurl = pref.getString("cert_adurl", "");
		if (cert_adurl.equalsIgnoreCase("null") || cert_adurl.equalsIgnoreCase("")) {
			cert_adurl = "http://apps.vendor.example/app_resource/bannerAD/adBarNavigation.xml";
		}
		// With no stored response, cert_alive and most func flags read as true, func_zoom reads as
		// false, and cert_nextdate and cert_nextdatetime read as 0.
		cert_alive = pref.getBoolean("cert_alive", true);
		func_qrcode = pref.getBoolean("func_qrcode", true);
		func_scrap = pref.getBoolean("func_scrap", true);
		func_setpush = pref.getBoolean("func_setpush", true);
		func_copy = pref.getBoolean("func_copy", true);
		func_call = pref.getBoolean("func_call", true);
		func_share = pref.getBoolean("func_share", true);
		func_zoom = pref.getBoolean("func_zoom", false);
		func_pushpopup = pref.getBoolean("func_pushpopup", true);

	}

	@Override
	public String toString() {

		// Builds one bracketed line per field; cert_nextdatetime and context are not included.
		String temp = "CertInfo Data = ";

		temp = temp.concat("[pushurl:" + pushurl + "] \n");
		temp = temp.concat("[senderid:" + senderid + "] \n");
		temp = temp.concat("[variantid:" + variantid + "] \n");
		temp = temp.concat("[variantsecret:" + variantsecret + "] \n");

		temp = temp.concat("[ad_userpush:" + ad_userpush + "] \n");
		temp = temp.concat("[ad_scrap_banner:" + ad_scrap_banner + "] \n");
		temp = temp.concat("[ad_main_banner:" + ad_main_banner + "] \n");
		temp = temp.concat("[cert_nextdate:" + cert_nextdate + "] \n");
		temp = temp.concat("[cert_pushadurl:" + cert_pushadurl + "] \n");
		temp = temp.concat("[cert_pushpopupurl:" + cert_pushpopupurl + "] \n");
		temp = temp.concat("[cert_versionupdateurl:" + cert_versionupdateurl + "] \n");
		temp = temp.concat("[cert_versionserver:" + cert_versionserver + "] \n");
		temp = temp.concat("[cert_adurl:" + cert_adurl + "] \n");
		temp = temp.concat("[cert_alive:" + cert_alive + "] \n");

		temp = temp.concat("[func_qrcode:" + func_qrcode + "] \n");
		temp = temp.concat("[func_scrap:" + func_scrap + "] \n");
		temp = temp.concat("[func_setpush:" + func_setpush + "] \n");
		temp = temp.concat("[func_copy:" + func_copy + "] \n");
		temp = temp.concat("[func_call:" + func_call + "] \n");
		temp = temp.concat("[func_share:" + func_share + "] \n");
		temp = temp.concat("[func_zoom:" + func_zoom + "] \n");
		temp = temp.concat("[func_pushpopup:" + func_pushpopup + "] \n");

		return temp;
	}

}
