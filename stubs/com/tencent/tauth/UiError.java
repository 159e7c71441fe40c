/* Stand-in for com.tencent.tauth.UiError (QQ Connect SDK): the error of a login or share. */
package com.tencent.tauth;

public class UiError {
	public String errorMessage;
	public String errorDetail;
}
