/*
 * Empty class with no members or behavior.
 */
package com.nortavo.platform.model;

public class WMGameInfo {

}
