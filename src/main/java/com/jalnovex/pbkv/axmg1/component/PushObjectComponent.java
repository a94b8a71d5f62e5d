package com.jalnovex.pbkv.axmg1.component;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.jalnovex.pbkv.axmg1.CertInfo;
import com.jalnovex.pbkv.axmg1.JalnovexApplication;
import com.jalnovex.pbkv.axmg1.callback.MetricsCallback;
import com.jalnovex.pbkv.axmg1.handler.NotificationBarMessageHandler;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;

import org.jboss.aerogear.android.core.Callback;
import org.jboss.aerogear.android.unifiedpush.MessageHandler;
import org.jboss.aerogear.android.unifiedpush.PushRegistrar;
import org.jboss.aerogear.android.unifiedpush.RegistrarManager;
import org.jboss.aerogear.android.unifiedpush.gcm.AeroGearGCMPushConfiguration;
import org.jboss.aerogear.android.unifiedpush.gcm.AeroGearGCMPushRegistrar;
import org.jboss.aerogear.android.unifiedpush.metrics.UnifiedPushMetricsMessage;
import org.fenmevex.moml.component.DefaultObjectComponent;
import org.fenmevex.moml.component.MOMLHelper;
import org.fenmevex.moml.framework.pub.core.IMOMLBaseActivityProxy;
import org.fenmevex.moml.framework.pub.core.MOMLObject;
import org.fenmevex.moml.framework.pub.core.MOMLView;
import org.fenmevex.moml.framework.pub.object.MOMLComponent;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

/**
 * Script-visible "yooicpush" object exposing register, unregister and getDeviceToken, and the
 * MessageHandler used while the app is in the foreground with pop-up pushes enabled.
 */
public class PushObjectComponent extends DefaultObjectComponent implements MessageHandler {
	private static final String TAG = PushObjectComponent.class.getSimpleName();

	String deviceToken = "";

	/**
	 * Static so it can be set without an instance. Every construction clears it, so setAppInfo
	 * only takes effect if it is called after the component is created.
	 */
	private static Bundle fromBackgroundBundle = null;  // Push pop-up일때, 외부에서 넘어온 Push Message저장 (외부 push메시지 저장 함수)

	String pushMessage = "";
	String adId = "";
	String imageUrl = "";
	String header = "";
	String linkUrl = "";

	/**
	 * One entry per MOMLView. A later component initialised on the same view replaces the earlier
	 * one.
	 */
	private static HashMap<MOMLView, PushObjectComponent> objectMap = new HashMap<MOMLView, PushObjectComponent>();

	/**
	 * 생성자
	 */
	public PushObjectComponent() {
		fromBackgroundBundle = null;
	}

	/**
	 * 외부에서 넘어온 Push Message 데이터설정을 위한 함수.
	 * @param savedInstanceState
	 */
	public static void setAppInfo(Bundle savedInstanceState) {
		fromBackgroundBundle = savedInstanceState;
	}

	/**
	 * 해당 PushObjectComponent에 속한 MOMLView를 키로 객체를 반환.
	 * @param dstMomlView PushObjectComponent를 해당 MOMLView에서 찾으리라는 기대
	 * @return 해당 PushObjectComponent객체 반환
	 */
	public static PushObjectComponent getObject(MOMLView dstMomlView) {
		return objectMap.get(dstMomlView);
	}

	@Override
	public void initBase(Context context, MOMLComponent base, Object userObj, MOMLObject momlObject) {
		super.initBase(context, base, userObj, momlObject);
		// getMomlView gives null when userObj is not an IMOMLBaseActivityProxy, which stores the
		// component under a null key.
		objectMap.put(getMomlView(), this);
	}

	@Override
	public ObjectApiInfo createObjectApiInfo() {
		ObjectApiInfo oai = ObjectApiInfo.createObjectApiInfo("yooicpush", "1.0.0", "1.0.0", "", getBase().getObjectApiInfo());
		oai.registerMethod("register", null, 0, "1.0.0", "1.0.0", "");
		oai.registerMethod("unregister", null, 0, "1.0.0", "1.0.0", "");
		oai.registerMethod("getDeviceToken", null, 0, "1.0.0", "1.0.0", "");

		return oai;
	}

	/**
	 * userObj가 Activity일때 성공적으로 Activity 객체를 반환, 그렇지 않을 경우 null반환.
	 * @return userObj가 Activity일때 성공적으로 Activity 객체를 반환, 그렇지 않을 경우 null반환.
	 */
	public Activity getActivity() {
		return (userObj instanceof Activity) ? (Activity)userObj : null;
	}
	
