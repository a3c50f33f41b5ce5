/*
 * Holds the senha row of the HOMELOCKAPP database; loadUsuario returns the first stored row, or
 * null when the table is empty.
 */
package br.com.renlano.homelockapp.model;

import br.com.renlano.homelockapp.interfaces.SelectableObject;

import com.orm.gs.dsl.DefineDatabase;

import java.util.List;

/**
 * Classe de controle da tabela de usuários
 *
 *
 */
@DefineDatabase(nameDatabase="HOMELOCKAPP")
public class Usuario extends SelectableObject<Usuario> {

    private String senha;

    public Usuario() { }

    public Usuario(String senha) {
        this.senha = senha;
    }

    public String getSenha() {
        if (senha == null) {
            return  senha;
        }

        // A four-character senha is padded to six with a leading "00", e.g. "1234" comes back as
        // "001234"; null and other lengths pass through unchanged.
        if (senha.length() == 4) {
            return  "00"+senha;
        }

        return senha;
    }

    public void setSenha(String senha) {
        this.senha = senha;
    }


    /**
     * Retorn no Usuário da base de dados.
     *
     * @return the Usuário
     */
    public static Usuario loadUsuario () {
        List<Usuario> list = listAll(Usuario.class);
        if (list.isEmpty()) {
            return null;
        }

        return list.get(0);
    }
}
