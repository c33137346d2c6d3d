// Stand-in for the Fyber SDK 8 (not the real SDK): a user's sexual orientation.
package com.fyber.user;

public enum UserSexualOrientation {
    straight,
    bisexual,
    gay,
    unknown
}
