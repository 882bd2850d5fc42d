/*
 * Empty interface that RequestExecutor implements.
 */
package com.tools.iap.request;

public interface RequestTag {
}
