// Stand-in for the Playphone PSGN SDK (not the real SDK): the answer to an asynchronous call.
package com.playphone.psgn;

import java.util.HashMap;

public interface PSGNHandler {
    void onComplete(HashMap<String, Object> values);

    void onFail(HashMap<String, Object> values);
}
