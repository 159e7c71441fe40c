/* Stand-in for com.tencent.tauth.IUiListener (QQ Connect SDK): result of a login or share, on the main thread. */
package com.tencent.tauth;

import org.json.JSONObject;

public interface IUiListener {
	void onComplete(JSONObject response);

	void onError(UiError error);

	void onCancel();
}
