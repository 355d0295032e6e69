package results;

/**
 * How a trusted device task ended.
 */
public enum TaskResult {
    OK,
    /** The account's service token was refused: the user confirms the password again. */
    TOKEN_INVALID,
    FAILED
}
