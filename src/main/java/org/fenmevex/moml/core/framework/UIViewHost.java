/*
 * Each host reads its attributes from its parsed element and applies them in setMOMLAttribute: all
 * of them on the first run, then only the changed ones. It turns its layout value into pixel sizes
 * kept in ctrlLayoutValues, which its child hosts read for their percentages, so layout runs top
 * down. An event goes first to a handler registered under the full id, then to the script written
 * in the attribute of that event's name. Subclasses hook in through the protected methods for
 * defaults, image updates and the initial update.
 */
package org.fenmevex.moml.core.framework;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.fenmevex.moml.component.DefaultUIComponent;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.core.MOMLUIObject;
import org.fenmevex.moml.framework.pub.core.MOMLUIObjectHandler;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.pub.ui.MOMLUIContainer;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;
import org.fenmevex.moml.framework.util.MOMLMisc;

/**
 * The base of every UI element: its attributes, its place in the parent ("layout" = "x,y,w,h" in
 * pixels or %, "auto" for a size taken from the content), its default image and its events.
 */
public class UIViewHost extends MOMLUIFrameLayout implements MOMLUIObject {
	public UIElement uiElement;
	protected View ctrlView;
	/**
	 * Indexes 0-3 are x, y, width and height in pixels from the last invalidateMomlLayout; the
	 * index also serves as the axis number, 2 for width and 3 for height.
	 */
	protected float[] ctrlLayoutValues = new float[4];
	protected String layoutValue;
	protected boolean isInitialUpdated;
	protected Drawable defaultDw;
	protected ImgCache imgCache;
	protected String dataSourceId;
	/** The component of a registered UI element tag, if this element is one. */
	public DefaultUIComponent component;

	private final MOMLContext momlContext;
	/**
	 * Holds the names set by updateAttrValue or copyDeprecatedAttr since the last applyAttributes;
	 * until the first run ends, allAttrsChanged stands for every name.
	 */
	private final HashSet<String> changedAttrs = new HashSet<String>();
	private boolean allAttrsChanged = true;

	private static ObjectApiInfo objApiInfo;

	public UIViewHost(MOMLContext momlContext, MOMLUIFrameLayout parent, UIElement element) {
		super(momlContext.getActivity());
		this.momlContext = momlContext;
		this.uiElement = element;
		this.superView = parent;
		this.id = element.getAttrValue("id") == null ? "" : element.getAttrValue("id");
		this.imgCache = new ImgCache(this);
		// This reads through getAttrValue, so a missing layout attribute gives the default
		// "0,0,100%,100%".
		this.layoutValue = getAttrValue("layout");
	}

	public static ObjectApiInfo getObjectApiInfo() {
		if (objApiInfo == null) {
			objApiInfo = ObjectApiInfo.createObjectApiInfo("UIOBJECT", "1.0.0", "1.0.0", "", (ObjectApiInfo) null);
			objApiInfo.registerProperty("layout", null, "1.0.0", "1.0.0", "");
			objApiInfo.registerProperty("visible", null, "1.0.0", "1.0.0", "");
			objApiInfo.registerProperty("defaultImg", null, "1.0.0", "1.0.0", "");
		}
		return objApiInfo;
	}

	/**
	 * The nearest container, from the given frame up, that holds a loaded document.
	 */
	public static MOMLUIContainer findDocumentContainer(MOMLUIFrameLayout frame) {
		MOMLUIContainer last = null;
		// Walks up through superView and returns the first container that holds functions.
		// Otherwise last ends as the outermost container passed, and the result is null only when
		// no container lies on the path.
		for (MOMLUIFrameLayout f = frame; f != null; f = f.superView) {
			if (f instanceof MOMLUIContainer) {
				last = (MOMLUIContainer) f;
				if (last.getFunctions() != null) {
					return last;
				}
			}
		}
		return last;
	}

	public String getFullId() {
		// Ids are joined from the top host down: a host "main" inside a host "root", whose own
		// parent is not a host, gives "root.main".
		return superView instanceof UIViewHost ? ((UIViewHost) superView).getFullId() + "." + id : id;
	}

	public MOMLContext getMomlContext() {
		return momlContext;
	}

