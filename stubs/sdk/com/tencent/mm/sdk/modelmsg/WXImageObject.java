// Stand-in for the Weixin open SDK (com.tencent.mm.sdk.modelmsg.WXImageObject): a shared image.
package com.tencent.mm.sdk.modelmsg;

public class WXImageObject implements WXMediaMessage.IMediaObject {

	public byte[] imageData;
}
