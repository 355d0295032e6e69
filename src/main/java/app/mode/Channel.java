package app.mode;

/**
 * Ways an invitation is sent; value is the name the share server uses.
 */
public enum Channel
{
    CHANNEL_FAMILY("family"),
    CHANNEL_SUGGESTION("suggestion"),
    CHANNEL_QR_CODE("qrcode"),
    CHANNEL_CONTACT("contact"),
    CHANNEL_WECHAT("wechat"),
    CHANNEL_SEARCH("search");

    public final String value;

    Channel(String value)
    {
        this.value = value;
    }

    /**
     * Null for a value the server sent that no channel has.
     */
    public static Channel fromValue(String value)
    {
        for (Channel channel : values())
        {
            if (channel.value.equals(value))
            {
                return channel;
            }
        }
        return null;
    }
}
