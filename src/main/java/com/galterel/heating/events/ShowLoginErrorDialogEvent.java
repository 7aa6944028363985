/*
 * Immutable request to show a login error dialog, posted on the event bus; LoginDialogActivity,
 * for one, passes the three values unchanged to DialogHelper.
 */
package com.galterel.heating.events;

/**
 * Asks the screen in front to show a login error dialog. Title and message are string resource
 * ids; showButton tells whether the dialog gets a button.
 */
public class ShowLoginErrorDialogEvent {

    private final int title;
    private final int message;
    private final boolean showButton;

    public ShowLoginErrorDialogEvent(int titleResId, int messageResId, boolean showButton) {
        this.title = titleResId;
        this.message = messageResId;
        this.showButton = showButton;
    }

    public int getTitle() {
        return title;
    }

    public int getMessage() {
        return message;
    }

    public boolean getShowButton() {
        return showButton;
    }
}
