/*
 * Exposes values from the shared CertInfo.instance to script as an object API named "yooiccert".
 * createObjectApiInfo registers one zero-argument entry per value, and each getter below reads the
 * singleton on every call, so script always sees its current state. URL fields are returned as
 * they are, and boolean flags are turned into the strings "true" or "false".
 */
package com.jalnovex.pbkv.axmg1.component;

import android.app.Activity;

import com.jalnovex.pbkv.axmg1.CertInfo;

import org.fenmevex.moml.component.DefaultObjectComponent;
import org.fenmevex.moml.framework.pub.core.IMOMLBaseActivityProxy;
import org.fenmevex.moml.framework.pub.core.MOMLView;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

public class CertObjectComponent extends DefaultObjectComponent {
  private static final String TAG = CertObjectComponent.class.getSimpleName();

  public ObjectApiInfo createObjectApiInfo() {
    // The base component's API info is passed in along with the "yooiccert" name and version
    // strings.
    ObjectApiInfo oai = ObjectApiInfo.createObjectApiInfo("yooiccert", "1.0.0", "1.0.0", "",
        getBase().getObjectApiInfo());
    oai.registerMethod("cert_pushadurl", null, 0, "1.0.0", "1.0.0", "");
    oai.registerMethod("cert_pushpopupurl", null, 0, "1.0.0", "1.0.0", "");
    oai.registerMethod("cert_versionupdateUrl", "cert_versionupdateurl", 0, "1.0.0", "1.0.0", "");
    oai.registerMethod("cert_versionServer", "cert_versionserver", 0, "1.0.0", "1.0.0", "");
    oai.registerMethod("cert_adurl", null, 0, "1.0.0", "1.0.0", "");
    // From here on each registered name maps to a boolean flag on CertInfo rather than a URL.
    oai.registerMethod("cert_alive", null, 0, "1.0.0", "1.0.0", "");
    oai.registerMethod("func_qrcode", null, 0, "1.0.0", "1.0.0", "");
    oai.registerMethod("func_scrap", null, 0, "1.0.0", "1.0.0", "");
    oai.registerMethod("func_setpush", null, 0, "1.0.0", "1.0.0", "");
    oai.registerMethod("func_copy", null, 0, "1.0.0", "1.0.0", "");
    oai.registerMethod("func_call", null, 0, "1.0.0", "1.0.0", "");
    oai.registerMethod("func_share", null, 0, "1.0.0", "1.0.0", "");
    oai.registerMethod("func_zoom", null, 0, "1.0.0", "1.0.0", "");
    oai.registerMethod("func_pushpopup", null, 0, "1.0.0", "1.0.0", "");
    oai.registerMethod("ad_userpush", null, 0, "1.0.0", "1.0.0", "");
    oai.registerMethod("ad_scrap_banner", null, 0, "1.0.0", "1.0.0", "");
    oai.registerMethod("ad_main_banner", null, 0, "1.0.0", "1.0.0", "");
    return oai;
  }

  public Activity getActivity() {
    // Returns null when the host object is not an Activity, so callers get null rather than a cast
    // failure.
    return userObj instanceof Activity ? (Activity) userObj : null;
  }

  public MOMLView getMomlView() {
    // Returns null unless the host object is an IMOMLBaseActivityProxy, which supplies the MOML
    // view.
    return userObj instanceof IMOMLBaseActivityProxy ? ((IMOMLBaseActivityProxy) userObj)
        .getMomlView() : null;
  }

  /**************
   * property
   ***************/
  public String cert_pushadurl() {
    // Nothing is cached here; a null CertInfo.instance would throw NullPointerException on any
    // getter.
    return CertInfo.instance.cert_pushadurl;
  }

  public String cert_pushpopupurl() {
    return CertInfo.instance.cert_pushpopupurl;
  }

  public String cert_versionupdateurl() {
    return CertInfo.instance.cert_versionupdateurl;
  }

  public String cert_versionserver() {
    return CertInfo.instance.cert_versionserver;
  }

  public String cert_adurl() {
    return CertInfo.instance.cert_adurl;
  }

  public String cert_alive() {
    // Booleans are returned as the text "true" or "false" so every getter gives script a string.
    return CertInfo.instance.cert_alive ? "true" : "false";
  }

  public String func_qrcode() {
    return CertInfo.instance.func_qrcode ? "true" : "false";
  }

  public String func_scrap() {
    return CertInfo.instance.func_scrap ? "true" : "false";
  }

  public String func_setpush() {
    return CertInfo.instance.func_setpush ? "true" : "false";
  }

  public String func_copy() {
    return CertInfo.instance.func_copy ? "true" : "false";
  }

  public String func_call() {
    return CertInfo.instance.func_call ? "true" : "false";
  }

  public String func_share() {
    return CertInfo.instance.func_share ? "true" : "false";
  }

  public String func_zoom() {
    return CertInfo.instance.func_zoom ? "true" : "false";
  }

  public String func_pushpopup() {
    return CertInfo.instance.func_pushpopup ? "true" : "false";
  }

  public String ad_userpush() {
    return CertInfo.instance.ad_userpush ? "true" : "false";
  }

  public String ad_scrap_banner() {
    return CertInfo.instance.ad_scrap_banner ? "true" : "false";
  }

  public String ad_main_banner() {
    return CertInfo.instance.ad_main_banner ? "true" : "false";
  }

}
