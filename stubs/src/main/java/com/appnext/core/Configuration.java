// Stand-in for the Appnext SDK (not the real SDK): the settings every ad format takes, kept as given.
package com.appnext.core;

/**
 * Settings are only stored; no stub ad reads them, unlike the real SDK.
 */
public class Configuration {
    public String buttonText;
    public String buttonColor;
    public String categories;
    public String postback;
    public boolean backButtonCanClose;

    public void setButtonText(String text) {
        buttonText = text;
    }

    public void setButtonColor(String color) {
        buttonColor = color;
    }

    public void setCategories(String categories) {
        this.categories = categories;
    }

    public void setPostback(String postback) {
        this.postback = postback;
    }

    public void setBackButtonCanClose(boolean canClose) {
        backButtonCanClose = canClose;
    }
}
