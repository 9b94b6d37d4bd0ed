package com.telralor.game.ui.user.guideview;

/**
 * An exception thrown when error occurs in building guide view.
 */
class GuideException extends RuntimeException {

	private static final long serialVersionUID = 6208777692136933357L;

	private final String message;

	public GuideException() {
		this.message = "General error.";
	}

	public GuideException(final String message) {
		this.message = message;
	}

	@Override
	public String getMessage() {
		// Every message carries this prefix. The no-arg form gives "Build GuideFragment failed:
		// General error."
		return "Build GuideFragment failed: " + this.message;
	}

}
