/* Stand-in for com.tencent.mm.sdk.openapi.WXMediaMessage (WeChat SDK): the message of a share. */
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
	public IMediaObject mediaObject;
	public String title;
	public String description;
	public byte[] thumbData;

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}

	/** What a message carries (a web page, ...). */
	public interface IMediaObject {
	}
}
