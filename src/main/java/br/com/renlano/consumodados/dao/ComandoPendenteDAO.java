package br.com.renlano.consumodados.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import br.com.renlano.consumodados.database.ConsumoDadosDBHelper;
import br.com.renlano.consumodados.model.ComandoPendente;

import java.sql.Date;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Data access for the COMANDO_PENDENTE table. Every method opens its own database handle and
 * closes it before returning.
 */
public class ComandoPendenteDAO
{
   public static String TABLE_NAME = "COMANDO_PENDENTE";

   protected Context context;

   protected ConsumoDadosDBHelper dbHelper;

   /**
    * A null context leaves dbHelper null, so only the static SQL builders can be used on such an
    * instance.
    */
   public ComandoPendenteDAO(Context ctx)
   {
      this.context = ctx;
      if (ctx != null)
         this.dbHelper = new ConsumoDadosDBHelper(ctx);
   }

   /**
    * Returned as an array so the caller can run each statement in turn. IF NOT EXISTS makes a
    * repeat run harmless.
    */
   public static String[] getSQLToCreate()
   {
      StringBuilder sb = new StringBuilder();
      sb.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME).append("(");
      sb.append("ID INTEGER PRIMARY KEY AUTOINCREMENT, ");
      sb.append("DIA DATE, ");
      sb.append("COMANDO TEXT");
      sb.append(")");

      return new String[]{sb.toString()};
   }

   /**
    * No upgrade statements, so a version bump leaves this table as it is.
    */
   public static String[] getSQLToUpgrade()
   {
      return new String[]{};
   }

   public ComandoPendente save(ComandoPendente cp)
   {
      SQLiteDatabase db = null;
      try
      {
         db = this.dbHelper.getWritableDatabase();
         ContentValues updateValues = getContentValues(cp);

         // insert returns -1 on failure, and that value is then stored as the id.
         cp.setId(db.insert(TABLE_NAME, null, updateValues));
         Log.v("CONEXAO", "Salvou comando");

         return cp;
      } finally
      {
         if (db != null)
            db.close();
      }
   }

   public boolean delete(long id)
   {
      SQLiteDatabase db = null;
      try
      {
         db = this.dbHelper.getWritableDatabase();

         int rows = db.delete(TABLE_NAME, "ID = " + id, null);
         boolean result = rows > 0;

         Log.i("CONEXAO", "DELETOU CONSUMO " + id);

         return result;
      } finally
      {
         if (db != null)
            db.close();
      }
   }

   public ArrayList<ComandoPendente> getAll()
   {
      ArrayList<ComandoPendente> result = new ArrayList<ComandoPendente>();

      Cursor cursor = null;
      SQLiteDatabase db = null;
      try
      {
         db = this.dbHelper.getReadableDatabase();
         cursor =
         db.query(TABLE_NAME, new String[] { "ID", "DIA", "COMANDO" }, null,
                  null, null, null, null);

         while (cursor.moveToNext())
            result.add(getObjectFromCursor(cursor));

         return result;
      } finally
      {
         if (cursor != null)
            cursor.close();
         if (db != null)
            db.close();
      }
   }

   public ArrayList<ComandoPendente> getAllFromDay(String umDia)
   {
      ArrayList<ComandoPendente> result = new ArrayList<ComandoPendente>();

      Cursor cursor = null;
      SQLiteDatabase db = null;
      try
      {
         db = this.dbHelper.getReadableDatabase();
         cursor =
         db.query(TABLE_NAME, new String[] { "ID", "DIA", "COMANDO" },
                  "DIA = ?", new String[] { umDia }, null, null, null);

         while (cursor.moveToNext())
            result.add(getObjectFromCursor(cursor));

         return result;
      } finally
      {
         if (cursor != null)
            cursor.close();
         if (db != null)
            db.close();
      }
   }

   /**
    * DIA is stored as dd/MM/yyyy text, so getAllFromDay only matches arguments in that exact
    * format.
    */
   private ContentValues getContentValues(ComandoPendente cp)
   {
      ContentValues result = new ContentValues();
      DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
      String d = df.format(cp.getData());
      result.put("DIA", d);
      result.put("COMANDO", cp.getComando());
      return result;
   }

   private ComandoPendente getObjectFromCursor(Cursor c)
   {
      ComandoPendente result = new ComandoPendente();
      result.setId(c.getLong(c.getColumnIndex("ID")));
      try
      {
         // If DIA does not parse, the date is left unset here and the row is still returned with
         // its id and command.
         result.setData(new Date(new SimpleDateFormat("dd/MM/yyyy")
                  .parse(c.getString(c.getColumnIndex("DIA"))).getTime()));
      } catch (ParseException e)
      {
         Log.e("ERRO", "ERRO AO PEGAR A DATA");
      }
      result.setComando(c.getString(c.getColumnIndex("COMANDO")));
      return result;
   }
}
