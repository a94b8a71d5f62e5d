/*
 * Main screen of a MOML-based app. onCreate registers custom components, loads the user's
 * entitlement record and the UI description, and attaches handlers to named UI objects such as the
 * web view and the share, scrap and copy buttons. Handlers talk to UI scripts through runScript
 * and userVariable values; for example, the long-press menu stores the touched URL that the
 * webmenu copy button later reads. The static bundle carries launch or new-intent extras to
 * onResume, which passes push data on when the launch came from a background push, and onPause
 * clears it. When Util.resolveDns() succeeds, onPause also uploads two log files and then deletes
 * them.
 */
package com.jalnovex.pbkv.axmg1;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.applusform.qrcodecomponent.QrCodeReader;
import com.jalnovex.pbkv.axmg1.component.CertObjectComponent;
import com.jalnovex.pbkv.axmg1.component.Contact;
import com.jalnovex.pbkv.axmg1.component.CropImage;
import com.jalnovex.pbkv.axmg1.component.DragContainer;
import com.jalnovex.pbkv.axmg1.component.PushObjectComponent;
import com.jalnovex.pbkv.axmg1.handler.FileUploader;

import java.util.Date;

import org.fenmevex.moml.component.DefaultUIObjectHandler;
import org.fenmevex.moml.component.MOMLHelper;
import org.fenmevex.moml.framework.pub.core.MOMLFragmentActivity;
import org.fenmevex.moml.framework.pub.core.MOMLUIObject;

public class MainActivity extends MOMLFragmentActivity {

	private static final String TAG = MainActivity.class.getSimpleName();
	CertInfo cert; //사용자 인증 정보
	/**
	 * Extras of the latest launching or new intent. It is static so onResume sees what onCreate or
	 * onNewIntent stored, and onPause sets it to null so the extras are handled once.
	 */
	static Bundle bundle = null;
	
	private Toast finishToast;
	private WebView webView = null;
	private boolean isFinish = false; //finish 준비, finishToast가 화면에 수행중임을 판단하기위한 변수
	private int isFinishCount = 0;
	private int scrollViewState = -1;
	private boolean scrollTopOnce = false;
	private float oldy = 0.0F;
	private float swipeOldy = 0.0F;
	
	@Override
	protected void onNewIntent(Intent intent) {
		// Replaces the stored extras so that the onResume following a new intent acts on this
		// intent's push data.
		bundle = intent.getExtras();
		if (bundle != null)
			bundle.keySet();
		super.onNewIntent(intent);

	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		bundle = getIntent().getExtras();
		if (bundle != null)
			bundle.keySet();
		
		
		//App 버젼이 5.0 이상일 경우 전체 문서 그리기 허용
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ){
			WebView.enableSlowWholeDocumentDraw();
		}
		
		//메인 스레드에서의 모든 작업(네트워크 통신 등)을 허용함
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		
	
		// Maps each component class to the tag and type names used by the UI description, e.g.
		// PushObjectComponent to yooicpush as an object.
		getMomlView().registerObjectComponent(PushObjectComponent.class.getName(), "yooicpush", "object", this);
		getMomlView().registerObjectComponent(CertObjectComponent.class.getName(), "yooiccert", "object", this);
		getMomlView().registerUIComponent(DragContainer.class.getName(), "DRAG", "WINDOW", getMomlView());
		getMomlView().registerObjectComponent(Contact.class.getName(), "contact", "object", this);
		CropImage.register(getMomlView(), this);
		
		//사용자에게 부여된 권리 인증정보 가져오기
		cert = new CertInfo(this);
		cert.getPreference();
		
		//사용자 권한 인증시간이 지났는지 여부 점검
		long todayMill = Util.getDayAddMillisecond(new Date(), 0);
		// A stored next-check time equal to or earlier than today's value with a 0-day offset
		// triggers requestCert; a later time keeps the saved entitlement.
		if (cert.cert_nextdatetime <= todayMill) {
			cert.requestCert();
		}
		Log.d(TAG, "cert.getPreference -----> "+cert.toString());

