/*
 * Value holder with final fields for one order's payment data: fee, currency code, title, balance,
 * the last used channel type and the offered channels.
 */
package com.miui.cloudservice.hybrid;

import java.util.List;

public class PayInfo {
    public static class PayChannel {
        public final String type;
        public final String title;
        public final String iconUrl;

        public PayChannel(String type, String title, String iconUrl) {
            this.type = type;
            this.title = title;
            // iconUrl is the given value prefixed with a fixed download base URL, so callers pass
            // only the trailing part; a null argument becomes the text null.
            this.iconUrl = "http://file.market.vendor.example/mfc/download/" + iconUrl;
        }
    }

    public final long orderFee;
    public final String orderCurrencyCode;
    public final String orderTitle;
    public final long mibiBalance;
    public final String lastPayChannelType;
    public final List<PayChannel> channels;

    public PayInfo(
            long orderFee,
            String orderCurrencyCode,
            String orderTitle,
            long mibiBalance,
            String lastPayChannelType,
            List<PayChannel> channels) {
        this.orderFee = orderFee;
        this.orderCurrencyCode = orderCurrencyCode;
        this.orderTitle = orderTitle;
        this.mibiBalance = mibiBalance;
        this.lastPayChannelType = lastPayChannelType;
        this.channels = channels;
    }
}
