/*
 * Carries an API call's outcome as a success flag, a message and an error code. The three-argument
 * constructor and both setters turn a null message or code into an empty string. As a result,
 * getMessage and getErrorCode never return null.
 */
package id.dorbedor.flo.model;

/**
 * Outcome of an API call. Java so Kotlin callers can use both {@code status.isSuccess} and
 * {@code status.isSuccess()}. The no-arg form means success.
 */
public class StatusResponse {
    private boolean success;
    private String message;
    private String errorCode;

    /**
     * Defaults to a success with an empty message and an empty error code.
     */
    public StatusResponse() {
        this(true, "", "");
    }

    public StatusResponse(boolean success, String message) {
        this(success, message, "");
    }

    /**
     * Both shorter constructors delegate here, so null handling sits in one place. For example,
     * new StatusResponse(false, null) yields message "" and errorCode "".
     */
    public StatusResponse(boolean success, String message, String errorCode) {
        this.success = success;
        this.message = message == null ? "" : message;
        this.errorCode = errorCode == null ? "" : errorCode;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message == null ? "" : message;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode == null ? "" : errorCode;
    }

    @Override
    public String toString() {
        return "StatusResponse(success=" + success + ", message=" + message + ", errorCode=" + errorCode + ")";
    }
}
