/*
 * Edits one stored car, picked by the "placa" extra of the starting intent. The form is filled
 * from CarroDao and re-read on each save, and the save may also rewrite the stored main car.
 * Ticking the main-car box loads the current main car into carroPrincipal and shows a confirmation
 * dialog. The OK button of that dialog clears the main flag only on that in-memory object, and
 * atualizarCarro later writes it. The other buttons open the fuel-entry screen for this plate or
 * the car list.
 */
package br.com.brivalix.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import br.com.brivalix.R;
import br.com.brivalix.model.dao.CarroDao;
import br.com.brivalix.model.entities.CarroEntity;
import br.com.brivalix.util.Util;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class AlteraCarroActivity extends Activity {
	
	private Button btnCadastrarAbastecimento;
	private Button btnAlterar;
	private Button btnListar;
	private TextView txtModelo;
	private TextView txtMarca;
	private EditText editTxtCarro;
	private EditText editTxtModelo;
	private EditText editTxtMarca;
	private EditText editTxtMotor;
	private CheckBox checkPrincipal;
	private ArrayAdapter<String> spnAdapterCarro;
	private Bundle bundle;
	private List<String> carrosStr;
	private String modelo;
	private String marca;
	private boolean principal;
	private String motor;
	/**
	 * Plate the form works with: set from the intent, then overwritten with the edited text by
	 * validarFormulario on every save attempt.
	 */
	private String placa;
	/**
	 * Plate the car had when the screen opened, kept so a save can still find the stored row after
	 * the user edits the plate text.
	 */
	private String placaAnterior;
	private int idCarro;
	private int fk_idUsuario;
	private CarroEntity carro;
	/**
	 * Current main car, shared between the checkbox dialog and atualizarCarro; once loaded it is
	 * reused rather than read again.
	 */
	private CarroEntity carroPrincipal;
	private CarroEntity carroAnterior;	
	/**
	 * Ids passed to showDialog and switched on in onCreateDialog.
	 */
	private static final int DIALOG_ALERT = 1;
	private static final int DIALOG_EXCLUIR = 2;
	private String TAG = AlteraCarroActivity.class.getName();

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		try {
			// Get data from Intent
			bundle = this.getIntent().getExtras(); 
			if (bundle != null) {
				placa = bundle.getString("placa");
				// For example, opened with "ABC1234": placaAnterior stays "ABC1234" even if the
				// user types a new plate before saving.
				placaAnterior = placa;
			}
			
			this.setView(savedInstanceState);
		} catch (IOException e) {
			Log.e(TAG, e.getMessage(), e);
		} catch (ParseException e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * Must run after placa is set in onCreate, since the car lookup and the plate field both use
	 * it.
	 */
	private void setView(Bundle savedInstanceState) throws IOException, ParseException {

		this.setContentView(R.layout.altera_carro_layout);

		txtModelo = (TextView) findViewById(R.id.txtModelo);
		txtMarca = (TextView) findViewById(R.id.txtMarca);
		editTxtCarro = (EditText) findViewById(R.id.editTxtCarros);
		editTxtModelo = (EditText) findViewById(R.id.editTxtModelo);
		editTxtMarca = (EditText) findViewById(R.id.editTxtMarca);
		editTxtMotor = (EditText) findViewById(R.id.editTxtMotor);
		checkPrincipal = (CheckBox) findViewById(R.id.checkCarroPrincipal);

		// configura atributos a partir do banco de dados
		carro = getCarroByPlaca(placa);
		this.setCarro(carro);

		// A car that is already the main one cannot be unticked here; only choosing another car as
		// main moves the flag.
		if (carro.isPrincipal()) {
			checkPrincipal.setEnabled(false);
		} else {
			checkPrincipal.setEnabled(true);
		}

		btnCadastrarAbastecimento = (Button) findViewById(R.id.btnCadastrarAbastecimento);
		btnCadastrarAbastecimento.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				/* Initializing a new Intent object */
				Intent intentMain = new Intent(AlteraCarroActivity.this.getBaseContext(), CadastroAbastecimentoActivity.class);
				/* Get variables */
				intentMain.putExtra("placa", placa);
								
				/* Starting CadastroAbastecimentoActivity */
				startActivity(intentMain);
			}
		});

		btnAlterar = (Button) findViewById(R.id.btnAlterar);
		btnAlterar.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// validarFormulario also copies the trimmed field values into the fields used to
				// build the new entity below, so it must run first.
				if (validarFormulario()) {

					try {

						// Looked up by the opening plate, not the edited one, because the plate
						// text may have changed.
						carroAnterior = getCarroByPlaca(placaAnterior);

						if (carroAnterior != null) {
							// Keeps the row id of the loaded car and the owner of the stored row,
							// and takes every other value from the form.
							carro = new CarroEntity(carro.getIdCarro(), carroAnterior.getFk_idUsuario(), placa,
									modelo, marca, motor, principal);

							// Refuses a save that would leave the stored main car without the main
							// flag.
							if (carroAnterior.isPrincipal() && !carro.isPrincipal()) {
								// carro anterior era principal!
								Toast.makeText(
										AlteraCarroActivity.this,
										getResources().getText(R.string.erro_carro_principal_desmarcado),
										Toast.LENGTH_LONG).show();
							
							} else if (atualizarCarro()) {
									Toast.makeText(AlteraCarroActivity.this,
										getResources().getText(R.string.msg_sucesso_carro_atualizado),
										Toast.LENGTH_LONG).show();
							}
						
						} else {
							// sem carro cadastrado!
							Toast.makeText(AlteraCarroActivity.this,
									getResources().getText(R.string.erro_carro_nao_cadastrado),
									Toast.LENGTH_LONG).show();
						}
					
					} catch (IOException e) {
						Log.e(TAG, e.getMessage(), e);
					} catch (ParseException e) {
						Log.e(TAG, e.getMessage(), e);
					}

				} else {
					Toast.makeText(AlteraCarroActivity.this, "Favor verificar inconsistências no cadastro!",
							Toast.LENGTH_LONG).show();
				}
			}
		});

		btnListar = (Button) findViewById(R.id.btnListar);
		btnListar.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				/* Initializing a new Intent object */
				Intent intentMain = new Intent(AlteraCarroActivity.this.getBaseContext(), ListaCarroActivity.class);

				/* Starting ListaCarroActivity */
				startActivity(intentMain);
			}
		});
	}

	/**
	 * Shows or hides the form fields together; GONE also frees their layout space.
	 */
	private void setFormVisibility(boolean flag) {

		if (flag) {
			txtModelo.setVisibility(View.VISIBLE);
			txtMarca.setVisibility(View.VISIBLE);
			editTxtModelo.setVisibility(View.VISIBLE);
			editTxtMarca.setVisibility(View.VISIBLE);
			editTxtMotor.setVisibility(View.VISIBLE);
			checkPrincipal.setVisibility(View.VISIBLE);
			btnAlterar.setVisibility(View.VISIBLE);
			btnAlterar.setVisibility(View.VISIBLE);
			btnAlterar.setVisibility(View.VISIBLE);
		} else {
			txtModelo.setVisibility(View.GONE);
			txtMarca.setVisibility(View.GONE);
			editTxtModelo.setVisibility(View.GONE);
			editTxtMarca.setVisibility(View.GONE);
			editTxtMotor.setVisibility(View.GONE);
			checkPrincipal.setVisibility(View.GONE);
			btnAlterar.setVisibility(View.GONE);
			btnAlterar.setVisibility(View.GONE);
			btnAlterar.setVisibility(View.GONE);
		}

	}

	
	private CarroEntity getCarroByPlaca(String placa) throws IOException, ParseException {

		CarroDao carroDao = new CarroDao(this);
		return carroDao.getCarroByPlaca(placa);
	}

	
	private CarroEntity getCarroPrincipal() throws IOException, ParseException {

		CarroDao carroDao = new CarroDao(this);
		return carroDao.getCarroPrincipal();
	}

	/**
	 * The plate field is filled from the placa field, not from the entity; the other inputs come
	 * from the entity.
	 */
	private void setCarro(CarroEntity carro) {

		editTxtCarro.setText(placa);
		editTxtModelo.setText(carro.getModelo());
		editTxtMarca.setText(carro.getMarca());
		editTxtMotor.setText(carro.getMotor());
		checkPrincipal.setChecked(carro.isPrincipal());
	}

	/**
	 * Builds a list whose first entry is an empty string, followed by the plate of each stored car
	 * in the order the DAO returns them.
	 */
	private List<String> getCarros() throws IOException, ParseException {

		CarroDao carroDao = new CarroDao(this);
		List<CarroEntity> carros = carroDao.getAll();
		List<String> carrosNomes = new ArrayList<String>();
		carrosNomes.add("");
		for (CarroEntity carroEntity : carros) {
			carrosNomes.add(carroEntity.getPlaca());
		}
		return carrosNomes;
	}

	/**
	 * Only ticking the box does anything here; unticking just changes the box state, which is read
	 * at save time.
	 */
	public void onCheckboxClicked(View view) {
		// Is the view now checked?
		boolean checked = ((CheckBox) view).isChecked();

		// Check which checkbox was clicked
		switch (view.getId()) {
		case (R.id.checkCarroPrincipal):
			if (checked) {
				try {
					carroPrincipal = getCarroPrincipal();
					// The dialog decides whether the old main car gives up its flag: OK clears it
					// in memory, while Cancel or Back unticks this box.
					showDialog(DIALOG_ALERT);
					Toast.makeText(getBaseContext(), "checkCarroPrincipal foi selecionado!", Toast.LENGTH_SHORT).show();
				} catch (IOException e) {
					Log.e(TAG, e.getMessage(), e);
				} catch (ParseException e) {
					Log.e(TAG, e.getMessage(), e);
				}
			}
			break;
		}
	}

	/**
	 * Checks every field rather than stopping at the first error, so each empty input gets its own
	 * error message; returns false if any check fails.
	 */
	private boolean validarFormulario() {

		boolean retorno = true;

		modelo = editTxtModelo == null ? "" : editTxtModelo.getText().toString().trim();
		marca = editTxtMarca == null ? "" : editTxtMarca.getText().toString().trim();
		principal = checkPrincipal.isChecked();
		motor = editTxtMotor == null ? "" : editTxtMotor.getText().toString().trim();
		placa = editTxtCarro == null ? "" : editTxtCarro.getText().toString().trim();

		// An empty plate gets its own message, and only a non-empty plate goes to
		// Util.isPlacaValid.
		if ("".equals(placa)) {
			editTxtCarro.setError("Favor informar a placa!");
			retorno = false;
		} else if (!Util.isPlacaValid(placa)) {
			editTxtCarro.setError("Favor informar uma placa válida!");
			retorno = false;
		}

		if ("".equals(modelo)) {
			editTxtModelo.setError("Favor informar o modelo!");
			retorno = false;
		}

		if ("".equals(marca)) {
			editTxtMarca.setError("Favor informar a marca!");
			retorno = false;
		}

		if ("".equals(motor)) {
			editTxtMotor.setError("Favor informar o motor!");
			retorno = false;
		}

		return retorno;
	}

	
	/**
	 * Returns true only if the write of the edited car changes at least one row.
	 */
	private boolean atualizarCarro() throws IOException, ParseException {

		boolean retorno = false;

		CarroDao carroDao = new CarroDao(this);
		
		// Loads the main car only if the checkbox dialog has not loaded it already.
		if(carroPrincipal == null) {
			carroPrincipal = getCarroPrincipal();
		}

		// If no main car is stored, or the edited car is already the main one, a single write is
		// enough.
		if (carroPrincipal == null || carroPrincipal.getIdCarro() == carro.getIdCarro()) {
			
			// se o carro principal é igual ao carro selecionado, então basta apenas mudar os seus atributos! 
			if (carroDao.updateCarro(carro) > 0) {
				retorno = true;
			} 

		} else {
			
			// The edited car is becoming main while another car holds the flag. For example, if
			// the main car has id 3 and car 5 is saved with the box ticked, the stored car 3 is
			// written first, with the flag the dialog left on it, and then car 5.
			if (carro.isPrincipal()) {
				
				// se a flag do carro principal for mudado, então atualizar o carro principal primeiro para depois
				// atualizar o novo carro
				if(carroDao.updateCarro(carroPrincipal) > 0) {
								
					// If the second write fails, the first is undone by restoring the flag on the
					// old main car and writing it again, so the stored data still has a main car.
					if (carroDao.updateCarro(carro) > 0) {
						retorno = true;
					} else {
						// para manter consistência entre as informações, refaz a ação
						carroPrincipal.setPrincipal(true);
						carroDao.updateCarro(carroPrincipal);
					}
				}

			} else {
				// The edited car is not main, so the stored main car is left untouched.
				if (carroDao.updateCarro(carro) > 0) {
					retorno = true;
				}
			}
		}

		return retorno;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		switch (id) {

		case DIALOG_ALERT:
			try {
				// Reloaded from the database on each creation; with no main car stored, no dialog
				// is shown.
				carroPrincipal = getCarroPrincipal();
				
				if(carroPrincipal != null) {
					builder.setMessage(getResources().getText(R.string.msg_carro_principal_substituido)
							+ getCarroPrincipal().getPlaca());
					builder.setCancelable(true);
					// Dismissing with Back counts as Cancel: the box is unchecked.
					builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

						public void onCancel(DialogInterface dialog) {
							checkPrincipal.setChecked(false);
						}
					});
					builder.setPositiveButton(getResources().getText(R.string.msg_ok), new OkOnClickListener() {
	
						public void onClick(DialogInterface dialog, int id) {
							
							// Changes only the in-memory object; the database sees it when
							// atualizarCarro writes carroPrincipal.
							carroPrincipal.setPrincipal(false);
						}
					})
	
					.setNegativeButton(getResources().getText(R.string.msg_cancelar), new CancelOnClickListener());
					AlertDialog alert = builder.create();
					alert.show();
				}
			} catch (Resources.NotFoundException e) {
				Log.e(TAG, e.getMessage(), e);
			} catch (IOException e) {
				Log.e(TAG, e.getMessage(), e);
			} catch (ParseException e) {
				Log.e(TAG, e.getMessage(), e);
			}
			break;

		case DIALOG_EXCLUIR:
			// The delete prompt names the current plate; OK only closes it and Cancel unticks the
			// main-car box.
			builder.setMessage(getResources().getText(R.string.msg_alerta_excluir) + placa);
			builder.setCancelable(true);
			builder.setPositiveButton(getResources().getText(R.string.msg_ok), new OkOnClickListener())
			.setNegativeButton(getResources().getText(R.string.msg_cancelar), new CancelOnClickListener());
			AlertDialog alert = builder.create();
			alert.show();
			break;
		}

		return super.onCreateDialog(id);
	}

	/**
	 * Has no action; AlertDialog already closes itself when a button is pressed.
	 */
	private class OkOnClickListener implements DialogInterface.OnClickListener {

		public void onClick(DialogInterface dialog, int which) {
		}
	}

	/**
	 * Shared by both dialogs to undo the ticked main-car box.
	 */
	private final class CancelOnClickListener implements DialogInterface.OnClickListener {

		public void onClick(DialogInterface dialog, int which) {
			checkPrincipal.setChecked(false);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean result = false;
		// Back closes this screen and consumes the key; every other key goes to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			result = true;

		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
