// Stand-in for SOOMLA Grow (not the real SDK): the social providers and actions that Highway reports.
package com.soomla.highway.lite;

public final class Social {
    public enum Provider {
        FACEBOOK, FOURSQUARE, GOOGLE, LINKEDIN, MYSPACE, TWITTER, YAHOO, SALESFORCE, YAMMER, RUNKEEPER, INSTAGRAM, FLICKR
    }

    public enum ActionType {
        UPDATE_STATUS, UPDATE_STORY, UPLOAD_IMAGE, GET_CONTACTS, GET_FEED
    }

    private Social() {
    }
}
