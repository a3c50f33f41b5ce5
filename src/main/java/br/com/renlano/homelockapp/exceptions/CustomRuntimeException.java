package br.com.renlano.homelockapp.exceptions;

/**
 * Unchecked, so callers need not declare it; the four constructors pass the message and cause
 * straight to RuntimeException unchanged.
 */
public class CustomRuntimeException extends RuntimeException {

    /**
     * Instantiates a new Custom runtime exception.
     */
    public CustomRuntimeException () {
        super();
    }

    /**
     * Instantiates a new Custom runtime exception.
     *
     * @param message the message
     */
    public CustomRuntimeException (String message) {
        super(message);
    }

    /**
     * Instantiates a new Custom runtime exception.
     *
     * @param message   the message
     * @param throwable the throwable
     */
    public CustomRuntimeException (String message, Throwable throwable) {
        super(message, throwable);
    }

    /**
     * Instantiates a new Custom runtime exception.
     *
     * @param throwable the throwable
     */
    public CustomRuntimeException (Throwable throwable) {
        super(throwable);
    }
}
