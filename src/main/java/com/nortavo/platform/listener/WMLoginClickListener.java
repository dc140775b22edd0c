/*
 * Empty class with no members or behavior.
 */
package com.nortavo.platform.listener;

public class WMLoginClickListener {

}
