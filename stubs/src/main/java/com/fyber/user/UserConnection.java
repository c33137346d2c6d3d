// Stand-in for the Fyber SDK 8 (not the real SDK): a user's connection.
package com.fyber.user;

public enum UserConnection {
    wifi,
    three_g
}
