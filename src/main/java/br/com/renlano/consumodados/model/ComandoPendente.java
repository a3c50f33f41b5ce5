package br.com.renlano.consumodados.model;

import java.util.Date;

/**
 * One day's consumption, as the text still to be sent to the server.
 */
public class ComandoPendente {

    private long id;
    private Date data;
    private String comando;

    public long getId() {
        return id;
    }

    public void setId( long id ) {
        this.id = id;
    }

    public Date getData() {
        return data;
    }

    public void setData( Date data ) {
        this.data = data;
    }

    public String getComando() {
        return comando;
    }

    public void setComando( String comando ) {
        this.comando = comando;
    }
}
