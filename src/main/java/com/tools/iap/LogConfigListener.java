/*
 * Empty marker interface taken by the LogConfig constructor; it declares no methods.
 */
package com.tools.iap;

public interface LogConfigListener {

}