		//QR Reader 기능을 권한에 따라 등록
		if (CertInfo.instance.func_qrcode) {
			// QR reading is registered only when the entitlement flag allows it, so this check
			// must come after the entitlement is loaded above.
			QrCodeReader.register(getMomlView(), this);
		}
		
		//Application 정보 불러오기
		loadApplication("moml/applicationInfo.xml");
		// Exposes the external-storage pictures directory to scripts as userVariable.sdcardPath,
		// with a trailing slash, inside a single-quoted script string.
		getMomlView().getRoot().runScript("userVariable.sdcardPath = '"+Environment.getExternalStorageDirectory()+"/"+Environment.DIRECTORY_PICTURES+"/"+"'");

		
		//웹 상세 보기 화면 권한에 따라 ZOOM 기능 확장
		getMomlView().addUIObjectHandler("root.webView", new DefaultUIObjectHandler() {
			@Override
			public boolean onCreate(MOMLUIObject uiObject) {
				
				// Keeps the WebView found inside the root.webView frame in a field. onShow and the
				// scrap handler use that field, so they rely on this onCreate having run first.
				webView = (WebView) MOMLHelper.findViewByClass(uiObject.getFrameLayout(), WebView.class);
				webView.getSettings().setSupportMultipleWindows(true);
				webView.setLongClickable(true);
				
				webView.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						
						boolean result = false;
						WebView.HitTestResult hr = webView.getHitTestResult();
						
						// Only images and links open the menu; for any other hit type result stays
						// false and the press falls through to default handling.
						if( hr.getType() == WebView.HitTestResult.IMAGE_TYPE
								|| hr.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE
								|| hr.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE ) {
							
							getMomlView().getRoot().runScript("userVariable.webmenuType = " + hr.getType() );
							// The URL is escaped so it cannot end the quoted script string early;
							// root.webmenu.clipBtn later copies this value.
							getMomlView().getRoot().runScript("userVariable.webmenuUrl = '" + encodeUrlForScript(hr.getExtra()) + "'");
							getMomlView().getRoot().runScript("root.open('/ui/webmenu.xml', 'root.webmenu')");
							
							// Returning true consumes the long press so no further long-click
							// handling runs.
							result = true;

						}
						
						return result;
					}
				});
				
