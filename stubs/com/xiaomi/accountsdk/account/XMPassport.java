// Stand-in for the account SDK's passport client com.xiaomi.accountsdk.account.XMPassport: USE_PREVIEW
// tells whether the account uses the preview (staging) servers; there are none here.
package com.xiaomi.accountsdk.account;

import com.xiaomi.micloudsdk.utils.MiCloudConstants;

public class XMPassport {
    public static final boolean USE_PREVIEW = MiCloudConstants.USE_PREVIEW;
}
