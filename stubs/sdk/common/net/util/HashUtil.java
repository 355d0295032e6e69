// Stand-in for the cloud SDK's sdk.common.net.util.HashUtil: HashUtils under another name.
package sdk.common.net.util;

public class HashUtil extends vendor.cloud.common.hash.HashUtils {
}
