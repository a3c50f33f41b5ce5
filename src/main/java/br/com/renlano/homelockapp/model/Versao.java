package br.com.renlano.homelockapp.model;

import android.util.Log;

import br.com.renlano.homelockapp.interfaces.SelectableObject;
import br.com.renlano.homelockapp.nucleo.StartApplication;

import com.orm.gs.dsl.DefineDatabase;

import java.util.List;

/**
 * Classe de controle da tabela que guarda a versão do aplicativo
 *
 *
 */
@DefineDatabase(nameDatabase="HOMELOCKAPP")
public class Versao extends  SelectableObject<Versao> {

    private int versionCode;

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {

        try {
            this.versionCode = versionCode;
            save();
        } catch (Exception e) {
            // A failed save is only logged. The field keeps the new value even though it was not
            // stored.
            Log.e(StartApplication.TAG_DEBUG, e.getMessage(), e );
        }
    }

    /**
     * Retorn no Versao da base de dados.
     *
     * @return the Versao
     */
    public static Versao loadVersao () {
        List<Versao> list = listAll(Versao.class);
        if (list.isEmpty()) {
            // With an empty table, this returns an unsaved instance whose versionCode is 0.
            return new Versao();
        }

        return list.get(0);
    }
}