	/**
	 * userObj가 MOMLView일때 성공적으로 MOMLView 객체를 반환, 그렇지 않을 경우 null반환.
	 * @return userObj가 MOMLView일때 성공적으로 MOMLView 객체를 반환, 그렇지 않을 경우 null반환.
	 */
	public MOMLView getMomlView() {
		return (userObj instanceof IMOMLBaseActivityProxy) ? ((IMOMLBaseActivityProxy)userObj).getMomlView() : null;
	}

	/*
    	//	보안접속시, Phone Token 설정

    */
	/* script로 부터 접근*/
	public String register() {
		String devToken = getMomlView().getRoot().runScript("saveVariable.deviceToken");
		String retval = "false";
		// Until commEnded is set, nothing is registered and "false" is returned.
		if(CertInfo.instance.commEnded) {
			try {
				// Registration only runs while no token is stored, so repeated calls don't
				// re-register.
				if(devToken.equalsIgnoreCase("")){
					registerReceivers();
				}
				// "true" means registration was started. The token arrives later through the
				// callback in registerReceivers.
				retval = "true";
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
		}
		return retval;
	}

	/*	script로 부터 접근*/
	public String unregister() {

		// The name must match the one passed to RegistrarManager.config.
		final PushRegistrar registrar = RegistrarManager.getRegistrar(JalnovexApplication.PUSH_REGISTER_NAME);
		registrar.unregister(getActivity().getApplicationContext(), new Callback<Void>() {
			@Override
			public void onSuccess(Void data) {
				// Clearing the stored token lets the next register() call register again.
				getMomlView().getRoot().runScript("saveVariable.deviceToken=''");
			}
			@Override
			public void onFailure(Exception e) {
				//Do nothing
			}
		});
		return "";
	}

	public String getDeviceToken() {
		// Reads the script variable each time, so the result reflects the asynchronous register
		// and unregister callbacks rather than the cached field.
		deviceToken = getMomlView().getRoot().runScript("saveVariable.deviceToken");
		return deviceToken;
	}

	/*
   		Push 서버 설정 후 등록하고, 받은 토큰을 saveVariable.deviceToken에 저장한다.
   */
	public void registerReceivers() throws URISyntaxException {
		// *                   Push Register                       *
		String userId = getMomlView().getRootContainer().runScript("saveVariable.userid");
		// A malformed pushurl throws here, before any registrar is configured.
		final URI pushurl = new URI(CertInfo.instance.pushurl);

		RegistrarManager.config(JalnovexApplication.PUSH_REGISTER_NAME, AeroGearGCMPushConfiguration.class)
				.setPushServerURI(pushurl)
				.addSenderId(CertInfo.instance.senderid)
				.setVariantID(CertInfo.instance.variantid).setSecret(CertInfo.instance.variantsecret)
				.setAlias(userId)
				.setCategories(context.getPackageName())
				.setDeviceType("android")
				.asRegistrar();

		final PushRegistrar registrar = RegistrarManager.getRegistrar(JalnovexApplication.PUSH_REGISTER_NAME);
		registrar.register(getActivity().getApplicationContext(), new Callback<Void>() {
			@Override
			public void onSuccess(Void data) {
				deviceToken = ((AeroGearGCMPushRegistrar) registrar).getRegistrationId(getActivity().getApplicationContext());
				// The token is placed between single quotes in the script, so it must not contain
				// a quote.
				getMomlView().getRoot().runScript("saveVariable.deviceToken='" + deviceToken + "'");
			}

			@Override
			public void onFailure(Exception e) {
				// Only the field is cleared. saveVariable.deviceToken keeps its value, which is
				// empty because registration only starts when it is empty.
				deviceToken = "";
			}
		});
	}

	/**
	 * Push수신을 위한 함수개념.
	 * onResume일때 pushlistener를 등록한다.
	 */
	public void onResume() {
		// While resumed, pushes go either to this component's pop-up path or to the notification
		// bar handler.
		if (CertInfo.instance.func_pushpopup) {
			RegistrarManager.registerMainThreadHandler(this);
		} else {
			RegistrarManager.registerMainThreadHandler(NotificationBarMessageHandler.instance);
		}
		// Only the main-thread handler stays active while resumed. onPause swaps the two back.
		RegistrarManager.unregisterBackgroundThreadHandler(NotificationBarMessageHandler.instance);
		// A message handed over by setAppInfo is replayed once, then dropped.
		if (fromBackgroundBundle != null) {
			onMessage(context, fromBackgroundBundle);
			fromBackgroundBundle = null;
		}
	}

	/**
	 * Push수신을 위한 함수개념.
	 * onPause일때 푸시리스너를 삭제한다.
	 */
	public void onPause() {
		RegistrarManager.unregisterMainThreadHandler(this);
		RegistrarManager.registerBackgroundThreadHandler(NotificationBarMessageHandler.instance);
	}

	@Override
	public void onMessage(Context context, final Bundle bundle) {
		pushMessage = "";
		adId = "";
		imageUrl = "";
		header = "";
		linkUrl = "";

		// Metrics are sent first. sendMetric configures the registrar if it has not been
		// configured yet.
		UnifiedPushMetricsMessage metricsMessage = new UnifiedPushMetricsMessage(bundle);
		sendMetric(metricsMessage, new MetricsCallback());

		// new Handler() binds to the calling thread's Looper. After 1000 ms each run sets the fields
		// from its own message, so a second message inside that window does not replace the first.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				pushMessage = bundle.getString("alert");
				imageUrl = bundle.getString(JalnovexApplication.PUSH_MESSAGE_IMAGE);
				adId = bundle.getString(JalnovexApplication.PUSH_MESSAGE_AD);
				header = bundle.getString(JalnovexApplication.PUSH_MESSAGE_HEADER);
				linkUrl = bundle.getString(JalnovexApplication.PUSH_MESSAGE_LINK);
				// Bundle.getString returns null for absent keys.
				if(pushMessage == null) pushMessage = "";
				if(imageUrl == null) imageUrl = "";
				if(header == null) header = "";
				if(linkUrl == null) linkUrl = "";
				if(adId == null) adId = "";

				if(CertInfo.instance.func_pushpopup) {
					// Argument order is message, adId, imageUrl, linkUrl, header.
					MOMLHelper.runFunction(getMomlView().getRoot(), "function.root.onPushMsg", pushMessage, adId, imageUrl, linkUrl, header);
				}else{
					// Push URL 처리
					if(linkUrl.startsWith("[in]")){
						linkUrl = linkUrl.replace("[in]", "");
					}
					if (!linkUrl.isEmpty()) {
						// Encoding keeps the URL from ending the single-quoted script literal
						// early.
						getMomlView().getRoot().runScript("root.webView.src = '" + encodeUrlForLiteral(linkUrl) + "'");
					}
				}
			}
		}, 1000);
	}

	/**
	 * 스크립트 문자열 리터럴 안에 들어갈 URL의 따옴표, 역슬래시, 제어문자를 퍼센트 인코딩한다.
	 */
	private static String encodeUrlForLiteral(String url) {
		StringBuilder sb = new StringBuilder(url.length());
		for (int i = 0; i < url.length(); i++) {
			char c = url.charAt(i);
			// Characters at 0x80 and above pass unchanged.
			if (c == '\'' || c == '"' || c == '\\' || c < 0x20 || c == 0x7F) {
				// "%%" is a literal percent sign, and %02X is two uppercase hex digits. "a'b"
				// becomes "a%27b" and a newline becomes "%0A".
				sb.append(String.format("%%%02X", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	@Override
	public void onDeleteMessage(Context context, Bundle bundle) {
		//Do nothing
	}

	/* (non-Javadoc)
	 * @see org.jboss.aerogear.android.unifiedpush.MessageHandler#onError()
	 */
	@Override
	public void onError() {
		//Do nothing
	}

	public void sendMetric(UnifiedPushMetricsMessage metricsMessage
			, Callback<UnifiedPushMetricsMessage> callback) {
		AeroGearGCMPushRegistrar registrar =
				(AeroGearGCMPushRegistrar) RegistrarManager.getRegistrar(JalnovexApplication.PUSH_REGISTER_NAME);

		// When getRegistrar gives null, the registrar is configured on the spot and looked up
		// again.
		if(registrar == null)
			try {
				registerReceivers();
				registrar =
						(AeroGearGCMPushRegistrar) RegistrarManager.getRegistrar(JalnovexApplication.PUSH_REGISTER_NAME);
			}catch (URISyntaxException e){
				e.printStackTrace();
			}
		registrar.sendMetrics(metricsMessage, callback);
	}
}
