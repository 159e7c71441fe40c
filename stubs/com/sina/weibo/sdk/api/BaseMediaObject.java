/* Stand-in for com.sina.weibo.sdk.api.BaseMediaObject (Weibo SDK): what a share message carries. */
package com.sina.weibo.sdk.api;

public abstract class BaseMediaObject {
}
