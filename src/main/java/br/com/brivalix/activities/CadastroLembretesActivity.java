/*
 * Shows a form that registers a reminder for one of the stored cars, due either on a date or at a
 * mileage. onCreate takes an optional "placa" extra and calls setView, which inflates the layout,
 * fills the car spinner and wires every listener. The radio buttons set two mode flags that
 * validarCampos and cadastrarLembrete read. validarCampos copies the form into fields, and
 * cadastrarLembrete stores them through LembreteDao for the car the spinner last resolved. After a
 * successful save the screen replaces itself with a fresh instance.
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
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import br.com.brivalix.R;
import br.com.brivalix.model.dao.CarroDao;
import br.com.brivalix.model.dao.LembreteDao;
import br.com.brivalix.model.entities.CarroEntity;
import br.com.brivalix.model.entities.LembreteEntity;
import br.com.brivalix.util.Util;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CadastroLembretesActivity extends Activity {

	private EditText editTxtObservacao, editTxtDescricao, editTxtKmLembrete;
	private TextView txtDtLembrete;
	/**
	 * Set by validarCampos: parsed from the date text in date mode, and the current moment in km
	 * mode.
	 */
	private Date dataLembrete;
	private Button btnCadastrar, btnListar;
	private ImageView imageAd, imgCalendar;
	private CarroDao carroDao;
	private LembreteDao lembreteDao;
	private List<String> carrosStr;
	/**
	 * Resolved from placa on each spinner selection; cadastrarLembrete and
	 * isPossuiLembretesCadastrados use it, so they depend on the spinner having reported a
	 * selection.
	 */
	private CarroEntity carro;
	private ArrayAdapter<String> spnAdapterCarro;
	private Spinner spnCarro;
	/**
	 * placa starts from the intent extra, falls back to the main car's plate in setView, and then
	 * follows the spinner.
	 */
	private String observacao, descricao, placa, kmLembrete;
	private RadioButton radio_lembrete_date;
	private TableRow lembrete_date_tablerow, lembrete_km_tablerow;
	/**
	 * A radio click sets one of these true and the other false; setView clicks the date option, so
	 * date mode is the starting state.
	 */
	private boolean isLembreteData, isLembreteKM;
	private Bundle bundle;
	private String TAG = CadastroLembretesActivity.class.getName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bundle = getIntent().getExtras();
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		if (bundle != null) {
			placa = bundle.getString("placa");
		}
		// Failures while building the view are only printed, so the screen stays open with
		// whatever was set up before the exception.
		try {
			setView();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles both radio buttons and acts only on the one becoming checked. It records the mode
	 * and shows the matching table row while hiding the other.
	 */
	public void onRadioButtonClicked(View view) {
		boolean checked = ((RadioButton) view).isChecked();
		switch (view.getId()) {
		case R.id.radio_lembrete_date:
			if (checked) {
				isLembreteData = true;
				isLembreteKM = false;
				lembrete_date_tablerow.setVisibility(View.VISIBLE);
				lembrete_km_tablerow.setVisibility(View.GONE);
			}
			break;
		case R.id.radio_lembrete_km:
			if (checked) {
				isLembreteData = false;
				isLembreteKM = true;
				lembrete_km_tablerow.setVisibility(View.VISIBLE);
				lembrete_date_tablerow.setVisibility(View.GONE);
			}
			break;

		}
	}

	private void setView() throws IOException, ParseException {
		setContentView(R.layout.cadastro_lembrete_layout);
		// Null here means the DAO returned no list, which closes the screen below; an empty car
		// table still yields a one-item list.
		carrosStr = getCarros();
		carroDao = new CarroDao(this);
		/**
		 * Definindo o carro selecionado
		 */
		if (placa == null) {
			// finish only schedules closing, so the rest of setView still runs in this call.
			CarroEntity carroPrincipal = carroDao.getCarroPrincipal();
			if (carroPrincipal == null) {
				Toast.makeText(
						getBaseContext(),
						"Para cadastrar um abastecimento é necessário cadastrar um carro",
						Toast.LENGTH_SHORT).show();
				finish();
			} else {
				placa = carroPrincipal.getPlaca();
			}

		}
		if (carrosStr == null) {
			Toast.makeText(this,
					getResources().getText(R.string.erro_carro_nenhum_cadastrado),
					Toast.LENGTH_SHORT).show();
			finish();
		} else {
			spnCarro = (Spinner) findViewById(R.id.spnCarrosLembrete);
			spnAdapterCarro = new ArrayAdapter<String>(this,
					android.R.layout.simple_dropdown_item_1line, carrosStr);
			spnCarro.setAdapter(spnAdapterCarro);
			// Position 0 is the blank entry that getCarros puts first. Choosing it moves the
			// selection back to placa's position, which calls this listener again with that
			// position. Example: for the list "", "AAA1111", "BBB2222" with placa "BBB2222",
			// picking index 0 selects index 2.
			spnCarro.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> arg0,
								View arg1, int position, long arg3) {
							try {
								if (position >= 1) {
									placa = carrosStr.get(position);
								} else {
									// Mantém selecionado o carro da placa atual
									spnCarro.setSelection(spnAdapterCarro
											.getPosition(placa));
								}
								// A failed lookup is only logged, and carro keeps its previous
								// value.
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

			lembrete_date_tablerow = (TableRow) findViewById(R.id.lembrete_date_tablerow);
			lembrete_km_tablerow = (TableRow) findViewById(R.id.lembrete_km_tablerow);
			radio_lembrete_date = ((RadioButton) findViewById(R.id.radio_lembrete_date));
			// performClick checks the date option and runs onRadioButtonClicked, which hides the
			// km row.
			radio_lembrete_date.performClick();

			/* Calendário Datepicker */
			Calendar mcurrentDate = Calendar.getInstance();
			// Captured once, when the view is built, so both pickers always open on this day
			// whatever the text currently shows.
			final int year = mcurrentDate.get(Calendar.YEAR);
			final int month = mcurrentDate.get(Calendar.MONTH);
			final int day = mcurrentDate.get(Calendar.DAY_OF_MONTH);

			// Campos de texto
			editTxtObservacao = (EditText) findViewById(R.id.editTxtObservacaoLembrete);
			editTxtDescricao = (EditText) findViewById(R.id.editTxtDescLembrete);
			editTxtKmLembrete = (EditText) findViewById(R.id.editTxtKmLembrete);

			/**
			 * Imagem responsável pela funcionalidade de clique sobre o anúncio
			 */
			imageAd = (ImageView) findViewById(R.id.image);
			imageAd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("http://www.anunciante.example")));
				}
			});

			txtDtLembrete = (TextView) findViewById(R.id.txtDtLembrete);
			// Shown as day/month/year, the layout that validarCampos splits on "/".
			txtDtLembrete
					.setText(new SimpleDateFormat("dd/MM/yyyy").format(
							new Date()));
			txtDtLembrete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DatePickerDialog mDatePicker = new DatePickerDialog(
							CadastroLembretesActivity.this,
							new DatePickerDialog.OnDateSetListener() {
								@Override
								public void onDateSet(DatePicker datepicker,
										int selectedyear, int selectedmonth,
										int selectedday) {
									// The picker's month is zero-based, hence the +1. Day and
									// month are not zero-padded, which the "/" split in
									// validarCampos accepts.
									txtDtLembrete.setText(selectedday + "/"
											+ (selectedmonth + 1) + "/"
											+ selectedyear);
								}
							}, year, month, day);
					mDatePicker.setTitle("Selecione a data");
					mDatePicker.show();

				}
			});
			imgCalendar = (ImageView) findViewById(R.id.imgCalendarLembrete);
			imgCalendar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Same picker as the date text's listener, so the icon and the text behave
					// alike.
					DatePickerDialog mDatePicker = new DatePickerDialog(
							CadastroLembretesActivity.this,
							new DatePickerDialog.OnDateSetListener() {
								@Override
								public void onDateSet(DatePicker datepicker,
										int selectedyear, int selectedmonth,
										int selectedday) {
									txtDtLembrete.setText(selectedday + "/"
											+ (selectedmonth + 1) + "/"
											+ selectedyear);
								}
							}, year, month, day);
					mDatePicker.setTitle("Selecione a data");
					mDatePicker.show();

				}
			});

			btnCadastrar = (Button) findViewById(R.id.btnCadastrarLembrete);
			btnCadastrar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					boolean cadastrado = false;
					// validarCampos shows its own message for each rejected field and fills the
					// fields cadastrarLembrete reads.
					if (validarCampos()) {
						try {
							// False when the DAO insert reports -1; exceptions are only logged and
							// also leave cadastrado false.
							if (cadastrarLembrete()) {
								cadastrado = true;

								Toast.makeText(
										CadastroLembretesActivity.this,
										getResources()
												.getText(R.string.msg_sucesso_lembrete_cadastrada),
										Toast.LENGTH_LONG).show();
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

					// Once the reminder is saved a new instance of this screen replaces this one. A
					// refused reminder keeps this screen, with its typed values.
					if (!cadastrado) {
						return;
					}
					// The new instance gets no extras, so it preselects the main car again.
					Intent intent = new Intent(getBaseContext(), CadastroLembretesActivity.class);
					startActivity(intent);
					finish();

				}

			});

			btnListar = (Button) findViewById(R.id.btnListarLembrete);
			btnListar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The check covers only the reminders of the car currently held in carro.
					if (isPossuiLembretesCadastrados()) {
						redirecionarListaLembretes();
					} else {
						Toast.makeText(
								CadastroLembretesActivity.this,
								getResources().getText(
										R.string.erro_lembrete_nao_cadastrada),
								Toast.LENGTH_SHORT).show();
					}

				}
			});

		}
	}

	/**
	 * Returns false only for a null or empty list. A ParseException leaves it true, so the list
	 * screen still opens.
	 */
	private boolean isPossuiLembretesCadastrados() {
		boolean result = true;
		List<LembreteEntity> lembretes = null;
		try {
			lembretes = getLembreteDao().getAll(carro);
			if (lembretes == null || lembretes.size() == 0) {
				result = false;
			}
		} catch (ParseException e) {
			Log.e(TAG, e.getMessage(), e);
		}
		return result;
	}

	/**
	 * Creates the DAO once on demand. If the constructor throws, the field stays null and the next
	 * call tries again.
	 */
	private LembreteDao getLembreteDao() {
		if (lembreteDao == null) {
			try {
				lembreteDao = new LembreteDao(this);
			} catch (IOException e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}
		return lembreteDao;
	}

	private void redirecionarListaLembretes() {
		Intent intent = new Intent(getBaseContext(), ListaLembreteActivity.class);
		startActivity(intent);
	}

	protected void onPause() {
		super.onPause();
	}

	/**
	 * Every check runs even after an earlier one fails, so several messages can appear together.
	 * An empty observation is accepted.
	 */
	private boolean validarCampos() {
		boolean retorno = true;
		observacao = (editTxtObservacao == null) ? "" : editTxtObservacao
				.getText().toString().trim();
		descricao = (editTxtDescricao == null) ? "" : editTxtDescricao
				.getText().toString().trim();

		if (descricao.isEmpty()) {
			Toast.makeText(this, "Descrição inválida", Toast.LENGTH_LONG).show();
			retorno = false;
		}

		if (isLembreteData) {
			if (txtDtLembrete == null) {
				txtDtLembrete.setError("Favor informar data válida!");
				retorno = false;
			} else {
				// The "d/m/y" text is split into three parts and reassembled as "m/d/y" for the
				// Date(String) constructor, which reads the first part as the month.
				String[] dataArray = txtDtLembrete.getText().toString().trim()
						.split("/");
				dataLembrete = new Date(dataArray[1] + "/" + dataArray[0] + "/"
						+ dataArray[2]);
			}

		}

		// In km mode the text must pass Util.isParseable. dataLembrete is still set to now so the
		// entity always carries a date.
		if (isLembreteKM) {
			kmLembrete = (editTxtKmLembrete == null) ? "" : editTxtKmLembrete
					.getText().toString().trim();
			if (!Util.isParseable(kmLembrete)) {
				Toast.makeText(this, "KM de lembrete inválida",
						Toast.LENGTH_LONG).show();
				retorno = false;
			}
			dataLembrete = new Date();
		}

		return retorno;
	}

	/**
	 * Maps the mode flags to a type code, 0 for date and 1 for km, with 0 also when neither flag
	 * is set. Returns true unless the insert yields -1.
	 */
	private boolean cadastrarLembrete() throws ParseException, IOException {

		boolean retorno = false;
		int tipoLembrete = 0;
		if (isLembreteData) {
			tipoLembrete = 0;
		} else if (isLembreteKM) {
			tipoLembrete = 1;
		}
		LembreteEntity lembrete = new LembreteEntity(carro.getIdCarro(),
				dataLembrete, kmLembrete, descricao, observacao, tipoLembrete);

		// A new DAO is created for every save, replacing any instance cached by getLembreteDao.
		lembreteDao = new LembreteDao(this);
		if (lembreteDao.insertLembrete(lembrete) != -1L) {
			retorno = true;
		}

		return retorno;
	}

	/**
	 * Retorna o carro correspondente a placa informada, caso não seja
	 * encontrado, retornará nulo
	 * 
	 * @param placa
	 * @return CarroEntity
	 * @throws IOException
	 * @throws ParseException
	 */
	private CarroEntity getCarroByPlaca(String placa) throws IOException,
			ParseException {
		carroDao = new CarroDao(this);
		return carroDao.getCarroByPlaca(placa);
	}

	/**
	 * Retorna as placas dos carros cadastrados, ou nulo se não houver carros
	 * 
	 * @return List<String>
	 * @throws IOException
	 * @throws ParseException
	 */
	private List<String> getCarros() throws IOException, ParseException {
		// A non-null DAO result gives a list one longer than the car count. For example, two cars
		// give "", plate1 and plate2.
		CarroDao carroDao = new CarroDao(this);
		List<CarroEntity> carros = carroDao.getAll();
		List<String> list = null;
		if (carros != null) {
			// Inicializando uma lista vazia
			list = new ArrayList<String>();
			// Primeiro atributo vazio para o bind do spinner
			list.add("");
			for (CarroEntity carroEntity : carros) {
				list.add(carroEntity.getPlaca());
			}
		}
		return list;
	}

	/**
	 * Resets the observation, the description and the date text to today. The km field and the
	 * selected mode are left as they are.
	 */
	private void limparFormulario() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
		dateFormat.setLenient(false);
		editTxtObservacao.setText("");
		editTxtDescricao.setText("");
		txtDtLembrete.setText(dateFormat.format(new Date()));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes this screen directly instead of passing the key on.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// finish activity
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