				return false;
			}
			
			@Override
			public boolean onShow(MOMLUIObject uiObject) {
				
				// Zoom is reapplied on every show, so a change to func_zoom takes effect the next
				// time the view appears.
				if (CertInfo.instance.func_zoom == true) {
					webView.getSettings().setBuiltInZoomControls(true);
					// zoom 버튼은 화면에 표시하지 않음
					webView.getSettings().setDisplayZoomControls(false);
					// zoom 기능 enable
					webView.getSettings().setSupportZoom(true);

				} else {
					webView.getSettings().setBuiltInZoomControls(false);
					// zoom 기능 disable
					webView.getSettings().setSupportZoom(false);
				}
				return false;
			}
		});
		
		getMomlView().addUIObjectHandler("root.shareBtn", new DefaultUIObjectHandler() {
			
			@Override
			public boolean onClick(MOMLUIObject uiObject) {
				// The shared text is the application name, two spaces, then the current page URL,
				// e.g. "App  page-url".
				String msg = getMomlView().getRoot().runScript("application.name") + "  " + getMomlView().getRoot().runScript("root.webView.url");
				Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, msg);
				MainActivity.this.startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share_title)));
				return false;
			}
		});
		
		getMomlView().addUIObjectHandler("root.scrap", new DefaultUIObjectHandler() {
			
			@Override
			public boolean onClick(MOMLUIObject uiObject) {
				
				MOMLHelper.runFunction(getMomlView().getRoot(), "device.toastPopup", "현재 화면을 스크랩합니다.");
				
				// Both images go to a scrap folder under the external cache directory and share
				// one base name from Util.fileName(), with _small.jpg and _big.jpg suffixes.
				String path = getExternalCacheDir().getPath()+ "/scrap";
				String fileName = Util.fileName(); 

				Util.makeDirectory(path);
				
				// 현재 보이는 영역을 작은 이미지로 저장
				Bitmap b = Bitmap.createBitmap(webView.getWidth(), webView.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas c = new Canvas(b);
				webView.draw(c);
				String smallImagePath = Util.saveBitmapToFile(b, path, fileName + "_small.jpg");
				
				
				// 전체 문서 크기로 다시 배치하여 큰 이미지로 저장
				int width = webView.getWidth();
				int height = webView.getHeight();
				// UNSPECIFIED specs let the WebView measure to its full content size rather than
				// the visible area; layout then resizes it to that before it is drawn into a
				// bitmap of the same size.
				webView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
						View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
				webView.layout(0, 0, webView.getMeasuredWidth(), webView.getMeasuredHeight());			  
				webView.setDrawingCacheEnabled(true);
				
				webView.buildDrawingCache();
				
				Bitmap bm = Bitmap.createBitmap(webView.getMeasuredWidth(), webView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
								
				Canvas bigcanvas = new Canvas(bm);
				Paint paint = new Paint();
			    int iHeight = bm.getHeight();
			    bigcanvas.drawBitmap(bm, 0, iHeight, paint);
				webView.draw(bigcanvas);

				String bigImagePath = Util.saveBitmapToFile(bm, path, fileName + "_big.jpg");
				
				// 원래 크기로 복원
				webView.layout(0, 0, width, height);
				
				
				
				// Hands both saved image paths to the script function that records the scrap.
				MOMLHelper.runFunction(getMomlView().getRoot(), "function.root.scrapPage", smallImagePath, bigImagePath);
				
				return false;
			}
			
		});
		
		getMomlView().addUIObjectHandler("root.clipBtn", new DefaultUIObjectHandler() {
			
			@Override
			public boolean onClick(MOMLUIObject uiObject) {
				
				String url = getMomlView().getRoot().runScript("root.webView.url");
				String clipName = getMomlView().getRoot().runScript("application.name");
				
				// On API 11 and later, a ClipData labelled with the application name is stored;
				// older versions set plain text instead.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
					ClipData clipData = ClipData.newPlainText(clipName, url); 
					clipboardManager.setPrimaryClip(clipData);
					Toast.makeText(MainActivity.this, R.string.copy_clipboard, Toast.LENGTH_LONG).show();
				} else {
					ClipboardManager clipboardManager = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE); 
					clipboardManager.setText(url); 
					Toast.makeText(MainActivity.this, R.string.copy_clipboard, Toast.LENGTH_LONG).show();
					
				}
				return false;
				
			}
			
		});
		
		
		
		// Same copy steps as root.clipBtn, but the copied value is the script variable
		// userVariable.webmenuImageUrl.
		getMomlView().addUIObjectHandler("root.webmenu.clipImgBtn", new DefaultUIObjectHandler() {
			
			@Override
			public boolean onClick(MOMLUIObject uiObject) {
				
				String url = getMomlView().getRoot().runScript("userVariable.webmenuImageUrl");
				String clipName = getMomlView().getRoot().runScript("application.name");
				
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
					ClipData clipData = ClipData.newPlainText(clipName, url); 
					clipboardManager.setPrimaryClip(clipData);
					Toast.makeText(MainActivity.this, R.string.copy_clipboard, Toast.LENGTH_LONG).show();
				} else {
					ClipboardManager clipboardManager = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE); 
					clipboardManager.setText(url); 
					Toast.makeText(MainActivity.this, R.string.copy_clipboard, Toast.LENGTH_LONG).show();
					
				}
				return false;
				
			}
			
		});
		
		// Copies the link URL that the long-press handler stored in userVariable.webmenuUrl.
		getMomlView().addUIObjectHandler("root.webmenu.clipBtn", new DefaultUIObjectHandler() {
			
			@Override
			public boolean onClick(MOMLUIObject uiObject) {
				
				String url = getMomlView().getRoot().runScript("userVariable.webmenuUrl");
				String clipName = getMomlView().getRoot().runScript("application.name");
				
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
					ClipData clipData = ClipData.newPlainText(clipName, url); 
					clipboardManager.setPrimaryClip(clipData);
					Toast.makeText(MainActivity.this, R.string.copy_clipboard, Toast.LENGTH_LONG).show();
				} else {
					ClipboardManager clipboardManager = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE); 
					clipboardManager.setText(url); 
					Toast.makeText(MainActivity.this, R.string.copy_clipboard, Toast.LENGTH_LONG).show();
					
				}
				return false;
				
			}
			
		});
		
		
	}
	
	/**
	 * Lets a value sit inside a single-quoted script string by percent-encoding backslash, quote,
	 * line feed and carriage return. For example, it's followed by a line break becomes it%27s%0A.
	 * A null URL becomes the text null through String.valueOf.
	 */
	private static String encodeUrlForScript(String url) {
		return String.valueOf(url)
				.replace("\\", "%5C")
				.replace("'", "%27")
				.replace("\n", "%0A")
				.replace("\r", "%0D");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.exit(0); //app 완전종료시 프로세스 수동 종료
	}

	
	@Override
	public void onResume() {
		
		// Extras are passed on only when the intent flagged a push received in the background;
		// otherwise PushObjectComponent keeps its current info.
		if (bundle != null) {
			bundle.keySet();
			if(bundle.getBoolean(JalnovexApplication.PUSH_MESSAGE_FROM_BACKGROUND, false))
			{
				PushObjectComponent.setAppInfo(bundle);			
			}
		}
		
		// The push component is resumed every time, whether or not push extras arrived.
		PushObjectComponent object = PushObjectComponent.getObject(getMomlView());
		object.onResume();
		
		// Reads the script held in userVariable.bgThreadFunction and runs it after onPause is
		// marked false, so that script sees the resumed state.
		String bgFunction = getMomlView().getRoot().runScript("userVariable.bgThreadFunction");
		
		getMomlView().getRoot().runScript("userVariable.onPause = 'false'");
		getMomlView().getRoot().runScript(bgFunction);
		
		//Intent.extra 값 삭제
		getIntent().removeExtra("alert");
		getIntent().removeExtra("aerogear-push-id");
		getIntent().removeExtra(JalnovexApplication.PUSH_MESSAGE_IMAGE);
		getIntent().removeExtra(JalnovexApplication.PUSH_MESSAGE_AD);
		getIntent().removeExtra(JalnovexApplication.PUSH_MESSAGE_HEADER);
		getIntent().removeExtra(JalnovexApplication.PUSH_MESSAGE_LINK);
		
		getIntent().putExtra(JalnovexApplication.PUSH_MESSAGE_FROM_BACKGROUND, false);
		
		super.onResume();
	}



	@Override
	public void onPause() {
		// After this clear, the next onResume acts only on extras stored by a fresh onCreate or
		// onNewIntent.
		bundle = null;
		

		// Push pause handling and log uploads run only when Util.resolveDns() returns true;
		// otherwise only the onPause flag below is set.
		if (Util.resolveDns()) {
			// 푸시 정보 셋팅
			PushObjectComponent.setAppInfo(bundle);
			
			PushObjectComponent object = PushObjectComponent.getObject(getMomlView());
			object.onPause();
			
			FileUploader scrapuploader = new FileUploader("http://apps.vendor.example/auth/scraplog.do");
			String scrappath = getMomlView().getRoot().runScript("file.pathToUrl('storage:scraplog.log')").replace("file://", "");
			Log.d(TAG, "scrap path:::" + scrappath);
			scrapuploader.uploadFile(scrappath);
	
			FileUploader webuploader = new FileUploader("http://apps.vendor.example/auth/weblog.do");
	        String webpath = getMomlView().getRoot().runScript("file.pathToUrl('storage:weblog.log')").replace("file://", "");
	        Log.d(TAG, "web path:::" + webpath);
	        
	
	        webuploader.uploadFile(webpath);
	        // Both logs are removed once both upload calls have returned.
	        MOMLHelper.runFunction(getMomlView().getRoot(), "file.remove", "storage:scraplog.log");
	        MOMLHelper.runFunction(getMomlView().getRoot(), "file.remove", "storage:weblog.log");
		}
		
		// Marks the paused state for scripts; onResume sets it back to false.
		getMomlView().getRoot().runScript("userVariable.onPause = 'true'");
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result is forwarded to both the QR reader and the image cropper, then to the
		// superclass.
		QrCodeReader.onActivityResult(this, requestCode, resultCode, data);
		CropImage.onActivityResult(this, requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

}
