/*
 * Collects the ShadowLog entries for one tag into a fresh list of message strings, so tests can
 * compare them by plain list equality.
 */
package com.aldelia.plugin;

import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** The messages written to android.util.Log under a tag, oldest first: what a stand-in SDK was given. */
final class Logged {
    static List<String> of(String tag) {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }
}
