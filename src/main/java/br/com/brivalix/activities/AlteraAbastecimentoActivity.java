/*
 * Shows one saved refuel record in an editable form and writes the changes back. onCreate takes
 * the record and the car plate from the intent extras, and setView fills the form from the record,
 * opens a date picker on the date, and adds focus listeners that derive litres, price per litre or
 * total from the other two. The save button runs validarCampos, which copies every input into the
 * activity fields, then atualizarAbastecimento, which builds an entity with the same id from those
 * fields and updates it through AbastecimentoDao. Only a successful update opens the list screen
 * with the plate. Numeric fields use -1 to mean empty or unreadable.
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
import br.com.brivalix.model.entities.AbastecimentoEntity;
import br.com.brivalix.model.entities.CarroEntity;
import br.com.brivalix.model.entities.enums.PostoEnum;
import br.com.brivalix.model.entities.enums.TipoCombustivelEnum;
import br.com.brivalix.util.Util;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AlteraAbastecimentoActivity extends Activity
{
	/**
	 * The record passed in the intent extras under the key "Abastecimento". setView reads it for
	 * the initial form values, the date picker's starting date and the spinner fallback, and
	 * atualizarAbastecimento keeps its id so the update targets the same row.
	 */
	private AbastecimentoEntity abastecimento;
	private AbastecimentoDao abastecimentoDao;

	private TextView txtIdAbastecimento;
	private TextView txtDtAbastecimento;
	private TextView txtPlaca;
	private TextView txtConsumoAtual;

	/**
	 * Plate from the "placa" extra, shown in txtPlaca. validarCampos later replaces it with the
	 * trimmed text of that view, and atualizarAbastecimento uses that value to find the car.
	 */
	private String placa;
	private Bundle bundle;
	private TipoCombustivelEnum tipoCombustivel;
	private PostoEnum posto;
	private boolean tanqueCheio;
	/**
	 * Form values shared across handlers. validarCampos fills all of them before
	 * atualizarAbastecimento builds the entity from them, and the focus listeners also overwrite
	 * the three money and litre fields, using -1 for an empty or unreadable field.
	 */
	private double kmAtual;
	private double valorLitro;
	private double valorTotal;
	private double combustivel;
	private double consumoMedio;
	private Date data;

	private Button btnCadastrarAbastecimento;
	private Button btnListar;

	/**
	 * Tag for every log entry written by this activity's catch blocks.
	 */
	private String TAG = AlteraAbastecimentoActivity.class.getName();

	private Spinner spnCombustivel;
	private Spinner spnPosto;
	private ArrayAdapter<String> spnAdapterCombustivel;
	private ArrayAdapter<String> spnAdapterPosto;

	private EditText editTxtCombustivel;
	private EditText editTxtKm;
	private EditText editTxtValorLitro;
	private EditText editTxtValorTotal;
	private CheckBox checkTanqueCheio;

	private ImageView imgCalendar;

	private static final int DIALOG_ALERT = 1;
	private static final int DIALOG_EXCLUIR = 2;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		try
		{
			bundle = this.getIntent().getExtras();
			if (bundle != null)
			{
				abastecimento = (AbastecimentoEntity) bundle.getSerializable("Abastecimento");
				placa = bundle.getString("placa");
			}

			// Any IOException or ParseException from setView is only logged, so onCreate returns
			// with the screen built only as far as setView got.
			setView(savedInstanceState);
		}
		catch (IOException e)
		{
			Log.e(TAG, e.getMessage(), e);
		}
		catch (ParseException e)
		{
			Log.e(TAG, e.getMessage(), e);
		}
	}

	private void setView(Bundle savedInstanceState) throws IOException, ParseException
	{
		setContentView(R.layout.altera_abastecimento_layout);

		txtDtAbastecimento = (TextView) findViewById(R.id.txtDtAbastecimento);
		// Shows the stored date as dd/MM/yyyy. validarCampos later splits this text on "/", so any
		// value put here must stay in day/month/year order.
		txtDtAbastecimento.setText(new SimpleDateFormat("dd/MM/yyyy").format(abastecimento.getData()));
		// The dialog always opens on the stored record date, not on the text currently shown, so a
		// date picked earlier is not the starting point on reopening. The picker's month is
		// 0-based, hence the +1, and the result has no zero padding.
		txtDtAbastecimento.setOnClickListener(new View.OnClickListener()
		{
			@SuppressWarnings("deprecation")
			public void onClick(View v)
			{
				// Date.getYear() counts from 1900; getDate() is the day of month
				DatePickerDialog mDatePicker = new DatePickerDialog(
						AlteraAbastecimentoActivity.this,
						new DatePickerDialog.OnDateSetListener()
						{
							public void onDateSet(DatePicker datepicker, int selectedyear, int selectedmonth, int selectedday)
							{
								txtDtAbastecimento.setText(selectedday + "/" + (selectedmonth + 1) + "/" + selectedyear);
							}
						}, abastecimento.getData().getYear() + 1900,
						abastecimento.getData().getMonth(),
						abastecimento.getData().getDate());
				mDatePicker.setTitle("Selecione a data");
				mDatePicker.show();
			}
		});

		imgCalendar = (ImageView) findViewById(R.id.imgCalendar);
		// Opens the same dialog as tapping the date text, so either view changes the date.
		imgCalendar.setOnClickListener(new View.OnClickListener()
		{
			@SuppressWarnings("deprecation")
			public void onClick(View v)
			{
				DatePickerDialog mDatePicker = new DatePickerDialog(
						AlteraAbastecimentoActivity.this,
						new DatePickerDialog.OnDateSetListener()
						{
							public void onDateSet(DatePicker datepicker, int selectedyear, int selectedmonth, int selectedday)
							{
								txtDtAbastecimento.setText(selectedday + "/" + (selectedmonth + 1) + "/" + selectedyear);
							}
						}, abastecimento.getData().getYear() + 1900,
						abastecimento.getData().getMonth(),
						abastecimento.getData().getDate());
				mDatePicker.setTitle("Selecione a data");
				mDatePicker.show();
			}
		});

		spnCombustivel = (Spinner) findViewById(R.id.spnTxtTipoCombustivel);
		// The list index is used as the enum code in the listener below, so the order returned by
		// getTiposCombustivel must match the codes.
		spnAdapterCombustivel =
				new ArrayAdapter<String>(AlteraAbastecimentoActivity.this,
						android.R.layout.simple_dropdown_item_1line, TipoCombustivelEnum.getTiposCombustivel());
		spnCombustivel.setAdapter(spnAdapterCombustivel);
		spnCombustivel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				// Position 0 is never kept. The spinner reports position 0 when first laid out,
				// and that or any later choice of item 0 is replaced by the stored record's fuel
				// type, so the form starts on the saved value. Example: stored code 2 selects item
				// 2, which fires this listener again with position 2.
				if (position != 0)
				{
					tipoCombustivel = TipoCombustivelEnum.getEnumByCodigo(position);
				}
				else
				{
					spnCombustivel.setSelection(abastecimento.getTipoCombustivel().getCodigo());
				}

			}

			public void onNothingSelected(AdapterView<?> parent)
			{

			}
		});

		spnPosto = (Spinner) findViewById(R.id.spnPosto);
		spnAdapterPosto = new ArrayAdapter<String>(AlteraAbastecimentoActivity.this,
				android.R.layout.simple_dropdown_item_1line, PostoEnum.getPostos());
		spnPosto.setAdapter(spnAdapterPosto);
		spnPosto.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				// Follows the same rule as the fuel spinner: position 0 falls back to the stored
				// station's code.
				if (position != 0)
				{
					posto = PostoEnum.getEnumByCodigo(position);
				}
				else
				{
					spnPosto.setSelection(abastecimento.getPosto().getCodigo());
				}
			}

			public void onNothingSelected(AdapterView<?> parent)
			{

			}
		});

		editTxtKm = (EditText) findViewById(R.id.editTxtKm);
		// Values are shown through Double.toString, so a whole number gets a trailing .0 (20
		// becomes "20.0").
		editTxtKm.setText(((Double) abastecimento.getKmAtual()).toString());

		editTxtValorLitro = (EditText) findViewById(R.id.editTxtValorLitro);
		editTxtValorLitro.setText(((Double) abastecimento.getValorLitro()).toString());

		editTxtValorTotal = (EditText) findViewById(R.id.editTxtValorTotal);
		editTxtValorTotal.setText(((Double) abastecimento.getValorTotal()).toString());

		editTxtCombustivel = (EditText) findViewById(R.id.editTxtCombustivel);
		editTxtCombustivel.setText(((Double) abastecimento.getCombustivel()).toString());

		checkTanqueCheio = (CheckBox) findViewById(R.id.checkTanqueCheio);
		checkTanqueCheio.setChecked(abastecimento.isTanqueCheio());

		txtPlaca = (TextView) findViewById(R.id.txtPlaca);
		txtPlaca.setText(placa);

		// Runs when focus is gained and when it is lost. Empty or unreadable fields become -1, so a
		// typed -1 counts as empty. When price and total are both set, litres are recalculated and
		// any typed value is overwritten; a zero divisor leaves the fields as they are. Example:
		// total 100 and price 5 give 20.00.
		editTxtValorLitro.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			public void onFocusChange(View view, boolean hasFocus)
			{
				String valorLitroStr = ((EditText) view).getText().toString().trim();
				String txtValorTotalStr = editTxtValorTotal.getText().toString().trim();
				String txtCombustivelStr = editTxtCombustivel.getText().toString().trim();

				valorLitro = !Util.isParseable(valorLitroStr) ? -1 : Double.valueOf(valorLitroStr);
				valorTotal = !Util.isParseable(txtValorTotalStr) ? -1 : Double.valueOf(txtValorTotalStr);
				combustivel = !Util.isParseable(txtCombustivelStr) ? -1 : Double.valueOf(txtCombustivelStr);

				if ((valorLitro != -1) && (valorTotal != -1))
				{
					if (valorLitro != 0)
					{
						editTxtCombustivel.setText(BigDecimal.valueOf(valorTotal / valorLitro).setScale(2, RoundingMode.HALF_EVEN).toString());
					}
				}
				else if ((valorLitro != -1) && (combustivel != -1))
				{
					editTxtValorTotal.setText(BigDecimal.valueOf(combustivel * valorLitro).setScale(2, RoundingMode.HALF_EVEN).toString());
				}
			}
		});

		// Price and total together win here too, and litres are recomputed from them. The price is
		// derived only when the price field is empty or unreadable and litres are set, skipping
		// zero litres. Example: total 150 and 30 litres give a price of 5.00.
		editTxtValorTotal.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			public void onFocusChange(View view, boolean hasFocus)
			{
				String valorTotalStr = ((EditText) view).getText().toString().trim();
				String txtValorLitroStr = editTxtValorLitro.getText().toString().trim();
				String txtCombustivelStr = editTxtCombustivel.getText().toString().trim();

				valorTotal = !Util.isParseable(valorTotalStr) ? -1 : Double.valueOf(valorTotalStr);
				valorLitro = !Util.isParseable(txtValorLitroStr) ? -1 : Double.valueOf(txtValorLitroStr);
				combustivel = !Util.isParseable(txtCombustivelStr) ? -1 : Double.valueOf(txtCombustivelStr);

				if ((valorLitro != -1) && (valorTotal != -1))
				{
					if (valorLitro != 0)
					{
						editTxtCombustivel.setText(BigDecimal.valueOf(valorTotal / valorLitro).setScale(2, RoundingMode.HALF_EVEN).toString());
					}
				}
				else if ((valorTotal != -1) && (combustivel != -1))
				{
					if (combustivel != 0)
					{
						editTxtValorLitro.setText(BigDecimal.valueOf(valorTotal / combustivel).setScale(2, RoundingMode.HALF_EVEN).toString());
					}
				}
			}
		});

		// Litres and price together always rebuild the total, even over a typed total. Otherwise
		// total and litres give the price, skipping zero litres. Example: 40 litres at 5.5 give
		// 220.00, and a total of 10 over 3 litres gives 3.33 with half-even rounding.
		editTxtCombustivel.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			public void onFocusChange(View view, boolean hasFocus)
			{
				String combustivelStr = ((EditText) view).getText().toString().trim();
				String txtValorLitroStr = editTxtValorLitro.getText().toString().trim();
				String txtValorTotalStr = editTxtValorTotal.getText().toString().trim();

				combustivel = !Util.isParseable(combustivelStr) ? -1 : Double.valueOf(combustivelStr);
				valorLitro = !Util.isParseable(txtValorLitroStr) ? -1 : Double.valueOf(txtValorLitroStr);
				valorTotal = !Util.isParseable(txtValorTotalStr) ? -1 : Double.valueOf(txtValorTotalStr);

				if ((valorLitro != -1) && (combustivel != -1))
				{
					editTxtValorTotal.setText(BigDecimal.valueOf(combustivel * valorLitro).setScale(2, RoundingMode.HALF_EVEN).toString());
				}
				else if ((valorTotal != -1) && (combustivel != -1))
				{
					if (combustivel != 0)
					{
						editTxtValorLitro.setText(BigDecimal.valueOf(valorTotal / combustivel).setScale(2, RoundingMode.HALF_EVEN).toString());
					}
				}
			}
		});

		btnCadastrarAbastecimento = (Button) findViewById(R.id.btnCadastrarAbastecimento);
		btnCadastrarAbastecimento.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				boolean atualizado = false;
				// When validation fails, the only feedback is the error marks that validarCampos
				// puts on the fields. The generic toast below appears only after a save was
				// attempted.
				if (validarCampos())
				{
					try
					{
						// Must run after validarCampos, which copies the form into the fields this
						// method reads.
						if (atualizarAbastecimento())
						{
							Toast.makeText(AlteraAbastecimentoActivity.this,
									getResources().getText(R.string.msg_sucesso_abastecimento_atualizado), Toast.LENGTH_LONG)
									.show();
							atualizado = true;
						}
					}
					catch (Resources.NotFoundException e)
					{
						Log.e(TAG, e.getMessage(), e);
					}
					catch (IOException e)
					{
						Log.e(TAG, e.getMessage(), e);
					}
					catch (ParseException e)
					{
						Log.e(TAG, e.getMessage(), e);
					}
					// atualizado is still false here when the DAO returned -1 or one of the caught
					// exceptions was thrown.
					if (!atualizado)
					{
						Toast.makeText(AlteraAbastecimentoActivity.this, R.string.erro_contacte_administrador, Toast.LENGTH_LONG).show();
					}
				}

				// The list screen opens only once the record is saved; otherwise the form stays with
				// its input and error marks.
				if (atualizado)
				{
					Intent intentMain = new Intent(AlteraAbastecimentoActivity.this.getBaseContext(), ListaAbastecimentoActivity.class);
					// passando placa para a proxima tela.
					intentMain.putExtra("placa", placa);
					AlteraAbastecimentoActivity.this.startActivity(intentMain);
				}
			}
		});

		btnListar = (Button) findViewById(R.id.btnListar);
		btnListar.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent intent = new Intent(AlteraAbastecimentoActivity.this.getBaseContext(), ListaAbastecimentoActivity.class);
				// The plate is passed only when the label is non-empty, so the list screen
				// otherwise gets no "placa" extra.
				if (!"".equals(txtPlaca.getText().toString()))
				{
					intent.putExtra("placa", txtPlaca.getText().toString());
				}

				AlteraAbastecimentoActivity.this.startActivity(intent);
			}
		});

		txtConsumoAtual = (TextView) findViewById(R.id.txtConsumoAtual);
		// Shows the stored record's getAutonomiaAtual value. It is not recalculated when the form
		// changes.
		txtConsumoAtual.setText(String.valueOf(abastecimento.getAutonomiaAtual()));
	}

	/**
	 * Reads every input into the activity fields and marks each empty or unreadable numeric field
	 * with an error.
	 * Returns true only when all four numbers are present. Fuel type and station come from the
	 * selected item name, not the position.
	 */
	private boolean validarCampos()
	{
		boolean retorno = true;

		spnCombustivel = (Spinner) findViewById(R.id.spnTxtTipoCombustivel);
		spnPosto = (Spinner) findViewById(R.id.spnPosto);

		editTxtCombustivel = (EditText) findViewById(R.id.editTxtCombustivel);
		editTxtKm = (EditText) findViewById(R.id.editTxtKm);
		editTxtValorLitro = (EditText) findViewById(R.id.editTxtValorLitro);
		editTxtValorTotal = (EditText) findViewById(R.id.editTxtValorTotal);

		checkTanqueCheio = (CheckBox) findViewById(R.id.checkTanqueCheio);
		txtPlaca = (TextView) findViewById(R.id.txtPlaca);

		tipoCombustivel = spnCombustivel == null ? null : TipoCombustivelEnum.getEnumByNome(
				(String) spnCombustivel.getSelectedItem());
		posto = spnPosto != null ? PostoEnum.getEnumByNome((String) spnPosto.getSelectedItem()) : null;
		// -1 marks an empty or unreadable field for the checks below. A typed -1 is therefore
		// rejected, while 0 passes.
		combustivel = !Util.isParseable(editTxtCombustivel.getText().toString().trim()) ? -1 : Double.valueOf(editTxtCombustivel.getText()
				.toString().trim());
		kmAtual = !Util.isParseable(editTxtKm.getText().toString().trim()) ? -1 : Double.valueOf(editTxtKm.getText().toString().trim());
		valorLitro = !Util.isParseable(editTxtValorLitro.getText().toString().trim()) ? -1 : Double.valueOf(editTxtValorLitro.getText()
				.toString().trim());
		valorTotal = !Util.isParseable(editTxtValorTotal.getText().toString().trim()) ? -1 : Double.valueOf(editTxtValorTotal.getText()
				.toString().trim());
		tanqueCheio = checkTanqueCheio.isChecked();
		placa = txtPlaca.getText().toString().trim();

		if (txtDtAbastecimento == null)
		{
			txtDtAbastecimento.setError("Favor informar data válida!");
			retorno = false;
		}
		else
		{
			// The text is in day/month/year order, whether set in setView or by the picker. It is
			// reordered to month/day/year because the deprecated Date(String) constructor reads
			// that order, so "d/m/y" becomes "m/d/y".
			String[] dataArray = txtDtAbastecimento.getText().toString().trim().split("/");
			data = new Date(dataArray[1] + "/" + dataArray[0] + "/" + dataArray[2]);
		}

		if (combustivel == -1)
		{
			editTxtCombustivel.setError(getResources().getText(R.string.erro_abastecimento_combustivel_invalido));
			retorno = false;
		}

		if (kmAtual == -1)
		{
			editTxtKm.setError(getResources().getText(R.string.erro_abastecimento_km_invalidos));
			retorno = false;
		}

		if (valorLitro == -1)
		{
			editTxtValorLitro.setError(getResources().getText(R.string.erro_abastecimento_valor_litro_invalido));
			retorno = false;
		}

		if (valorTotal == -1)
		{
			editTxtValorTotal.setError(getResources().getText(R.string.erro_abastecimento_valor_total_invalido));
			retorno = false;
		}

		return retorno;
	}

	private CarroEntity getCarroByPlaca(String placa) throws IOException, ParseException
	{
		// Builds a new CarroDao for each call, with this activity as its context.
		CarroDao carroDao = new CarroDao(this);
		return carroDao.getCarroByPlaca(placa);
	}

	/**
	 * Builds a new entity that keeps the edited record's id, gets the car id by looking up the
	 * plate, and sends the entity to updateAbastecimento. Any result other than -1 counts as
	 * success. It reads only fields set by validarCampos, so it must be called after it.
	 */
	private boolean atualizarAbastecimento() throws IOException, ParseException
	{
		boolean retorno = false;

		AbastecimentoEntity abastecimentoEntity =
				new AbastecimentoEntity(abastecimento.getIdAbastecimento(), getCarroByPlaca(this.placa).getIdCarro(), data, tipoCombustivel,
						combustivel, valorLitro, valorTotal, kmAtual);

		abastecimentoEntity.setPosto(posto);
		abastecimentoEntity.setTanqueCheio(tanqueCheio);

		AbastecimentoDao abastecimentoDao = new AbastecimentoDao(this);

		if (abastecimentoDao.updateAbastecimento(abastecimentoEntity) != -1L)
		{
			retorno =  true;
		}

		return retorno;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean handled = false;
		
		// Back closes this screen directly and reports the key as handled, so the default back
		// handling does not run. Other keys go to the framework.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
			handled = true;
		}
		else
		{
			handled = super.onKeyDown(keyCode, event);
		}
		
		return handled;
	}

	/**
	 * Only forwards to the framework, so nothing in the form is saved when the screen pauses.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
	}
}
