/*
 * Reads and writes rows of the Usuario table and maps them to and from UsuarioEntity, using the
 * DatabaseHelper inherited from GenericDao. Every query goes through executeQueryReader with "=?"
 * selections and string arguments. Each reading method walks the cursor to the end and closes it
 * before returning. insertUsuario first probes the primary key with getByPk to choose between
 * update and insert. On a fresh insert it copies the returned id into the entity before handing it
 * to Sender. The hash column is read and written only by getHashbyId and insertHash, outside the
 * COLUMNS list used for entity mapping.
 */
package br.com.brivalix.model.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.util.Log;

import br.com.brivalix.model.db.GenericDao;
import br.com.brivalix.model.entities.UsuarioEntity;
import br.com.brivalix.sync.manager.Sender;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;

public class UsuarioDao extends GenericDao {

	/**
	 * TABLE and COLUMNS feed the queries here, so COLUMNS must list each column that
	 * convertDBObjectToEntity reads by name, because getColumnIndex returns -1 for a column the
	 * cursor lacks.
	 */
	private static final String TABLE = "Usuario";
	private static final String[] COLUMNS = { "idUsuario",
			"login", "senha",
			"email", "cpf", "uf",
			"cidade" };

	public UsuarioDao(Context ctx) throws IOException {
		super(ctx);
	}

	/**
	 * Retorna todos os usuarios
	 * 
	 * @throws ParseException
	 */
	public ArrayList<UsuarioEntity> getAll() throws ParseException {
		// A null selection and null arguments select every row; an empty table gives null rather
		// than an empty list, through convertDBObjectToEntity.
		SQLiteCursor cursor = db.executeQueryReader(TABLE, COLUMNS, null, null);
		return convertDBObjectToEntity(cursor);
	}

	/**
	 * Converte DBObject em Entity
	 */
	private ArrayList<UsuarioEntity> convertDBObjectToEntity(Cursor cursor) {
		// Stays null when the cursor has no rows, so callers such as validateLogin test for null,
		// not emptiness. Columns are read by name, so their order in COLUMNS does not matter.
		ArrayList<UsuarioEntity> usuarios = null;

		if (cursor.moveToFirst()) {
			usuarios = new ArrayList<UsuarioEntity>();
			do {
				Log.i(CATEGORIA, "Listando Usuários...");
				int idUsuario = cursor.getInt(cursor.getColumnIndex("idUsuario"));
				String login = cursor.getString(cursor.getColumnIndex("login"));
				String senha = cursor.getString(cursor.getColumnIndex("senha"));
				String email = cursor.getString(cursor.getColumnIndex("email"));
				String cpf = cursor.getString(cursor.getColumnIndex("cpf"));
				String cidade = cursor.getString(cursor.getColumnIndex("cidade"));
				String uf = cursor.getString(cursor.getColumnIndex("uf"));
				UsuarioEntity usuario = new UsuarioEntity(idUsuario, login, senha, email, cpf, uf,
						cidade);
				usuarios.add(usuario);
			} while (cursor.moveToNext());
		}
		// The cursor is closed here, so no caller may read from it after this method returns.
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return usuarios;
	}

	private void updateUsuario(UsuarioEntity usuario) {
		ContentValues values = new ContentValues();
		values.put("idUsuario", usuario.getIdUsuario());
		values.put("login", usuario.getLogin());
		values.put("senha", usuario.getSenha());
		values.put("email", usuario.getEmail());
		values.put("cpf", usuario.getCpf());
		values.put("uf", usuario.getUF());
		values.put("cidade", usuario.getCidade());
		// Matches on the entity's own id, and every column, idUsuario included, is overwritten
		// with the entity's values.
		String selection = "idUsuario" + "=?";
		String[] selectionArgs = { String.valueOf(usuario.getIdUsuario()) };
		db.executeUpdate(TABLE, values, selection, selectionArgs);
	}

	/**
	 * Se já existir um usuário com o mesmo id, atualiza o registro; caso
	 * contrário insere um registro novo e o envia para o servidor.
	 */
	public long insertUsuario(UsuarioEntity usuario) {
		// Stays -1 when usuario is null or when the update branch runs, so only a new insert can
		// return a positive value.
		long result = -1;
		if (usuario != null) {
			// getByPk returns 0 when no row matches, so an entity whose id is 0 always takes the
			// insert path.
			if (getByPk(usuario.getIdUsuario()) > 0) {
				updateUsuario(usuario);
			} else {
				ContentValues valuesToInsert = createValuesFromEntity(usuario);
				result = db.executeInsert(TABLE, valuesToInsert);
				if (result > 0) {
					// The positive insert result becomes the entity's id, e.g. a result of 12 sets
					// idUsuario to 12, before Sender receives it with "upload".
					usuario.setIdUsuario((int) result);
					Sender.sendUser(usuario, "upload");
				}
			}
		}
		return result;
	}

	public String getHashbyId(int idUsuario) {
		String selection = "idUsuario" + "=?";
		String[] selectionArgs = { String.valueOf(idUsuario) };
		String[] returned_columns = { "hash" };
		Cursor cursor = db.executeQueryReader(TABLE, returned_columns, selection, selectionArgs);
		String hash = null;
		// If several rows share the id, the loop keeps the last row's hash; with no row the result
		// stays null.
		if (cursor.moveToFirst()) {
			do {
				hash = cursor.getString(cursor.getColumnIndex("hash"));
			} while (cursor.moveToNext());
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}

		return hash;
	}

	public long insertHash(String login, String email, String hash) {
		ContentValues values = new ContentValues();
		values.put("hash", hash);
		// Only rows matching both login and email are changed, and whatever executeUpdate returns
		// is passed back unchanged.
		String selection = "login" + "=?" + " AND "
				+ "email" + "=?";
		String[] selectionArgs = { login, email };
		return db.executeUpdate(TABLE, values, selection,
				selectionArgs);
	}

	public UsuarioEntity validateLogin(String login, String senha) {
		String selection = "login" + "=?" + " AND "
				+ "senha" + "=?";
		String[] selectionArgs = { login, senha };
		Cursor cursor = db.executeQueryReader(TABLE, COLUMNS, selection, selectionArgs);
		ArrayList<UsuarioEntity> usuarios = convertDBObjectToEntity(cursor);
		// Gives the first row matching both login and senha, or null when nothing matches.
		return (usuarios != null) ? usuarios.get(0) : null;
	}

	private int getByPk(int id) {
		// 0 doubles as the not-found marker, and insertUsuario relies on that.
		int idUsuario = 0;
		String selection = "idUsuario" + "=?";
		String[] selectionArgs = { String.valueOf(id) };
		Cursor cursor = db.executeQueryReader(TABLE, COLUMNS, selection, selectionArgs);
		if (cursor.moveToFirst()) {
			do {
				idUsuario = cursor.getInt(cursor.getColumnIndex("idUsuario"));
			} while (cursor.moveToNext());
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return idUsuario;
	}

	private ContentValues createValuesFromEntity(UsuarioEntity usuario) {
		ContentValues values = new ContentValues();
		// idUsuario is left out here, unlike in updateUsuario, so the insert does not carry the
		// entity's own id.
		values.put("login", usuario.getLogin());
		values.put("senha", usuario.getSenha());
		values.put("email", usuario.getEmail());
		values.put("cpf", usuario.getCpf());
		values.put("uf", usuario.getUF());
		values.put("cidade", usuario.getCidade());
		return values;
	}

}
