package app.util;

/**
 * Texts shown to the user, and the status value the server sends on success.
 * Names that callers use for the same text are aliases, so each group holds one value.
 */
public final class Messages {

    public static final String NO_INTERNET = "No internet connection";
    public static final String NO_NETWORK = NO_INTERNET;

    /** The server's status on success. */
    public static final String SUCCESS = "success";
    public static final String SUCCESS_STATUS = SUCCESS;
    public static final String STATUS_SUCCESS = SUCCESS;

    public static final String NO_DATA = "No data found";
    public static final String NO_DATA_FOUND = NO_DATA;
    public static final String NO_TOPICS = "No topics found";
    public static final String NO_DOCUMENTS = "No documents found";

    public static final String SOMETHING_WENT_WRONG = "Something went wrong, please try again";
    public static final String GENERIC_ERROR = SOMETHING_WENT_WRONG;
    public static final String ERROR = SOMETHING_WENT_WRONG;
    public static final String ERROR_MESSAGE = SOMETHING_WENT_WRONG;
    public static final String SERVER_ERROR = SOMETHING_WENT_WRONG;
    public static final String FAILED = "Failed, please try again";

    private Messages() {
    }
}
