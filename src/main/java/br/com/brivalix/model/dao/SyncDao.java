package br.com.brivalix.model.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import br.com.brivalix.model.db.GenericDao;
import br.com.brivalix.model.entities.SyncEntity;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The queue of sync transactions not yet sent, kept in the Sync table as json text.
 */
public class SyncDao extends GenericDao {

	private static final String[] COLUMNS = { SyncEntity.KEY_idSync, SyncEntity.KEY_json };

	private String TAG = SyncDao.class.getName();

	public SyncDao(Context ctx) throws IOException {
		super(ctx);
	}

	/**
	 * The queued transactions in the order they were queued; null when there are none.
	 */
	public ArrayList<SyncEntity> getAll() {
		Cursor cursor = db.executeQueryReader(SyncEntity.TABLE, COLUMNS, null, null,
				SyncEntity.KEY_idSync);
		return convertDBObjectToEntity(cursor);
	}

	/**
	 * Returns null when the cursor has no rows; the cursor is closed after reading. A row whose
	 * json can't be read is logged and left out.
	 */
	private ArrayList<SyncEntity> convertDBObjectToEntity(Cursor cursor) {
		ArrayList<SyncEntity> syncs = null;

		if (cursor.moveToFirst()) {
			syncs = new ArrayList<SyncEntity>();
			do {
				int idSync = cursor.getInt(cursor.getColumnIndex(SyncEntity.KEY_idSync));
				try {
					JSONObject json = new JSONObject(cursor.getString(cursor.getColumnIndex(SyncEntity.KEY_json)));
					syncs.add(new SyncEntity(idSync, json));
				} catch (JSONException e) {
					Log.e(TAG, e.getMessage(), e);
				}
			} while (cursor.moveToNext());
		}

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}

		return syncs;
	}

	public long inserSync(SyncEntity sync) throws ParseException {
		ContentValues values = new ContentValues();
		values.put(SyncEntity.KEY_json, sync.getJson().toString());
		return db.executeInsert(SyncEntity.TABLE, values);
	}

	public void removerSync(SyncEntity sync) {
		String selection = SyncEntity.KEY_idSync + "=?";
		String[] selectionArgs = { String.valueOf(sync.getIdSync()) };
		db.executeDelete(SyncEntity.TABLE, selection, selectionArgs);
	}

}
