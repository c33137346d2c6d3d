// Stand-in for the Fyber SDK 8 (not the real SDK): a user's marital status.
package com.fyber.user;

public enum UserMaritalStatus {
    single,
    relationship,
    married,
    divorced,
    engaged
}
