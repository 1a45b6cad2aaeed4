/*
 * Keeps a list of phone numbers that are tied to no car. getAll reads the whole table through
 * convertDBObjectToEntity, which builds the entities and closes the cursor. Insert and update both
 * take their columns from createValuesFromEntity. Every stored field apart from the id is text, so
 * no value is converted on the way in or out.
 */
package br.com.brivalix.model.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import br.com.brivalix.model.db.GenericDao;
import br.com.brivalix.model.entities.TelefoneEntity;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;

/**
 * Reads and writes the useful phone numbers in the Telefone table.
 */
public class TelefoneDao extends GenericDao {

	private static final String[] COLUMNS = { TelefoneEntity.KEY_idTelefone, TelefoneEntity.KEY_telefone,
			TelefoneEntity.KEY_descricao, TelefoneEntity.KEY_observacao };

	public TelefoneDao(Context ctx) throws IOException {
		super(ctx);
	}

	public ArrayList<TelefoneEntity> getAll() throws ParseException {
		// With no selection and no order, every stored number comes back in SQLite's own order;
		// the result is null when there are none.
		Cursor cursor = db.executeQueryReader(TelefoneEntity.TABLE, COLUMNS, null, null);
		return convertDBObjectToEntity(cursor);
	}

	/**
	 * Returns null when the cursor has no rows; the cursor is closed after reading.
	 */
	private ArrayList<TelefoneEntity> convertDBObjectToEntity(Cursor cursor) {
		ArrayList<TelefoneEntity> telefones = null;

		// An empty table makes moveToFirst false, so no list is created and null is returned.
		if (cursor.moveToFirst()) {
			telefones = new ArrayList<TelefoneEntity>();
			do {
				int idTelefone = cursor.getInt(cursor.getColumnIndex(TelefoneEntity.KEY_idTelefone));
				String telefone = cursor.getString(cursor.getColumnIndex(TelefoneEntity.KEY_telefone));
				String descricao = cursor.getString(cursor.getColumnIndex(TelefoneEntity.KEY_descricao));
				String observacao = cursor.getString(cursor.getColumnIndex(TelefoneEntity.KEY_observacao));

				telefones.add(new TelefoneEntity(idTelefone, telefone, descricao, observacao));
			} while (cursor.moveToNext());
		}

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}

		return telefones;
	}

	/**
	 * Returns the new row id, or -1 when the insert fails.
	 */
	public long insertTelefone(TelefoneEntity telefone) {
		return db.executeInsert(TelefoneEntity.TABLE, createValuesFromEntity(telefone));
	}

	/**
	 * Returns how many rows with this id were rewritten; 0 means the id was not in the table.
	 */
	public int updateTelefone(TelefoneEntity telefone) {
		String selection = TelefoneEntity.KEY_idTelefone + "=?";
		String[] selectionArgs = { String.valueOf(telefone.getIdTelefone()) };
		return db.executeUpdate(TelefoneEntity.TABLE, createValuesFromEntity(telefone), selection, selectionArgs);
	}

	public void removerTelefone(TelefoneEntity telefone) {
		String selection = TelefoneEntity.KEY_idTelefone + "=?";
		String[] selectionArgs = { String.valueOf(telefone.getIdTelefone()) };
		db.executeDelete(TelefoneEntity.TABLE, selection, selectionArgs);
	}

	/**
	 * The id is left out so these values serve both insert, where the table assigns the id, and
	 * update, where the id is only the match key.
	 */
	private ContentValues createValuesFromEntity(TelefoneEntity telefone) {
		ContentValues values = new ContentValues();
		values.put(TelefoneEntity.KEY_telefone, telefone.getTelefone());
		values.put(TelefoneEntity.KEY_descricao, telefone.getDescricao());
		values.put(TelefoneEntity.KEY_observacao, telefone.getObservacao());
		return values;
	}

}
