package br.com.renlano.consumodados.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import br.com.renlano.consumodados.database.ConsumoDadosDBHelper;
import br.com.renlano.consumodados.model.ConsumoDados;

import java.sql.Date;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Data access for the daily table and for CONSUMO_ANTERIOR, whose byte counts use a different
 * column layout.
 */
public class ConsumoDadosDAO
{
   public static String TABLE_NAME = "CONSUMO_DIARIO";
   public static String TABLE_NAME_OLD = "CONSUMO_ANTERIOR";

   protected Context context;

   protected ConsumoDadosDBHelper dbHelper;

   public ConsumoDadosDAO(Context ctx)
   {
      this.context = ctx;
      if (ctx != null)
         this.dbHelper = new ConsumoDadosDBHelper(ctx);
   }

   /**
    * The two tables are listed before the indexes that depend on them. Only the tables use IF NOT
    * EXISTS, so the CREATE INDEX statements fail if they are run on a database that already has
    * them.
    */
   public static String[] getSQLToCreate()
   {
      StringBuilder sb = new StringBuilder();
      sb.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME).append("(");
      sb.append("ID INTEGER PRIMARY KEY AUTOINCREMENT, ");
      sb.append("UID INTEGER, ");
      sb.append("DIA DATE, ");
      sb.append("APP_NAME TEXT, ");
      sb.append("SUM_3G_ENVIADO INTEGER DEFAULT 0, ");
      sb.append("SUM_3G_RECEBIDO INTEGER DEFAULT 0, ");
      sb.append("SUM_WIFI_ENVIADO INTEGER DEFAULT 0, ");
      sb.append("SUM_WIFI_RECEBIDO INTEGER DEFAULT 0");
      sb.append(")");

