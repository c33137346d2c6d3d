// Stand-in for the Fyber SDK 8 (not the real SDK): a user's education.
package com.fyber.user;

public enum UserEducation {
    other,
    none,
    high_school,
    in_college,
    some_college,
    associates,
    bachelors,
    masters,
    doctorate
}
