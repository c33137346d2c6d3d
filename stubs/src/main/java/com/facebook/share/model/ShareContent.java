// Stand-in for the Facebook SDK (not the real SDK): what is shared.
package com.facebook.share.model;

public abstract class ShareContent {
}
