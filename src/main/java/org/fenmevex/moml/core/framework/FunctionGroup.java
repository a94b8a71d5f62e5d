package org.fenmevex.moml.core.framework;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of one FUNCTION, run in order.
 */
public class FunctionGroup {
	public final List<FunctionItem> items = new ArrayList<FunctionItem>();
}
