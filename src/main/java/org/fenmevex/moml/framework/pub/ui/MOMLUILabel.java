/*
 * Hosts a text view inside a frame and maps string attributes (font size, style, face, colors,
 * shadow, alignment, line mode, ellipsis, link detection, text, line spacing) onto it.
 * setMOMLAttribute is the entry point: each changed attribute is parsed and handed to its setter,
 * which records it with setAttrValue and configures the view. Setters that can change the line
 * count first capture getLineCount and then call refreshLayoutForLines, so layout is invalidated
 * when wrapping changes. Call order matters: fontStyle runs before fontFace and text, detectLink
 * runs before text, and text runs before lineSpace. Attribute defaults and API info are static,
 * built lazily and shared by every label.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Locale;

import org.fenmevex.moml.core.framework.UIElement;
import org.fenmevex.moml.core.framework.LengthUnit;
import org.fenmevex.moml.core.framework.LabelTextView;
import org.fenmevex.moml.core.framework.TextStyler;
import org.fenmevex.moml.core.framework.UIViewHost;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.pub.util.MOMLColor;
import org.fenmevex.moml.framework.util.MOMLMisc;

public class MOMLUILabel extends UIViewHost {
	/**
	 * Handles font face, text color and pressed text color on behalf of this host.
	 */
	private TextStyler textStyler;

	/**
	 * Optional font-fitting processor that stays null until setFontFit; when present, the font
	 * size setters push their pixel limits into it.
	 */
	private FontFitViewProcessor fontFit;
	/**
	 * Set by setFontStyle and read by setText, so fontStyle has to be applied before text for the
	 * underline span to appear.
	 */
	private boolean underline;
	/**
	 * Set by setDetectLink and read by setText to choose a spannable buffer and to rewrite the
	 * detected URL spans.
	 */
	private boolean detectLinks;

	/**
	 * Shared by all instances and filled on the first getDefaultAttrValue call.
	 */
	private static HashMap<String, String> defaultAttrValues;

	public static ObjectApiInfo objApiInfo;

	public MOMLUILabel(MOMLContext context, MOMLUIFrameLayout frame, UIElement uiElement) {
		super(context, frame, uiElement);
		this.textStyler = new TextStyler(this);
		
		// Creates the text view and adds it as a child immediately, so setters can use it before
		// any attribute pass.
		getCtrlView();
	}
	
	/**
	 * Bit value 1 of the auto-size mode forces invalidation on every call. Otherwise the layout is
	 * invalidated only for an "auto" layout whose line count moved from a positive value. For
	 * example, 2 lines before and 3 after gives invalidate plus image loading. An original count
	 * of 0, as before the first layout, does nothing.
	 */
	private void refreshLayoutForLines(int originalLines) {
		if ((getAutoSizeMode() & 1) == 1) {
			invalidateMomlLayout();
		}
		else if (originalLines > 0 && hasAutoLayout() && originalLines != getCtrlView().getLineCount()) {
			invalidateMomlLayout();
			
			requestImageLoading();
		}
	}
	
	/**
	 * Values other than "true" or "false" fall through to automatic detection: a newline in the
	 * text means multi-line, otherwise the height ctrlLayoutValues[3] must exceed three font
	 * heights. With a 14px font, a height of 50 gives multi-line because 50 > 42, and a height of
	 * 40 gives single-line.
	 */
	private void applyMultiLineMode() {
		String strMultiLine = getAttrValue("multiLine");
		boolean multiLine;
		if (strMultiLine.equals("true")) {
			multiLine = true;
		}
		else if (strMultiLine.equals("false")) {
			multiLine = false;
		}
		else {
			String strText = this.getAttrValue("text");
			if (strText != null && strText.indexOf('\n') >= 0) {
				multiLine = true;
			}
			else {
				float fontSize = LengthUnit.toPixels(this.getAttrValue("fontSize"), this);
				if (ctrlLayoutValues[3] > fontSize * 3) {
					multiLine = true;
				}
				else {
					multiLine = false;
				}
			}
		}
		
		int inputType = getCtrlView().getInputType();
		if (!multiLine) {
			getCtrlView().setLines(1);
		}
		else {
			getCtrlView().setMaxLines(Integer.MAX_VALUE);
		}
		int gravity = getCtrlView().getGravity();
		// Horizontal scrolling is turned on only for single-line text whose horizontal gravity is
		// neither center nor right.
		boolean horizontallyScrolling = (!multiLine && (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) != Gravity.CENTER_HORIZONTAL && (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) != Gravity.RIGHT);
		getCtrlView().setHorizontallyScrolling(horizontallyScrolling);
		
		// Only text-class input types get the multi-line flag added or removed; number and phone
		// classes keep their input type.
		if ((inputType & EditorInfo.TYPE_MASK_CLASS) == EditorInfo.TYPE_CLASS_TEXT) {
			if (multiLine && (inputType & EditorInfo.TYPE_TEXT_FLAG_MULTI_LINE) == 0) {
				getCtrlView().setInputType(inputType | EditorInfo.TYPE_TEXT_FLAG_MULTI_LINE);
			}
			else if (!multiLine && (inputType & EditorInfo.TYPE_TEXT_FLAG_MULTI_LINE) != 0) {
				getCtrlView().setInputType(inputType & ~EditorInfo.TYPE_TEXT_FLAG_MULTI_LINE);
			}
		}
	}
	
	private boolean hasAutoLayout() {
		// Substring test, so any layout string containing "auto" counts.
		return layoutValue.contains("auto");
	}

	public static ObjectApiInfo getObjectApiInfo() {
		if (objApiInfo == null) {
			// The deprecated fontShadow and fontColor entries name textShadow and textColor as
			// their second argument, the same pairs that setMOMLAttribute copies with
			// copyDeprecatedAttr.
			objApiInfo = ObjectApiInfo.createObjectApiInfo("LABEL", "1.1.4", "1.0.0", "", MOMLUILabel.class.getSuperclass());
			objApiInfo.registerProperty("textFormat", null, "1.1.2", "1.1.0", "1.1.0");
			objApiInfo.registerProperty("fontShadow", "textShadow", "1.1.0", "1.1.0", "1.1.4");
			objApiInfo.registerProperty("textShadow", null, "1.1.4", "1.1.4", "");
			objApiInfo.registerProperty("fontSize", null, "1.0.0", "1.0.0", "");
			objApiInfo.registerProperty("fontColor", "textColor", "1.0.0", "1.0.0", "1.1.4");
			objApiInfo.registerProperty("textColor", null, "1.1.4", "1.1.4", "");
			objApiInfo.registerProperty("pressedTextColor", null, "1.1.4", "1.1.4", "");
			objApiInfo.registerProperty("fontFace", null, "1.1.2", "1.1.2", "");
			objApiInfo.registerProperty("textAlign", null, "1.0.0", "1.0.0", "");
			objApiInfo.registerProperty("fontStyle", null, "1.0.0", "1.0.0", "");
			objApiInfo.registerProperty("text", null, "1.0.0", "1.0.0", "");
			objApiInfo.registerProperty("multiLine", null, "1.1.0", "1.1.0", "");
			objApiInfo.registerProperty("minFontSize", null, "1.1.0", "1.1.0", "");
			objApiInfo.registerProperty("ellipsis", null, "1.1.0", "1.1.0", "");
			objApiInfo.registerProperty("lineSpace", null, "1.1.0", "1.1.0", "");
			objApiInfo.registerMethod("getLineCount", null, 0, "1.1.8", "1.1.8", "1.1.1");
			objApiInfo.registerProperty("detectLink", null, "1.1.8", "1.1.8", "");
		}
		return objApiInfo;
	}
	
	/**
	 * Tries each listed face in turn, keeping the style of the current typeface. A .ttf or .otf
	 * name is resolved against the element's relative path and then mapped to a resource path. The
	 * first typeface that is non-null and differs from the current one is applied and ends the
	 * loop. An empty value, or no usable face, leaves the view unchanged.
	 */
	public static void applyFontFace(UIViewHost uiViewHost, TextView ctrlView, String strFontFace) {
		if (MOMLMisc.isNotEmpty(strFontFace)) {
			Typeface origTypeface = ctrlView.getTypeface();
			int style = (origTypeface == null ? Typeface.NORMAL : origTypeface.getStyle());
			String[] faces = MOMLMisc.splitValues(strFontFace);
			for (int idx = 0; idx < faces.length; idx++) {
				String face = faces[idx];
				String lowerFace = face.toLowerCase(Locale.US);
				if (lowerFace.endsWith(".ttf") || lowerFace.endsWith(".otf")) {
					String fontFile = MOMLMisc.resolvePath(uiViewHost.uiElement.getRelativePath(), face);
					face = uiViewHost.getMomlContext().getResFileManager().calculateResPath(fontFile);
				}
				Typeface typeface = uiViewHost.getMomlContext().getFontManager().getTypeface(face, style);
				if (typeface != null && typeface != origTypeface) {
					ctrlView.setTypeface(typeface);
					break;
				}
			}
		}
	}
	
	public final boolean needsTextSpaceWorkaround() {
		// True only on API levels 15 and 16, for a plain text view without the password variation
		// bit in its input type.
		if ((Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1
			|| Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN)
			&& (getCtrlView().getInputType() & InputType.TYPE_TEXT_VARIATION_PASSWORD) == 0
			&& !(getCtrlView() instanceof EditText)) {
			return true;
		}
		return false;
	}
	
	@Override
	protected String addTextAlignDefault(String textAlign) {
		// A "center" token leaves the value as it is. Otherwise a missing horizontal token adds
		// "|left" and a missing vertical token adds "|top". For example, "right" becomes
		// "right|top" and "vCenter" becomes "vCenter|left".
		if (MOMLMisc.containsToken(textAlign, "center")) {
			// do nothing
		}
		else {
			if (!MOMLMisc.containsToken(textAlign, "hCenter") && !MOMLMisc.containsToken(textAlign, "left") && !MOMLMisc.containsToken(textAlign, "right")) {
				textAlign += "|left";
			}
			if (!MOMLMisc.containsToken(textAlign, "vCenter") && !MOMLMisc.containsToken(textAlign, "top") && !MOMLMisc.containsToken(textAlign, "bottom")) {
				textAlign += "|top";
			}
		}
		return textAlign;
	}

	@Override
	public TextView getCtrlView() {
		// Built once: it fills the host, has font padding turned off and is added as the only text
		// child.
		if (ctrlView == null) {
			ctrlView = new LabelTextView(this, this.getWindowContext()); 
			ctrlView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			getCtrlView().setIncludeFontPadding(false);
			this.addView(ctrlView);
		}
		return (TextView)ctrlView;
	}

	@Override
	protected String getDefaultAttrValue(String attrName) {
		if (defaultAttrValues == null) {
			defaultAttrValues = new HashMap<String, String>();
			defaultAttrValues.put("fontSize", "14");
			defaultAttrValues.put("textFormat", "none");
			defaultAttrValues.put("textColor", "#000000");
			defaultAttrValues.put("pressedTextColor", "auto");
			defaultAttrValues.put("textShadow", "");
			defaultAttrValues.put("fontStyle", "");
			defaultAttrValues.put("fontFace", "");
			defaultAttrValues.put("text", "");
			defaultAttrValues.put("textAlign", "left|top");
			defaultAttrValues.put("multiLine", "auto");
			defaultAttrValues.put("minFontSize", "14px");
			defaultAttrValues.put("ellipsis", "end");
			defaultAttrValues.put("lineSpace", "0");
		}
		String ret = defaultAttrValues.get(attrName);
		// Names without a label default go to the superclass defaults.
		return (ret == null ? super.getDefaultAttrValue(attrName) : ret);
	}

	public FontFitViewProcessor getFontFit() {
		return fontFit;
	}
	
	@Override
	public View getImgView() {
		return getCtrlView();
	}
	
	public int getLineCount() {
		return getCtrlView().getLineCount();
	}
	
	@Override
	protected void onInitialUpdate() {
		super.onInitialUpdate();
		
		applyMultiLineMode();
	}
	
	@Override
	public void onRatioChanged() {
		super.onRatioChanged();
		
		if (getFontFit() != null) {
			float fontSize = LengthUnit.toPixels(getAttrValue("fontSize"), this);
			// A non-positive size leaves the processor's maximum as it was.
			if (fontSize > 0) { 
				getFontFit().setMaxTextSize(fontSize);
			}
			
			getFontFit().setMinTextSize(LengthUnit.toPixels(getAttrValue("minFontSize"), this));
			
			// When no fitting resize is needed, the view is reset to the nominal size, but only if
			// it differs by at least one pixel, which avoids redundant relayouts.
			if (!getFontFit().checkResizeTextIsNeeded(getAutoSizeMode())) {
				if (Math.abs(getCtrlView().getTextSize() - fontSize) >= 1) {
					getCtrlView().setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
				}
			}
		}
	}
	
	/**
	 * A null argument leaves the stored attribute untouched but still turns links off. Only "true"
	 * or "1" enable web URL auto-linking.
	 */
	public void setDetectLink(String detectLink) {
		if (detectLink != null) {
			setAttrValue("detectLink", detectLink);
		}
		if (detectLink == null) {
			detectLinks = false;
			getCtrlView().setAutoLinkMask(0);
		}
		else if (detectLink.equals("true") || detectLink.equals("1")) {
			detectLinks = true;
			getCtrlView().setAutoLinkMask(Linkify.WEB_URLS);
		}
		else {
			detectLinks = false;
			getCtrlView().setAutoLinkMask(0);
		}
	}
	
	/**
	 * An unrecognised value is still stored as the attribute, but the view keeps its previous
	 * ellipsize setting.
	 */
	public void setEllipsis(String ellipsis) {
		if (ellipsis != null) {
			setAttrValue("ellipsis", ellipsis);
			int oldLines = getCtrlView().getLineCount();
			if (ellipsis.equals("end")) {
				 getCtrlView().setEllipsize(TextUtils.TruncateAt.END);
			}
			else if (ellipsis.equals("marquee")) {
				 getCtrlView().setEllipsize(TextUtils.TruncateAt.MARQUEE);
			}
			else if (ellipsis.equals("middle")) {
				 getCtrlView().setEllipsize(TextUtils.TruncateAt.MIDDLE);
			}
			else if (ellipsis.equals("start")) {
				 getCtrlView().setEllipsize(TextUtils.TruncateAt.START);
			}
			else if (ellipsis.equals("none")) {
				 getCtrlView().setEllipsize(null);
			}
			
			refreshLayoutForLines(oldLines);
		}
	}
	
	public void setFontFace(String fontFace) {
		if (fontFace != null) {
			this.textStyler.setFontFace(fontFace);
		}
	}

	public void setFontFit(FontFitViewProcessor fontFit) {
		this.fontFit = fontFit;
	}

	public void setFontSize(String strFontSize) {
		float fontSize = LengthUnit.toPixels(strFontSize, this);
		int originalLines = getCtrlView().getLineCount();
		// A result of -1 is treated as unparseable: the attribute and the view are left unchanged,
		// yet the layout refresh still runs.
		if (fontSize != -1) { 
			setAttrValue("fontSize", strFontSize);
			getCtrlView().setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
			
			if (getFontFit() != null) {
				getFontFit().setMaxTextSize(fontSize);
			}
		}
		
		refreshLayoutForLines(originalLines);
	}

	/**
	 * Tokens are split on "|" and unknown tokens are ignored. For example, "bold|italic" gives
	 * BOLD|ITALIC, which is 3. The underline flag is cleared on each call, so it lasts only while
	 * the token stays listed.
	 */
	public void setFontStyle(String fontStyle) {
		if (fontStyle != null) {
			setAttrValue("fontStyle", fontStyle);
			this.underline = false;
			
			String[] fontStyles = fontStyle.split("\\|");
			int fontStyleInt = Typeface.NORMAL;
			for (int i = 0; i < fontStyles.length; ++i) {
				if (fontStyles[i].equals("bold")) {
					fontStyleInt |= Typeface.BOLD;
				}
				else if (fontStyles[i].equals("italic")) {
					fontStyleInt |= Typeface.ITALIC;
				}
				else if (fontStyles[i].equals("underline")) {
					underline = true;
				}
			}
			// setTypeface(null, style) drops any custom face, so setMOMLAttribute applies
			// fontStyle before fontFace. applyFontFace then reads this style back from the current
			// typeface.
			getCtrlView().setTypeface(null, fontStyleInt);
		}
	}

	/**
	 * Repeats the multi-line decision of applyMultiLineMode. Spacing is applied only for non-empty
	 * values on multi-line labels; single-line labels ignore it.
	 */
	public void setLineSpace(String strLineSpace) {
		boolean multiLine;
		
		String strMultiLine = getAttrValue("multiLine");
		if (strLineSpace != null) {
			if (strMultiLine.equals("true")) {
				multiLine = true;
			}
			else if (strMultiLine.equals("false")) {
				multiLine = false;
			}
			else {
				String strText = this.getAttrValue("text");
				if (strText != null && strText.indexOf('\n') >= 0) {
					multiLine = true;
				}
				else {
					float fontSize = LengthUnit.toPixels(this.getAttrValue("fontSize"), this);
					if (ctrlLayoutValues[3] > fontSize * 3) {
						multiLine = true;
					}
					else {
						multiLine = false;
					}
				}
			}
			
			if (!strLineSpace.equals("") && multiLine) {
				int originalLines = getCtrlView().getLineCount();
				// Converted pixels are cut to an int, for example 4.6 becomes 4, and that pixel
				// figure replaces the stored attribute string.
				int lineSpace = (int) LengthUnit.toPixels(strLineSpace, this);
				setAttrValue("lineSpace", String.valueOf(lineSpace));
				getCtrlView().setLineSpacing(lineSpace, 1);
				
				refreshLayoutForLines(originalLines);
			}
		}
	}

	@Override
	protected void setMOMLAttribute() {
		super.setMOMLAttribute();
		copyDeprecatedAttr("fontColor", "textColor");
		copyDeprecatedAttr("fontShadow", "textShadow");
		
		// Before the initial update, a non-empty defaultImg clears the view background to
		// transparent.
		if (isUpdateNeedAttr("defaultImg") && MOMLMisc.isNotEmpty(getAttrValue("defaultImg")) && !isInitialUpdated) {
			getImgView().setBackgroundColor(Color.TRANSPARENT);
		}
		
		if (isUpdateNeedAttr("fontSize")) {
			this.setFontSize(parseLayoutAttrScript("fontSize"));
		}
		if (isUpdateNeedAttr("textFormat")) {
			this.setTextFormat(parseLayoutAttrScript("textFormat"));
		}
		if (isUpdateNeedAttr("textColor")) {
			this.setTextColor(parseLayoutAttrScript("textColor"));
		}
		if (isUpdateNeedAttr("pressedTextColor")) {
			this.setPressedTextColor(parseLayoutAttrScript("pressedTextColor"));
		}
		if (isUpdateNeedAttr("textShadow")) {
			this.setTextShadow(parseLayoutAttrScript("textShadow"));
		}
		if (isUpdateNeedAttr("fontStyle")) {
			this.setFontStyle(parseLayoutAttrScript("fontStyle"));
		}
		if (isUpdateNeedAttr("fontFace")) {
			this.setFontFace(parseLayoutAttrScript("fontFace"));
		}
		if (isUpdateNeedAttr("minFontSize")) {
			this.setMinFontSize(parseLayoutAttrScript("minFontSize"));
		}
		if (isUpdateNeedAttr("textAlign")) {
			this.setTextAlign(parseLayoutAttrScript("textAlign"));
		}

		if (isUpdateNeedAttr("multiLine")) {
			this.setMultiLine(parseLayoutAttrScript("multiLine"));
		}
		if (isUpdateNeedAttr("ellipsis")) {
			this.setEllipsis(parseLayoutAttrScript("ellipsis"));
		}

		// Applied on every pass whether or not it changed, and before text, so setText always sees
		// the current detectLinks.
		setDetectLink(parseLayoutAttrScript("detectLink"));
		
		if (isUpdateNeedAttr("text")) {
			this.setText(parseLayoutAttrScript("text"));
		}

		if (isUpdateNeedAttr("lineSpace")) {
			this.setLineSpace(parseLayoutAttrScript("lineSpace"));
		}
		
		// The touch listener is attached unless bit value 4 of the function call type is set.
		if ((getFunctionCallType() & 4) == 0) {
            setTouchListener(getCtrlView());
		}

	}
	
	public void setMinFontSize(String minFontSize) {
		
		int originalLines = getCtrlView().getLineCount();
		
		// The attribute is stored even when no fitting processor exists; the converted minimum is
		// cut to an int for the processor.
		this.setAttrValue("minFontSize", minFontSize);
		if (getFontFit() != null) {
			float newMinFontSize = LengthUnit.toPixels(minFontSize, this);
			getFontFit().setMinTextSize((int) newMinFontSize);
		}
		
		refreshLayoutForLines(originalLines);
	}

	public void setMultiLine(String strMultiLine) {
		int originalLines = getCtrlView().getLineCount();
		
		// The value is normalised before it is stored, so applyMultiLineMode compares it against
		// "true" and "false".
		strMultiLine = MOMLMisc.normalizeValue(strMultiLine);
		setAttrValue("multiLine", strMultiLine);
		applyMultiLineMode();
		
		refreshLayoutForLines(originalLines);
	}

	public void setPressedTextColor(String color) {
		this.textStyler.setPressedTextColor(color);
	}
	
	@Deprecated
	public void setSingleLine(String strSingleLine) {
		if (strSingleLine != null) {
			int originalLines = getCtrlView().getLineCount();
			// Reports a deprecation error through the context, then applies the flag directly;
			// parseBoolean yields false for anything other than "true" in any case.
			getMomlContext().setError("deprecated", null, "\"" + uiElement.getName() + ".singleLine\" is deprecated, use \"multiLine\".");
			try {
				getCtrlView().setSingleLine(Boolean.parseBoolean(strSingleLine));
			}
			catch (Exception e) {
				e.getMessage();
			}
			
			refreshLayoutForLines(originalLines);
		}
	}

	public void setText(String strText) {
		if (strText != null) {
			setAttrValue("text", strText);
			
			int originalLines = getCtrlView().getLineCount();
			
			// On the affected API levels, non-empty text gets a trailing U+FEFF character appended
			// to the view text, while the stored attribute keeps the original string.
			if (strText.length() > 0) {
				if (needsTextSpaceWorkaround()) {
					strText += "\uFEFF";
				}
			}
			
			// Underline takes priority over plain link text; both branches use a SPANNABLE buffer,
			// so the link rewrite below can still cast the text.
			if (underline) {
				SpannableString content = new SpannableString(strText);
				content.setSpan(new UnderlineSpan(), 0, strText.length(), 0);
				getCtrlView().setText(content, TextView.BufferType.SPANNABLE);
			} else if (detectLinks) {
                getCtrlView().setText(strText, TextView.BufferType.SPANNABLE);
            } else {
				getCtrlView().setText(strText);
			}
			
			// Before the initial update the line mode is left to onInitialUpdate, so it is
			// re-evaluated here only for later text changes.
			if (isInitialUpdated) {
				applyMultiLineMode();
				refreshLayoutForLines(originalLines);
			}
			
			if (detectLinks) {
				String onClickLink = this.getAttrValue("onClickLink");
                // Each detected URLSpan is swapped for a MOMLURLSpan over the same range, carrying
                // onClickLink. The cast relies on the SPANNABLE buffer set above.
                Spannable buffer = (Spannable) getCtrlView().getText();
                // The URL spans come from the auto-link mask that setDetectLink set, and are found
                // when the text is set.
                URLSpan[] spans = getCtrlView().getUrls();
                for (URLSpan span : spans) {
                    int spanStart = buffer.getSpanStart(span);
                    int spanEnd = buffer.getSpanEnd(span);
                    buffer.removeSpan(span);
                    buffer.setSpan(new MOMLURLSpan(span.getURL(), onClickLink, this),
                            spanStart, spanEnd, 0);
                }
			}

		}
	}

	public void setTextAlign(String strTextAlign) {
		// The attribute is stored only when setViewAlign reports success, so a rejected alignment
		// keeps the old value.
		if (this.setViewAlign(strTextAlign, getCtrlView())) {
			setAttrValue("textAlign", strTextAlign);
		}
	}

	public void setTextColor(String textColor) {
		this.textStyler.setTextColor(textColor);
	}

	public void setTextFormat(String strFormat) {
		setAttrValue("textFormat", strFormat);
		
		// The first matching token in this order wins. "none" applies no input type and only
		// removes any key listener; other values leave the view as it is.
		if (MOMLMisc.containsToken(strFormat, "number")) {
			getCtrlView().setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		else if (MOMLMisc.containsToken(strFormat, "password") || MOMLMisc.containsToken(strFormat, "textPassword")) {
			getCtrlView().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			getCtrlView().setTransformationMethod(new PasswordTransformationMethod());
		}
		else if (MOMLMisc.containsToken(strFormat, "numberPassword")) {
			getCtrlView().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
			getCtrlView().setTransformationMethod(new PasswordTransformationMethod());
		}
		else if (MOMLMisc.containsToken(strFormat, "phone")) {
			getCtrlView().setInputType(InputType.TYPE_CLASS_PHONE);
		}
		else if (MOMLMisc.containsToken(strFormat, "email")) {
			getCtrlView().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		}
		else if (MOMLMisc.containsToken(strFormat, "url")) {
			getCtrlView().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
		}
		else if (MOMLMisc.containsToken(strFormat, "text")) {
			getCtrlView().setInputType(InputType.TYPE_CLASS_TEXT);
		}
		else if (MOMLMisc.containsToken(strFormat, "textCapCharacters")) {
			getCtrlView().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		}
		else if (MOMLMisc.containsToken(strFormat, "textCapWords")) {
			getCtrlView().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		}
		else if (MOMLMisc.containsToken(strFormat, "none")) {
			if (getCtrlView().getKeyListener() != null) {
				getCtrlView().setKeyListener(null);
			}
		}

	}

	public void setTextShadow(String strTextShadow) {
		if (strTextShadow != null) {
			setAttrValue("textShadow", strTextShadow);
			
			int originalLines = getCtrlView().getLineCount();
			
			if (MOMLMisc.isNotEmpty(strTextShadow)) {
				int color = MOMLColor.parseColor(strTextShadow);
				// Radius and both offsets are the text size divided by 20, with a floor of 1px.
				// For example, a 30px font gives 1.5, and a 14px font gives 0.7, raised to 1.
				float radius = getCtrlView().getTextSize() / 20;
				radius = Math.max(radius, 1);
				getCtrlView().setShadowLayer(radius, radius, radius, color);
			}
			else {
				getCtrlView().setShadowLayer(0, 0, 0, Color.TRANSPARENT);
			}
			
			refreshLayoutForLines(originalLines);
		}
	}
	
	@Override
	public void updateImage(String attrName, Drawable dw, String localPath) {
		super.preUpdateImage(attrName, dw);

		// The background applied is the inherited defaultDw field, not the dw argument, between
		// the superclass pre- and post-update steps.
		getImgView().setBackgroundDrawable(defaultDw);
		
		super.postUpdateImage(attrName, localPath);
	}
}
