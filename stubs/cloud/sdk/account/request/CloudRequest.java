// Stand-in for the account SDK's cloud.sdk.account.request.CloudRequest: the account SDK's SimpleRequest under another name.
package cloud.sdk.account.request;

import com.xiaomi.accountsdk.request.SimpleRequest;

public class CloudRequest extends SimpleRequest {
}
