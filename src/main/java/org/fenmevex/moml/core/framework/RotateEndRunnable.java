/*
 * Ends a rotation by calling superFinishRotation on the animation held by the given listener.
 */
package org.fenmevex.moml.core.framework;

final class RotateEndRunnable implements Runnable {
	private RotateAnimationListener host;
	RotateEndRunnable(RotateAnimationListener host) {
		this.host = host;
	}
	@Override
	public final void run() {
		this.host.animation.superFinishRotation();
	}
}
