// Stand-in for the Fyber SDK 8 (not the real SDK): a user's ethnicity.
package com.fyber.user;

public enum UserEthnicity {
    asian,
    black,
    hispanic,
    indian,
    middle_eastern,
    native_american,
    pacific_islander,
    white,
    other
}
