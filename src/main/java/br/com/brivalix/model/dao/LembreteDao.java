/*
 * Maps reminder rows to LembreteEntity objects and back. Both getAll methods run a query and hand
 * the cursor to convertDBObjectToEntity, which builds the list and closes the cursor. Insert and
 * update both build their values in createValuesFromEntity. Unlike the expense table, km is kept
 * as text, and tipoLembrete and visualizado as plain integers, so neither direction converts an
 * enum or a number; only the date changes form, between a Date and a long.
 */
package br.com.brivalix.model.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import br.com.brivalix.model.db.GenericDao;
import br.com.brivalix.model.entities.CarroEntity;
import br.com.brivalix.model.entities.LembreteEntity;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

/**
 * Reads and writes reminder rows in the Lembrete table.
 */
public class LembreteDao extends GenericDao {

	/**
	 * Every query uses this projection, and each column read in convertDBObjectToEntity must be
	 * listed, or getColumnIndex gives -1 for it.
	 */
	private static final String[] COLUMNS = { LembreteEntity.KEY_idLembrete, LembreteEntity.KEY_fk_idCarro,
			LembreteEntity.KEY_data, LembreteEntity.KEY_km, LembreteEntity.KEY_descricao,
			LembreteEntity.KEY_observacao, LembreteEntity.KEY_visualizado, LembreteEntity.KEY_tipoLembrete };

	public LembreteDao(Context ctx) throws IOException {
		super(ctx);
	}

	/**
	 * Every reminder of every car, in whatever order SQLite returns them, since no order is given.
	 * The result is null when the table is empty.
	 */
	public ArrayList<LembreteEntity> getAll() throws ParseException {
		Cursor cursor = db.executeQueryReader(LembreteEntity.TABLE, COLUMNS, null, null);
		return convertDBObjectToEntity(cursor);
	}

	/**
	 * The car's reminders; null for a null car or when it has none.
	 */
	public ArrayList<LembreteEntity> getAll(CarroEntity carro) throws ParseException {
		ArrayList<LembreteEntity> lembretes = null;
		if (carro != null) {
			String selection = LembreteEntity.KEY_fk_idCarro + "=?";
			String[] selectionArgs = { String.valueOf(carro.getIdCarro()) };
			// No order is requested, so the car's reminders come back in SQLite's own order rather
			// than by date.
			Cursor cursor = db.executeQueryReader(LembreteEntity.TABLE, COLUMNS, selection, selectionArgs);
			lembretes = convertDBObjectToEntity(cursor);
		}
		return lembretes;
	}

	/**
	 * Returns null when the cursor has no rows; the cursor is closed after reading.
	 */
	private ArrayList<LembreteEntity> convertDBObjectToEntity(Cursor cursor) {
		ArrayList<LembreteEntity> lembretes = null;

		if (cursor.moveToFirst()) {
			lembretes = new ArrayList<LembreteEntity>();
			do {
				int idLembrete = cursor.getInt(cursor.getColumnIndex(LembreteEntity.KEY_idLembrete));
				int fk_idCarro = cursor.getInt(cursor.getColumnIndex(LembreteEntity.KEY_fk_idCarro));
				// data is stored as epoch milliseconds, as createValuesFromEntity writes it.
				Date data = new Date(cursor.getLong(cursor.getColumnIndex(LembreteEntity.KEY_data)));
				// km is read as text, matching its TEXT column, and nothing here checks that it
				// holds a number.
				String km = cursor.getString(cursor.getColumnIndex(LembreteEntity.KEY_km));
				String descricao = cursor.getString(cursor.getColumnIndex(LembreteEntity.KEY_descricao));
				String observacao = cursor.getString(cursor.getColumnIndex(LembreteEntity.KEY_observacao));
				// visualizado comes back as the raw integer stored and is handed to the entity
				// unchanged, not turned into a boolean.
				int visualizado = cursor.getInt(cursor.getColumnIndex(LembreteEntity.KEY_visualizado));
				int tipoLembrete = cursor.getInt(cursor.getColumnIndex(LembreteEntity.KEY_tipoLembrete));

				// This constructor takes observacao before descricao.
				lembretes.add(new LembreteEntity(idLembrete, fk_idCarro, data, km, observacao, descricao,
						visualizado, tipoLembrete));
			} while (cursor.moveToNext());
		}

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}

		return lembretes;
	}

	/**
	 * Returns the new row id, or -1 on failure. The entity's id is not written, so the table
	 * assigns one.
	 */
	public long insertLembrete(LembreteEntity lembrete) {
		return db.executeInsert(LembreteEntity.TABLE, createValuesFromEntity(lembrete));
	}

	/**
	 * Matches on the entity's id, overwrites every other column with the entity's current values,
	 * and returns the number of rows changed.
	 */
	public int updateLembrete(LembreteEntity lembrete) {
		String selection = LembreteEntity.KEY_idLembrete + "=?";
		String[] selectionArgs = { String.valueOf(lembrete.getIdLembrete()) };
		return db.executeUpdate(LembreteEntity.TABLE, createValuesFromEntity(lembrete), selection, selectionArgs);
	}

	public void removerLembrete(LembreteEntity lembrete) {
		String selection = LembreteEntity.KEY_idLembrete + "=?";
		String[] selectionArgs = { String.valueOf(lembrete.getIdLembrete()) };
		db.executeDelete(LembreteEntity.TABLE, selection, selectionArgs);
	}

	/**
	 * Removes every reminder tied to the car in one statement; carro must not be null, since its
	 * id is read without a check.
	 */
	public void removerLembreteByCarro(CarroEntity carro) {
		String selection = LembreteEntity.KEY_fk_idCarro + "=?";
		String[] selectionArgs = { String.valueOf(carro.getIdCarro()) };
		db.executeDelete(LembreteEntity.TABLE, selection, selectionArgs);
	}

	/**
	 * The id is left out so insert and update can share these values, and getData must not be null
	 * because its time is read here.
	 */
	private ContentValues createValuesFromEntity(LembreteEntity lembrete) {
		ContentValues values = new ContentValues();
		values.put(LembreteEntity.KEY_fk_idCarro, lembrete.getFk_idCarro());
		values.put(LembreteEntity.KEY_data, lembrete.getData().getTime());
		values.put(LembreteEntity.KEY_km, lembrete.getKM());
		values.put(LembreteEntity.KEY_descricao, lembrete.getDescricao());
		values.put(LembreteEntity.KEY_observacao, lembrete.getObservacao());
		values.put(LembreteEntity.KEY_visualizado, lembrete.getVisualizado());
		values.put(LembreteEntity.KEY_tipoLembrete, lembrete.getTipoLembrete());
		return values;
	}

}
