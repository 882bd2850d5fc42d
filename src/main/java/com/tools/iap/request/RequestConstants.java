/*
 * Empty final class with no members.
 */
package com.tools.iap.request;

public final class RequestConstants {
}
