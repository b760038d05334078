package errors;

/**
 * The server already holds the APK (409 on the upload URL request).
 */
public class AlreadyUploadedException extends ApiException {
    public AlreadyUploadedException() {
        super(409, "APK already uploaded.");
    }
}
