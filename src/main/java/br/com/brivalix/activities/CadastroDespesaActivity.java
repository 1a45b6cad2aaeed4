/*
 * Registers a vehicle expense. It reads an optional "placa" extra, builds the form, and prefills
 * the kilometre field from the car's latest fueling record. On every resume it fills the car
 * spinner, and a selection there updates the shared fields placa and carro, which saving and
 * listing later read. Saving runs validarCampos, which parses every input into fields, then
 * cadastrarDespesa builds a DespesaEntity from those fields. On success the form is cleared and
 * the screen relaunches itself with the chosen plate. The list button opens the expense list only
 * when the current car has expenses.
 */
package br.com.brivalix.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import br.com.brivalix.R;
import br.com.brivalix.model.dao.AbastecimentoDao;
import br.com.brivalix.model.dao.CarroDao;
import br.com.brivalix.model.dao.DespesaDao;
import br.com.brivalix.model.entities.AbastecimentoEntity;
import br.com.brivalix.model.entities.CarroEntity;
import br.com.brivalix.model.entities.DespesaEntity;
import br.com.brivalix.model.entities.enums.TipoDespesaEnum;
import br.com.brivalix.util.Util;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CadastroDespesaActivity extends Activity {

	/**
	 * Spinner entries: an empty string at index 0 followed by each car's plate in DAO order, so
	 * position 0 means no car chosen.
	 */
	private List<String> carrosStr;
	private ArrayAdapter<String> spnAdapterCarro;
	private ArrayAdapter<String> spnAdapterTipoDespesa;

	// View
	private ImageView imageAd;
	private EditText editTxtValor;
	private EditText editTxtKmAtual;
	private EditText editTxtObservacao;
	private EditText editTxtLocalServico;
	private ImageView imgCalendar;
	private TextView txtDtServico;
	private Spinner spnCarros;
	private Spinner spnTipoDespesa;
	private Button btnCadastrar;
	private Button btnListar;

	// Entity
	private AbastecimentoEntity abastecimento;
	/**
	 * Car matching placa, looked up in setView and again on each spinner selection;
	 * cadastrarDespesa uses its id and redirecionarListaDespesa uses its plate.
	 */
	private CarroEntity carro;
	private double kmAtual;
	private String localServico;
	private Date data;
	/**
	 * Starts as the plate from the launching intent, then follows the spinner; validarCampos sets
	 * it to null when the blank entry is selected.
	 */
	private String placa;
	private double valor;
	private String observacao;
	private TipoDespesaEnum tipoDespesa;

	// Dao
	private CarroDao carroDao;
	private DespesaDao despesaDao;
	private AbastecimentoDao abastecimentoDao;

	// UTIL
	private Bundle bundle;
	private String TAG = CadastroDespesaActivity.class.getName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Extras are absent when the screen opens without a plate, leaving placa null for the
			// first getCarroByPlaca call.
			bundle = getIntent().getExtras();
			if (bundle != null) {
				placa = bundle.getString("placa");
			}
			setView();
		} catch (IOException e) {
			Log.e(TAG, e.getMessage(), e);
		} catch (ParseException e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// Rebuilt on every resume, so the list reflects the cars stored at that moment, and
			// the listener is attached to the new adapter.
			carrosStr = getCarros();
			spnCarros = (Spinner) findViewById(R.id.spnCarros);
			spnAdapterCarro = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, carrosStr);
			spnCarros.setAdapter(spnAdapterCarro);

			spnCarros.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					try {
						// Android reports the initial position 0 (the blank entry) once the
						// spinner is laid out, and this branch moves the selection to the current
						// plate. Example: opened with a plate at index 2, the first callback gets
						// 0 and selects 2, and the second callback stores that plate.
						if (position >= 1) {
							placa = carrosStr.get(position);
						} else {
							spnCarros.setSelection(spnAdapterCarro.getPosition(placa));
						}
						// Both branches reload carro and the km field, so the prefilled kilometres
						// always belong to the car now selected.
						carro = getCarroByPlaca(placa);
						carregarKMAtual(carro);
					} catch (IOException e) {
						Log.e(TAG, e.getMessage(), e);
					} catch (ParseException e) {
						Log.e(TAG, e.getMessage(), e);
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}

			});
		} catch (Exception e) {
			// Any failure while building the spinner is shown as a short toast instead of being
			// logged.
			Toast.makeText(getBaseContext(), "Exception onResume " + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	private void carregarKMAtual(CarroEntity carro) throws IOException, ParseException {
		editTxtKmAtual = (EditText) findViewById(R.id.editTxtKm);
		// If the car has no fueling record, the km field keeps whatever text it already has.
		abastecimento = getAbastecimentoDao().getUltimoByCarro(carro);
		if (abastecimento != null) {
			// Double.toString adds a decimal part, so the text is cut at the point, which
			// truncates rather than rounds: 12345.7 shows as 12345.
			String kmAtualStr = Double.valueOf(abastecimento.getKmAtual()).toString();
			if (kmAtualStr.indexOf(".") != -1) {
				kmAtualStr = kmAtualStr.split("\\.")[0];
			}
			editTxtKmAtual.setText(kmAtualStr);
		}
	}

	/**
	 * setContentView must run before any findViewById, and carro must be looked up before
	 * carregarKMAtual reads it.
	 */
	private void setView() throws IOException, ParseException {
		setContentView(R.layout.cadastro_despesa_layout);
		carro = getCarroByPlaca(placa);
		// Capitura a data atual
		Calendar mcurrentDate = Calendar.getInstance();
		// Captured once, so both pickers always open on the day the screen was built, not on the
		// date currently shown; the month is zero-based.
		final int year = mcurrentDate.get(Calendar.YEAR);
		final int month = mcurrentDate.get(Calendar.MONTH);
		final int day = mcurrentDate.get(Calendar.DAY_OF_MONTH);

		editTxtValor = (EditText) findViewById(R.id.editTxtValor);
		editTxtKmAtual = (EditText) findViewById(R.id.editTxtKm);
		editTxtObservacao = (EditText) findViewById(R.id.editTxtObservacao);
		editTxtLocalServico = (EditText) findViewById(R.id.editTxtLocalServico);
		carregarKMAtual(carro);
		txtDtServico = (TextView) findViewById(R.id.txtDtServico);
		// The initial text is zero-padded dd/MM/yyyy. Picker results are not padded: day 5 with
		// month index 2 shows as 5/3 followed by the year.
		txtDtServico.setText(new SimpleDateFormat("dd/MM/yyyy").format(new Date()));

		// The date text and the calendar icon open the same picker and write the result in the
		// same way.
		txtDtServico.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DatePickerDialog mDatePicker = new DatePickerDialog(CadastroDespesaActivity.this,
						new DatePickerDialog.OnDateSetListener() {
							public void onDateSet(DatePicker datepicker, int selectedyear, int selectedmonth, int selectedday) {
								txtDtServico.setText(selectedday + "/" + (selectedmonth + 1) + "/" + selectedyear);
							}
						}, year, month, day);
				mDatePicker.setTitle("Selecione a data");
				mDatePicker.show();
			}
		});

		imgCalendar = (ImageView) findViewById(R.id.imgCalendar);
		imgCalendar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DatePickerDialog mDatePicker = new DatePickerDialog(CadastroDespesaActivity.this,
						new DatePickerDialog.OnDateSetListener() {
							public void onDateSet(DatePicker datepicker, int selectedyear, int selectedmonth, int selectedday) {
								txtDtServico.setText(selectedday + "/" + (selectedmonth + 1) + "/" + selectedyear);
							}
						}, year, month, day);
				mDatePicker.setTitle("Selecione a data");
				mDatePicker.show();
			}
		});

		// The selected text is mapped back to the enum by TipoDespesaEnum.getEnumByNome inside
		// validarCampos.
		spnAdapterTipoDespesa = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line,
				TipoDespesaEnum.getTiposDespesa());
		spnTipoDespesa = (Spinner) findViewById(R.id.spnTxtTipoServico);
		spnTipoDespesa.setAdapter(spnAdapterTipoDespesa);

		btnCadastrar = (Button) findViewById(R.id.btnCadastrar);
		btnCadastrar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stays false when validation fails, when the insert returns -1, or when an
				// exception is logged, and in each of those cases the screen is kept.
				boolean cadastrada = false;
				if (validarCampos()) {
					try {
						if (cadastrarDespesa()) {
							cadastrada = true;
							Toast.makeText(CadastroDespesaActivity.this,
									getResources().getText(R.string.msg_sucesso_despesa_cadastrada), Toast.LENGTH_LONG).show();
							limparFormulario();
						}
					} catch (Resources.NotFoundException e) {
						Log.e(TAG, e.getMessage(), e);
					} catch (IOException e) {
						Log.e(TAG, e.getMessage(), e);
					} catch (ParseException e) {
						Log.e(TAG, e.getMessage(), e);
					}
				}
				// Once the expense is saved the screen is relaunched in place of this one, carrying
				// the selected plate forward only when one is chosen. A refused expense keeps this
				// screen, with its typed values and error marks.
				if (!cadastrada) {
					return;
				}
				Intent intent = new Intent(getBaseContext(), CadastroDespesaActivity.class);
				// The blank first entry is not passed on, so the relaunched screen then starts
				// without a plate.
				if (!"".equals(spnCarros.getSelectedItem().toString())) {
					intent.putExtra("placa", spnCarros.getSelectedItem().toString());
				}
				startActivity(intent);
				finish();
			}
		});

		btnListar = (Button) findViewById(R.id.btnListar);
		btnListar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty list for the current car shows a toast instead of navigating.
				if (isPossuiDespesasCadastrados()) {
					redirecionarListaDespesa();
				} else {
					Toast.makeText(CadastroDespesaActivity.this, getResources().getText(R.string.erro_despesa_nao_cadastrada),
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		imageAd = (ImageView) findViewById(R.id.image);
		imageAd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.anuncio.example")));
			}
		});

	}

	/**
	 * Every input is parsed into fields before any check, and every check runs, so all error marks
	 * and toasts appear at once. Text that does not parse becomes 0.0, so a zero and an unreadable
	 * value are refused alike.
	 */
	private boolean validarCampos() {
		boolean retorno = true;

		spnCarros = (Spinner) findViewById(R.id.spnCarros);
		valor = (editTxtValor != null && Util.isParseable(editTxtValor.getText().toString().trim())) ? Double.valueOf(
				editTxtValor.getText().toString().trim()).doubleValue() : 0.0;
		kmAtual = (editTxtKmAtual != null && Util.isParseable(editTxtKmAtual.getText().toString().trim())) ? Double.valueOf(
				editTxtKmAtual.getText().toString().trim()).doubleValue() : 0.0;
		observacao = (editTxtObservacao == null ? "" : editTxtObservacao.getText().toString().trim());
		// The blank spinner entry yields a null plate, which the check below rejects.
		placa = (spnCarros == null || spnCarros.getSelectedItem().toString().isEmpty()) ? null : spnCarros.getSelectedItem()
				.toString();
		tipoDespesa = (spnTipoDespesa == null) ? null : TipoDespesaEnum.getEnumByNome(spnTipoDespesa.getSelectedItem().toString());
		localServico = (editTxtLocalServico == null ? "" : editTxtLocalServico.getText().toString().trim());

		if (txtDtServico == null) {
			txtDtServico.setError("Favor informar data válida!");
			retorno = false;
		} else {
			// The dd/MM/yyyy text is reordered to month/day/year, the order that the deprecated
			// Date(String) constructor reads.
			String[] dataArray = txtDtServico.getText().toString().trim().split("/");
			data = new Date(dataArray[1] + "/" + dataArray[0] + "/" + dataArray[2]);
		}

		// An exact comparison against 0.0, so any nonzero parsed amount passes, including negative
		// ones.
		if (valor == 0.0) {
			editTxtValor.setError("Favor informar um valor válido!");
			retorno = false;
		}

		if (kmAtual == 0.0) {
			editTxtKmAtual.setError("Favor informar KM atual válido!");
			retorno = false;
		}

		if (placa == null) {
			Toast.makeText(this, "Favor placa válido!", Toast.LENGTH_LONG).show();
			retorno = false;
		}

		if (tipoDespesa == null) {
			Toast.makeText(this, "Favor selecionar um tipo de despesa válida!", Toast.LENGTH_LONG).show();
			retorno = false;
		}
		return retorno;
	}

	/**
	 * Relies on validarCampos having filled data, valor, kmAtual, observacao, tipoDespesa and
	 * localServico, and on carro being set by the spinner or by setView.
	 */
	public boolean cadastrarDespesa() throws IOException, ParseException {
		boolean retorno = false;
		DespesaEntity despesa = new DespesaEntity(carro.getIdCarro(), data, valor, kmAtual, observacao, tipoDespesa);
		despesa.setLocalServico(localServico);
		// A new DAO is made on each save, replacing the instance that getDespesaDao caches.
		despesaDao = new DespesaDao(this);
		// Any return value other than -1 from insertDespesa counts as success.
		if (despesaDao.insertDespesa(despesa) != -1) {
			retorno = true;
		}
		return retorno;
	}

	/**
	 * Also stores the DAO in carroDao, so a later getCarroDao call reuses it.
	 */
	private CarroEntity getCarroByPlaca(String placa) throws IOException, ParseException {
		carroDao = new CarroDao(this);
		return carroDao.getCarroByPlaca(placa);
	}

	private List<String> getCarros() throws IOException, ParseException {
		CarroDao carroDao = new CarroDao(this);
		List<CarroEntity> carros = carroDao.getAll();
		List<String> carrosNomes = new ArrayList<String>();
		// The placeholder at index 0 lets the spinner show no car and gives position 0 its meaning
		// in the selection listener.
		carrosNomes.add("");
		for (CarroEntity carroEntity : carros) {
			carrosNomes.add(carroEntity.getPlaca());
		}
		return carrosNomes;
	}

	private boolean isPossuiDespesasCadastrados() {
		// Starts true, so a ParseException while loading still lets the list button navigate.
		boolean result = true;
		try {
			List<DespesaEntity> despesas = getDespesaDao().getAll(carro);
			if (despesas == null || despesas.size() <= 0) {
				result = false;
			}
		} catch (ParseException e) {
			Log.e(TAG, e.getMessage(), e);
		}
		return result;
	}

	/**
	 * Lazily created; if the constructor throws IOException the error is logged, the field stays
	 * null and null is returned.
	 */
	private DespesaDao getDespesaDao() {
		if (despesaDao == null) {
			try {
				despesaDao = new DespesaDao(this);
			} catch (IOException e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}
		return despesaDao;
	}

	private void redirecionarListaDespesa() {
		Intent intent = new Intent(getBaseContext(), ListaDespesaActivity.class);
		// The list opens for carro's plate, which may differ from the spinner text if no selection
		// callback has run since setView.
		intent.putExtra("placa", carro.getPlaca());
		startActivity(intent);
	}

	@SuppressWarnings("unused")
	private CarroDao getCarroDao() {
		if (carroDao == null) {
			try {
				carroDao = new CarroDao(this);
			} catch (IOException e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}
		return carroDao;
	}

	/**
	 * Same lazy pattern as getDespesaDao: null is returned when construction fails.
	 */
	private AbastecimentoDao getAbastecimentoDao() {
		if (abastecimentoDao == null) {
			try {
				abastecimentoDao = new AbastecimentoDao(this);
			} catch (IOException e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}
		return abastecimentoDao;
	}

	/**
	 * The km field and the car spinner are left unchanged, so their values stay in place.
	 */
	private void limparFormulario() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
		dateFormat.setLenient(false);
		editTxtValor = (EditText) findViewById(R.id.editTxtValor);
		editTxtKmAtual = (EditText) findViewById(R.id.editTxtKm);
		editTxtObservacao = (EditText) findViewById(R.id.editTxtObservacao);
		editTxtLocalServico = (EditText) findViewById(R.id.editTxtLocalServico);

		// The enum's codigo is used directly as the spinner position.
		spnTipoDespesa.setSelection(TipoDespesaEnum.DESPESA.getCodigo());
		editTxtValor.setText("");
		editTxtObservacao.setText("");
		editTxtLocalServico.setText("");
		txtDtServico.setText(dateFormat.format(new Date()));
	}

	public void onCheckboxClicked(View view) {
		// Is the view now checked?
		boolean checked = ((CheckBox) view).isChecked();

		// Check which checkbox was clicked
		switch (view.getId()) {
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes this screen and consumes the event, so the default back handling
		// does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}
