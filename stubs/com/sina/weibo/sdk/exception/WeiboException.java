/* Stand-in for com.sina.weibo.sdk.exception.WeiboException (Weibo SDK): an error of the SDK. */
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
}
