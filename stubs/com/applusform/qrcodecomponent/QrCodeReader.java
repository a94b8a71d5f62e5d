package com.applusform.qrcodecomponent;

import android.app.Activity;
import android.content.Intent;

import org.fenmevex.moml.component.DefaultObjectComponent;
import org.fenmevex.moml.framework.pub.core.MOMLView;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

/**
 * Stands in for the QR code reader component (not served): the script object "qrcode" whose
 * scan() asks a scanner activity for a code and whose result is the text that the host's
 * onActivityResult delivers (extra "SCAN_RESULT").
 */
public class QrCodeReader extends DefaultObjectComponent {
	private static final int REQUEST_CODE = 4021;
	private static QrCodeReader last;
	private String result = "";

	public QrCodeReader() {
		last = this;
	}

	public static void register(MOMLView view, Activity userObj) {
		view.registerObjectComponent(QrCodeReader.class.getName(), "qrcode", "object", userObj);
	}

	public static void onActivityResult(Activity act, int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE && last != null && last.userObj == act) {
			last.result = resultCode == Activity.RESULT_OK && data != null ? data.getStringExtra("SCAN_RESULT") : "";
		}
	}

	public ObjectApiInfo createObjectApiInfo() {
		ObjectApiInfo oai = ObjectApiInfo.createObjectApiInfo("qrcode", "1.0.0", "1.0.0", "", getBase().getObjectApiInfo());
		oai.registerMethod("scan", null, 0, "1.0.0", "1.0.0", "");
		oai.registerProperty("result", null, "1.0.0", "1.0.0", "");
		return oai;
	}

	public void scan() {
		((Activity) userObj).startActivityForResult(new Intent("com.applusform.qrcodecomponent.SCAN"), REQUEST_CODE);
	}

	public String getResult() {
		return result;
	}
}
