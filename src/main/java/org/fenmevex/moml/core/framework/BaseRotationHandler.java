package org.fenmevex.moml.core.framework;

/**
 * Marks a rotation in progress; a start during a rotation resets it instead. The finish notifies
 * the owner and clears both flags.
 */
class BaseRotationHandler implements RotationHandler {
	private ScreenRotator owner;

	BaseRotationHandler(ScreenRotator owner) {
		this.owner = owner;
	}

	@Override
	public void startRotation(int orientation) {
		boolean busy = owner.rotating || owner.finishing;
		owner.rotating = !busy;
		owner.finishing = false;
	}

	@Override
	public void finishRotation() {
		owner.onFinishRotation();
		owner.rotating = false;
		owner.finishing = false;
	}
}
