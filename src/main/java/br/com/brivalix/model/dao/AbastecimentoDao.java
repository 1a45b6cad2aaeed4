/*
 * Reads and writes fill-up rows of the Abastecimento table and derives mileage figures from them.
 * The list queries hand their cursor to convertDBObjectToEntity. It builds the entities, closes
 * the cursor and fills in each stretch's km per litre, total cost, distance range, consumption and
 * average, which relies on each car's rows coming newest first. Lookups by plate first resolve the
 * car through a fresh CarroDao built from the stored Context. insertAbastecimento runs two checks
 * against stored rows before writing and then passes the new row to Sender.sendFuel.
 */
package br.com.brivalix.model.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.util.Log;

import br.com.brivalix.model.db.GenericDao;
import br.com.brivalix.model.entities.AbastecimentoEntity;
import br.com.brivalix.model.entities.AbastecimentosEntity;
import br.com.brivalix.model.entities.CarroEntity;
import br.com.brivalix.model.entities.enums.PostoEnum;
import br.com.brivalix.model.entities.enums.TipoCombustivelEnum;
import br.com.brivalix.sync.manager.Sender;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AbastecimentoDao extends GenericDao {

	/**
	 * Column list passed to the queries; convertDBObjectToEntity looks each value up by name, so
	 * the order here does not matter.
	 */
	private String[] COLUMNS = { "idAbastecimento", "fk_idCarro", "data",
			"combustivel", "tipoCombustivel", "valorLitro", "valorTotal",
			"kmAtual", "tanqueCheio", "observacao", "posto" };

	/**
	 * Replaced with a new CarroDao on each lookup by plate and used only inside those methods.
	 */
	private CarroDao carroDao;
	/**
	 * Kept so the plate lookups can build their CarroDao.
	 */
	private Context ctx;
	
	public AbastecimentoDao(Context ctx) throws IOException {
		super(ctx);
		this.ctx = ctx;
	}
	
	public AbastecimentosEntity getAll() throws ParseException {

		// Grouped by car, each car newest first, as convertDBObjectToEntity expects.
		SQLiteCursor cursor = db.executeQueryReader("Abastecimento", COLUMNS,
				null, null, "fk_idCarro, kmAtual DESC, data DESC");

		return convertDBObjectToEntity(cursor);
	}

	/**
	 * Returns null both when carro is null and when the car has no fill-ups, so callers must check
	 * before reading the list.
	 */
	public AbastecimentosEntity getAllByIdCarro(CarroEntity carro)
			throws ParseException {

		String selection = "fk_idCarro=?";		
		Cursor cursor = null;
		AbastecimentosEntity abastecimentosEntity = null;
		if (carro != null) {
			String[] selectionArgs = { String.valueOf(carro.getIdCarro()) };
			String orderBy = "kmAtual DESC, data DESC";
			cursor = db.executeQueryReader("Abastecimento", COLUMNS, selection,
					selectionArgs, orderBy);
			abastecimentosEntity =  convertDBObjectToEntity(cursor);
		}
		return abastecimentosEntity;
	}
	
	/**
	 * Unlike getAllByIdCarro this needs a non-null carro, since getIdCarro is called at once; it
	 * returns null when the car has no rows, otherwise the newest row by km, then by date.
	 */
	public AbastecimentoEntity getUltimoByCarro(CarroEntity carro) throws ParseException {
		
		String selection = "fk_idCarro=?";				
		String[] selectionArgs = { String.valueOf(carro.getIdCarro()) };
		String orderBy = "kmAtual DESC, data DESC";
		Cursor cursor = db.executeQueryReader("Abastecimento", COLUMNS, selection,	selectionArgs, orderBy);						
		
		AbastecimentosEntity abastecimentosEntity = this.convertDBObjectToEntity(cursor);
		
		return abastecimentosEntity == null ? null : abastecimentosEntity.getAbastecimentos().get(0);
	}

	public AbastecimentosEntity getAllByPlaca(String placa)
			throws ParseException, IOException {
		carroDao = new CarroDao(ctx);
		CarroEntity carro = carroDao.getCarroByPlaca(placa);
		return getAllByIdCarro(carro);
	}
	
	/**
	 * Does the same lookup as getAllByPlaca; an unknown plate makes getCarroByPlaca return null,
	 * which getAllByIdCarro turns into a null result.
	 */
	public AbastecimentosEntity getAbastecimentosByPlaca(String placa) throws ParseException, IOException {
		carroDao = new CarroDao(ctx);
		CarroEntity carro = carroDao.getCarroByPlaca(placa);
		return this.getAllByIdCarro(carro);
		
	}
	
	/**
	 * Finds rows of the same car at exactly the same odometer reading; insertAbastecimento treats
	 * any hit as a duplicate.
	 */
	private AbastecimentosEntity getAllByIdCarroAndKM(AbastecimentoEntity abastecimento)
			throws ParseException {

		String selection = "fk_idCarro=? AND kmAtual=?";		
		
		String[] selectionArgs = { String.valueOf(abastecimento.getFk_idCarro()), Double.toString(abastecimento.getKmAtual()) };
			
		Cursor cursor = db.executeQueryReader("Abastecimento", COLUMNS, selection,
				selectionArgs);
		
		return convertDBObjectToEntity(cursor);
	}

	/**
	 * Finds rows of the same car whose odometer is not above the new one but whose date is later,
	 * a reading that would break the km-versus-date order. The date is compared as epoch
	 * milliseconds, matching how createValuesFromEntity stores it.
	 */
	private AbastecimentosEntity getAllByIdCarroKMDate(AbastecimentoEntity abastecimento)
			throws ParseException {

		String selection = "fk_idCarro=? AND (kmAtual<=? AND data>?)";		
		
		String[] selectionArgs = { String.valueOf(abastecimento.getFk_idCarro()), 
									Double.toString(abastecimento.getKmAtual()),
									Long.toString(abastecimento.getData().getTime()) };
			
		Cursor cursor = db.executeQueryReader("Abastecimento", COLUMNS, selection,
				selectionArgs, null);
		
		return convertDBObjectToEntity(cursor);
	}


	/**
	 * Returns the newest fill of the car, or null for an unknown plate or a car with no fills.
	 */
	public AbastecimentoEntity getAbastecimentoAtualByPlaca(String placa) throws ParseException, IOException {
		carroDao = new CarroDao(ctx);
		CarroEntity carro = carroDao.getCarroByPlaca(placa);
		AbastecimentosEntity abastecimentosEntity = getAllByIdCarro(carro);
		return abastecimentosEntity == null ? null : abastecimentosEntity.getAbastecimentos().get(0);
		
	}
	
	/**
	 * position counts from the newest fill, which is 0; a position at or past the list size gives
	 * null instead of an exception, and position must not be null because it is unboxed in the
	 * size comparison.
	 */
	public AbastecimentoEntity getAbastecimentoByPlaca(String placa, Integer position) throws ParseException, IOException {
		carroDao = new CarroDao(ctx);
		CarroEntity carro = carroDao.getCarroByPlaca(placa);
		AbastecimentosEntity abastecimentosEntity = getAllByIdCarro(carro);
		return abastecimentosEntity != null && abastecimentosEntity.getAbastecimentos().size() > position ? abastecimentosEntity.getAbastecimentos().get(position) : null;
		
	}
	
	/**
	 * Returns null for an empty cursor, so no entity with an empty list is ever built; the cursor
	 * is closed in both cases.
	 */
	private AbastecimentosEntity convertDBObjectToEntity(Cursor cursor) {
		AbastecimentosEntity abastecimentosEntity = null;
		ArrayList<AbastecimentoEntity> abastecimentos = null;
		
		// Running totals over all rows; counter always equals the index the next entry will take
		// in abastecimentos, so counter - 1 is the row read just before, which has the higher km.
		double autonomiaAtual = 0;		
		double autonomiaTotal = 0;		
		int counter = 0;
		double distanciaInicial = 0;
		double distanciaFinal = 0;
		double valorTotalAbastecimentos = 0;
		double combustivelTotalAbastecimentos = 0;
		
		if (cursor.moveToFirst()) {
			
			abastecimentos = new ArrayList<AbastecimentoEntity>();
			abastecimentosEntity = new AbastecimentosEntity();
			
			do {

				Log.i("teste", "Listando Abastecimentos...");

				int idAbastecimento = cursor.getInt(cursor
						.getColumnIndex("idAbastecimento"));

				int fk_idCarro = cursor.getInt(cursor
						.getColumnIndex("fk_idCarro"));

				// data holds epoch milliseconds.
				Date data = new Date(cursor.getLong(cursor
						.getColumnIndex("data")));
				
				// Fuel type and station are stored as their codes and mapped back through the
				// enums.
				TipoCombustivelEnum tipoCombustivel = TipoCombustivelEnum.getEnumByCodigo(cursor.getInt(cursor
						.getColumnIndex("tipoCombustivel")));

				double combustivel = cursor.getDouble(cursor
						.getColumnIndex("combustivel"));

				double valorLitro = cursor.getDouble(cursor
						.getColumnIndex("valorLitro"));

				double valorTotal = cursor.getDouble(cursor
						.getColumnIndex("valorTotal"));

				// kmAtual is read as an int and widened, so the odometer always comes back as a
				// whole number.
				double kmAtual = cursor.getInt(cursor
						.getColumnIndex("kmAtual"));

				// the flag is written as a Boolean, which SQLite stores as 1/0
				boolean tanqueCheio = cursor.getInt(cursor
						.getColumnIndex("tanqueCheio")) > 0;			
				
				String observacao = cursor.getString(cursor
						.getColumnIndex("observacao"));
				
				PostoEnum posto = PostoEnum.getEnumByCodigo(cursor.getInt(cursor
						.getColumnIndex("posto")));
				
				// Treated as the older fill of the pair, because the row before it in the list has
				// the higher km.
				AbastecimentoEntity abastecimentoAnterior = new AbastecimentoEntity (
																				fk_idCarro, 
																				data, 
																				tipoCombustivel, 
																				combustivel, 
																				valorLitro, 
																				valorTotal, 
																				kmAtual, 
																				tanqueCheio, 
																				observacao);
				abastecimentoAnterior.setIdAbastecimento(idAbastecimento);
				abastecimentoAnterior.setPosto(posto);
				
				// These totals take in every row, the oldest included.
				combustivelTotalAbastecimentos+=combustivel;
				valorTotalAbastecimentos+=abastecimentoAnterior.getValorTotal();
				
				// The first row (of each car, when getAll lists several) holds the highest kmAtual,
				// so it fixes the end of the distance range. It never gets its own autonomiaAtual
				// because no newer row of that car exists.
				if (cursor.isFirst() || abastecimentos.get(counter - 1).getFk_idCarro() != fk_idCarro) {
					distanciaFinal = abastecimentoAnterior.getKmAtual();
					abastecimentoAnterior.setPrimeiroOuUltimo(true);
				} else {

					// The newer fill of the pair, which gets the stretch figure.
					AbastecimentoEntity abastecimento = abastecimentos
							.get(counter - 1);
					
					// Km driven between the two fills divided by the newer fill's litres, rounded
					// half-even to two decimals through BigDecimal. Example: 10500 km after 10000
					// km with 40 litres gives 500 / 40 = 12.5.
					autonomiaAtual = Double.valueOf(BigDecimal
							.valueOf(
									(abastecimento.getKmAtual()
											- abastecimentoAnterior.getKmAtual())
											/ abastecimento.getCombustivel())
							.setScale(2, RoundingMode.HALF_EVEN).toString());
							
					
					abastecimento.setAutonomiaAtual(autonomiaAtual);
					
					autonomiaTotal+=autonomiaAtual;
					
					// Only the last row of the cursor sets distanciaInicial and
					// distanciaPercorrida; with a single row this branch never runs and both stay
					// unset.
					if (cursor.isLast()) {
						abastecimentoAnterior.setPrimeiroOuUltimo(true);
						distanciaInicial = abastecimentoAnterior.getKmAtual();
						abastecimentosEntity.setDistanciaPercorrida(distanciaFinal - distanciaInicial);
					}
				}

				// Added after the pairing so that get(counter - 1) above still refers to the
				// previous row.
				abastecimentos.add(abastecimentoAnterior);
				
				counter++;
				
			} while (cursor.moveToNext());
			
			abastecimentosEntity.setAbastecimentos(abastecimentos);
			abastecimentosEntity.setCustoTotal(valorTotalAbastecimentos);
			
			if (abastecimentos != null && abastecimentos.size() > 1) {
				// Distance over the litres of every fill but the oldest, whose fuel was burned
				// before the range began. Example: 500 km and 40 litres after the oldest fill
				// gives 12.5. The average divides by size - 1 because n rows make n - 1 stretches,
				// each already rounded before summing.
				abastecimentosEntity.setConsumoTotal((distanciaFinal - distanciaInicial) / (combustivelTotalAbastecimentos
						- abastecimentos.get(abastecimentos.size() - 1).getCombustivel()));
				// Example: stretches of 12.5 and 11.25 give 23.75 / 2 = 11.875, stored as 11.88
				// under half-even rounding.
				abastecimentosEntity.setAutonomiaMedia(Double.valueOf(BigDecimal
						.valueOf(autonomiaTotal/(abastecimentos.size() - 1))
						.setScale(2, RoundingMode.HALF_EVEN).toString()));
				
			}

		}
		
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		
		return abastecimentosEntity;
	}

	/**
	 * Writes every column from the entity onto the row with the same idAbastecimento and passes
	 * back executeUpdate's result; the id is written too but keeps its value.
	 */
	public int updateAbastecimento(AbastecimentoEntity abastecimento) {
		
		ContentValues values = this.createValuesFromEntity(abastecimento);
		values.put("idAbastecimento", abastecimento.getIdAbastecimento());
		
		String selection = "idAbastecimento=?";
		String[] selectionArgs = { String.valueOf(abastecimento.getIdAbastecimento()) };
		return db.executeUpdate("Abastecimento", values, selection, selectionArgs);
	}

	/**
	 * Returns -1 and sends nothing when either check finds a row; otherwise the insert result is
	 * stored as the entity's id and the entity is passed to Sender.sendFuel.
	 */
	public long insertAbastecimento(AbastecimentoEntity abastecimento) throws ParseException {
		
		long result = -1;
		
		ContentValues values = this.createValuesFromEntity(abastecimento);
		
		values.put("fk_idCarro", abastecimento.getFk_idCarro());
		
		// Example: with a stored row at 10000 km dated after the new fill, a new fill at 10200 km
		// is rejected by the second check, and a new fill at 10000 km is rejected by the first.
		if ((getAllByIdCarroAndKM(abastecimento) == null) && (getAllByIdCarroKMDate(abastecimento) == null)){
			result = db.executeInsert("Abastecimento", values);
			abastecimento.setIdAbastecimento((int) result);
			
			Sender.sendFuel(abastecimento, "upload", false);
			
		}
		
		return result;
	}
	
	/**
	 * Recomputes the average from the stored rows instead of reading it from AbastecimentosEntity.
	 * Here each stretch is left unrounded and only the mean is rounded, so the result can differ
	 * in the last decimal. Returns 0 for an unknown plate or fewer than two fills.
	 */
	public double getAutonomiaMediaByPlaca(String placa) throws ParseException, IOException {
		
		double resultado = 0;
		double resultadoParcial = 0;
		
		carroDao = new CarroDao(ctx);
		CarroEntity carro = carroDao.getCarroByPlaca(placa);
		AbastecimentosEntity abastecimentosEntity = getAllByIdCarro(carro);
		
		if (abastecimentosEntity != null) {
			
			List<AbastecimentoEntity> abastecimentos = abastecimentosEntity.getAbastecimentos();
			
			int tamanho = abastecimentos.size();
			
			if (tamanho > 1) {
				
				for (int counter = 1; counter < tamanho; counter++) {
					
					AbastecimentoEntity abastecimento = abastecimentos.get(counter - 1);
					AbastecimentoEntity abastecimentoAnterior = abastecimentos.get(counter);
								
					// Same pairing as in convertDBObjectToEntity: km between a fill and the older
					// one after it, over the newer fill's litres.
					resultadoParcial+=(abastecimento.getKmAtual() - abastecimentoAnterior.getKmAtual()) / abastecimento.getCombustivel();
					
				} 
							
				resultado = Double.valueOf(BigDecimal
						.valueOf(resultadoParcial/(tamanho - 1))
						.setScale(2, RoundingMode.HALF_EVEN).toString()); 
							
			}
			
		}
		
		return resultado;
	}
	
	/**
	 * Reads the stretch value held on the newest fill; returns 0 for an unknown plate or a car
	 * without fills.
	 */
	public double getAutonomiaAtualByPlaca(String placa) throws ParseException, IOException {
		
		double result = 0;
		carroDao = new CarroDao(ctx);
		CarroEntity carro = carroDao.getCarroByPlaca(placa);
		AbastecimentosEntity abastecimentosEntity = getAllByIdCarro(carro);
		
		if (abastecimentosEntity != null) {
			if (abastecimentosEntity.getAbastecimentos() != null && abastecimentosEntity.getAbastecimentos().size() > 0) {
				result = abastecimentosEntity.getAbastecimentos().get(0).getAutonomiaAtual();
			}
		}
		
		return result;
	}
	
	/**
	 * Returns the id of the last matching row, or 0 when none matches.
	 */
	private int getByPk(int id) {

		String selection = "idAbastecimento=?";
		String[] selectionArgs = { String.valueOf(id) };

		Cursor cursor = db.executeQueryReader("Abastecimento", COLUMNS,
				selection, selectionArgs);

		int idAbastecimento = 0;

		if (cursor.moveToFirst()) {
			do {
				idAbastecimento = cursor.getInt(cursor
						.getColumnIndex("idAbastecimento"));
			} while (cursor.moveToNext());
		}

		return idAbastecimento;
	}

	public void removerAbastecimento(AbastecimentoEntity abastecimento) {
		String selection = "idAbastecimento=?";
		String[] selectionArgs = { String.valueOf(abastecimento.getIdAbastecimento()) };

		db.executeDelete("Abastecimento", selection, selectionArgs);
	}

	/**
	 * Called by CarroDao.removerCarro before the car row itself is deleted.
	 */
	public void removerAbastecimentosByCarro(CarroEntity carro) {
		String selection = "fk_idCarro=?";
		String[] selectionArgs = { String.valueOf(carro.getIdCarro()) };

		db.executeDelete("Abastecimento", selection, selectionArgs);
	}
	
	/**
	 * Builds the column values shared by insert and update. getTipoCombustivel and getPosto must
	 * not be null because their codes are read here. The date goes in as epoch milliseconds and
	 * tanqueCheio as a Boolean.
	 */
	private ContentValues createValuesFromEntity(AbastecimentoEntity abastecimento) {
		ContentValues values = new ContentValues();
		values.put("fk_idCarro", abastecimento.getFk_idCarro());
		values.put("data", abastecimento.getData().getTime());
		values.put("tipoCombustivel", abastecimento.getTipoCombustivel().getCodigo());
		values.put("combustivel", abastecimento.getCombustivel());
		values.put("valorLitro", abastecimento.getValorLitro());
		values.put("valorTotal", abastecimento.getValorTotal());
		values.put("kmAtual", abastecimento.getKmAtual());
		values.put("tanqueCheio", abastecimento.isTanqueCheio());
		values.put("observacao", abastecimento.getObservacao());
		values.put("posto", abastecimento.getPosto().getCodigo());
		return values;
	}

}
