/*
 * Maps expense rows to DespesaEntity objects and back, one car at a time. Reads run a query on the
 * car's id, and convertDBObjectToEntity walks that cursor and closes it. Inserts and updates both
 * use createValuesFromEntity, so they write the same columns in the same form. The tipo is stored
 * as its integer codigo and the date as a long, and each read turns them back into an enum and a
 * Date. Every call goes through the db helper that GenericDao provides, since this class declares
 * no db field of its own.
 */
package br.com.brivalix.model.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import br.com.brivalix.model.db.GenericDao;
import br.com.brivalix.model.entities.CarroEntity;
import br.com.brivalix.model.entities.DespesaEntity;
import br.com.brivalix.model.entities.enums.TipoDespesaEnum;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

/**
 * Reads and writes expense rows in the Despesa table.
 */
public class DespesaDao extends GenericDao {

	/**
	 * The projection of every query here. Each column convertDBObjectToEntity reads must be in it,
	 * because getColumnIndex returns -1 for a column the cursor lacks.
	 */
	private static final String[] COLUMNS = { DespesaEntity.KEY_idDespesa, DespesaEntity.KEY_fk_idCarro,
			DespesaEntity.KEY_tipoDespesa, DespesaEntity.KEY_valor, DespesaEntity.KEY_data,
			DespesaEntity.KEY_kmAtual, DespesaEntity.KEY_observacao, DespesaEntity.KEY_localServico };

	/**
	 * Passes the context on to GenericDao, whose constructor may throw IOException.
	 */
	public DespesaDao(Context ctx) throws IOException {
		super(ctx);
	}

	/**
	 * The car's expenses, newest first, so the last entry is the oldest. Null for a null car or
	 * when it has none.
	 */
	public ArrayList<DespesaEntity> getAll(CarroEntity carro) throws ParseException {
		ArrayList<DespesaEntity> despesas = null;
		if (carro != null) {
			String selection = DespesaEntity.KEY_fk_idCarro + "=?";
			String[] selectionArgs = { String.valueOf(carro.getIdCarro()) };
			// Sorting on the stored milliseconds puts later dates first; expenses with the same
			// date come back in no set order.
			String orderBy = DespesaEntity.KEY_data + " DESC";
			Cursor cursor = db.executeQueryReader(DespesaEntity.TABLE, COLUMNS, selection, selectionArgs, orderBy);
			despesas = convertDBObjectToEntity(cursor);
		}
		return despesas;
	}

	/**
	 * Returns null when the cursor has no rows; the cursor is closed after reading.
	 */
	private ArrayList<DespesaEntity> convertDBObjectToEntity(Cursor cursor) {
		ArrayList<DespesaEntity> despesas = null;

		// moveToFirst is false on an empty result, which leaves the list null instead of empty, so
		// callers must test for null before iterating.
		if (cursor.moveToFirst()) {
			despesas = new ArrayList<DespesaEntity>();
			do {
				int idDespesa = cursor.getInt(cursor.getColumnIndex(DespesaEntity.KEY_idDespesa));
				int fk_idCarro = cursor.getInt(cursor.getColumnIndex(DespesaEntity.KEY_fk_idCarro));
				// data is stored as epoch milliseconds, as createValuesFromEntity writes it.
				Date data = new Date(cursor.getLong(cursor.getColumnIndex(DespesaEntity.KEY_data)));
				double valor = cursor.getDouble(cursor.getColumnIndex(DespesaEntity.KEY_valor));
				double kmAtual = cursor.getDouble(cursor.getColumnIndex(DespesaEntity.KEY_kmAtual));
				String observacao = cursor.getString(cursor.getColumnIndex(DespesaEntity.KEY_observacao));
				String localServico = cursor.getString(cursor.getColumnIndex(DespesaEntity.KEY_localServico));
				// The column holds the codigo that createValuesFromEntity writes, and
				// getEnumByCodigo maps it back to the enum constant.
				TipoDespesaEnum tipoDespesa = TipoDespesaEnum.getEnumByCodigo(cursor.getInt(cursor
						.getColumnIndex(DespesaEntity.KEY_tipoDespesa)));

				despesas.add(new DespesaEntity(idDespesa, fk_idCarro, data, valor, kmAtual, observacao,
						localServico, tipoDespesa));
			} while (cursor.moveToNext());
		}

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}

		return despesas;
	}

	/**
	 * Returns the new row id, or -1 when SQLite rejects the insert. The entity's own id is not
	 * written, so AUTOINCREMENT assigns it.
	 */
	public long insertDespesa(DespesaEntity despesa) {
		return db.executeInsert(DespesaEntity.TABLE, createValuesFromEntity(despesa));
	}

	/**
	 * Rewrites every column except the id in the row matching this entity's id, and returns how
	 * many rows changed: 0 when no such row exists.
	 */
	public int updateDespesa(DespesaEntity despesa) {
		String selection = DespesaEntity.KEY_idDespesa + "=?";
		String[] selectionArgs = { String.valueOf(despesa.getIdDespesa()) };
		return db.executeUpdate(DespesaEntity.TABLE, createValuesFromEntity(despesa), selection, selectionArgs);
	}

	public void removerDespesa(DespesaEntity despesa) {
		String selection = DespesaEntity.KEY_idDespesa + "=?";
		String[] selectionArgs = { String.valueOf(despesa.getIdDespesa()) };
		db.executeDelete(DespesaEntity.TABLE, selection, selectionArgs);
	}

	/**
	 * Deletes all of the car's expenses in one statement. Unlike getAll, this method has no null
	 * check, so carro must not be null here.
	 */
	public void removerDespesasByCarro(CarroEntity carro) {
		String selection = DespesaEntity.KEY_fk_idCarro + "=?";
		String[] selectionArgs = { String.valueOf(carro.getIdCarro()) };
		db.executeDelete(DespesaEntity.TABLE, selection, selectionArgs);
	}

	/**
	 * The id column is left out so the same values serve insert and update. getData and
	 * getTipoDespesa must be non-null, because both are dereferenced here.
	 */
	private ContentValues createValuesFromEntity(DespesaEntity despesa) {
		ContentValues values = new ContentValues();
		values.put(DespesaEntity.KEY_fk_idCarro, despesa.getFk_idCarro());
		values.put(DespesaEntity.KEY_tipoDespesa, despesa.getTipoDespesa().getCodigo());
		values.put(DespesaEntity.KEY_valor, despesa.getValor());
		values.put(DespesaEntity.KEY_data, despesa.getData().getTime());
		values.put(DespesaEntity.KEY_kmAtual, despesa.getKmAtual());
		values.put(DespesaEntity.KEY_observacao, despesa.getObservacao());
		values.put(DespesaEntity.KEY_localServico, despesa.getLocalServico());
		return values;
	}

}
