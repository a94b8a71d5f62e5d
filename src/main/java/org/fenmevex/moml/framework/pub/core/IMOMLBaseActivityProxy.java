package org.fenmevex.moml.framework.pub.core;

/**
 * Implemented by activities that host a MOMLView, so components can reach it from their userObj.
 */
public interface IMOMLBaseActivityProxy {
	MOMLView getMomlView();
}
