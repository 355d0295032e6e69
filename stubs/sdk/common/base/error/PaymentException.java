// Stand-in for the payment SDK's error type.
package sdk.common.base.error;

public class PaymentException extends Exception {
}
