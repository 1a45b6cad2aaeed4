/*
 * Lists the expenses of one car, narrowed to a date range the user picks. The car comes from the
 * launching intent's "placa" extra or from the spinner. getDespesas loads that car's expenses, or
 * the main car's when no plate is set, and filtrarDespesasPorData drops those outside dataInicial
 * to dataFinal. carregaLista then shows the rest, or returns to the main screen when none remain.
 * Both dates start at today, and every picker or spinner change reloads the list. The despesas
 * field backs both the adapter and the context menu, so a menu position indexes the same filtered
 * list the rows show.
 */
package br.com.brivalix.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import br.com.brivalix.R;
import br.com.brivalix.adapters.CustomListDespesas;
import br.com.brivalix.model.dao.CarroDao;
import br.com.brivalix.model.dao.DespesaDao;
import br.com.brivalix.model.entities.CarroEntity;
import br.com.brivalix.model.entities.DespesaEntity;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.joda.time.DateTimeComparator;

public class ListaDespesaActivity extends Activity {

	private CarroDao carroDao;
	private DespesaDao despesaDao;
	/**
	 * Expense picked in the context menu; set in onContextItemSelected before it is sent to the
	 * edit screen or removed.
	 */
	private DespesaEntity despesa;
	/**
	 * Last loaded and date-filtered list; the adapter shows it and context-menu positions index
	 * into it, so it is replaced together with the adapter in carregaLista.
	 */
	private List<DespesaEntity> despesas;
	private ListView list;
	private Bundle bundle;
	private TextView txtDtInicialDespesa;
	private TextView txtDtFinalDespesa;
	/**
	 * Range bounds compared by calendar day only; both are inclusive, since only expenses strictly
	 * before dataInicial or strictly after dataFinal are dropped.
	 */
	private Date dataInicial;
	private Date dataFinal;
	private List<String> carrosStr;
	private Spinner spnCarro;
	private ArrayAdapter<String> spnAdapterCarro;
	/**
	 * Plate of the selected car; null or empty makes getDespesas fall back to the main car.
	 */
	private String placa;
	
	private String TAG = ListaDespesaActivity.class.getName();

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			bundle = getIntent().getExtras();
			
