/*
 * Lists the refuelings of one car between two dates and shows their distance, average consumption
 * and total cost. The plate comes from the launching intent's "placa" extra or from the car
 * spinner, and the two date fields set dataInicial and dataFinal. Each change of car or date calls
 * carregaLista, which rereads the car's refuelings through AbastecimentoDao, drops those outside
 * the range and fills the list and the summary fields. The shown list and the DAO stay in fields,
 * so the context menu can edit or delete the pressed row and then reload.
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
import br.com.brivalix.adapters.CustomListAbastecimentos;
import br.com.brivalix.model.dao.AbastecimentoDao;
import br.com.brivalix.model.dao.CarroDao;
import br.com.brivalix.model.entities.AbastecimentoEntity;
import br.com.brivalix.model.entities.AbastecimentosEntity;
import br.com.brivalix.model.entities.CarroEntity;
import br.com.brivalix.util.Util;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.joda.time.DateTimeComparator;

public class ListaAbastecimentoActivity extends Activity {

	private String TAG = ListaAbastecimentoActivity.class.getName();

	private TextView txtDtInicialAbastecimento;
	private TextView txtDtFinalAbastecimento;
	private TextView txtConteudoDistancia;
	private TextView txtConteudoConsumoMedio;
	private TextView txtConteudoCustoTotal;

	private Spinner spnCarro;
	private ArrayAdapter<String> spnAdapterCarro;
	private CarroDao carroDao;
	private List<String> carrosStr;
	/**
	 * Rows bound to the list after date filtering; context-menu positions index into this list.
	 */
	private List<AbastecimentoEntity> abastecimentos;
	private AbastecimentoEntity abastecimento;
	private AbastecimentosEntity abastecimentosEntity;
	/**
	 * Set by getAbastecimentos; deletion from the context menu relies on a load having run first.
	 */
	private AbastecimentoDao abastecimentoDao;
	/**
	 * Plate whose refuelings are shown; it stays null when the intent carries no extras, until a
	 * car is picked.
	 */
	private String placa;

	private ListView list;
	/**
	 * Range bounds, compared by calendar day only in filtrarAbastecimentosPorData.
	 */
	private Date dataInicial;
	private Date dataFinal;

	private Bundle bundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {

			bundle = getIntent().getExtras();
			if (bundle != null) {
				placa = bundle.getString("placa");
			}
			setView(savedInstanceState);

		} catch (IOException e) {
			Log.e(TAG, e.getMessage(), e);
		} catch (ParseException e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	private void setView(Bundle savedInstanceState)
			throws IOException, ParseException {

		setContentView(R.layout.lista_abastecimento_layout);

		// Read once, so both date dialogs always open on the day this screen was built, not on the
		// last date picked.
		final Calendar mcurrentDate = Calendar.getInstance();
		final int year = mcurrentDate.get(Calendar.YEAR);
		final int month = mcurrentDate.get(Calendar.MONTH);
		final int day = mcurrentDate.get(Calendar.DAY_OF_MONTH);

		txtConteudoDistancia = (TextView) findViewById(R.id.txtConteudoDistancia);
		txtConteudoCustoTotal = (TextView) findViewById(R.id.txtConteudoCustoTotal);
		txtConteudoConsumoMedio = (TextView) findViewById(R.id.txtConteudoConsumoMedio);

		// Index 0 holds a blank entry, which the spinner listener treats as no choice.
		carrosStr = getCarros();
		txtDtInicialAbastecimento = (TextView) findViewById(R.id.txtConteudoDataIni);
		txtDtInicialAbastecimento.setText(new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
		// The shown dd/MM/yyyy text is split and rebuilt month first because the Date(String)
		// constructor reads slash dates as month/day/year, giving midnight of today.
		String[] dataArray = txtDtInicialAbastecimento.getText().toString().trim()
				.split("/");
		dataInicial = new Date(dataArray[1] + "/" + dataArray[0] + "/" + dataArray[2]);
		txtDtInicialAbastecimento.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				DatePickerDialog mDatePicker = new DatePickerDialog(ListaAbastecimentoActivity.this,
						new DatePickerDialog.OnDateSetListener() {
							public void onDateSet(DatePicker datepicker,
									int selectedyear, int selectedmonth,
									int selectedday) {

								// DatePicker months are zero-based, so one is added for both the
								// shown text and the parsed date.
								txtDtInicialAbastecimento.setText(String.format("%02d/%02d/%4d", selectedday,
										selectedmonth + 1, selectedyear));
								dataInicial = new Date(selectedmonth + 1 + "/"
										+ selectedday + "/" + selectedyear);

								// Reloads at once so the list and totals follow the new start
								// date.
								carregaLista();
							}
						}, year, month, day);
				mDatePicker.setTitle("Selecione a data inicial");
				mDatePicker.show();

			}
		});

		txtDtFinalAbastecimento = (TextView) findViewById(R.id.txtConteudoDataFim);
		txtDtFinalAbastecimento.setText(new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
		dataArray = txtDtFinalAbastecimento.getText().toString().trim()
				.split("/");
		dataFinal = new Date(dataArray[1] + "/" + dataArray[0] + "/" + dataArray[2]);

		txtDtFinalAbastecimento.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				DatePickerDialog mDatePicker = new DatePickerDialog(ListaAbastecimentoActivity.this,
						new DatePickerDialog.OnDateSetListener() {
							public void onDateSet(DatePicker datepicker,
									int selectedyear, int selectedmonth,
									int selectedday) {

								txtDtFinalAbastecimento.setText(String.format("%02d/%02d/%4d", selectedday,
										selectedmonth + 1, selectedyear));
								// Rebuilt month first, as for the start date.
								dataFinal = new Date(selectedmonth + 1 + "/"
										+ selectedday + "/" + selectedyear);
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
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// Position 0 is the blank entry and loads nothing.
					if(position != 0){
						placa = carrosStr.get(position);
						AbastecimentosEntity abastecimentosEntity = getAbastecimentos();
						if(abastecimentosEntity != null){
							List<AbastecimentoEntity> abastecimentos = abastecimentosEntity.getAbastecimentos();
							if(abastecimentos != null && abastecimentos.size() > 0){
								// The last entry's date becomes the new start, so the range runs
								// from that refueling up to the current end date.
								Date abastecimentoData = abastecimentos.get(abastecimentos.size()-1).getData();
								txtDtInicialAbastecimento.setText(new SimpleDateFormat("dd/MM/yyyy").format(abastecimentoData));
								String[] dataArray = txtDtInicialAbastecimento.getText().toString().trim()
										.split("/");
								dataInicial = new Date(dataArray[1] + "/" + dataArray[0] + "/" + dataArray[2]);
							}
						}
						carregaLista();
					}else{
						// Picking the blank entry moves the selection back to the current plate's
						// position, which fires this listener again with a real car and loads its
						// list.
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

		list = (ListView) findViewById(R.id.listAbastecimento);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}

		});

		// Long presses on rows open the edit/delete menu built in onCreateContextMenu.
		registerForContextMenu(list);

	}

	/**
	 * Removes, in place from the entity's own list, each refueling dated before dataInicial or
	 * after dataFinal; the date-only comparator ignores time of day, so refuelings on either bound
	 * day are kept.
	 */
	private void filtrarAbastecimentosPorData(AbastecimentosEntity abastecimentosEntity) {
		
		// A null entity or an empty list is left untouched.
		if(abastecimentosEntity != null && abastecimentosEntity.getAbastecimentos().size() > 0){
			Iterator<AbastecimentoEntity> abastecimentoIter = abastecimentosEntity.getAbastecimentos().iterator();
			while(abastecimentoIter.hasNext()){
				AbastecimentoEntity abastecimento = abastecimentoIter.next();
				Log.v(TAG,"Data Inicial" + dataInicial.toString());
				Log.v(TAG,"Data Final" + dataFinal.toString());
				if(abastecimento != null
						&& DateTimeComparator.getDateOnlyInstance().compare(abastecimento.getData(), dataInicial) == -1 ||
						DateTimeComparator.getDateOnlyInstance().compare(abastecimento.getData(), dataFinal) == 1){
					abastecimentoIter.remove();
				}
			}
		}
	}

	/**
	 * Rereads the car's refuelings on each call, trims them to the date range, and binds the
	 * result together with its totals.
	 */
	private void carregaLista() {
		try {
			
			AbastecimentosEntity abastecimentosEntity = getAbastecimentos();
			filtrarAbastecimentosPorData(abastecimentosEntity);
			
			// An entity that is missing or empty after filtering shows a toast, empties the list
			// (its adapter would keep the rows of the last load) and opens PrincipalActivity.
			if (abastecimentosEntity != null) {
				abastecimentos = abastecimentosEntity.getAbastecimentos();
				if (abastecimentos != null && abastecimentos.size() > 0) {
					CustomListAbastecimentos adapter = new CustomListAbastecimentos(
							this, abastecimentos);
					list.setAdapter(adapter);

					// A zero distance leaves the field as it was, so it still shows whatever the
					// last load wrote.
					if(abastecimentosEntity.getDistanciaPercorrida() != 0){
						txtConteudoDistancia.setText(abastecimentosEntity.getDistanciaPercorrida() + " Km");
					}
					
					if(abastecimentosEntity.getAutonomiaMedia()!= 0){
						txtConteudoConsumoMedio.setText(Util.getFormatedDouble(abastecimentosEntity.getAutonomiaMedia()) + " Km/L");
					}
					
					// Cost is written even when zero.
					txtConteudoCustoTotal.setText("R$ " + Util.getFormatedDouble(abastecimentosEntity.getCustoTotal()));
					
				} else {
					Toast.makeText(this,
							getString(R.string.erro_abastecimento_nao_possui_cadastrado),
							Toast.LENGTH_LONG).show();
					list.setAdapter(null);
					redirecionarPrincipal();
				}
			} else {
				Toast.makeText(this,
						getString(R.string.erro_abastecimento_nao_possui_cadastrado),
						Toast.LENGTH_LONG).show();
				list.setAdapter(null);
				redirecionarPrincipal();
			}

		} catch (IOException e) {
			Log.e(TAG, e.getMessage(), e);
		} catch (ParseException e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * Returns the plates of all stored cars behind a leading blank entry that serves as the
	 * spinner's empty slot.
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
	 * Also stores the DAO and the result in fields; context-menu deletion uses that DAO field.
	 */
	private AbastecimentosEntity getAbastecimentos() throws IOException, ParseException{
		abastecimentoDao = new AbastecimentoDao(this);
		abastecimentosEntity = abastecimentoDao.getAllByPlaca(placa);
		return abastecimentosEntity;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		if (v.getId() == R.id.listAbastecimento) {
			String[] menuItems = {
					getResources().getString(R.string.label_alterar),
					getResources().getString(R.string.label_excluir) };
			for (int i = 0; i < menuItems.length; i++) {
				// Item ids equal the array positions, so 0 means edit and 1 means delete in
				// onContextItemSelected.
				menu.add(Menu.NONE, i, i, menuItems[i]);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_abastecimentos_lista, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		// Only the reports item is handled; any other id returns false.
		switch (item.getItemId()) {
		case R.id.opmenu_relatorios:
			result = true;
			redirecionarRelatorioGeral();
			break;
		}

		return result;
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		// info.position indexes abastecimentos, the list the current adapter was built from, so
		// the pressed row maps to its entity.
		abastecimento = abastecimentos.get(info.position);
		switch (item.getItemId()) {
		case 0: {
			redirecionarAtualizaAbastecimento();
			break;
		}
		case 1: {

			// Deleting then reloading refreshes the list and totals; if no refueling remains,
			// carregaLista shows its toast and opens PrincipalActivity.
			abastecimentoDao.removerAbastecimento(abastecimento);
			carregaLista();
			Toast.makeText(this,
					getString(R.string.msg_sucesso_abastecimento_removido),
					Toast.LENGTH_LONG).show();
			break;
		}
		}
		return true;
	}

	private void redirecionarAtualizaAbastecimento() {

		Intent intent = new Intent(this.getBaseContext(),
				AlteraAbastecimentoActivity.class);
		// The chosen entity goes to the edit screen along with the current plate.
		intent.putExtra("Abastecimento", abastecimento);
		intent.putExtra("placa", placa);
		startActivity(intent);

	}
	
	private void redirecionarRelatorioGeral() {

		Intent intent = new Intent(this.getBaseContext(),RelatorioGeralActivity.class);
		intent.putExtra("placa", placa);
		startActivity(intent);
	}

	private void redirecionarPrincipal() {
		Intent intent = new Intent(this.getBaseContext(),
				PrincipalActivity.class);
		startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		// Back closes this screen explicitly instead of using the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) { // Back key pressed
			finish();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}
