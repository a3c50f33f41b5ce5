package br.com.renlano.consumodados.model;

/**
 * Server reply: status 1 with message "OK" means the message was accepted.
 */
public class Response {

    private int status;
    private String message;

    public int getStatus() {
        return status;
    }

    public void setStatus( int status ) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage( String message ) {
        this.message = message;
    }
}
