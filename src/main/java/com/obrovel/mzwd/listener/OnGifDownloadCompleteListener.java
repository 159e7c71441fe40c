package com.obrovel.mzwd.listener;

/**
 * Gif下载完成监听器，在主线程回调
 */
public interface OnGifDownloadCompleteListener {

	/**
	 * @param gifByte 下载到的数据，失败时为 null
	 */
	void onComplete(byte[] gifByte);
}
