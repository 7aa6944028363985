package com.galterel.heating.domain;

/**
 * Result of login, useful to show if user has to re-sign in, or not.
 */
public enum LoginResult {

  /**
   * Login was ok.
   */
  LOGIN_RESULT_OK,
  /**
   * Login was not ok, but wrong credentials are not yet known.
   */
  LOGIN_RESULT_NOT_OK,
  /**
   * Login was not ok, and wrong credentials are deleted.
   */
  LOGIN_RESULT_NEED_CREDENTIALS
}
