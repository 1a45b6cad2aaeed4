/*
 * Builds the JSON transactions for user records, using the same envelope as the other managers:
 * type "user", the operation, the current time and a data object. Hashes come from UsuarioDao,
 * reached through Sender and looked up by user id.
 */
package br.com.brivalix.sync.manager;

import android.util.Log;

import br.com.brivalix.model.entities.UsuarioEntity;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncUserMgr {

	private static final String NAME = "user";
	private static SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	/**
	 * Only JSON and IO errors are caught and logged; the envelope is returned as far as it was
	 * built.
	 */
	public static JSONObject createTransaction(UsuarioEntity user, String operation){
		JSONObject json = new JSONObject();
		String hash = "";
		try {
			
			json.put(IConstant.TYPE, NAME);
			json.put(IConstant.OPERATION, operation);
			json.put(IConstant.CURR_DATETIME, sim.format(new Date()));
			
			JSONObject data;
			// Upload sends user fields without a hash, and remove sends only the hash the server
			// gave the user. Any other operation is treated as update, which carries that hash too.
			if(operation.equalsIgnoreCase(IOperation.UPLOAD) ){
				data = add(user);
			} else  if(operation.equalsIgnoreCase(IOperation.REMOVE) ){
				hash = Sender.getUsuarioDao().getHashbyId(user.getIdUsuario());
				data = remove(hash);
			} else {
				hash = Sender.getUsuarioDao().getHashbyId(user.getIdUsuario());
				data = update(user, hash);
			}
			
			json.put(IConstant.DATA, data);
			
		} catch (JSONException e) {
			Log.e(SyncUserMgr.class.toString(), e.getMessage());
		} catch (IOException e) {
			Log.e(SyncUserMgr.class.toString(), e.getMessage());
		} 
		return json;
	}
	
	/**
	 * creationDate is filled with the current time on each call, not with a stored date.
	 */
	private static JSONObject  update(UsuarioEntity user, String hash) 
	throws JSONException {
		JSONObject data = new JSONObject();
		data.put("user", hash);
		data.put("user_id", String.valueOf(user.getIdUsuario()));
		data.put("login", user.getLogin());
		data.put("email", user.getEmail());
		data.put("city", user.getCidade());
		data.put("state", user.getUF());
		data.put("creationDate", sim.format(new Date()));
		return data;
	}
	
	/**
	 * The key here is "hash", while update sends the same value under "user".
	 */
	private static JSONObject remove(String hash) 
	throws JSONException{
		JSONObject data = new JSONObject();
		data.put("hash", hash);
		return data;
	}
	
	/**
	 * After a successful upload, Sender.send reads login and email from this object to store the
	 * hash the server returns.
	 */
	private static JSONObject  add(UsuarioEntity user) 
	throws JSONException {
		JSONObject data = new JSONObject();
		data.put("user_id", String.valueOf(user.getIdUsuario()));
		data.put("login", user.getLogin());
		data.put("email", user.getEmail());
		data.put("city", user.getCidade());
		data.put("state", user.getUF());
		data.put("creationDate", sim.format(new Date()));
		return data;
	}

}