	public Context getWindowContext() {
		return momlContext.getActivity();
	}

	@Override
	public FrameLayout getFrameLayout() {
		return this;
	}

	@Override
	public String runScript(String script) {
		return new CommandExecutor(momlContext, new CallContext(this), null).execute(uiElement.getRelativePath(), script);
	}

	// ---- attributes

	protected String getDefaultAttrValue(String attrName) {
		return attrName.equals("layout") ? "0,0,100%,100%" : null;
	}

	/** The attribute as written, else its default, else "". */
	public String getAttrValue(String attrName) {
		String value = uiElement.getAttrValue(attrName);
		if (value == null) {
			value = getDefaultAttrValue(attrName);
		}
		// The result is never null, so callers can use equals on it directly; an attribute written
		// empty and a missing one look the same here.
		return value == null ? "" : value;
	}

	public void setAttrValue(String attrName, String value) {
		uiElement.setAttrValue(attrName, value);
	}

	/** Sets an attribute from script and applies it. */
	public void updateAttrValue(String attrName, String value) {
		setAttrValue(attrName, value);
		// Marking the name makes isUpdateNeedAttr true for that name alone in the next run.
		changedAttrs.add(attrName);
		applyAttributes();
	}

	/** Runs setMOMLAttribute for the attributes changed since the last run (all, the first time). */
	public void applyAttributes() {
		setMOMLAttribute();
		// The flags are reset only after the run, so a copyDeprecatedAttr called inside
		// setMOMLAttribute marks the new name as changed within the same run.
		allAttrsChanged = false;
		changedAttrs.clear();
	}

	protected boolean isUpdateNeedAttr(String attrName) {
		return allAttrsChanged || changedAttrs.contains(attrName);
	}

	/** A value written as {script} is the script's result. */
	public String getAttrScriptResult(String attrName) {
		String value = getAttrValue(attrName);
		// The length check keeps a lone "{" from being taken as script; "{}" runs an empty script.
		if (value.length() > 1 && value.startsWith("{") && value.endsWith("}")) {
			return runScript(value.substring(1, value.length() - 1));
		}
		return value;
	}

	protected String parseLayoutAttrScript(String attrName) {
		return getAttrScriptResult(attrName);
	}

	/** A document that still uses the old name gives its value to the new one. */
	protected void copyDeprecatedAttr(String oldName, String newName) {
		String value = uiElement.getAttrValue(oldName);
		// The old name is removed once it is moved, so a later run won't copy it again over a
		// value set under the new name.
		if (value != null && isUpdateNeedAttr(oldName)) {
			uiElement.getAttrs().remove(oldName);
			setAttrValue(newName, value);
			changedAttrs.add(newName);
		}
	}

	protected void setMOMLAttribute() {
		if (isUpdateNeedAttr("layout")) {
			layoutValue = parseLayoutAttrScript("layout");
			invalidateMomlLayout();
		}
		if (isUpdateNeedAttr("visible")) {
			// Only the exact text "false" hides the element, and any other value, empty included,
			// shows it; INVISIBLE keeps its space in the parent.
			setVisibility(getAttrScriptResult("visible").equals("false") ? View.INVISIBLE : View.VISIBLE);
		}
		if (isUpdateNeedAttr("defaultImg")) {
			setDefaultImg(parseLayoutAttrScript("defaultImg"));
		}
	}

	/** Bit 4: no touch listener. */
	protected int getFunctionCallType() {
		return (int) MOMLMisc.toFloat(getAttrValue("functionCallType"));
	}

