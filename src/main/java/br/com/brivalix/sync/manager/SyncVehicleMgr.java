/*
 * Builds the JSON transactions that describe a car for the sync queue. createTransaction picks the
 * payload builder from the operation name, stamps the type and the current time, and catches every
 * exception, so callers always get an object back. Every payload carries a user hash, which
 * getHash takes from the stored users, never from the car.
 */
package br.com.brivalix.sync.manager;

import android.content.Context;
import android.util.Log;

import br.com.brivalix.activities.CadastroUsuarioActivity;
import br.com.brivalix.model.dao.UsuarioDao;
import br.com.brivalix.model.entities.CarroEntity;
import br.com.brivalix.model.entities.UsuarioEntity;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncVehicleMgr {

	private static final String NAME = "vehicle";
	private static SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * An operation other than "upload" or "remove", compared ignoring case, falls to update. If
	 * building fails, the error is logged and the object keeps whatever keys were put before the
	 * failure, so "data" may be absent.
	 */
	public static JSONObject createTransaction(CarroEntity vehicle, String operation) {
		JSONObject json = new JSONObject();
		try {
			json.put("type", NAME);
			json.put("operation", operation);
			json.put("currentDateTime", sim.format(new Date()));
			JSONObject data;
			if(operation.equalsIgnoreCase("upload")) {
				data = add(vehicle);
			} else if(operation.equalsIgnoreCase("remove")) {
				data = remove(vehicle);
			} else {
				data = update(vehicle);
			}
			json.put("data", data);
		} catch (JSONException e) {
			Log.e(SyncVehicleMgr.class.toString(), e.getMessage());
		} catch (IOException e) {
			Log.e(SyncVehicleMgr.class.toString(), e.getMessage());
		} catch (Exception e) {
			Log.e(SyncVehicleMgr.class.toString(), e.getMessage());
		}
		return json;
	}

	/**
	 * Sends the same payload as an upload.
	 */
	private static JSONObject update(CarroEntity vehicle) throws JSONException, IOException, ParseException {
		return add(vehicle);
	}

	/**
	 * Unlike add, this puts vehicle_id as a string and writes the keys even when the hash is null.
	 */
	private static JSONObject remove(CarroEntity vehicle) throws JSONException, IOException, ParseException {
		JSONObject data = new JSONObject();
		String hash = getHash(vehicle);
		data.put("user", hash);
		data.put("vehicle_id", String.valueOf(vehicle.getIdCarro()));
		return data;
	}

	/**
	 * With no user hash, this returns an empty object, so the transaction still carries "data" but
	 * with no car fields.
	 */
	private static JSONObject add(CarroEntity vehicle) throws JSONException, IOException, ParseException {
		JSONObject data = new JSONObject();
		String hash = getHash(vehicle);
		if(hash != null) {
			int isMain = vehicle.isPrincipal() ? 1 : 0;
			data.put("vehicle_id", vehicle.getIdCarro());
			data.put("license", vehicle.getPlaca());
			data.put("model", vehicle.getModelo());
			data.put("brand", vehicle.getMarca());
			data.put("engine", vehicle.getMotor());
			data.put("isMain", isMain);
			data.put("user", hash);
		}
		return data;
	}

	/**
	 * Walks the users from the last in the list to the first and keeps the first hash that is not
	 * null. For example, with three users where only the second has a hash, that hash is returned.
	 * A null or empty list gives null.
	 */
	private static String getUltimaHash() throws JSONException, IOException, ParseException {
		Context context = CadastroUsuarioActivity.getAppContext();
		UsuarioDao usuarioDao = new UsuarioDao(context);
		ArrayList<UsuarioEntity> usuarios = usuarioDao.getAll();
		String hash = null;
		if(usuarios != null && usuarios.size() != 0) {
			for(int i = usuarios.size() - 1; i >= 0; i--) {
				UsuarioEntity user = usuarios.get(i);
				hash = usuarioDao.getHashbyId(user.getIdUsuario());
				if(hash != null) {
					break;
				}
			}
		}
		return hash;
	}
	
	/**
	 * The vehicle argument is not read.
	 */
	public static String getHash(CarroEntity vehicle) throws JSONException,
			IOException, ParseException {
		return getUltimaHash();
	}
}
