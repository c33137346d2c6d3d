/*
 * record appends each call, name first and then its arguments, to one list shared by all threads.
 * of filters that list by name, and emitted narrows the NativeBridge.emit calls to one channel.
 * All access is synchronized on the class. clear empties the list, so a caller can start from no
 * recorded calls.
 */
package com.aldelia.host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * What reached the engine's native side: NativeBridge events and the plug-ins' native methods, as
 * the shadows in this package receive them.
 */
public final class EngineCalls {
    private static final List<Object[]> calls = new ArrayList<Object[]>();
    /**
     * When true, each call is also echoed to standard output as it is recorded.
     */
    static boolean print;

    public static synchronized void record(String name, Object... args) {
        // Slot 0 holds the name and the arguments follow, so of can match on call[0] and strip it
        // with copyOfRange.
        Object[] call = new Object[args.length + 1];
        call[0] = name;
        System.arraycopy(args, 0, call, 1, args.length);
        calls.add(call);
        if (print) {
            System.out.println("engine <- " + name + " " + Arrays.deepToString(args));
        }
    }

    /** The arguments of each call of that name, oldest first. */
    public static synchronized List<Object[]> of(String name) {
        List<Object[]> found = new ArrayList<Object[]>();
        for (Object[] call : calls) {
            if (call[0].equals(name)) {
                found.add(Arrays.copyOfRange(call, 1, call.length));
            }
        }
        return found;
    }

    /** The JSON text of each event emitted on that channel, oldest first. */
    public static synchronized List<String> emitted(String channel) {
        List<String> found = new ArrayList<String>();
        // In each recorded emit, args[0] is the channel and args[1] is the event.
        for (Object[] args : of("NativeBridge.emit")) {
            if (args[0].equals(channel)) {
                found.add((String) args[1]);
            }
        }
        return found;
    }

    static synchronized void clear() {
        calls.clear();
    }
}
