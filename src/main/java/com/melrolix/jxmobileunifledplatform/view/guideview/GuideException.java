package com.melrolix.jxmobileunifledplatform.view.guideview;

/**
 * Unchecked. getMessage always adds the prefix "Build GuideFragment failed: ".
 */
class GuideException extends RuntimeException {

    private static final long serialVersionUID = 6208777692136933357L;

    /**
     * Kept here because the superclass message is never set; getMessage builds its text from this
     * field.
     */
    private final String detailMessage;

    /**
     * Create an exception with a general error message.
     */
    public GuideException() {
        this.detailMessage = "General error.";
    }

    /**
     * Create an exception with the specified detail message.
     */
    public GuideException(String detailMessage) {
        this.detailMessage = detailMessage;
    }

    @Override
    public String getMessage() {
        return "Build GuideFragment failed: " + detailMessage;
    }
}
