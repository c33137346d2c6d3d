/*
 * Declares an empty class with no fields or methods.
 */
package com.aldelia.plugin;

public class PluginShareListener {

}
