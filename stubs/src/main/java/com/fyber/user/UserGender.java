// Stand-in for the Fyber SDK 8 (not the real SDK): a user's gender.
package com.fyber.user;

public enum UserGender {
    male,
    female,
    other
}
