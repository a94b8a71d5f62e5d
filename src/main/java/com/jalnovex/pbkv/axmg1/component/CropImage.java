/*
 * Opens the system crop activity for an image and blocks the caller until it returns, giving the
 * output path or "fail". Each instance adds itself to a static list when built. The host Activity
 * must pass its onActivityResult to the static method, which finds instances bound to that
 * Activity. The matching instance stores the result code and quits its ModalLooper, which lets
 * openWithParameters return.
 */
package com.jalnovex.pbkv.axmg1.component;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.jalnovex.pbkv.axmg1.Util;

import java.util.ArrayList;

import org.fenmevex.moml.component.DefaultObjectComponent;
import org.fenmevex.moml.framework.pub.core.MOMLView;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

public class CropImage extends DefaultObjectComponent {
	private static final String TAG = CropImage.class.getSimpleName();
	private static final String DEFAULT_NAME = "crop";
	private static final int CROP_ACTIVITY_REQUEST_CODE = 3859; // 랜덤 숫자 대입

	/**
	 * Filled by the constructor so the static onActivityResult can reach instances by their
	 * Activity.
	 */
	private static ArrayList<CropImage> instances = new ArrayList<CropImage>();

	public ObjectApiInfo createObjectApiInfo() {
		ObjectApiInfo oai = ObjectApiInfo.createObjectApiInfo("crop", "1.0.0",
				"1.0.0", "", getBase().getObjectApiInfo());
		oai.registerMethod("open", null, 1, "1.0.0", "1.0.0", "");
		// "open" is registered a second time for four arguments, with openWithParameters as the
		// Java name.
		oai.registerMethod("open", "openWithParameters", 4, "1.0.0", "1.0.0",
				"");
		return oai;
	}

	/**************
	 * Static Method
	 ***************/

	public static void register(MOMLView view, Activity userObj) {
		// The Activity becomes the user object, which getActivity later casts.
		view.registerObjectComponent(CropImage.class.getName(), DEFAULT_NAME, "", userObj);
	}

	public static void onActivityResult(Activity act, int requestCode,
			int resultCode, Intent data) {

		// Forwards to every instance on this Activity; each one checks the request code itself.
		for (int i = 0; i < instances.size(); i++) {
			CropImage cropImage = instances.get(i);
			if (act == cropImage.getActivity()) {
				cropImage.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	/**************
	 * Instance Method
	 ***************/

	private int activityResult;
	private ModalLooper modalLooper;

	public CropImage() {
		instances.add(this);
	}

	public Activity getActivity() {
		return userObj instanceof Activity ? (Activity) userObj : null;
	}

	public String open(String path) {
		return openWithParameters(path, 0, 0, "");
	}

	public String openWithParameters(String path, int width, int height,
			String format) {
		// A crop already waiting on this instance makes a second call return "" at once instead of
		// nesting.
		if (modalLooper != null) {
			return "";
		}
		if (path.startsWith("storage:")) {
			path = path.replace("storage:", "file://");
		}
		// The extension runs from the last dot: "a.jpeg" gives ".jpeg". A path without a dot throws.
		String exts = path.substring(path.lastIndexOf('.'));

		// 편집 파일 생성
		Uri fromFileUri = Uri.parse(path);
		String cdir = getActivity().getExternalCacheDir().getPath() + "/"
				+ DEFAULT_NAME;
		Util.makeDirectory(cdir);
		// The output goes to the "crop" folder in the external cache, named by Util.fileName plus
		// the source extension.
		String fileName = Util.fileName() + exts;
		Uri toFileUri = Uri.parse("file://" + cdir + "/" + fileName);

		Util.deleteFile(cdir + "/" + fileName); // 기존 파일 삭제

		// Android Crop 앱 호출
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(fromFileUri, "image/*");
		// Output size is set only when both sides are positive; open passes 0 and 0, so none is
		// set.
		if (width > 0 && height > 0) {
			intent.putExtra("outputX", width);
			intent.putExtra("outputY", height);
		}
		// Only "square", in any case, fixes a 1:1 aspect ratio.
		if (format.equalsIgnoreCase("square")) {
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
		}
		intent.putExtra("output", toFileUri);
		getActivity().startActivityForResult(intent, CROP_ACTIVITY_REQUEST_CODE);

		// block until the crop activity returns
		modalLooper = new ModalLooper();
		// Blocks here until onActivityResult calls quit with the crop request code.
		modalLooper.loopWait();
		modalLooper = null;

		// Any result code other than RESULT_OK, including cancel, yields "fail".
		return activityResult == Activity.RESULT_OK ? cdir + "/" + fileName
				: "fail";
	}

	private void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == CROP_ACTIVITY_REQUEST_CODE) {
			activityResult = resultCode;
			if (modalLooper != null) {
				modalLooper.quit();
			}
		}
	}
}
