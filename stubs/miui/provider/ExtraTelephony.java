// Stand-in for the maker's telephony provider additions (private addresses, SIM cards) of the mms-sms provider.
package miui.provider;

import android.net.Uri;

public class ExtraTelephony {

    public static class PrivateAddresses {
        public static final Uri CONTENT_URI = Uri.parse("content://mms-sms/private-addresses");
    }

    public static class SimCards {
        public static final Uri CONTENT_URI = Uri.parse("content://mms-sms/sim-cards");
    }
}
