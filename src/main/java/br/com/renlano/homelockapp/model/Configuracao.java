/*
 * Keeps a single settings row in the HOMELOCKAPP database: setting the flag writes it at once, and
 * loading falls back to a default object when no row exists.
 */
package br.com.renlano.homelockapp.model;

import br.com.renlano.homelockapp.interfaces.SelectableObject;

import com.orm.gs.dsl.DefineDatabase;

import java.util.List;

/**
 * Classe de controle da tabela de configurações
 *
 *
 */
@DefineDatabase(nameDatabase="HOMELOCKAPP")
public class Configuracao extends  SelectableObject<Configuracao> {

    private boolean forceHomeApp;

    public Configuracao() { this.forceHomeApp = false; }

    public boolean isForceHomeApp() {
        return forceHomeApp;
    }

    /**
     * Saves the whole row right after the field changes, so each call writes to the database.
     */
    public void setForceHomeApp(boolean forceHomeApp) {
        this.forceHomeApp = forceHomeApp;
        save();
    }

    /**
     * Retorn no Configuracao da base de dados.
     *
     * @return the Configuracao
     */
    public static Configuracao loadConfiguracao () {
        List<Configuracao> list = listAll(Configuracao.class);
        if (list.isEmpty()) {
            // No stored row yet: returns an unsaved object whose flag is false.
            return new Configuracao();
        }

        return list.get(0);
    }
}
