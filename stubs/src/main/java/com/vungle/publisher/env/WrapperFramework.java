// Stand-in for the Vungle SDK (not the real SDK): the wrapper framework a plug-in reports.
package com.vungle.publisher.env;

public enum WrapperFramework {
    /**
     * Only cocos2dx exists here; Vungle's enum lists more frameworks.
     */
    cocos2dx
}
