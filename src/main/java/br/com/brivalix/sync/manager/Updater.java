package br.com.brivalix.sync.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import br.com.brivalix.activities.CadastroUsuarioActivity;
import br.com.brivalix.model.dao.AbastecimentoDao;
import br.com.brivalix.model.dao.CarroDao;
import br.com.brivalix.model.dao.SyncDao;
import br.com.brivalix.model.entities.AbastecimentoEntity;
import br.com.brivalix.model.entities.AbastecimentosEntity;
import br.com.brivalix.model.entities.CarroEntity;
import br.com.brivalix.model.entities.SyncEntity;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Updater {
	private static boolean isVehicleSync = false;
	private static SyncDao syncDao;
	public static String CAR_SYNC = "CAR_SYNC";
	public static String FIRST_RUN_CAR = "FIRST_RUN_CAR";
	
	/**
	 * Reading this has a side effect. The first call stores the flag and returns false, and every
	 * later call returns true, unless syncVehicle cleared the flag because it could not queue the
	 * cars. So the vehicle upload below runs once per preferences file.
	 */
	public static boolean isVehicleSynced() {
		Context context = CadastroUsuarioActivity.getAppContext();
		SharedPreferences settings = context.getSharedPreferences(CAR_SYNC, Context.MODE_PRIVATE);
		isVehicleSync = settings.getBoolean(FIRST_RUN_CAR, false);
		if (!isVehicleSync) {
			SharedPreferences.Editor editor = context.getSharedPreferences(
					CAR_SYNC, Context.MODE_PRIVATE).edit();
			editor.putBoolean(FIRST_RUN_CAR, true);
			editor.commit();
			return false;
		}
		return true;
	}

	/**
	 * Lazily creates one shared DAO on the application context.
	 */
	public static SyncDao getSyncDao() throws IOException {
		if (syncDao == null) {
			syncDao = new SyncDao(CadastroUsuarioActivity.getAppContext());
		}
		return syncDao;
	}

	/**
	 * Queues one "upload" transaction per stored car, then starts the sender. With no car stored,
	 * nothing is queued and the sender is not started. While no user hash is stored yet, or
	 * when queuing fails, the stored flag is cleared, so a later call queues the cars.
	 */
	public static void syncVehicle() {
		if(!isVehicleSynced()) {
			boolean enfileirado = false;
			try {
				Context context = CadastroUsuarioActivity.getAppContext();
				CarroDao carroDao = new CarroDao(context);
				ArrayList<CarroEntity> carros = carroDao.getAll();
				enfileirado = carros == null;
				if(carros != null && SyncVehicleMgr.getHash(carros.get(0)) != null) {
					for(CarroEntity entity : carros) {
						JSONObject json = SyncVehicleMgr.createTransaction(entity, "upload");
						SyncEntity sync = new SyncEntity(json);
						getSyncDao().inserSync(sync);
					}
					Sender.startService();
					enfileirado = true;
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (!enfileirado) {
				CadastroUsuarioActivity.getAppContext().getSharedPreferences(CAR_SYNC, Context.MODE_PRIVATE).edit()
						.putBoolean(FIRST_RUN_CAR, false).commit();
			}
		} else {
			Log.e(Updater.class.getName(), "Carros sincronizados");
		}
	}
	
	/**
	 * This has no run-once guard. Every call queues all fuel records again.
	 */
	public static void syncFuel() {
		try {
			Context context = CadastroUsuarioActivity.getAppContext();
			AbastecimentoDao abastecimentoDao = new AbastecimentoDao(context);
			AbastecimentosEntity abastecimentos = abastecimentoDao.getAll();
			if(abastecimentos != null) {
				for(AbastecimentoEntity entity : abastecimentos.getAbastecimentos()) {
					JSONObject json = SyncFuelMgr.createTransaction(entity, "upload");
					SyncEntity sync = new SyncEntity(json);
					getSyncDao().inserSync(sync);
				}				
				Sender.startService();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}		
	}
}
