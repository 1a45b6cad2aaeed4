/*
 * Builds the JSON transactions for fuel records. createTransaction writes an envelope of type
 * "fuel" with the operation and the current time, then fills "data" according to the operation.
 * Remove sends only the user hash, the plate and the fuel id; upload and every other operation
 * send the full record. Each builder loads the record's car from CarroDao by its car id and takes
 * the user hash from SyncVehicleMgr.getHash.
 */
package br.com.brivalix.sync.manager;

import android.content.Context;
import android.util.Log;

import br.com.brivalix.activities.CadastroUsuarioActivity;
import br.com.brivalix.model.dao.CarroDao;
import br.com.brivalix.model.entities.AbastecimentoEntity;
import br.com.brivalix.model.entities.CarroEntity;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncFuelMgr {

	private static final String NAME = "fuel";
	private static SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private static SimpleDateFormat fueldt = new SimpleDateFormat("yyyy-MM-dd");
	
	public static JSONObject createTransaction(AbastecimentoEntity fuel, String operation){
		JSONObject json = new JSONObject();
		try {
			
			json.put(IConstant.TYPE, NAME);
			json.put(IConstant.OPERATION, operation);
			json.put(IConstant.CURR_DATETIME, sim.format(new Date()));
			
			JSONObject data;
			// The operation match ignores case, and anything other than upload or remove falls
			// through to update.
			if(operation.equalsIgnoreCase(IOperation.UPLOAD) ){
				data = add(fuel);
			} else if(operation.equalsIgnoreCase(IOperation.REMOVE) ){
				data = remove(fuel);
			} else {
				data = update(fuel);
			}
			
			json.put(IConstant.DATA, data);
			
		} catch (JSONException e) {
			Log.e(SyncFuelMgr.class.toString(), e.getMessage());
		} catch (IOException e) {
			Log.e(SyncFuelMgr.class.toString(), e.getMessage());
		} catch (Exception e) {
			Log.e(SyncFuelMgr.class.toString(), e.getMessage());
		}
		// If a step throws, the error is logged and the partly built envelope is returned,
		// possibly without data.
		return json;
	}
	
	private static JSONObject update(AbastecimentoEntity fuel) 
	throws JSONException, IOException, ParseException{
		// The update payload is identical to the upload payload.
		return add(fuel);
	}
	
	private static JSONObject  remove(AbastecimentoEntity fuel) 
	throws JSONException, IOException, ParseException {
		JSONObject data = new JSONObject();
		CarroEntity vehicle = getCarro(fuel);
		String hash = SyncVehicleMgr.getHash(vehicle);
		data.put("user", hash);
		data.put("license", String.valueOf(vehicle.getPlaca()));
		data.put("fuel_id", String.valueOf(fuel.getIdAbastecimento()));
		return data;
	}
	
	private static JSONObject  add(AbastecimentoEntity fuel) 
	throws JSONException, IOException, ParseException {
		JSONObject data = new JSONObject();
		CarroEntity vehicle = getCarro(fuel);
		String hash = SyncVehicleMgr.getHash(vehicle);
		
		// Without a hash the data object stays empty, so the transaction carries no record fields.
		if(hash!=null){
			// The full-tank flag is sent as 1 or 0 instead of a boolean.
			int isFullTank = (fuel.isTanqueCheio()) ? 1 : 0;

			data.put("fuel_id",fuel.getIdAbastecimento());
			data.put("license",vehicle.getPlaca());
			data.put("user", hash);
			data.put("fuel_brand", fuel.getPosto().getNome());
			data.put("fuel_type", fuel.getTipoCombustivel().getNome());
			data.put("current_km", fuel.getKmAtual());
			data.put("total_value", fuel.getValorTotal());
			data.put("price", fuel.getValorLitro());
			// Litres are derived from the total and the unit price; for example a total of 200.0
			// at 5.0 per litre gives 40.0.
			double litre = fuel.getValorTotal()/ fuel.getValorLitro();
			data.put("litre", litre);
			data.put("isFullTank", isFullTank);
			// Sends the date only (yyyy-MM-dd), while the envelope time uses yyyy-MM-dd HH:mm:ss.
			data.put("date", fueldt.format(fuel.getData()));
		}
		return data;
	}
	
	/**
	 * Opens a new CarroDao on the app context on every call and looks the car up by the record's
	 * foreign key.
	 */
	public static CarroEntity getCarro(AbastecimentoEntity fuel) throws JSONException, IOException, ParseException{
		int fk_idCarro = fuel.getFk_idCarro();
		Context context = CadastroUsuarioActivity.getAppContext();
		CarroDao carroDao = new CarroDao(context);
		return carroDao.getCarroById(fk_idCarro);
	}

}
