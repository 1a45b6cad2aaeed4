/*
 * Records one refuelling for a car. The screen takes the date, fuel type, station, odometer, price
 * per litre, total paid and litres, fills in the third money field from the other two, and saves
 * the entry through AbastecimentoDao. onCreate reads the plate extra and builds the view, then
 * closes the screen if no plate came; onResume fills the car spinner from CarroDao, and its
 * listener loads the CarroEntity for the chosen plate. Pressing save runs validarCampos, which
 * copies and checks the inputs into fields, then cadastrarAbastecimento, which builds the entity
 * from those fields and the loaded car. After a save, the average consumption is refreshed, the
 * form is cleared and the screen restarts for the same plate.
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
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CadastroAbastecimentoActivity extends Activity {

	private String TAG = CadastroAbastecimentoActivity.class.getName();
	private Bundle bundle;
	private TextView txtDtAbastecimento;
	private ImageView imgCalendar;

	private ArrayAdapter<String> spnAdapterCombustivel;
	private ArrayAdapter<String> spnAdapterCarro;
	private Spinner spnCombustivel;
	private Spinner spnCarro;

	private EditText editTxtKm;
	private EditText editTxtValorTotal;
	private EditText editTxtCombustivel;
	private EditText editTxtValorLitro;
	private TipoCombustivelEnum tipoCombustivel;
	/**
	 * Built in validarCampos from the date text and stored by cadastrarAbastecimento.
	 */
	private Date data;
	/**
	 * kmAtual, valorLitro, valorTotal and combustivel hold -1 when their field is blank or not a
	 * number. validarCampos fills them and cadastrarAbastecimento reads them, so a save needs
	 * validation to run just before it.
	 */
	private double kmAtual;
	private boolean tanqueCheio;
	private double valorLitro;
	private double valorTotal;
	private double combustivel;
	private Button btnCadastrarAbastecimento;
	private Button btnListar;

	private AbastecimentoDao abastecimentoDao;
	/**
	 * Loaded by the car spinner listener set in onResume. cadastrarAbastecimento reads its id, so
	 * a save depends on that listener having run.
	 */
	private CarroEntity carro;
	/**
	 * Starts as the intent extra and is replaced by the plate picked in the car spinner. The
	 * average, the fuel type lookup and the help screen all use it.
	 */
	private String placa;
	private CheckBox checkTanqueCheio;
	private TextView txtSaibaPorque;
	private double consumoMedio;
	private TextView txtConsumoMedio;
	private CarroDao carroDao;
	private ArrayAdapter<String> spnAdapterPosto;
	private Spinner spnPosto;
	private PostoEnum posto;
	/**
	 * Items of the car spinner: a blank entry at index 0, then the plates. The list is rebuilt on
	 * each onResume.
	 */
	private List<String> carrosStr;
	private ImageView imageAd;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			//Montando os dados da tela
			bundle = this.getIntent().getExtras();
			// Without extras placa stays null, and setView then closes the screen.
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

	/**
	 * onResume recarrega a lista de carros sempre que a tela volta a ser exibida
	 */
	@Override
	public void onResume() {
		super.onResume();
		//Montando os elementos que precisam ser recarregados na tela
		try {
			// Rebuilt on every resume, so a car added on another screen shows up when the user
			// comes back.
			carrosStr = getCarros();

			spnCarro = (Spinner) findViewById(br.com.brivalix.R.id.spnCarros);
			spnAdapterCarro = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, carrosStr);
			spnCarro.setAdapter(spnAdapterCarro);
			spnCarro.setOnItemSelectedListener(new OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					try {
						// Index 0 is the blank entry from getCarros. Choosing it snaps the spinner
						// back to the current plate. With items "", "ABC1234", "XYZ9876", picking
						// index 2 sets placa to "XYZ9876".
						if (position >= 1) {
							placa = carrosStr.get(position);
						} else {
							spnCarro.setSelection(spnAdapterCarro.getPosition(placa));
						}
						// Runs after both branches, so carro always follows the current plate.
						carro = getCarroByPlaca(placa);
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
			// Any failure while building the spinner is shown as a short toast instead of closing
			// the screen.
			Toast.makeText(getBaseContext(), "Exception onResume " + e.getMessage(), Toast.LENGTH_SHORT)
					.show();
		}
	}
	
	/**
	 * Inflates the layout and wires every control except the car spinner, which onResume builds
	 * afterwards.
	 */
	private void setView(Bundle savedInstanceState) throws IOException, ParseException {
		setContentView(br.com.brivalix.R.layout.cadastro_abastecimento_layout);

		// Get Current Date
		final Calendar mcurrentDate = Calendar.getInstance();
		// These values are captured once, so the picker always opens at the day the view was
		// built, not at the date currently shown in the text.
		final int year = mcurrentDate.get(Calendar.YEAR);
		final int month = mcurrentDate.get(Calendar.MONTH);
		final int day = mcurrentDate.get(Calendar.DAY_OF_MONTH);
		
		txtSaibaPorque = (TextView) findViewById(br.com.brivalix.R.id.txtSaibaPorque);	
		txtSaibaPorque.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				redirecionarAjudaTanqueCheioActivity();
			}
		});

		txtDtAbastecimento = (TextView) findViewById(br.com.brivalix.R.id.txtDtAbastecimento);
		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
		// dd/MM/yyyy order, which the split in validarCampos relies on.
		txtDtAbastecimento.setText(format.format(new Date()));
		txtDtAbastecimento.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Show Date Picker Dialog
				DatePickerDialog mDatePicker = new DatePickerDialog(CadastroAbastecimentoActivity.this,
						new DatePickerDialog.OnDateSetListener() {
							public void onDateSet(DatePicker datepicker, int selectedyear, int selectedmonth,
									int selectedday) {
								// The picker's month is zero-based, hence the +1. Day and month
								// are not zero-padded, which the "/" split in validarCampos still
								// handles.
								txtDtAbastecimento.setText(selectedday + "/" + (selectedmonth + 1) + "/"
										+ selectedyear);
							}
						}, year, month, day);
				mDatePicker.setTitle("Selecione a data");
				mDatePicker.show();
			}
		});

		// The calendar icon opens the same picker as tapping the date text.
		imgCalendar = (ImageView) findViewById(br.com.brivalix.R.id.imgCalendar);
		imgCalendar.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Show Date Picker Dialog
				DatePickerDialog mDatePicker = new DatePickerDialog(CadastroAbastecimentoActivity.this,
						new DatePickerDialog.OnDateSetListener() {
							public void onDateSet(DatePicker datepicker, int selectedyear, int selectedmonth,
									int selectedday) {
								txtDtAbastecimento.setText(selectedday + "/" + (selectedmonth + 1) + "/"
										+ selectedyear);
							}
						}, year, month, day);
				mDatePicker.setTitle("Selecione a data");
				mDatePicker.show();
			}
		});

		spnCombustivel = (Spinner) findViewById(br.com.brivalix.R.id.spnTxtTipoCombustivel);
		// Items come from the enum's names; validarCampos turns the selected name back into the
		// enum. The listener does nothing on selection.
		spnAdapterCombustivel = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line,
				TipoCombustivelEnum.getTiposCombustivel());
		spnCombustivel.setAdapter(spnAdapterCombustivel);
		spnCombustivel.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		spnPosto = (Spinner) findViewById(br.com.brivalix.R.id.spnPosto);
		// Same pattern as the fuel spinner: validarCampos maps the selected name back to a
		// PostoEnum.
		spnAdapterPosto = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line,
				PostoEnum.getPostos());
		spnPosto.setAdapter(spnAdapterPosto);
		spnPosto.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		editTxtKm = ((EditText) findViewById(br.com.brivalix.R.id.editTxtKm));
		editTxtValorLitro = ((EditText) findViewById(br.com.brivalix.R.id.editTxtValorLitro));
		editTxtValorTotal = ((EditText) findViewById(br.com.brivalix.R.id.editTxtValorTotal));
		editTxtCombustivel = ((EditText) findViewById(br.com.brivalix.R.id.editTxtCombustivel));
		checkTanqueCheio = ((CheckBox) findViewById(br.com.brivalix.R.id.checkTanqueCheio));
		// hasFocus is never read, so the calculation runs both when the field gains focus and when
		// it loses it.
		editTxtValorLitro.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				String valorLitroStr = ((EditText) view).getText().toString().trim();
				String txtValorTotalStr = editTxtValorTotal.getText().toString().trim();
				String txtCombustivelStr = editTxtCombustivel.getText().toString().trim();

				// An empty field is marked with -1. This means a typed -1 cannot be told apart
				// from an empty field. The shared fields valorLitro, valorTotal and combustivel
				// are overwritten by whichever of the three focus listeners fires last. Text that
				// is not a number, such as a lone ".", is marked with -1 as well.
				valorLitro = Util.isParseable(valorLitroStr) ? Double.valueOf(valorLitroStr) : -1;
				valorTotal = Util.isParseable(txtValorTotalStr) ? Double.valueOf(txtValorTotalStr) : -1;
				combustivel = Util.isParseable(txtCombustivelStr) ? Double.valueOf(txtCombustivelStr) : -1;

				// When all three fields are filled, price and total win, so the litres field is
				// overwritten. For example, 100 / 5.50 = 18.1818… is shown as 18.18.
				if (valorLitro != -1 && valorTotal != -1) { // se valorLitro e valorTotal foram preenchidos calcula combustivel	
					if (valorLitro != 0) { // A zero price gives no litres: the field is left as it is.
						editTxtCombustivel.setText(BigDecimal.valueOf(valorTotal / valorLitro)
								.setScale(2, RoundingMode.HALF_EVEN).toString());
					}
				}
				else if (valorLitro != -1 && combustivel != -1) { // se valorLitro e combustivel foram preenchidos calcula valorTotal		
					// For example, 20 litres at 5.499 gives 109.98.
					editTxtValorTotal.setText(BigDecimal.valueOf(combustivel * valorLitro)
							.setScale(2, RoundingMode.HALF_EVEN).toString());
				}
			}
		});
		editTxtValorTotal.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				String valorTotalStr = ((EditText) view).getText().toString().trim();
				String txtValorLitroStr = editTxtValorLitro.getText().toString().trim();
				String txtCombustivelStr = editTxtCombustivel.getText().toString().trim();

				// Same -1 marking as the price listener; this listener's values overwrite the
				// shared fields.
				valorTotal = Util.isParseable(valorTotalStr) ? Double.valueOf(valorTotalStr) : -1;
				valorLitro = Util.isParseable(txtValorLitroStr) ? Double.valueOf(txtValorLitroStr) : -1;
				combustivel = Util.isParseable(txtCombustivelStr) ? Double.valueOf(txtCombustivelStr) : -1;

				// se valorTotal e valorLitro foram preenchidos calcula combustivel
				if (valorLitro != -1 && valorTotal != -1) {
					// With all three fields filled, this branch wins and the litres field is
					// recomputed from total and price.
					if (valorLitro != 0) { // A zero price gives no litres: the field is left as it is.
						editTxtCombustivel.setText(BigDecimal.valueOf(valorTotal / valorLitro)
								.setScale(2, RoundingMode.HALF_EVEN).toString());
					}
				}
				// se valorTotal e combustivel foram preenchidos calcula valorLitro
				else if (valorTotal != -1 && combustivel != -1) {
					// For example, 50 paid for 12 litres gives 4.1666…, shown as 4.17 with
					// HALF_EVEN at two decimals.
					if (combustivel != 0) { // Zero litres give no price: the field is left as it is.
						editTxtValorLitro.setText(BigDecimal.valueOf(valorTotal / combustivel)
								.setScale(2, RoundingMode.HALF_EVEN).toString());
					}
				}
			}
		});

		editTxtCombustivel.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				String combustivelStr = ((EditText) view).getText().toString().trim();
				String txtValorLitroStr = editTxtValorLitro.getText().toString().trim();
				String txtValorTotalStr = editTxtValorTotal.getText().toString().trim();

				combustivel = Util.isParseable(combustivelStr) ? Double.valueOf(combustivelStr) : -1;
				valorLitro = Util.isParseable(txtValorLitroStr) ? Double.valueOf(txtValorLitroStr) : -1;
				valorTotal = Util.isParseable(txtValorTotalStr) ? Double.valueOf(txtValorTotalStr) : -1;

				// se combustivel e valorLitro foram preenchidos calcula valorTotal	
				if (valorLitro != -1 && combustivel != -1) {
					// With all three fields filled, litres times price wins here, so the total is
					// the value recomputed.
					editTxtValorTotal.setText(BigDecimal.valueOf(combustivel * valorLitro)
							.setScale(2, RoundingMode.HALF_EVEN).toString());
				}
				// se combustivel e valorTotal foram preenchidos calcula valorLitro
				else if (valorTotal != -1 && combustivel != -1) {
					if (combustivel != 0) { // Zero litres give no price: the field is left as it is.
						editTxtValorLitro.setText(BigDecimal.valueOf(valorTotal / combustivel)
								.setScale(2, RoundingMode.HALF_EVEN).toString());
					}
				}
			}
		});

		btnCadastrarAbastecimento = (Button) findViewById(br.com.brivalix.R.id.btnCadastrarAbastecimento);
		btnCadastrarAbastecimento.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				boolean cadastrado = false;

				// Validation must run first, because it fills the fields that
				// cadastrarAbastecimento reads.
				if (validarCampos()) {
					try {
						if (cadastrarAbastecimento()) {
							cadastrado = true;
							Toast.makeText(CadastroAbastecimentoActivity.this,
									CadastroAbastecimentoActivity.this
											.getResources()
											.getText(br.com.brivalix.R.string.msg_sucesso_abastecimento_cadastrado),
									Toast.LENGTH_LONG).show();
							// Refreshed before the form is cleared, so the shown average includes
							// the new entry.
							setConsumoMedio(placa);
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
				// A new instance of this screen replaces this one once the record is saved. The
				// selected plate is carried over so the new screen opens for the same car. A refused
				// record keeps this screen, with its typed values and error marks.
				if (!cadastrado) {
					return;
				}
				Intent intentMain = new Intent(getBaseContext(), CadastroAbastecimentoActivity.class);

				// The blank first item means no car. The new screen then gets no plate, shows its
				// message and closes.
				if (!"".equals(spnCarro.getSelectedItem().toString())) {
					intentMain.putExtra("placa", spnCarro.getSelectedItem().toString());
				}
				startActivity(intentMain); 
				finish();

			}
		});

		btnListar = (Button) findViewById(br.com.brivalix.R.id.btnListar);
		btnListar.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getBaseContext(), ListaAbastecimentoActivity.class);

				// With the blank item selected, the list opens without a plate extra.
				if (!"".equals(spnCarro.getSelectedItem().toString())) {
					intent.putExtra("placa", spnCarro.getSelectedItem().toString());
				}
				startActivity(intent);
			}

		});

		if (placa != null) {
			// The ad image is wired only when a plate exists, because the screen closes otherwise.
			setConsumoMedio(placa);

			imageAd = (ImageView) findViewById(br.com.brivalix.R.id.image);
			imageAd.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.anuncio.example")));
				}
			});
		}
		else {
			Toast.makeText(
					getBaseContext(),
					"Para cadastrar um abastecimento é necessário cadastrar um carro",
					Toast.LENGTH_SHORT)
					.show();
			// Runs after the layout and listeners are already set, so the screen closes right
			// after being built.
			finish();
		}
	}

	/**
	 * Resets the inputs to their defaults. The car spinner is left alone, so the chosen plate
	 * stays selected.
	 */
	protected void limparFormulario() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
		dateFormat.setLenient(false);

		spnCarro = (Spinner) findViewById(br.com.brivalix.R.id.spnCarros);
		spnCombustivel = (Spinner) findViewById(br.com.brivalix.R.id.spnTxtTipoCombustivel);
		spnPosto = (Spinner) findViewById(br.com.brivalix.R.id.spnPosto);
		editTxtCombustivel = ((EditText) findViewById(br.com.brivalix.R.id.editTxtCombustivel));
		editTxtKm = ((EditText) findViewById(br.com.brivalix.R.id.editTxtKm));
		editTxtValorLitro = ((EditText) findViewById(br.com.brivalix.R.id.editTxtValorLitro));
		editTxtValorTotal = ((EditText) findViewById(br.com.brivalix.R.id.editTxtValorTotal));
		checkTanqueCheio = ((CheckBox) findViewById(br.com.brivalix.R.id.checkTanqueCheio));

		// The enum code is used as the spinner position, so it must equal that item's index in the
		// list the adapter was built from.
		spnCombustivel.setSelection(TipoCombustivelEnum.GASOLINA.getCodigo());
		spnPosto.setSelection(PostoEnum.ALE.getCodigo());
		
		editTxtCombustivel.setText("");
		editTxtKm.setText("");
		editTxtValorLitro.setText("");
		editTxtValorTotal.setText("");
		checkTanqueCheio.setChecked(false);
		
		// The date goes back to today in the same dd/MM/yyyy form used by setView.
		txtDtAbastecimento.setText(dateFormat.format(new Date()));
	}

	/**
	 * 
	 * @param placa
	 */
	private void setConsumoMedio(String placa) {
		// getConsumoAtual returns 0 for a null plate or a DAO error. In that case the label keeps
		// its previous text.
		consumoMedio = getConsumoAtual(placa);

		if (consumoMedio != 0) {
			txtConsumoMedio = (TextView) findViewById(br.com.brivalix.R.id.txtConsumoMedio);
			// For example, an average of 12.5 is shown as "12.5" followed by the km/l label.
			txtConsumoMedio.setText(String.valueOf(consumoMedio) + " " + getString(R.string.label_kml));
		}

		//Recarregando o tipo de combustivel de um abastecimento anterior
		AbastecimentoDao abastDao;
		try {
			abastDao = new AbastecimentoDao(this);
			if (abastDao != null) {
				// The DAO is called with the plate and 1. If a record comes back, its fuel type
				// name is written to txtTipoCombustivel.
				AbastecimentoEntity secondAbastEntity = abastDao.getAbastecimentoByPlaca(placa, 1);
				if (secondAbastEntity != null) { //O carro tem um abastecimento
					TextView txtTipoCombustivel = (TextView) findViewById(br.com.brivalix.R.id.txtTipoCombustivel);
					txtTipoCombustivel.setText(secondAbastEntity.getTipoCombustivel().getNome());
				}
			}
		} catch (IOException e) {
			// Failures are only printed; the average shown above is kept.
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Método que valida os campos do abastecimento
	 * 
	 * @return boolean
	 */
	private boolean validarCampos() {
		// Views are looked up again on each call, so these fields always point at the current
		// layout.
		spnCarro = (Spinner) findViewById(br.com.brivalix.R.id.spnCarros);
		spnCombustivel = (Spinner) findViewById(br.com.brivalix.R.id.spnTxtTipoCombustivel);
		spnPosto = (Spinner) findViewById(br.com.brivalix.R.id.spnPosto);
		editTxtCombustivel = ((EditText) findViewById(br.com.brivalix.R.id.editTxtCombustivel));
		editTxtKm = ((EditText) findViewById(br.com.brivalix.R.id.editTxtKm));
		editTxtValorLitro = ((EditText) findViewById(br.com.brivalix.R.id.editTxtValorLitro));
		editTxtValorTotal = ((EditText) findViewById(br.com.brivalix.R.id.editTxtValorTotal));
		checkTanqueCheio = ((CheckBox) findViewById(br.com.brivalix.R.id.checkTanqueCheio));

		boolean retorno = true;
		// The enum is found by the display name of the selected item; a missing spinner leaves the
		// value null.
		tipoCombustivel = spnCombustivel == null ? null : TipoCombustivelEnum.getEnumByNome((String) spnCombustivel
				.getSelectedItem());
		posto = spnPosto == null ? null : PostoEnum.getEnumByNome((String) spnPosto.getSelectedItem());

		// Blank fields and text that is not a number become -1 so the checks below can flag
		// them.
		combustivel = Util.isParseable(editTxtCombustivel.getText().toString().trim()) ? Double.valueOf(editTxtCombustivel
				.getText().toString().trim()) : -1;
		// An odometer of -1 is refused, but 0 passes.
		kmAtual = Util.isParseable(editTxtKm.getText().toString().trim()) ? Double.valueOf(editTxtKm.getText()
				.toString().trim()) : -1;
		valorLitro = Util.isParseable(editTxtValorLitro.getText().toString().trim()) ? Double.valueOf(editTxtValorLitro
				.getText().toString().trim()) : -1;
		valorTotal = Util.isParseable(editTxtValorTotal.getText().toString().trim()) ? Double.valueOf(editTxtValorTotal
				.getText().toString().trim()) : -1;

		tanqueCheio = checkTanqueCheio.isChecked();

		if (txtDtAbastecimento == null) {
			txtDtAbastecimento.setError("Favor informar data válida!");
			retorno = false;
		} else {
			// The text is expected to have exactly three "/" parts. They are reordered from
			// day/month/year into month/day/year before the Date(String) parse.
			String[] dataArray = txtDtAbastecimento.getText().toString().trim().split("/");
			data = new Date(dataArray[1] + "/" + dataArray[0] + "/" + dataArray[2]);
		}
		// Litres must be non-zero. Price and total refuse only -1, so 0 passes for them.
		if (combustivel == -1 || combustivel == 0) {
			editTxtCombustivel.setError(getResources().getText(
					br.com.brivalix.R.string.erro_abastecimento_combustivel_invalido));
			retorno = false;
		}
		// Each check runs even after an earlier one fails, so every bad field is marked at once.
		if (kmAtual == -1) {
			editTxtKm
					.setError(getResources().getText(br.com.brivalix.R.string.erro_abastecimento_km_invalidos));
			retorno = false;
		}
		if (valorLitro == -1) {
			editTxtValorLitro.setError(getResources().getText(
					br.com.brivalix.R.string.erro_abastecimento_valor_litro_invalido));
			retorno = false;
		}
		if (valorTotal == -1) {
			editTxtValorTotal.setError(getResources().getText(
					br.com.brivalix.R.string.erro_abastecimento_valor_total_invalido));
			retorno = false;
		}
		return retorno;
	}

	/**
	 * Método para cadastrar um novo abastecimento
	 * 
	 * @return boolean true caso cadastrado com sucesso e false caso houve alguma falha
	 * @throws ParseException
	 * @throws IOException
	 */
	public boolean cadastrarAbastecimento() throws IOException, ParseException {
		// Stays false unless the insert returns an id other than -1.
		boolean retorno = false;

		AbastecimentoEntity abastecimento = new AbastecimentoEntity();

		abastecimento.setTipoCombustivel(tipoCombustivel);
		abastecimento.setCombustivel(combustivel);
		abastecimento.setKmAtual(kmAtual);
		abastecimento.setTanqueCheio(tanqueCheio);
		abastecimento.setValorLitro(valorLitro);
		abastecimento.setValorTotal(valorTotal);
		abastecimento.setData(data);
		abastecimento.setPosto(posto);

		carroDao = new CarroDao(this);
		// Requires carro, loaded by the car spinner listener; the entity is linked to the car by
		// its id.
		abastecimento.setFk_idCarro(carro.getIdCarro());

		abastecimentoDao = new AbastecimentoDao(this);
		long resultado = abastecimentoDao.insertAbastecimento(abastecimento);
		if (resultado != -1) {
			retorno = true;
		}

		return retorno;
	}

	/**
	 * Método listener de clique no checkbox
	 * 
	 * @param v
	 */
	public void onClick(View v) {
		EditText editText = (EditText) v;
		// Only the tank-full id is handled; any other view does nothing.
		switch (v.getId()) {
		case br.com.brivalix.R.id.checkTanqueCheio:
			Toast.makeText(getBaseContext(), "checkTanqueCheio foi selecionado! Text: " + editText.getText(),
					Toast.LENGTH_SHORT).show();
			break;
		}
	}

	/**
	 * Método listener do checkbox qdo ele é selecionado se não é selecionado
	 * 
	 * @param view
	 */
	public void onCheckboxClicked(View view) {
		// A toast appears only when the box becomes checked; unchecking it shows nothing.
		CheckBox checkBox = (CheckBox) view;
		boolean checked = checkBox.isChecked();

		switch (view.getId()) {
		case br.com.brivalix.R.id.checkTanqueCheio:
			if (checked) {
				Toast.makeText(getBaseContext(), "checkTanqueCheio foi selecionado! Text: " + checkBox.getText(),
						Toast.LENGTH_SHORT).show();
			}

			break;
		}
	}

	/**
	 * Método que inicializa o atributo carroDao
	 * 
	 * @param placa
	 */
	private void setCarroByPlaca(String placa) {
		// The plate argument is not read; the method only creates carroDao, and an IOException is
		// printed.
		try {
			carroDao = new CarroDao(this);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Método que busca o carro pela placa
	 * 
	 * @param placa
	 * @throws ParseException
	 * @throws IOException
	 */
	private CarroEntity getCarroByPlaca(String placa) throws IOException, ParseException {
		// A new DAO is made on each call and kept in the carroDao field.
		carroDao = new CarroDao(this);

		return carroDao.getCarroByPlaca(placa);
	}

	/**
	 * Método que retorna as placas de todos os carros cadastrados
	 * @throws ParseException 
	 * @throws IOException 
	 */
	private List<String> getCarros() throws IOException, ParseException {
		//Realizando a consulta dos carros
		CarroDao carroDao = new CarroDao(this);
		List<CarroEntity> carros = carroDao.getAll();
		List<String> carrosNomes = new ArrayList<String>();
		carrosNomes.add(""); //Adicionando nome vazio para que o usuário possa selecionar algum carro, caso queira
		// Plates follow the blank entry in the order getAll returns them.
		for (CarroEntity carroEntity : carros) {
			carrosNomes.add(carroEntity.getPlaca());
		}
		return carrosNomes;
	}

	/**
	 * Método que retorna o consumo atual do carro
	 * 
	 * @return double
	 */
	private double getConsumoAtual(String placa) {
		
		// Stays 0 when the plate is null or the DAO throws; setConsumoMedio treats 0 as "nothing
		// to show".
		double resultado = 0;
		if(placa != null) {
			try {
				abastecimentoDao = new AbastecimentoDao(this);
				resultado = abastecimentoDao.getAutonomiaAtualByPlaca(placa);	
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}
		return resultado;
	}

	/**
	 * Método que chama a activity "AjudaTanqueCheioActivity"
	 */
	private void redirecionarAjudaTanqueCheioActivity() {
		Intent intent = new Intent(getBaseContext(), AjudaTanqueCheioActivity.class);
		// Passes the current plate so the help screen knows which car it was opened for.
		intent.putExtra("placa", placa);
		startActivity(intent);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 	{
		// Back closes this screen and returns true, which consumes the event so the superclass
		// does not handle it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onPause() {
		// Adds nothing beyond the superclass behaviour.
		super.onPause();
	}
}
