package br.com.renlano.homelockapp.classes;

/**
 * Spinner entry: an id and the description the spinner shows.
 */
public class ItemSpinner {

    private final int id;
    private final String descricao;

    public ItemSpinner(int id, String descricao) {
        this.id = id;
        this.descricao = descricao;
    }

    public int getId() {
        return id;
    }

    @Override
    public String toString() {
        return descricao;
    }
}