	protected void setTouchListener(View view) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fireEvent("onClick");
			}
		});
	}

	// ---- layout

	/** 1: width from the content, 2: height, 3: both, 0: neither. */
	protected int getAutoSizeMode() {
		String[] v = layoutParts();
		// "0,0,auto,50" gives 1, and "0,0,auto,auto" gives 3.
		return (v[2].equals("auto") ? 1 : 0) | (v[3].equals("auto") ? 2 : 0);
	}

	private String[] layoutParts() {
		// Missing parts take their defaults and parts past the fourth are ignored: "10,20" gives
		// {"10","20","100%","100%"}.
		String[] parts = MOMLMisc.splitValues(MOMLMisc.isNotEmpty(layoutValue) ? layoutValue : "0,0,100%,100%");
		String[] v = { "0", "0", "100%", "100%" };
		System.arraycopy(parts, 0, v, 0, Math.min(4, parts.length));
		return v;
	}

	protected float getParentWidthRatio() {
		return 1f;
	}

	protected float getParentHeightRatio() {
		return 1f;
	}

	public float[] getMomlUpdateLayoutValues() {
		return ctrlLayoutValues;
	}

	private float parentSize(int axis) {
		if (superView instanceof UIViewHost) {
			return ((UIViewHost) superView).ctrlLayoutValues[axis];
		}
		// A top-level host is sized against the MOMLView; before that view is laid out its size is
		// 0, so the display size is used instead.
		View parent = momlContext.getView();
		int size = axis == 2 ? parent.getWidth() : parent.getHeight();
		if (size <= 0) {
			DisplayMetrics dm = getResources().getDisplayMetrics();
			size = axis == 2 ? dm.widthPixels : dm.heightPixels;
		}
		return size;
	}

	private float toLength(String value, int axis) {
		if (value.endsWith("%")) {
			// A percentage is taken of the parent's size on the same axis: "50%" of a
			// 720-pixel-wide parent gives 360.
			return parentSize(axis) * MOMLMisc.toFloat(value.substring(0, value.length() - 1)) / 100f;
		}
		// An unreadable value comes back from LengthUnit as -1 and is clamped to 0 here, as is any
		// other negative length.
		return Math.max(LengthUnit.toPixels(value, this), 0f);
	}

	/** The size of the content along axis 2 (width) or 3 (height). */
	public float getMOMLAutoSize(int axis) {
		View view = ctrlView != null ? ctrlView : this;
		int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		// When only the height is auto, the width is fixed to the computed width, so wrapped
		// content measures its real height; when both are auto the width is left free.
		int widthSpec = (getAutoSizeMode() & 1) == 0
				? View.MeasureSpec.makeMeasureSpec((int) ctrlLayoutValues[2], View.MeasureSpec.EXACTLY) : unspecified;
		view.measure(axis == 2 ? unspecified : widthSpec, unspecified);
		return axis == 2 ? view.getMeasuredWidth() : view.getMeasuredHeight();
	}

	/** Places the element in its parent by its layout values, then its children. */
	public void invalidateMomlLayout() {
		String[] v = layoutParts();
		int mode = getAutoSizeMode();
		ctrlLayoutValues[0] = toLength(v[0], 2);
		ctrlLayoutValues[1] = toLength(v[1], 3);
		// Fixed sizes are set before the measured ones, and the width before the height, because
		// measuring the height reads ctrlLayoutValues[2].
		if ((mode & 1) == 0) ctrlLayoutValues[2] = toLength(v[2], 2);
		if ((mode & 2) == 0) ctrlLayoutValues[3] = toLength(v[3], 3);
		if ((mode & 1) != 0) ctrlLayoutValues[2] = getMOMLAutoSize(2);
		if ((mode & 2) != 0) ctrlLayoutValues[3] = getMOMLAutoSize(3);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) ctrlLayoutValues[2], (int) ctrlLayoutValues[3]);
		lp.leftMargin = (int) ctrlLayoutValues[0];
		lp.topMargin = (int) ctrlLayoutValues[1];
		lp.gravity = Gravity.LEFT | Gravity.TOP;
		setLayoutParams(lp);
		onRatioChanged();
		// Children are laid out only after this host has its new sizes, since their percentages
		// read this host's ctrlLayoutValues.
		for (UIViewHost child : getChildHosts()) {
			child.invalidateMomlLayout();
		}
	}

	public void onRatioChanged() {
	}

	/** After an image or text changes, an element sized by its content is laid out again. */
	protected void initAutoWidthHeight(View view) {
		if (getAutoSizeMode() != 0) {
			invalidateMomlLayout();
		}
	}

	protected String addTextAlignDefault(String textAlign) {
		return textAlign;
	}

	/** Sets the gravity of a TextView from '|'-separated tokens; false when none is known. */
	protected boolean setViewAlign(String align, View view) {
		align = addTextAlignDefault(align == null ? "" : align);
		// Tokens combine by OR: "left|vCenter" gives LEFT | CENTER_VERTICAL, and "center" alone
		// sets both axes.
		String[] names = { "left", "right", "hCenter", "top", "bottom", "vCenter", "center" };
		int[] gravities = { Gravity.LEFT, Gravity.RIGHT, Gravity.CENTER_HORIZONTAL, Gravity.TOP, Gravity.BOTTOM,
				Gravity.CENTER_VERTICAL, Gravity.CENTER };
		int gravity = 0;
		for (int i = 0; i < names.length; i++) {
			if (MOMLMisc.containsToken(align, names[i])) {
				gravity |= gravities[i];
			}
		}
		if (gravity == 0) {
			return false;
		}
		if (view instanceof TextView) {
			((TextView) view).setGravity(gravity);
		}
		return true;
	}

	// ---- images

	public View getImgView() {
		return this;
	}

	public View getCtrlView() {
		return ctrlView;
	}

	public void setDefaultImg(String src) {
		setAttrValue("defaultImg", src);
		// The source is resolved against the document's folder, so a relative name is read from
		// beside the document.
		String path = MOMLMisc.resolvePath(uiElement.getRelativePath(), src);
		if (!MOMLMisc.isNotEmpty(path)) {
			defaultDw = null;
			getImgView().setBackgroundDrawable(null);
			return;
		}
		// The size requested is the one from the last layout pass; before any pass both values are
		// 0.
		imgCache.getImg(momlContext, path, "defaultImg", (int) ctrlLayoutValues[2], (int) ctrlLayoutValues[3], "SHOW");
	}

	protected void requestImageLoading() {
		if (MOMLMisc.isNotEmpty(getAttrValue("defaultImg"))) {
			setDefaultImg(getAttrScriptResult("defaultImg"));
		}
	}

	public void updateImage(String key, Drawable drawable, String path) {
		preUpdateImage(key, drawable);
		// For any key other than "defaultImg", the background is set again to the default image
		// already held.
		getImgView().setBackgroundDrawable(defaultDw);
		postUpdateImage(key, path);
	}

	protected void preUpdateImage(String key, Drawable drawable) {
		if (key.equals("defaultImg")) {
			defaultDw = drawable;
		}
	}

	protected void postUpdateImage(String key, String path) {
		invalidate();
	}

	// ---- life

	protected void onInitialUpdate() {
		invalidateMomlLayout();
	}

	/** Called once the document holding the element is made: onInitialUpdate, then onShow. */
	public void initialUpdate() {
		onInitialUpdate();
		isInitialUpdated = true;
		if (component != null) {
			component.onInitialUpdate();
		}
		fireEvent("onShow");
	}

	public void setDataSource(CallContext callContext, String dataSource) {
		dataSourceId = MOMLMisc.isNotEmpty(dataSource) ? dataSource : null;
	}

	/**
	 * The handler registered for the element's full id answers first; unless it answers "true",
	 * the element's attribute of that name runs as script.
	 */
	public String fireEvent(String eventName) {
		MOMLUIObjectHandler handler = momlContext.getUIObjectHandler(getFullId());
		// Only the exact answer "true" stops the event; any other answer, or having no handler,
		// lets the script run.
		if (handler != null && "true".equals(handler.onEvent(this, eventName))) {
			return "true";
		}
		// This reads the element directly, so an event has no default script; the script's result
		// is returned, or "" when there is no script.
		String script = uiElement.getAttrValue(eventName);
		return MOMLMisc.isNotEmpty(script) ? runScript(script) : "";
	}

	public void destroyView() {
		imgCache.removeImg("defaultImg");
	}

	public List<UIViewHost> getChildHosts() {
		ArrayList<UIViewHost> hosts = new ArrayList<UIViewHost>();
		for (int i = 0; i < getChildCount(); i++) {
			// Only direct children that are hosts are listed, so a component's view added to this
			// host is skipped.
			if (getChildAt(i) instanceof UIViewHost) {
				hosts.add((UIViewHost) getChildAt(i));
			}
		}
		return hosts;
	}
}
