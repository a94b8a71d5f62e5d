package org.fenmevex.moml.framework.pub.ui;

import android.text.style.URLSpan;
import android.view.View;

import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.util.MOMLMisc;

/**
 * A link detected in a label's text. A tap runs the label's onClickLink script, or, without one,
 * opens the URL as a URLSpan does.
 */
public class MOMLURLSpan extends URLSpan {
	private final String onClickLink;
	private final MOMLUILabel label;

	public MOMLURLSpan(String url, String onClickLink, MOMLUILabel label) {
		super(url);
		this.onClickLink = onClickLink;
		this.label = label;
	}

	@Override
	public void onClick(View widget) {
		if (MOMLMisc.isNotEmpty(onClickLink)) {
			// The script reads the tapped URL as userVariable.linkUrl.
			MOMLContext.userVariables.put("linkUrl", getURL());
			label.runScript(onClickLink);
		} else {
			super.onClick(widget);
		}
	}
}
