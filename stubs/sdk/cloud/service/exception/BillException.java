// Stand-in for the maker's SDK exception sdk.cloud.service.exception.BillException: the cloud service refused the request for an unpaid bill.
package sdk.cloud.service.exception;

public class BillException extends Exception {
    public BillException(String message) {
        super(message);
    }

    public BillException(String message, Throwable cause) {
        super(message, cause);
    }
}
