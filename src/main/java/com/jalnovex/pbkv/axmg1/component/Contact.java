/*
 * Lets script add a contact, watch for the soft keyboard closing, and request a media scan, under
 * the API name "contact". add builds an insert intent with AddContactIntentBuilder and starts it
 * from the host Activity. keyboardShown polls the root view on a background thread until the
 * keyboard is gone, then sets a script variable. scanMedia broadcasts a scan request for one file,
 * which, like add, needs the host object to be an Activity.
 */
package com.jalnovex.pbkv.axmg1.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.Log;

import java.io.File;

import org.fenmevex.moml.component.DefaultObjectComponent;
import org.fenmevex.moml.framework.pub.core.IMOMLBaseActivityProxy;
import org.fenmevex.moml.framework.pub.core.MOMLObject;
import org.fenmevex.moml.framework.pub.core.MOMLView;
import org.fenmevex.moml.framework.pub.object.MOMLComponent;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

public class Contact extends DefaultObjectComponent {

  private static final String TAG = Contact.class.getSimpleName();

  @Override
  public void initBase(Context context, MOMLComponent base, Object userObj, MOMLObject mobj) {

    super.initBase(context, base, userObj, mobj);
  };

  public ObjectApiInfo createObjectApiInfo() {
    ObjectApiInfo oai = ObjectApiInfo.createObjectApiInfo("contact", "1.0.0", "1.0.0", "",
        getBase().getObjectApiInfo());
    // The argument counts 3, 0 and 1 match the parameters of add, keyboardShown and scanMedia.
    oai.registerMethod("add", null, 3, "1.0.0", "1.0.0", "");
    oai.registerMethod("keyboardShown", null, 0, "1.0.0", "1.0.0", "");
    oai.registerMethod("scanMedia", null, 1, "1.0.0", "1.0.0", "");
    return oai;
  }

  public Activity getActivity() {
    return userObj instanceof Activity ? (Activity) userObj : null;
  }

  public MOMLView getMomlView() {
    return userObj instanceof IMOMLBaseActivityProxy ? ((IMOMLBaseActivityProxy) userObj)
        .getMomlView() : null;
  }

  /**************
   * method
   ***************/
  public void add(String name, String mobile, String type) {
    int ctype = Phone.TYPE_MOBILE;
    // Only "tel", in any case, picks the home type; any other value keeps the mobile type, and a
    // null type throws.
    if (type.equalsIgnoreCase("tel")) {
      ctype = Phone.TYPE_HOME;
    }

    Intent intent = new AddContactIntentBuilder(name).addPhone(mobile, ctype).build();
    // getActivity returns null when the host is not an Activity, and this call then throws.
    getActivity().startActivity(intent);
  }

  public void keyboardShown() {
    new Thread(new Runnable() {
      public void run() {
        try {
          // The first check comes after two seconds; each round then waits 500 ms before measuring
          // and 500 ms after.
          Thread.sleep(2000);

          boolean isActive = true;

          while (isActive) {
            Thread.sleep(500);

            Rect r = new Rect();

            getMomlView().getRootView().getWindowVisibleDisplayFrame(r);

            // Keyboard height is root view height minus visible frame height: a 1920 root with
            // 1200 visible gives 720, above 100, so polling continues.
            int keyboardheight = getMomlView().getRootView().getHeight() - r.height();
            isActive = keyboardheight > 100;
            if (!isActive) {
              // Once the gap drops to 100 or less, script is told the keyboard is hidden and the
              // thread ends.
              getMomlView().getRoot().runScript("userVariable.isKeyboardHide = true");
              return;
            } else {
              Log.d(TAG, "" + getMomlView().getRootView().getHeight() + "," + keyboardheight + ","
                  + r.height() + "is Active " + isActive);
            }

            Thread.sleep(500);

            // Polling also stops, without setting the hide flag, when script reports
            // userVariable.onPause as "true".
            if (getMomlView().getRoot().runScript("userVariable.onPause").equalsIgnoreCase("true")) {
              return;
            }
          }
        } catch (InterruptedException e) {
          // An interrupt ends polling without telling script the keyboard is hidden.
          Log.e("IMMResult", e.getMessage());
        }
      }
    }).start();
  }

  public void scanMedia(String path) {
    File file = new File(path);
    // The path is used as given to build a file Uri for the scan broadcast.
    Uri uri = Uri.fromFile(file);
    Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
    getActivity().sendBroadcast(scanFileIntent);
  }

}
