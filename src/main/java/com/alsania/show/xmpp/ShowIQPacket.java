/*
 * An IQ packet whose child element is a request element in the jabber:iq:showspace namespace,
 * wrapping the body text. The body constructor rejects null or empty text and marks the packet as
 * SET.
 */
package com.alsania.show.xmpp;

import android.text.TextUtils;

import org.jivesoftware.smack.packet.IQ;

public class ShowIQPacket extends IQ
{
    private String body;

    public ShowIQPacket()
    {
    }

    public ShowIQPacket(String body)
    {
        if (TextUtils.isEmpty(body)) {
            throw new RuntimeException("body is empty");
        }
        this.body = body;
        super.setType(IQ.Type.SET);
    }

    @Override
    public String getChildElementXML()
    {
        StringBuilder sb = new StringBuilder();
        // The body is inserted as it is, without escaping, which is why sendAndWait wraps the
        // payload in CDATA.
        sb.append("<").append("request").append(" xmlns=\"").append("jabber:iq:showspace").append("\">").append(this.body).append("</request>");
        return sb.toString();
    }
}
