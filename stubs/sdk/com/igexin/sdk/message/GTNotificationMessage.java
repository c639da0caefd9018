package com.igexin.sdk.message;

/**
 * Stand-in for the push SDK's notification message.
 */
public class GTNotificationMessage {
    /**
     * Only title and content are kept here, while the push SDK's class also carries task and
     * message ids.
     */
    private final String title;
    private final String content;

    public GTNotificationMessage(String title, String content) {
        this.title = title;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
