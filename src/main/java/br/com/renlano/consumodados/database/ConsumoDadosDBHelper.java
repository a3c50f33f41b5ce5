/*
 * Creates and upgrades the app's SQLite database. SQLiteOpenHelper calls onCreate the first time
 * the database is opened, and onCreate runs createAllTables. When DATABASE_VERSION is higher than
 * the stored version, onUpgrade runs the upgrade statements instead. In both cases the statements
 * come as lists from ConsumoDadosDAO and then ComandoPendenteDAO.
 */
package br.com.renlano.consumodados.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import br.com.renlano.consumodados.dao.ComandoPendenteDAO;
import br.com.renlano.consumodados.dao.ConsumoDadosDAO;

public class ConsumoDadosDBHelper
        extends SQLiteOpenHelper {

    /**
     * Raising this number is what makes SQLiteOpenHelper call onUpgrade on devices that already
     * have the database.
     */
    public static final int DATABASE_VERSION = 1;
    public static final String DBNAME = "consumoDadosDB";

    public ConsumoDadosDBHelper( Context context ) {
        super(context, DBNAME, null, DATABASE_VERSION);
    }

    @Override public void onCreate( SQLiteDatabase db ) {
        createAllTables(db);
    }

    @Override public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion ) {
        Log.i("CONEXAO", "ATUALIZANDO TABELAS");
        if ( newVersion > oldVersion ) {
            for ( String sql : ConsumoDadosDAO.getSQLToUpgrade() ) {
                db.execSQL(sql);
            }

            for ( String sql : ComandoPendenteDAO.getSQLToUpgrade() ) {
                db.execSQL(sql);
            }
        }
    }

    public void createAllTables( SQLiteDatabase db ) {
        Log.i("CONEXAO", "CRIANDO TABELAS");
        // Statements run in list order, ConsumoDadosDAO's before ComandoPendenteDAO's. A statement
        // that refers to a table must therefore come after the statement that creates it.
        for ( String sql : ConsumoDadosDAO.getSQLToCreate() ) {
            db.execSQL(sql);
        }

        for ( String sql : ComandoPendenteDAO.getSQLToCreate() ) {
            db.execSQL(sql);
        }
    }
}
