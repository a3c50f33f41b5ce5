/*
 * Unchecked exception that only passes its message and cause on to RuntimeException, so callers
 * need not declare it.
 */
package br.com.renlano.consumodados.exceptions;

public class CustomRuntimeException extends RuntimeException {

    public CustomRuntimeException() {

    }

    public CustomRuntimeException( String message ) {
        super(message);
    }

    public CustomRuntimeException( String message, Throwable cause ) {
        super(message, cause);
    }

    public CustomRuntimeException( Throwable cause ) {
        super(cause);
    }
}
