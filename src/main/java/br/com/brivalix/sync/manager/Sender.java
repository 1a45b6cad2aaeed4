/*
 * Sends sync transactions to the server, or queues them when offline. sendFuel, sendVehicle and
 * sendUser first build a JSON transaction through the matching Sync*Mgr class. When a network is
 * connected the transaction is posted at once through send; otherwise it is stored as a SyncEntity
 * and SyncService is started. send posts through Consulta and, after a successful upload, saves
 * the hash the server returns. The DAOs are created lazily, held in static fields and built from
 * the CadastroUsuarioActivity context.
 */
package br.com.brivalix.sync.manager;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import br.com.brivalix.activities.CadastroUsuarioActivity;
import br.com.brivalix.model.dao.SyncDao;
import br.com.brivalix.model.dao.UsuarioDao;
import br.com.brivalix.model.entities.AbastecimentoEntity;
import br.com.brivalix.model.entities.CarroEntity;
import br.com.brivalix.model.entities.SyncEntity;
import br.com.brivalix.model.entities.UsuarioEntity;
import br.com.brivalix.sync.service.SyncService;

import java.io.IOException;
import java.text.ParseException;

import org.json.JSONObject;

public class Sender {

	
	private static SyncDao syncDao;
	private static UsuarioDao userDao;
	
	/**
	 * get() blocks the calling thread until Consulta's background POST finishes, so send behaves
	 * synchronously. Errors are logged rather than thrown, and the response is returned as is,
	 * possibly null.
	 */
	public static JSONObject send(JSONObject json) 
	throws IOException {
		Log.i(Sender.class.getName(),"Sending ... "+ json);
		JSONObject response = null;
		String status = "";
		try {
			String method = json.getString(IConstant.OPERATION);
			response = new Consulta().execute(String.format(IConstant.URL_V1, method), json.toString()).get();
			if(response.has("status"))
				status = response.getString("status");
			
			// A hash is stored only for an upload answered with status SUCC. It reads login and
			// email from the data object that was sent, which SyncUserMgr.add fills.
			if(status.equalsIgnoreCase("SUCC") && method.equalsIgnoreCase(IOperation.UPLOAD) ){
				String hash = response.getString(IConstant.RETURNED_HASH);
				JSONObject obj = json.getJSONObject(IConstant.DATA);
				String login = obj.getString("login");
				String email = obj.getString("email");
				updateUserHash(login, email, hash);
			}
		} catch (Exception ex) {
			Log.e(Sender.class.toString(), ex.getMessage());
		} 
		return response;
	}

	/**
	 * Created on first use and then reused by every later call, for the life of the class.
	 */
	public static SyncDao getSyncDao() throws IOException
	{
		if(syncDao==null)
			syncDao = new SyncDao(CadastroUsuarioActivity.getAppContext());
		
		return syncDao;
	}
	
	/**
	 * Same lazy pattern as getSyncDao; updateUserHash and SyncUserMgr both reach UsuarioDao
	 * through here.
	 */
	public static UsuarioDao getUsuarioDao() throws IOException
	{
		if(userDao==null)
			userDao = new UsuarioDao(CadastroUsuarioActivity.getAppContext());
		
		return userDao;
	}

	public static void updateUserHash(String login, String email, String hash) 
			throws IOException {
		getUsuarioDao().insertHash(login, email,hash);
	}
	
	public static void sendFuel(AbastecimentoEntity fuel, String operation) {
		sendFuel(fuel, operation, true);
	}
	
	/**
	 * When sendNow is false the transaction is queued even if a network is available.
	 */
	public static void sendFuel(AbastecimentoEntity fuel, String operation, boolean sendNow) {
		JSONObject json = SyncFuelMgr.createTransaction(fuel, operation);
		try {
			Thread.sleep(100);
			if(sendNow && isOnline())
				send(json);
			else {
			 // Stores the built transaction through SyncDao, then starts SyncService.
			 SyncEntity sync = new SyncEntity(json);
			 getSyncDao().inserSync(sync);
			 startService();
			}
		} catch (IOException e) {
			Log.e(Sender.class.toString(), e.getMessage());
		} catch (ParseException e){
			Log.e(Sender.class.toString(), e.getMessage());
		} catch (Exception e){
			Log.e(Sender.class.toString(), e.getMessage());
		}
			
	}
	
	public static void sendVehicle(CarroEntity vehicle, String operation) {
		JSONObject json = SyncVehicleMgr.createTransaction(vehicle, operation);
		try {
			Thread.sleep(1000);
			if(isOnline())
				send(json);
			else {
			 SyncEntity sync = new SyncEntity(json);
			 getSyncDao().inserSync(sync);
			 startService();
			}
		} catch (IOException e) {
			Log.e(Sender.class.toString(), e.getMessage());
		} catch (ParseException e){
			Log.e(Sender.class.toString(), e.getMessage());
		} catch (Exception e){
			Log.e(Sender.class.toString(), e.getMessage());
		}
	}
	
	public static void sendUser(UsuarioEntity user, String operation) {
		JSONObject json = SyncUserMgr.createTransaction(user, operation);
		try {
			if(isOnline())
				send(json);
			else {
			 SyncEntity sync = new SyncEntity(json);
			 getSyncDao().inserSync(sync);
			 startService();
			}
			
		} catch (IOException e) {
			Log.e(Sender.class.toString(), e.getMessage());
		} catch (ParseException e){
			Log.e(Sender.class.toString(), e.getMessage());
		} catch (Exception e){
			Log.e(Sender.class.toString(), e.getMessage());
		}
	}
	
	/**
	 * Reports offline when no app context is available, or when there is no active network or it
	 * is not connected.
	 */
	private static boolean isOnline(){
		boolean result = false;
		Context context = CadastroUsuarioActivity.getAppContext();
		if (context!=null) {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			if (netInfo != null && netInfo.isConnected()) {
				result =  true;
			} else {
				result = false;
			}
		}
		return result;
	}
	
	/**
	 * Starts SyncService using the app context from CadastroUsuarioActivity.
	 */
	public static void startService() {
		Context context = CadastroUsuarioActivity.getAppContext(); 
		context.startService(new Intent(context, SyncService.class));
	}
}
