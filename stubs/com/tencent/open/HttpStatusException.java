/* Stand-in for com.tencent.open.HttpStatusException (QQ Connect SDK): an HTTP error status of an SDK request. */
package com.tencent.open;

public class HttpStatusException extends Exception {
}