      StringBuilder createOlds = new StringBuilder();
      createOlds.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME_OLD)
               .append("(");
      createOlds.append("ID INTEGER PRIMARY KEY AUTOINCREMENT, ");
      createOlds.append("UID INTEGER, ");
      createOlds.append("DIA DATE, ");
      createOlds.append("APP_NAME TEXT, ");
      createOlds.append("BYTES_ENVIADOS INTEGER DEFAULT 0, ");
      createOlds.append("BYTES_RECEBIDOS INTEGER DEFAULT 0");
      createOlds.append(") ");
      
      StringBuilder indexDiaSql = new StringBuilder();
      indexDiaSql.append("CREATE INDEX ");
      indexDiaSql.append("DIA_INDEX ON ");
      indexDiaSql.append(TABLE_NAME);
      indexDiaSql.append(" (DIA)");
      
      StringBuilder indexAppsSql = new StringBuilder();
      indexAppsSql.append("CREATE INDEX ");
      indexAppsSql.append("APP_INDEX ON ");
      indexAppsSql.append(TABLE_NAME);
      indexAppsSql.append(" (APP_NAME)");

      StringBuilder indexUidSql = new StringBuilder();
      indexUidSql.append("CREATE INDEX ");
      indexUidSql.append("UID_DIA_INDEX ON ");
      indexUidSql.append(TABLE_NAME);
      indexUidSql.append(" (UID)");
      
      StringBuilder indexUidAntesSql = new StringBuilder();
      indexUidAntesSql.append("CREATE INDEX ");
      indexUidAntesSql.append("UID_ANTES_INDEX ON ");
      indexUidAntesSql.append(TABLE_NAME_OLD);
      indexUidAntesSql.append(" (UID)");
      
      return new String[]{sb.toString(),
                          createOlds.toString(),
                          indexDiaSql.toString(), 
                          indexAppsSql.toString(),
                          indexUidSql.toString(),
                          indexUidAntesSql.toString()};
   }

   /**
    * getContentValues* write ID explicitly. An insert whose id clashes with an existing row throws
    * a constraint error, and the same values are then applied as an update on that ID. In that
    * case cd keeps its current id, and the result of update is not checked.
    */
   public ConsumoDados save(ConsumoDados cd, boolean forAnterior, String dia)
   {
      // The values are built before the database is opened, so a formatting failure never leaves a
      // handle open.
      ContentValues updateValues =
               forAnterior ? getContentValuesAnteriores(cd, dia) : getContentValues(cd);
      SQLiteDatabase db = null;
      try
      {
         try
         {
            db = this.dbHelper.getWritableDatabase();

            long rid =
                     db.insertOrThrow(forAnterior ? TABLE_NAME_OLD : TABLE_NAME, null,
                                      updateValues);
            cd.setId(rid);
         } catch (SQLiteConstraintException cex)
         {
            update(cd, updateValues, forAnterior);
         }

         return cd;
      } finally
      {
         if (db != null)
            db.close();
      }
   }

   /**
    * The id is bound as a parameter, and the method returns true only when at least one row
    * changed.
    */
   public boolean update(ConsumoDados cd, ContentValues cv,
                            boolean forAnterior)
   {
      SQLiteDatabase db = null;
      try
      {
         db = this.dbHelper.getWritableDatabase();

         int rows =
                  db.update(forAnterior ? TABLE_NAME_OLD : TABLE_NAME, cv, "ID = ?",
                            new String[] { String.valueOf(cd.getId()) });
         boolean result = rows > 0;

         return result;
      } finally
      {
         if (db != null)
            db.close();
      }
   }

   public boolean delete(int id, boolean forAnterior)
   {
      SQLiteDatabase db = null;
      try
      {
         db = this.dbHelper.getReadableDatabase();

         int rows = db.delete(forAnterior ? TABLE_NAME_OLD : TABLE_NAME, "ID = " + id, null);
         boolean result = rows > 0;

         Log.i("BaseDados", "DELETOU CONSUMO " + id);

         return result;
      } finally
      {
         if (db != null)
            db.close();
      }
   }

   /**
    * Removes every daily row of the given day, matched exactly against the stored dd/MM/yyyy text.
    */
   public boolean changeData(String dia)
   {
      SQLiteDatabase db = null;
      try
      {
         db = this.dbHelper.getWritableDatabase();

         int rows =
                  db.delete(TABLE_NAME, "DIA = ? ", new String[] { dia });
         boolean result = rows > 0;

         return result;
      } finally
      {
         if (db != null)
            db.close();
      }
   }

   /**
    * The projection must include every column that getObjectFromCursor reads by name.
    */
   public ArrayList<ConsumoDados> getAllFromDay(String umDia)
   {
      ArrayList<ConsumoDados> result = new ArrayList<ConsumoDados>();

      Cursor cursor = null;
      SQLiteDatabase db = null;
      try
      {
         db = this.dbHelper.getReadableDatabase();
         cursor =
                  db.query(TABLE_NAME, new String[] { "ID", "UID", "DIA",
                                                     "APP_NAME",
                                                     "SUM_3G_ENVIADO",
                                                     "SUM_3G_RECEBIDO",
                                                     "SUM_WIFI_ENVIADO",
                                                     "SUM_WIFI_RECEBIDO" },
                           "DIA = ?",
                           new String[] { umDia }, null, null, null);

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

   public ArrayList<ConsumoDados> getAllAnteriores()
   {
      ArrayList<ConsumoDados> result = new ArrayList<ConsumoDados>();

      Cursor cursor = null;
      SQLiteDatabase db = null;
      try
      {
         db = this.dbHelper.getReadableDatabase();
         // DIA is not selected here, so getObjectFromCursorAnteriores must not read it.
         cursor =
                  db.query(TABLE_NAME_OLD, new String[] { "ID", "UID", "APP_NAME", 
                                                     "BYTES_ENVIADOS",
                                                     "BYTES_RECEBIDOS" }, null,
                           null,
                           null, null, null);

         while (cursor.moveToNext())
            result.add(getObjectFromCursorAnteriores(cursor));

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
    * The query is distinct, so each stored day string appears once, in whatever order SQLite
    * returns it.
    */
   public ArrayList<String> getAllDatesNotToday(String today)
   {
      ArrayList<String> result = new ArrayList<String>();

      Cursor cursor = null;
      SQLiteDatabase db = null;
      try
      {
         db = this.dbHelper.getReadableDatabase();
         cursor =
                  db.query(true, TABLE_NAME, new String[] { "DIA" }, "DIA <> ?",
                           new String[] { today }, null, null, null, null);

         while (cursor.moveToNext())
            result.add(cursor.getString(0));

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
    * Returns today when CONSUMO_ANTERIOR has no rows. Otherwise it returns one distinct DIA. There
    * is no ordering, so which day comes back is not fixed by this query.
    */
   public String getLastDate(String today)
   {
      String result = today;

      Cursor cursor = null;
      SQLiteDatabase db = null;
      try
      {
         db = this.dbHelper.getReadableDatabase();
         cursor =
                  db.query(true, TABLE_NAME_OLD, new String[] { "DIA" }, null,
                           null, null, null, null, "1");

         if (cursor.moveToNext())
            result = cursor.getString(0);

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
    * Same effect as changeData: removes every daily row whose DIA text equals d.
    */
   public boolean deleteByDay(String d)
   {
      SQLiteDatabase db = null;
      try
      {
         db = this.dbHelper.getReadableDatabase();

         int rows = db.delete(TABLE_NAME, "DIA = ? ", new String[]{d});
         boolean result = rows > 0;

         return result;
      } finally
      {
         if (db != null)
            db.close();
      }
   }

   /**
    * SUM_* columns come from the 3G and Wi-Fi records, with rec mapped to RECEBIDO and env to
    * ENVIADO. Swapping them would mix up the received and sent totals.
    */
   private ContentValues getContentValues(ConsumoDados cd)
   {
      ContentValues result = new ContentValues();
      result.put("ID", cd.getId());
      result.put("UID", cd.getUid());
      DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
      String d = df.format(cd.getData());
      result.put("DIA", d);
      result.put("APP_NAME", cd.getPacote());
      result.put("SUM_3G_RECEBIDO", cd.getRecord3G().getRec());
      result.put("SUM_3G_ENVIADO", cd.getRecord3G().getEnv());
      result.put("SUM_WIFI_RECEBIDO", cd.getRecordWifi().getRec());
      result.put("SUM_WIFI_ENVIADO", cd.getRecordWifi().getEnv());
      return result;
   }

   /**
    * DIA is taken as given, not formatted from cd, so the caller decides the day text for
    * CONSUMO_ANTERIOR rows.
    */
   private ContentValues getContentValuesAnteriores(ConsumoDados cd, String dia)
   {
      ContentValues result = new ContentValues();
      result.put("ID", cd.getId());
      result.put("UID", cd.getUid());
      result.put("DIA", dia);
      result.put("APP_NAME", cd.getPacote());
      result.put("BYTES_ENVIADOS", cd.getLastValues().getEnv());
      result.put("BYTES_RECEBIDOS", cd.getLastValues().getRec());
      return result;
   }

   /**
    * Byte counts are read with getLong to match the 64-bit values written. If DIA does not parse,
    * the date stays unset and the counts are still returned.
    */
   private ConsumoDados getObjectFromCursor(Cursor c)
   {
      ConsumoDados result = new ConsumoDados();
      result.setId(c.getLong(c.getColumnIndex("ID")));
      result.setUid(c.getInt(c.getColumnIndex("UID")));
      result.setPacote(c.getString(c.getColumnIndex("APP_NAME")));
      result.getRecord3G()
               .setRec(c.getLong(c.getColumnIndex("SUM_3G_RECEBIDO")));
      result.getRecord3G().setEnv(c.getLong(c.getColumnIndex("SUM_3G_ENVIADO")));
      result.getRecordWifi()
               .setRec(c.getLong(c.getColumnIndex("SUM_WIFI_RECEBIDO")));
      result.getRecordWifi()
               .setEnv(c.getLong(c.getColumnIndex("SUM_WIFI_ENVIADO")));
      try
      {
         result.setData(new Date(new SimpleDateFormat("dd/MM/yyyy")
                  .parse(c.getString(c.getColumnIndex("DIA"))).getTime()));
      } catch (ParseException e)
      {
         Log.e("ERRO", "ERRO AO PEGAR A DATA");
      }
      return result;
   }

   /**
    * Only the fields stored in CONSUMO_ANTERIOR are filled. The date and the 3G and Wi-Fi records
    * are left as new ConsumoDados has them.
    */
   private ConsumoDados getObjectFromCursorAnteriores(Cursor c)
   {
      ConsumoDados result = new ConsumoDados();
      result.setId(c.getLong(c.getColumnIndex("ID")));
      result.setUid(c.getInt(c.getColumnIndex("UID")));
      result.setPacote(c.getString(c.getColumnIndex("APP_NAME")));
      result.getLastValues()
               .setRec(c.getLong(c.getColumnIndex("BYTES_RECEBIDOS")));
      result.getLastValues().setEnv(c.getLong(c.getColumnIndex("BYTES_ENVIADOS")));
      return result;
   }

   /**
    * No upgrade statements, so a version bump leaves both tables as they are.
    */
   public static String[] getSQLToUpgrade()
   {
      return new String[]{};
   }
}
