/*
 * Final fields holding one order for the pay dialog: amount and balance in the same hundredths
 * units, the currency code, title, last used channel type and the channels the user can pick from.
 */
package com.miui.cloudservice.hybrid;

import java.util.List;

public class PayOrderInfo {
    public final long amount;
    public final String currencyCode;
    public final String orderTitle;
    public final long balance;
    public final String defaultChannel;
    public final List<PayChannel> channels;

    public PayOrderInfo(long amount, String currencyCode, String orderTitle, long balance, String defaultChannel, List<PayChannel> channels) {
        this.amount = amount;
        this.currencyCode = currencyCode;
        this.orderTitle = orderTitle;
        this.balance = balance;
        this.defaultChannel = defaultChannel;
        this.channels = channels;
    }

    public static class PayChannel {
        public final String type;
        public final String title;
        public final String iconUrl;

        public PayChannel(String type, String title, String iconUrl) {
            this.type = type;
            this.title = title;
            // The payload value is appended to a fixed download base address, so it must be a path
            // relative to that server rather than a full address.
            this.iconUrl = "http://file.market.vendor-b.example/mfc/download/" + iconUrl;
        }
    }
}
