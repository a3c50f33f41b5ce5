package br.com.renlano.consumodados.exceptions;

/**
 * Checked exception for failures talking to the consumption server, wrapping their cause.
 */
public class CustomException extends Exception {

    public CustomException( Throwable cause ) {
        super(cause);
    }
}
