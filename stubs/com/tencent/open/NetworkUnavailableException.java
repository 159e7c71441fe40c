/* Stand-in for com.tencent.open.NetworkUnavailableException (QQ Connect SDK): no network for an SDK request. */
package com.tencent.open;

public class NetworkUnavailableException extends Exception {
}
