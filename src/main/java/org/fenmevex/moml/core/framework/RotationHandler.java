package org.fenmevex.moml.core.framework;

/**
 * Covers a change of screen orientation: started with the new orientation (quarter turns 0-3),
 * finished once the view is laid out again.
 */
interface RotationHandler {
	void startRotation(int orientation);

	void finishRotation();
}
