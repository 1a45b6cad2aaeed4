/*
 * Stores cars in the Carro table and reads them back as CarroEntity lists, with the principal
 * column marking the main car. The queries go through convertDBObjectToEntity, which returns null
 * for no rows and closes the cursor, so single-car lookups return the first match or null.
 * insertCarro updates the row when the plate already exists, sends newly inserted cars to
 * Sender.sendVehicle and clears the main flag on other plates. removerCarro deletes a car's
 * fill-ups, expenses and reminders through the DAOs built in the constructor before deleting the
 * car row.
 */
package br.com.brivalix.model.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.util.Log;

import br.com.brivalix.model.db.GenericDao;
import br.com.brivalix.model.entities.CarroEntity;
import br.com.brivalix.model.entities.UsuarioEntity;
import br.com.brivalix.sync.manager.Sender;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;

public class CarroDao extends GenericDao {

	/**
	 * Values are read by column name, so this order need not match the CarroEntity constructor
	 * arguments.
	 */
	private static final String[] COLUMNS = { "idCarro", "fk_idUsuario", "placa", "modelo", "marca", "principal", "motor" };	
	/**
	 * Built here so removerCarro can delete dependent rows; each plate lookup in AbastecimentoDao
	 * builds a new CarroDao, which in turn builds these three DAOs.
	 */
	private AbastecimentoDao abastecimentoDao;
	private DespesaDao despesaDao;	
	private LembreteDao lembreteDao;

	private String TAG = CarroDao.class.getName();

	public CarroDao(Context ctx) throws IOException {
		super(ctx);
		abastecimentoDao = new AbastecimentoDao(ctx);
		despesaDao = new DespesaDao(ctx);
		lembreteDao = new LembreteDao(ctx);
	}

	public ArrayList<CarroEntity> getAll() throws ParseException {

		SQLiteCursor cursor = db.executeQueryReader("Carro", COLUMNS, null, null);

		return convertDBObjectToEntity(cursor);
	}
	
	public ArrayList<CarroEntity> getAllByUsuarioId(UsuarioEntity usuario) throws ParseException {
		
		String selection = "fk_idUsuario=?";
		String[] selectionArgs = { String.valueOf(usuario.getIdUsuario()) };
		
		Cursor cursor = db.executeQueryReader("Carro", COLUMNS, selection, selectionArgs);

		return convertDBObjectToEntity(cursor);
	}
	
	/**
	 * With duplicate plates only the first row returned is used; returns null when no row matches.
	 */
	public CarroEntity getCarroByPlaca(String placa) throws ParseException {
		
		String selection = "placa=?";
		String[] selectionArgs = { placa };
		
		Cursor cursor = db.executeQueryReader("Carro", COLUMNS, selection, selectionArgs);

		ArrayList<CarroEntity> carros = convertDBObjectToEntity(cursor);
		
		return carros != null ? carros.get(0) : null;
	}
	
	public CarroEntity getCarroById(int idCarro) throws ParseException {
		
		String selection = "idCarro=?";
		String[] selectionArgs = { String.valueOf(idCarro) };
		
		Cursor cursor = db.executeQueryReader("Carro", COLUMNS, selection, selectionArgs);

		ArrayList<CarroEntity> carros = convertDBObjectToEntity(cursor);
		
		return carros != null ? carros.get(0) : null;
	}
	
	/**
	 * Matches principal stored as 1 by createValuesFromEntity; returns the first such car or null.
	 */
	public CarroEntity getCarroPrincipal() throws ParseException {
		
		String selection = "principal=?";
		String[] selectionArgs = { "1" };
		
		Cursor cursor = db.executeQueryReader("Carro", COLUMNS, selection, selectionArgs);

		ArrayList<CarroEntity> carros = convertDBObjectToEntity(cursor);
		
		return carros != null ? carros.get(0) : null;
	}	

