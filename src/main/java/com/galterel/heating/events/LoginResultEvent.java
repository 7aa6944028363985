/*
 * Wraps one LoginResult for delivery; unlike most events here it extends no base event.
 */
package com.galterel.heating.events;

import com.galterel.heating.domain.LoginResult;

public class LoginResultEvent {

    private final LoginResult result;

    public LoginResultEvent(LoginResult loginResult) {
        this.result = loginResult;
    }

    public LoginResult getResult() {
        return result;
    }
}
