// Stand-in for the Facebook SDK (not the real SDK): a finished login.
package com.facebook.login;

/**
 * Empty in this stub; the SDK's LoginResult carries the access token.
 */
public class LoginResult {
}
