/*
 * Three strings at JCE tags 0 to 2, which PushDispatcher turns into a notification's title and
 * text and into the extras of its intent.
 */
package com.tencent.android.tpush.service.channel.protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Message pushed by the server (command 4).
 */
public class PushMessage extends JceStruct {
    public String title = "";
    public String content = "";
    public String url = "";

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(title, 0);
        out.write(content, 1);
        out.write(url, 2);
    }

    @Override
    public void readFrom(JceInputStream in) {
        // A tag that is absent yields the empty default.
        title = in.read("", 0);
        content = in.read("", 1);
        url = in.read("", 2);
    }
}
