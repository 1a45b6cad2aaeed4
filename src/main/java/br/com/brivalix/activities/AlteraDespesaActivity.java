/*
 * Lets the user edit or delete one stored expense for a car. onCreate reads the expense entity and
 * the plate from the intent extras, and setView then fills the form from that entity, loads the
 * car and its latest fuelling record, and wires up the date pickers, the type spinner and three
 * buttons. Saving must run validarCampos first, because it parses the widgets into the value
 * fields. atualizarDespesa then copies those fields into the same entity and writes it through
 * DespesaDao. Deleting and listing both open ListaDespesaActivity with the plate.
 */
package br.com.brivalix.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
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
import br.com.brivalix.util.ContanstesEnum;
import br.com.brivalix.util.Util;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AlteraDespesaActivity extends Activity {

	/**
	 * Log tag used for every exception this screen catches and logs.
	 */
	private String TAG = AlteraDespesaActivity.class.getName();

	// CONTROLS
	private List<String> carrosStr;

	private CarroEntity carro;
	/**
	 * Entity from the "Despesa" extra. setView dereferences it at once, so the extra must be
	 * present, and atualizarDespesa updates this same object in place.
	 */
	private DespesaEntity despesa;
	private Bundle bundle;
	
	private Button btnCadastrar;
	private Button btnExcluir;
	private Button btnListar;

	private EditText editTxtKmAtual;
	private TextView txtCarros;

	private TextView txtDtServico;
	private ImageView imgCalendar;
	private ImageView imageAd;

	/**
	 * Plate from the "placa" extra. It is shown in txtCarros, used to look up carro, and passed
	 * back to the list screen.
	 */
	private String placa;
	private EditText editTxtValor;
	/**
	 * valor through data are filled by validarCampos and read by atualizarDespesa, so validation
	 * must run before each update.
	 */
	private double valor;
	private double kmAtual;
	private String observacao;
	private TipoDespesaEnum tipoDespesa;
	private TipoDespesaEnum tipoDespesaSelecionado;
	private Date data;

	private EditText editTxtLocalServico;
	private String localServico;
	private EditText editTxtObservacao;
	private CarroDao carroDao;

	private AbastecimentoEntity abastecimento;

	private AbastecimentoDao abastecimentoDao;

	private DespesaDao despesaDao;

	private Spinner spnTipoDespesa;
	private ArrayAdapter<String> spnAdapterTipoDespesa;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			// getExtras can return null, and then despesa and placa stay null.
			bundle = getIntent().getExtras();
			if ( bundle != null ) {
				despesa = (DespesaEntity) bundle.getSerializable("Despesa");
				placa = bundle.getString("placa");
			}
			
			// IOException and ParseException from building the screen are only logged, so the
			// activity stays open with whatever setView got done.
			setView(savedInstanceState);
			
		} catch (IOException e) {
			Log.e(TAG, e.getMessage(), e);
		} catch (ParseException e) {
			Log.e(TAG, e.getMessage(), e);
		}

	}

	private void setView(final Bundle savedInstanceState) throws IOException, ParseException {

		setContentView(R.layout.altera_despesa_layout);



		// carro is the input for the fuelling lookup below and for isPossuiDespesasCadastrados.
		carro = getCarroByPlaca(placa);

		this.editTxtValor = (EditText) findViewById (R.id.editTxtValor);
		this.editTxtKmAtual = (EditText) findViewById (R.id.editTxtKm);
		this.editTxtObservacao = (EditText) findViewById(R.id.editTxtObservacao);
		this.editTxtLocalServico = (EditText) findViewById(R.id.editTxtLocalServico);

		this.txtCarros = (TextView) findViewById (R.id.txtCarros);

		this.editTxtKmAtual.setText(String.valueOf(despesa.getKmAtual()));
		this.editTxtValor.setText(String.valueOf(despesa.getValor()));
		this.editTxtObservacao.setText(String.valueOf(despesa.getObservacao()));
		this.editTxtLocalServico.setText(String.valueOf(despesa.getLocalServico()));
		this.txtCarros.setText(String.valueOf(placa));
		
		// Only an expense with no km of its own takes the km of the latest fuelling record.
		this.abastecimento = this.getAbastecimentoDao().getUltimoByCarro(carro);
		if (abastecimento != null && despesa.getKmAtual() == 0) {
			
			// USA A KILOMETRAGEM DO ULTIMO ABASTECIMENTO, SEM A PARTE DECIMAL
			String kmAtualStr = Double.valueOf(abastecimento.getKmAtual()).toString();
			if (kmAtualStr.indexOf(".") != -1) {
				kmAtualStr = kmAtualStr.split("\\.")[0];
			}
			
			this.editTxtKmAtual.setText(kmAtualStr);
		}

		this.txtDtServico = (TextView) findViewById (R.id.txtDtServico);
		// Shows the stored date as dd/MM/yyyy, with zero-padded day and month.
		this.txtDtServico.setText(new SimpleDateFormat("dd/MM/yyyy").format(despesa.getData()));
		this.txtDtServico.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {

				// The dialog opens on the stored date: Date.getYear counts from 1900 and
				// Date.getMonth is 0-based, which matches the month numbering DatePickerDialog
				// uses.
				DatePickerDialog mDatePicker = new DatePickerDialog(AlteraDespesaActivity.this, new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(final DatePicker datepicker, final int selectedyear, final int selectedmonth, final int selectedday) {
						// The picker month is 0-based, hence the +1. This text has no zero
						// padding, so day 5 of March gives "5/3/" plus the year; validarCampos
						// splits on "/" and accepts both forms.
						txtDtServico.setText(selectedday +"/"+ (selectedmonth + 1) +"/"+ selectedyear);
					}
				}, despesa.getData().getYear() + 1900, despesa.getData().getMonth(), despesa.getData().getDate());

				mDatePicker.setTitle("Selecione a data");
				mDatePicker.show();
			}
		});
		
		// The calendar icon opens the same picker as tapping the date text, again starting from
		// the stored date rather than from the date currently shown.
		this.imgCalendar = (ImageView) findViewById (R.id.imgCalendar);
		this.imgCalendar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {

				DatePickerDialog mDatePicker = new DatePickerDialog(AlteraDespesaActivity.this, new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(final DatePicker datepicker, final int selectedyear, final int selectedmonth, final int selectedday) {
						txtDtServico.setText(selectedday +"/"+ (selectedmonth + 1) +"/"+ selectedyear);
					}
				}, despesa.getData().getYear() + 1900, despesa.getData().getMonth(), despesa.getData().getDate());

				mDatePicker.setTitle("Selecione a data");
				mDatePicker.show();
			}
		});

		// The spinner lists the names from getTiposDespesa, and validarCampos maps the chosen name
		// back to an enum value with getEnumByNome.
		this.spnAdapterTipoDespesa = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line,
				TipoDespesaEnum.getTiposDespesa() );
		this.spnTipoDespesa = (Spinner) findViewById(R.id.spnTxtTipoServico);
		this.spnTipoDespesa.setAdapter(spnAdapterTipoDespesa);
		this.spnTipoDespesa.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {

				// Spinner position is taken as the enum code. Position 0 snaps back to the stored
				// type.
				if (position != 0) {
					// Only tipoDespesaSelecionado is set here. validarCampos reads the type again
					// from the selected item's text.
					tipoDespesaSelecionado = TipoDespesaEnum.getEnumByCodigo( position );
				} else {
					// getPosition finds the stored type's name in the adapter, so selecting
					// position 0 puts the spinner back on the saved type.
					spnTipoDespesa.setSelection(spnAdapterTipoDespesa.getPosition(despesa.getTipoDespesa().getNome()));
				}
			}

			@Override
			public void onNothingSelected(final AdapterView<?> parent) {
			}
		});

		// This instance is the one the delete button uses; atualizarDespesa creates its own.
		despesaDao = new DespesaDao(this);
		this.btnCadastrar = (Button)findViewById (R.id.btnCadastrar);
		this.btnCadastrar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {

				// Nothing is written unless every check in validarCampos passes; that method has
				// already put its own error marks or toasts on the form.
				if (validarCampos() ) {
					boolean atualizado = false;
					try {

						if ( atualizarDespesa() ) {
							Toast.makeText(AlteraDespesaActivity.this, 
									getResources().getText ( R.string.msg_sucesso_despesa_atualizado), Toast.LENGTH_LONG).show();
							atualizado = true;
						}
					} catch (final Resources.NotFoundException e) {
						Log.e(TAG, e.getMessage(), e);
					} catch (final IOException e) {
						Log.e(TAG, e.getMessage(), e);
					} catch (final ParseException e) {
						Log.e(TAG, e.getMessage(), e);
					}
					// Both a false result and a caught exception end here with the generic error
					// toast. On success the screen stays open.
					if (!atualizado) {
						Toast.makeText(AlteraDespesaActivity.this, R.string.erro_contacte_administrador, Toast.LENGTH_LONG).show();
					}
				}
			}
		});

		this.btnExcluir = (Button)findViewById (R.id.btnExcluir);
		this.btnExcluir.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				
				// The expense is removed without confirmation. This activity is not finished; the
				// list screen starts on top of it.
				despesaDao.removerDespesa(despesa);
				Toast.makeText(AlteraDespesaActivity.this, 
						getResources().getText ( R.string.msg_sucesso_despesa_removido), Toast.LENGTH_LONG).show();
				
				final Intent intent = new Intent(getBaseContext(), ListaDespesaActivity.class);
				intent.putExtra("placa", placa);
				startActivity(intent);
			}
		});

		this.btnListar = (Button)findViewById (R.id.btnListar);
		this.btnListar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {

				final Intent intent = new Intent(getBaseContext(), ListaDespesaActivity.class);
				intent.putExtra("placa", placa);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Copies the values parsed by validarCampos into the entity. A return of -1L from
	 * updateDespesa counts as failure, and any other value counts as success.
	 */
	public boolean atualizarDespesa() throws IOException, ParseException {
		boolean retorno = false;
		
		despesa.setData(this.data);
		despesa.setValor(this.valor);
		despesa.setKmAtual(this.kmAtual);
		despesa.setObservacao(this.observacao);
		despesa.setTipoDespesa(tipoDespesa);
		despesa.setLocalServico(localServico);
		
		despesaDao = new DespesaDao(this);
		if (despesaDao.updateDespesa(despesa) != -1L) {
			retorno = true;
		}
		
		return retorno;
	}

	/**
	 * Also stores the DAO in carroDao, so getCarroDao reuses it afterwards.
	 */
	private CarroEntity getCarroByPlaca(final String placa) throws IOException, ParseException {

		this.carroDao = new CarroDao(this);
		return this.carroDao.getCarroByPlaca(placa);
	}

	/**
	 * Every check runs, even after one fails, so all invalid fields are flagged at once. Text that
	 * is not parseable becomes 0, which the zero checks below then reject; for example, "abc" for
	 * the value produces the value error.
	 */
	private boolean validarCampos() {
		boolean retorno = true;

		this.valor = (this.editTxtValor != null && Util.isParseable(this.editTxtValor.getText().toString().trim())
				) ? Double.valueOf(this.editTxtValor.getText().toString().trim()).doubleValue() : 0d;
		this.kmAtual = (this.editTxtKmAtual != null && Util.isParseable(this.editTxtKmAtual.getText().toString().trim())
				) ? Double.valueOf(this.editTxtKmAtual.getText().toString().trim()).doubleValue() : 0d;

		this.observacao = (this.editTxtObservacao == null) ? "" : this.editTxtObservacao.getText().toString().trim();
		this.tipoDespesa = (this.spnTipoDespesa == null) ? null : 
			TipoDespesaEnum.getEnumByNome(this.spnTipoDespesa.getSelectedItem().toString());
		this.localServico = (this.editTxtLocalServico == null) ? "" : this.editTxtLocalServico.getText().toString().trim();
		if (this.txtDtServico == null) {
			this.txtDtServico.setError("Favor informar data válida!");
			retorno = false;
		} else {
			// Splits "dd/MM/yyyy" into {dd, MM, yyyy} and reorders it as "MM/dd/yyyy", the
			// month-first order the deprecated Date(String) constructor reads. For example,
			// "05/03/yyyy" becomes "03/05/yyyy", which is 5 March.
			final String[] dataArray = this.txtDtServico.getText().toString().trim().split("/");
			this.data = new Date(dataArray[1] + "/" + dataArray[0] + "/" + dataArray[2]);
		}

		if (this.valor == 0d) {
			this.editTxtValor.setError("Favor informar um valor válido!");
			retorno = false;
		}

		if (this.kmAtual == 0d) {
			this.editTxtKmAtual.setError("Favor informar KM atual válido!");
			retorno = false;
		}

		// placa comes only from the intent extras and is never edited on this screen.
		if (this.placa == null) {
			Toast.makeText(this, "Favor placa válido!", Toast.LENGTH_LONG).show();
			retorno = false;
		}

		if (this.tipoDespesa == null) {
			Toast.makeText(this, "Favor selecionar um tipo de despesa válida!", Toast.LENGTH_LONG).show();
			retorno = false;
		}

		return retorno;
	}

	/**
	 * Builds the plate list with an empty entry at index 0, then inserts the vehicle-registration
	 * constant at index 1. For example, plates A and B give ["", constant, A, B].
	 */
	private List<String> getCarros() throws IOException, ParseException {

		final CarroDao carroDao = new CarroDao(this);
		final List<CarroEntity> carros = carroDao.getAll();
		final List<String> carrosNomes = new ArrayList<String>();

		carrosNomes.add("");
		for (final CarroEntity carroEntity : carros) {
			carrosNomes.add(carroEntity.getPlaca());
		}

		carrosNomes.add(1, ContanstesEnum.CADASTRAR_VEICULO.getNomeConstante());

		return carrosNomes;
	}

	/**
	 * Returns true when carro has at least one expense and false for a null or empty list. On
	 * ParseException, result keeps its initial true.
	 */
	private boolean isPossuiDespesasCadastrados() {
		boolean result = true;
		try {
			final List<DespesaEntity> despesas = getDespesaDao().getAll(this.carro);
			if (despesas != null && despesas.size() > 0) {
				return true;
			} else {
				result = false;
			}

		} catch (ParseException e) {
			Log.e(TAG, e.getMessage(), e);
		}
		return result;
	}

	/**
	 * Creates the DAO lazily. If the constructor throws IOException, the error is logged and null
	 * is returned.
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

	/**
	 * Takes the plate from the loaded car rather than from the placa field.
	 */
	private void redirecionarListaDespesa() {
		final Intent intent = new Intent(getBaseContext(), ListaDespesaActivity.class);
		intent.putExtra("placa", this.carro.getPlaca());
		startActivity(intent);
	}

	/**
	 * Same lazy pattern as getDespesaDao: it returns null if construction failed.
	 */
	private CarroDao getCarroDao() {
		if (this.carroDao == null) {
			try {
				this.carroDao = new CarroDao(this);
			} catch (IOException e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}
		return this.carroDao;
	}

	/**
	 * Lazy accessor used by setView for the latest fuelling record, with the same null-on-failure
	 * behaviour.
	 */
	private AbastecimentoDao getAbastecimentoDao() {
		if (this.abastecimentoDao == null) {
			try {
				this.abastecimentoDao = new AbastecimentoDao(this);
			} catch (IOException e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}
		return this.abastecimentoDao;
	}

	/**
	 * Clears the value, observation and location fields and sets the date to today, but leaves the
	 * km field unchanged. The spinner is positioned by DESPESA's code, which relies on codes
	 * matching adapter positions.
	 */
	private void limparFormulario() {
		final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
		dateFormat.setLenient(false);

		this.editTxtValor = (EditText) findViewById (R.id.editTxtValor);
		this.editTxtKmAtual = (EditText) findViewById (R.id.editTxtKm);
		this.editTxtObservacao = (EditText) findViewById(R.id.editTxtObservacao);
		this.editTxtLocalServico = (EditText) findViewById(R.id.editTxtLocalServico);
		this.spnTipoDespesa.setSelection(TipoDespesaEnum.DESPESA.getCodigo());

		this.editTxtValor.setText("");
		this.editTxtObservacao.setText("");
		this.editTxtLocalServico.setText("");
		this.txtDtServico.setText(dateFormat.format(new Date()));
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {

		boolean handled = false;
		// Back closes this screen directly; every other key gets the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	/**
	 * Only delegates to the superclass, so nothing is saved on pause.
	 */
	@Override
	protected void onPause() {

		super.onPause();
	}

}
