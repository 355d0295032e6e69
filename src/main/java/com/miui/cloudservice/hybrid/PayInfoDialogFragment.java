/*
 * Shows an order payment sheet built from two JSON strings passed as arguments: the order details
 * and the user's channel and balance data. onCreate parses them into a PayOrderInfo, and
 * onCreateDialog then fills the title, fee, a single-choice list of channels and a balance switch
 * from it. The switch and confirm button get listeners that call back into this fragment to
 * relabel the button, and to pay, report and dismiss. The static show method is the entry point
 * that packs the arguments.
 */
package com.miui.cloudservice.hybrid;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.miui.cloudservice.R;
import com.miui.cloudservice.hybrid.PayOrderInfo.PayChannel;
import com.miui.cloudservice.stat.StatReporter;

import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

import miui.cloud.common.XLogger;
import miuix.appcompat.app.AlertDialog;
import miuix.slidingwidget.widget.SlidingButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayInfoDialogFragment extends DialogFragment {
    /**
     * Set in onCreate from the arguments; stays null if parsing fails.
     */
    PayOrderInfo orderInfo;
    /**
     * The raw order string, passed unchanged to the payment handler.
     */
    String order;

    private static class ChannelAdapter extends BaseAdapter {
        private final List<PayChannel> channels;
        private final String defaultChannel;

        public ChannelAdapter(List<PayChannel> channels, String defaultChannel) {
            this.channels = channels;
            this.defaultChannel = defaultChannel;
        }

        // First channel that is either the last used one or WeChat Pay
        public int findSelectedPosition() {
            // Scans in list order and stops at the first match, so with channels ALIPAY, WXPAY, X
            // and a default of X the result is 1, not 2. Returns 0 when nothing matches, including
            // for an empty list.
            for (int i = 0; i < this.channels.size(); i++) {
                PayChannel channel = this.channels.get(i);
                if (channel.type.equals(this.defaultChannel) || channel.type.equals("WXPAY")) {
                    return i;
                }
            }
            return 0;
        }

        public int getCount() {
            return this.channels.size();
        }

        public PayChannel getItem(int position) {
            return this.channels.get(position);
        }

        public long getItemId(int position) {
            return (long) position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are recycled: a new row is inflated only when none is offered, and every
                // row is refilled from its channel.
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.pay_channel_item_layout, parent, false);
            }
            // The row layout's root must be a PayInfoChannelItemView or this cast fails.
            PayInfoChannelItemView channelItem = (PayInfoChannelItemView) convertView;
            PayChannel channel = getItem(position);
            channelItem.setTitle(channel.title);
            channelItem.setIcon(channel.iconUrl);
            return convertView;
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.order = getArguments().getString("order");
        String rawOrderInfo = getArguments().getString("order_extra");
        String channelsInfo = getArguments().getString("channels_info");
        try {
            this.orderInfo = parseOrderInfo(rawOrderInfo, channelsInfo);
        } catch (JSONException e) {
            XLogger.loge(e);
            setShowsDialog(false);
            getFragmentManager().beginTransaction().remove(this).commit();
        }
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.setCanceledOnTouchOutside(false);
        boolean hasBalance = false;
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.pay_info_list_layout, null);
        dialog.setView(contentView);
        ImageView closeBtn = (ImageView) contentView.findViewById(R.id.pay_close);
        TextView orderTitle = (TextView) contentView.findViewById(R.id.pay_orderTitle);
        TextView orderFee = (TextView) contentView.findViewById(R.id.pay_orderFee);
        ListView channelList = (ListView) contentView.findViewById(R.id.pay_channel_list);
        LinearLayout mibiBalanceLayout = (LinearLayout) contentView.findViewById(R.id.mibi_balance_layout);
        TextView mibiBalanceTitle = (TextView) contentView.findViewById(R.id.mibi_balance_title);
        SlidingButton mibiBalanceSb = (SlidingButton) contentView.findViewById(R.id.mibi_balance_sb);
        Button confirmBtn = (Button) contentView.findViewById(R.id.pay_confirm_btn);
        closeBtn.setOnClickListener(new DismissClickListener(this));
        orderTitle.setText(this.orderInfo.orderTitle);
        // The fee text is the currency symbol followed by the formatted amount, so an amount of
        // 1250 shows as the symbol plus 12.5.
        orderFee.setText(getCurrencySymbol(this.orderInfo.currencyCode) + formatAmount(this.orderInfo.amount));
        ChannelAdapter adapter = new ChannelAdapter(this.orderInfo.channels, this.orderInfo.defaultChannel);
        channelList.setAdapter(adapter);
        // Preselects the default or WXPAY channel so the confirm listener has a checked position
        // to read.
        channelList.setItemChecked(adapter.findSelectedPosition(), true);
        // Only a positive balance shows the balance row; zero or a negative value hides it and
        // leaves the switch off.
        if (this.orderInfo.balance > 0) {
            hasBalance = true;
        }
        mibiBalanceLayout.setVisibility(hasBalance ? View.VISIBLE : View.GONE);
        mibiBalanceTitle.setText(String.format(getResources().getString(R.string.pay_info_dialog_mibi_balance_prefix), formatAmount(this.orderInfo.balance)));
        // The switch is set before its listener is attached, so this initial state does not fire
        // the listener; the label is set directly a few lines below instead.
        mibiBalanceSb.setChecked(hasBalance);
        mibiBalanceSb.setOnCheckedChangeListener(new BalanceCheckedListener(this, confirmBtn, mibiBalanceSb));
        confirmBtn.setText(buildConfirmButtonText(mibiBalanceSb.isChecked()));
        confirmBtn.setOnClickListener(new PayConfirmClickListener(this, channelList, mibiBalanceSb, hasBalance));
        dialog.setOnShowListener(new DialogShowListener(this));
        return dialog;
    }

    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // Clears the padding of the container around the custom view so the inflated layout
        // reaches the dialog's edges.
        if (dialog != null) {
            ((View) dialog.findViewById(android.R.id.custom).getParent()).setPaddingRelative(0, 0, 0, 0);
        }
    }

    // Amount still to pay after optionally deducting the balance
    private long calculateRemaining(boolean useBalance) {
        long amount = this.orderInfo.amount;
        // A negative balance, or one the user chose not to use, counts as zero. With amount 1000
        // and balance 300 the result is 700; with balance 1500 it is 0, never negative.
        long balance = Math.max(useBalance ? this.orderInfo.balance : 0, 0);
        return balance < amount ? amount - balance : 0;
    }

    private PayOrderInfo parseOrderInfo(String rawOrderInfo, String channelsInfo) throws JSONException {
        int i;
        JSONObject orderJson = new JSONObject(rawOrderInfo);
        String orderTitle = orderJson.getString("orderTitle");
        String currencyCode = orderJson.getString("orderCurrencyCode");
        long amount = orderJson.getLong("orderFee");
        JSONArray supportChannels = orderJson.getJSONArray("channels");
        List<String> channelTypes = new ArrayList<>();
        // Collects the channel types the order accepts; they act only as a filter on totalData.
        for (i = 0; i < supportChannels.length(); i++) {
            channelTypes.add(supportChannels.getString(i));
        }
        JSONObject channelsJson = new JSONObject(channelsInfo);
        String defaultChannel = channelsJson.getString("lastCPT");
        long balance = channelsJson.getJSONObject("accountData").getLong("balance");
        JSONArray totalData = channelsJson.getJSONArray("totalData");
        List<PayChannel> channels = new ArrayList<>();
        for (i = 0; i < totalData.length(); i++) {
            JSONObject channelJson = totalData.getJSONObject(i);
            String channelType = channelJson.getString("type");
            String channelTitle = channelJson.getString("title");
            String channelIconUrl = channelJson.getString("iconUrl");
            // Keeps only channels that appear in both lists, in totalData order, so for order
            // channels WXPAY and totalData ALIPAY, WXPAY only WXPAY is kept. Any missing key
            // throws JSONException, which onCreate handles.
            if (channelTypes.contains(channelType)) {
                channels.add(new PayChannel(channelType, channelTitle, channelIconUrl));
            }
        }
        return new PayOrderInfo(amount, currencyCode, orderTitle, balance, defaultChannel, channels);
    }

    final void reportConfirm(String channel, boolean balanceAvailable, boolean useBalance) {
        StatReporter.recordEventWithStat("category_pay", "pay_v2_confirm", new PayConfirmStats(this, channel, balanceAvailable, useBalance));
    }

    String buildConfirmButtonText(boolean useBalance) {
        // The label carries what is left after the balance, so with amount 1000, balance 300 and
        // the switch on it shows the symbol and 7.
        return String.format(getResources().getString(R.string.pay_info_dialog_confirm_to_pay), getCurrencySymbol(this.orderInfo.currencyCode) + formatAmount(calculateRemaining(useBalance)));
    }

    private String getCurrencySymbol(String currencyCode) {
        // Currency.getInstance throws IllegalArgumentException for a code that is not a valid ISO
        // 4217 code.
        return Currency.getInstance(currencyCode).getSymbol();
    }

    private String formatAmount(long amount) {
        // Amounts are divided by 100. Whole results drop the decimals, so 1200 gives 12, while
        // 1250 goes through double and gives 12.5, and 1205 gives 12.05.
        if (amount % 100 == 0) {
            return String.valueOf(amount / 100);
        }
        return String.valueOf(Long.valueOf(amount).doubleValue() / 100.0d);
    }

    /**
     * The keys put here are the ones onCreate reads back; the class simple name serves as the
     * fragment tag.
     */
    public static void show(String order, String rawOrderInfo, String channelsInfo, FragmentManager manager) {
        DialogFragment dialog = new PayInfoDialogFragment();
        Bundle args = new Bundle();
        args.putString("order", order);
        args.putString("order_extra", rawOrderInfo);
        args.putString("channels_info", channelsInfo);
        dialog.setArguments(args);
        dialog.show(manager, PayInfoDialogFragment.class.getSimpleName());
    }
}