			if (bundle != null){
				// Plate passed by the caller; the spinner's blank-entry handling later uses it to
				// select the matching car.
				placa = bundle.getString("placa");
			}
			setView(savedInstanceState);
		} catch (IOException e) {
			Log.e(TAG, e.getMessage(), e);
		} catch (ParseException e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	private void setView(Bundle savedInstanceState) throws IOException,
			ParseException {
		setContentView(R.layout.lista_despesa_layout);

		// Today's parts seed both pickers, so each dialog opens on today rather than on the date
		// last chosen.
		Calendar mcurrentDate = Calendar.getInstance();
		int year = mcurrentDate.get(Calendar.YEAR);
		int month = mcurrentDate.get(Calendar.MONTH);
		int day = mcurrentDate.get(Calendar.DAY_OF_MONTH);

		carrosStr = getCarros();

		txtDtInicialDespesa = (TextView) findViewById(R.id.txtConteudoDataIni);

		txtDtInicialDespesa.setText(new SimpleDateFormat("dd/MM/yyyy")
				.format(new Date()));
		
		// The dd/MM/yyyy text is split into day, month and year and rejoined month-first, the
		// order the Date(String) constructor reads; parts [d, m, y] become "m/d/y", giving
		// midnight of that day.
		String[] dataArray = txtDtInicialDespesa.getText().toString().trim().split("/");
		
		dataInicial = new Date(dataArray[1] + "/" + dataArray[0] + "/" + dataArray[2]);
		
		txtDtInicialDespesa.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				DatePickerDialog mDatePicker = new DatePickerDialog(
						ListaDespesaActivity.this,
						new DatePickerDialog.OnDateSetListener() {

							public void onDateSet(DatePicker datepicker,
									int selectedyear, int selectedmonth,
									int selectedday) {
								// DatePicker months are zero-based, so selectedmonth 0 is shown
								// and parsed as month 01.
								txtDtInicialDespesa.setText(String.format("%02d/%02d/%4d", selectedday,selectedmonth+1,
										selectedyear));
								dataInicial = new Date(selectedmonth+1 + "/" + selectedday + "/" + selectedyear);
								
								// Each change of a bound reloads from storage before filtering,
								// since filtering removes entries from the list in place.
								carregaLista();
							}
						}, year, month, day);
				mDatePicker.setTitle("Selecione a data inicial");
				mDatePicker.show();
			}
		});

		txtDtFinalDespesa = (TextView) findViewById(R.id.txtConteudoDataFim);

		txtDtFinalDespesa.setText(new SimpleDateFormat("dd/MM/yyyy")
				.format(new Date()));

		dataArray = txtDtFinalDespesa.getText().toString().trim().split("/");
				
		// Same month-first reordering as for the start date.
		dataFinal = new Date(dataArray[1] + "/" + dataArray[0] + "/" + dataArray[2]);
		
		txtDtFinalDespesa.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				DatePickerDialog mDatePicker = new DatePickerDialog(
						ListaDespesaActivity.this,
						new DatePickerDialog.OnDateSetListener() {

							public void onDateSet(DatePicker datepicker,
									int selectedyear, int selectedmonth,
									int selectedday) {
								txtDtFinalDespesa.setText(String.format("%02d/%02d/%4d", selectedday,selectedmonth+1,
										selectedyear));
								dataFinal = new Date(selectedmonth+1 + "/" + selectedday + "/" + selectedyear);
								
								carregaLista();
							}
						}, year, month, day);
				mDatePicker.setTitle("Selecione a data final");
				mDatePicker.show();
			}
		});

		spnCarro = (Spinner) findViewById(R.id.spnCarros);

		spnAdapterCarro = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line, carrosStr);
		spnCarro.setAdapter(spnAdapterCarro);
		spnCarro.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				try {
					// Position 0 is the blank entry added by getCarros; choosing it reselects the
					// spinner item matching placa, which calls this listener again with that car's
					// position.
					if (position != 0) {
						placa  = carrosStr.get(position);
						//Comeca pegando a data a partir da ultima despesa cadastrada para aquele carro.
						List<DespesaEntity> despesas = getDespesas();
						
						if (despesas != null && despesas.size()>0){
							
							// Only the start bound moves, to the date of the last element of that
							// car's list; the end bound keeps its value.
							Date despesaData = despesas.get(despesas.size()-1).getData();
							
							txtDtInicialDespesa.setText(new SimpleDateFormat(
									"dd/MM/yyyy").format(despesaData));
							
							String[] dataArray = txtDtInicialDespesa.getText().toString().trim().split("/");
							
							dataInicial = new Date(dataArray[1] + "/" + dataArray[0] + "/" + dataArray[2]);
						}
						
						carregaLista();
					} else {
						spnCarro.setSelection(spnAdapterCarro.getPosition(placa));
					}
				} catch (Exception e) {
					Log.e(TAG, "Error onItemSelected", e);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		list = (ListView) findViewById(R.id.listDespesa);
		registerForContextMenu(list);
	}

	/**
	 * Index 0 holds an empty string so plates start at index 1, matching the position != 0 test in
	 * the spinner listener; plate order follows carroDao.getAll.
	 */
	private List<String> getCarros() throws IOException, ParseException {
		carroDao = new CarroDao(this);
		List<CarroEntity> carros = carroDao.getAll();
		List<String> carrosNomes = new ArrayList<String>();
		carrosNomes.add("");
		for (CarroEntity carroEntity : carros) {
			carrosNomes.add(carroEntity.getPlaca());
		}
		return carrosNomes;
	}

	/**
	 * Removes in place, through the iterator, each expense dated before dataInicial or after
	 * dataFinal, comparing only the day part so time of day is ignored. Both bounds are set in
	 * setView before any listener can reach carregaLista.
	 */
	private void filtrarDespesasPorData(List<DespesaEntity> despesas) {

		if (despesas != null && despesas.size() > 0){
			
			Iterator<DespesaEntity> despesaIter = despesas.iterator();

			while(despesaIter.hasNext()) {
				final DespesaEntity despesa = despesaIter.next();
				
				Log.v(TAG, "Data Inicial" + dataInicial.toString());
				Log.v(TAG, "Data Final" + dataFinal.toString());
				
				if (despesa != null && DateTimeComparator.getDateOnlyInstance().compare(despesa.getData(), dataInicial) == -1
						|| DateTimeComparator.getDateOnlyInstance().compare(despesa.getData(), dataFinal) == 1){
					
					despesaIter.remove();					
				}				
			}
		}
	}
	
	
	/**
	 * Loads, filters and shows the expenses for the current car and range. When nothing is left it
	 * shows a message, clears the list and opens the main screen; load errors are only logged,
	 * leaving the previous rows in place.
	 */
	private void carregaLista(){
		try {						
			
			despesas = getDespesas();
			
			filtrarDespesasPorData(despesas);
			
			if (despesas != null && despesas.size() > 0) {
				CustomListDespesas adapter = new CustomListDespesas(this, despesas);
				list.setAdapter(adapter);
			} else{
				Toast.makeText(ListaDespesaActivity.this, getString(R.string.erro_despesa_nao_possui_cadastrado),
						Toast.LENGTH_LONG).show();
				// The adapter would keep the list of the last load, so rows no longer stored
				// would still show when the user comes back here.
				list.setAdapter(null);
				this.redirecionarPrincipal();
			}
		} catch (IOException e) {
			Log.e(TAG, e.getMessage(), e);
		} catch (ParseException e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}
	
	/**
	 * Creates fresh DAOs on each call; the despesaDao set here is the one the remove action later
	 * uses, so the context menu relies on a load having run first.
	 */
	private List<DespesaEntity> getDespesas() throws IOException, ParseException{		
		despesaDao = new DespesaDao(ListaDespesaActivity.this);
		carroDao = new CarroDao(ListaDespesaActivity.this);
		
		CarroEntity carro;
		
		if (placa != null && !placa.isEmpty()) 
			carro = carroDao.getCarroByPlaca(placa);
        else carro = carroDao.getCarroPrincipal();
        
		return despesaDao.getAll(carro);
	}
	
	private void redirecionarPrincipal(){
		Intent intent = new Intent(getBaseContext(), PrincipalActivity.class);
		startActivity(intent);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes this screen directly and returns true so the default handling does not
		// also run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ListaDespesaActivity.this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		if (v.getId() == R.id.listDespesa) {
			// Item ids are the array indexes, 0 edit and 1 remove, which onContextItemSelected
			// switches on.
			String[] menuItems = {
					getResources().getString(R.string.label_alterar),
					getResources().getString(R.string.label_excluir) };
			for (int i = 0; i < menuItems.length; i++) {
				menu.add(Menu.NONE, i, i, menuItems[i]);
			}
		}
	}

	private void redirecionarAtualizaDespesa() {
		Intent intent = new Intent(getBaseContext(),
				AlteraDespesaActivity.class);
		// The selected expense and current plate go along so the edit screen works on the same
		// car.
		intent.putExtra("Despesa", despesa);
		intent.putExtra("placa", placa);
		startActivity(intent);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

		// info.position indexes the despesas list the adapter was built from, so the pressed row
		// and the entity match.
		despesa = despesas.get(info.position);

		switch (item.getItemId()) {
		case 0:
			redirecionarAtualizaDespesa();
			break;
		case 1:
			despesaDao.removerDespesa(despesa);
			// Reloading after removal rebuilds the adapter; if that was the last expense in range,
			// carregaLista leaves for the main screen.
			carregaLista();
			Toast.makeText(ListaDespesaActivity.this, 
					getString(R.string.msg_sucesso_despesa_removido),
					Toast.LENGTH_LONG).show();
			break;
		}
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
