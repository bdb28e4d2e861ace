// Stand-in for the Weixin open SDK (com.tencent.mm.sdk.modelmsg.WXMediaMessage): the shared message.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	/** What a message carries: a web page or an image. */
	public interface IMediaObject {
	}
}