	private ArrayList<CarroEntity> convertDBObjectToEntity(Cursor cursor) {
		ArrayList<CarroEntity> carros = null;

		if (cursor.moveToFirst()) {
			carros = new ArrayList<CarroEntity>();

			do {

				Log.i("teste", "Listando Carros...");

				int idCarro = cursor.getInt(cursor.getColumnIndex("idCarro"));

				int fk_idUsuario = cursor.getInt(cursor.getColumnIndex("fk_idUsuario"));

				String placa = cursor.getString(cursor.getColumnIndex("placa"));

				String modelo = cursor.getString(cursor.getColumnIndex("modelo"));

				String motor = cursor.getString(cursor.getColumnIndex("motor"));

				String marca = cursor.getString(cursor.getColumnIndex("marca"));

				boolean principal = cursor.getInt(cursor.getColumnIndex("principal")) > 0 ? true : false;				
				
				CarroEntity carro = new CarroEntity(idCarro, 
													fk_idUsuario, 
													placa, 
													modelo, 
													marca, 
													motor, 
													principal);

				carros.add(carro);

			} while (cursor.moveToNext());

		}

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}

		return carros;
	}

	/**
	 * Matches on carro.getIdCarro(), so the entity must carry the stored id; the plate and all
	 * other columns are overwritten.
	 */
	public int updateCarro(CarroEntity carro) {
		ContentValues values = this.createValuesFromEntity(carro);
		
		String selection = "idCarro=?";
		String[] selectionArgs = { String.valueOf(carro.getIdCarro()) };
		
		return db.executeUpdate("Carro", values, selection, selectionArgs);
	}
	
	/**
	 * Sets principal to 0 on every car with a different plate, leaving the given car as the only
	 * main one.
	 */
	private int updateCarrosPrincipal(CarroEntity carro) {
		ContentValues values = new ContentValues();
		values.put("principal", 0);
		
		String selection = "placa!=?";
		String[] selectionArgs = { carro.getPlaca() };
		
		return db.executeUpdate("Carro", values, selection, selectionArgs);
	}

	/**
	 * An existing plate is updated instead, and result then holds updateCarro's return value, not
	 * a row id. Only a new insert sets the entity's id and is sent with Sender.sendVehicle. A null
	 * carro returns -1.
	 */
	public long insertCarro(CarroEntity carro) throws ParseException {
		
		long result = -1;
		
		if (carro != null){	
			
			if (getCarroByPlaca(carro.getPlaca()) != null) {
				result = updateCarro(carro);
			} else {
				ContentValues valuesToInsert = createValuesFromEntity(carro);
				result = db.executeInsert("Carro", valuesToInsert);
				carro.setIdCarro((int) result);
				
				Sender.sendVehicle(carro, "upload");								
			}
		
			// Runs after either path, so saving a car marked principal demotes every other plate.
			if (result != -1 && carro.isPrincipal()){
				updateCarrosPrincipal(carro);
			}
			
		}
		
		return result;
	}

	/**
	 * Dependent rows go first, so no fill-up, expense or reminder is left pointing at a deleted
	 * car id.
	 */
	public void removerCarro(CarroEntity carro) {
		
		abastecimentoDao.removerAbastecimentosByCarro(carro);
		despesaDao.removerDespesasByCarro(carro);
		lembreteDao.removerLembreteByCarro(carro);
		
		String selection = "idCarro=?";
		String[] selectionArgs = { String.valueOf(carro.getIdCarro()) };
		
		db.executeDelete("Carro", selection, selectionArgs);
	}

	/**
	 * Returns the id of the last matching row, or 0 when none matches.
	 */
	private int getByPk(int id) {
		
		String selection = "idCarro=?";
		String[] selectionArgs = { String.valueOf(id) };
		
		Cursor cursor = db.executeQueryReader("Carro", COLUMNS, selection, selectionArgs);

		int idCarro = 0;

		if (cursor.moveToFirst()) {
			do {
				idCarro = cursor.getInt(cursor.getColumnIndex("idCarro"));
			} while (cursor.moveToNext());
		}

		return idCarro;
	}
	
	/**
	 * idCarro is left out, so the database assigns it on insert and update never changes it;
	 * principal is written as 1 or 0.
	 */
	private ContentValues createValuesFromEntity(CarroEntity carro) {
		ContentValues values = new ContentValues();
		values.put("fk_idUsuario", carro.getFk_idUsuario());
		values.put("placa", carro.getPlaca());
		values.put("modelo", carro.getModelo());
		values.put("marca", carro.getMarca());
		values.put("motor", carro.getMotor());
		values.put("principal", carro.isPrincipal() ? 1 : 0);
		return values;		
	}

}
