package com.jalnovex.pbkv.axmg1;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Util {

	/** 인증 요청과 로그 업로드를 받는 업체 서버 */
	public static final String VENDOR_HOST = "apps.vendor.example";

	public static long getDayAddMillisecond(Date date, int days) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(Calendar.DATE, days);
		return cal.getTimeInMillis();
	}

	/** 업체 서버의 이름을 찾을 수 있는지 여부 */
	public static boolean resolveDns() {
		try {
			InetAddress.getByName(VENDOR_HOST);
			return true;
		} catch (UnknownHostException e) {
			return false;
		}
	}

	public static String getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static void makeDirectory(String path) {
		new File(path).mkdirs();
	}

	public static String fileName() {
		return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
	}

	public static void deleteFile(String path) {
		new File(path).delete();
	}

	public static String saveBitmapToFile(Bitmap bitmap, String dir, String name) {
		File file = new File(dir, name);
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return file.getPath();
	}
}
