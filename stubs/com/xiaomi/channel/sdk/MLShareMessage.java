// Stand-in for the MiLiao share SDK's message.
package com.xiaomi.channel.sdk;

public class MLShareMessage {
    public String title;
    public String text;
    public MLImgObj imgObj;
    public String url;
}
