/*
 * Creates and opens the app's single SQLite file. onCreate builds every table on first use, and
 * onUpgrade rebuilds them when DATABASE_VERSION rises. The execute methods wrap query, insert,
 * update and delete for the DAOs. Each call opens the database through getReadableDatabase or
 * getWritableDatabase, so the file and schema are created on the first query or write, not in the
 * constructor.
 */
package br.com.brivalix.model.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import br.com.brivalix.model.entities.AbastecimentoEntity;
import br.com.brivalix.model.entities.CarroEntity;
import br.com.brivalix.model.entities.DespesaEntity;
import br.com.brivalix.model.entities.LembreteEntity;
import br.com.brivalix.model.entities.SyncEntity;
import br.com.brivalix.model.entities.TelefoneEntity;
import br.com.brivalix.model.entities.UsuarioEntity;

/**
 * The app's SQLite database: the schema of its seven tables and the query, insert, update and
 * delete calls the DAOs make. Dates are stored as epoch milliseconds, flags as 1/0.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * The file name on the device; changing it makes the helper open a new, empty database instead
	 * of the existing file.
	 */
	private static final String DATABASE_NAME = "kr.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on devices that have an older
	 * file, and here onUpgrade drops every table along with its rows.
	 */
	private static final int DATABASE_VERSION = 1;

	/**
	 * The tables onUpgrade drops. A table added to onCreate must also be listed here, or it
	 * survives the drop and its CREATE TABLE fails because the table already exists.
	 */
	private static final String[] TABLES = { UsuarioEntity.TABLE, CarroEntity.TABLE,
			AbastecimentoEntity.TABLE, DespesaEntity.TABLE, LembreteEntity.TABLE,
			TelefoneEntity.TABLE, SyncEntity.TABLE };

	public DatabaseHelper(Context ctx) {
		super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Each id column is INTEGER PRIMARY KEY AUTOINCREMENT, so inserts get ids that SQLite does
		// not reuse after deletes.
		db.execSQL("CREATE TABLE " + UsuarioEntity.TABLE + " ("
				+ UsuarioEntity.KEY_idUsuario + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ UsuarioEntity.KEY_login + " TEXT, "
				+ UsuarioEntity.KEY_senha + " TEXT, "
				+ UsuarioEntity.KEY_email + " TEXT, "
				+ UsuarioEntity.KEY_cpf + " TEXT, "
				+ UsuarioEntity.KEY_uf + " TEXT, "
				+ UsuarioEntity.KEY_cidade + " TEXT, "
				+ UsuarioEntity.KEY_hash + " TEXT)");

		db.execSQL("CREATE TABLE " + CarroEntity.TABLE + " ("
				+ CarroEntity.KEY_idCarro + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ CarroEntity.KEY_fk_idUsuario + " INTEGER, "
				+ CarroEntity.KEY_placa + " TEXT, "
				+ CarroEntity.KEY_modelo + " TEXT, "
				+ CarroEntity.KEY_marca + " TEXT, "
				+ CarroEntity.KEY_motor + " TEXT, "
				+ CarroEntity.KEY_principal + " INTEGER)");

		// kmAtual and data are numeric, so the DAOs' text arguments compare as numbers.
		db.execSQL("CREATE TABLE " + AbastecimentoEntity.TABLE + " ("
				+ AbastecimentoEntity.KEY_idAbastecimento + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ AbastecimentoEntity.KEY_fk_idCarro + " INTEGER, "
				+ AbastecimentoEntity.KEY_data + " INTEGER, "
				+ AbastecimentoEntity.KEY_combustivel + " REAL, "
				+ AbastecimentoEntity.KEY_tipoCombustivel + " INTEGER, "
				+ AbastecimentoEntity.KEY_valorLitro + " REAL, "
				+ AbastecimentoEntity.KEY_valorTotal + " REAL, "
				+ AbastecimentoEntity.KEY_kmAtual + " REAL, "
				+ AbastecimentoEntity.KEY_tanqueCheio + " INTEGER, "
				+ AbastecimentoEntity.KEY_observacao + " TEXT, "
				+ AbastecimentoEntity.KEY_posto + " INTEGER)");

		// data as INTEGER and valor and kmAtual as REAL match the long and double values that
		// DespesaDao puts and reads back.
		db.execSQL("CREATE TABLE " + DespesaEntity.TABLE + " ("
				+ DespesaEntity.KEY_idDespesa + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ DespesaEntity.KEY_fk_idCarro + " INTEGER, "
				+ DespesaEntity.KEY_tipoDespesa + " INTEGER, "
				+ DespesaEntity.KEY_valor + " REAL, "
				+ DespesaEntity.KEY_data + " INTEGER, "
				+ DespesaEntity.KEY_kmAtual + " REAL, "
				+ DespesaEntity.KEY_observacao + " TEXT, "
				+ DespesaEntity.KEY_localServico + " TEXT)");

		// km is TEXT here, unlike the REAL kmAtual of the other tables, so it sorts and compares
		// as text.
		db.execSQL("CREATE TABLE " + LembreteEntity.TABLE + " ("
				+ LembreteEntity.KEY_idLembrete + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ LembreteEntity.KEY_fk_idCarro + " INTEGER, "
				+ LembreteEntity.KEY_data + " INTEGER, "
				+ LembreteEntity.KEY_km + " TEXT, "
				+ LembreteEntity.KEY_descricao + " TEXT, "
				+ LembreteEntity.KEY_observacao + " TEXT, "
				+ LembreteEntity.KEY_visualizado + " INTEGER, "
				+ LembreteEntity.KEY_tipoLembrete + " INTEGER)");

		db.execSQL("CREATE TABLE " + TelefoneEntity.TABLE + " ("
				+ TelefoneEntity.KEY_idTelefone + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ TelefoneEntity.KEY_telefone + " TEXT, "
				+ TelefoneEntity.KEY_descricao + " TEXT, "
				+ TelefoneEntity.KEY_observacao + " TEXT)");

		// Each queued transaction is one row of json text, and the AUTOINCREMENT id gives the
		// queue order that SyncDao sorts on.
		db.execSQL("CREATE TABLE " + SyncEntity.TABLE + " ("
				+ SyncEntity.KEY_idSync + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ SyncEntity.KEY_json + " TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// IF EXISTS lets this loop run even when an older file lacks some of the tables.
		for (String table : TABLES) {
			db.execSQL("DROP TABLE IF EXISTS " + table);
		}
		// Recreates the schema empty; no rows are carried over from the old tables.
		onCreate(db);
	}

	public SQLiteCursor executeQueryReader(String table, String[] columns, String selection,
			String[] selectionArgs) {
		// Passing a null order means rows come back in whatever order SQLite picks.
		return executeQueryReader(table, columns, selection, selectionArgs, null);
	}

	public SQLiteCursor executeQueryReader(String table, String[] columns, String selection,
			String[] selectionArgs, String orderBy) {
		// Grouping and having are null, so this is a plain filtered select. The selectionArgs fill
		// the ? placeholders in order, bound as text.
		return (SQLiteCursor) getReadableDatabase().query(table, columns, selection,
				selectionArgs, null, null, orderBy);
	}

	public long executeInsert(String table, ContentValues values) {
		// The null column hack is null, so an empty ContentValues makes the insert fail. Returns
		// the new row id, or -1 on error.
		return getWritableDatabase().insert(table, null, values);
	}

	public int executeUpdate(String table, ContentValues values, String selection, String[] args) {
		// Returns the number of rows changed, which is 0 when the selection matches nothing.
		return getWritableDatabase().update(table, values, selection, args);
	}

	public int executeDelete(String table, String selection, String[] args) {
		// Returns the number of rows deleted; a null selection would delete every row of the
		// table.
		return getWritableDatabase().delete(table, selection, args);
	}

}
