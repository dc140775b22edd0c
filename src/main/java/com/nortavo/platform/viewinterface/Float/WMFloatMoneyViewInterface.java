/*
 * Empty interface; implementers have no methods to provide.
 */
package com.nortavo.platform.viewinterface.Float;

public interface WMFloatMoneyViewInterface {
}
