/*
 * Registers a car from a form with plate, model, brand, engine and a principal checkbox, then
 * opens PrincipalActivity with the plate. A save click runs validarCampos, which copies the
 * trimmed inputs into fields, then checks through CarroDao that the plate is not already stored,
 * and then inserts it with cadastrarCarro, which reads those same fields. When no principal car
 * exists yet, the checkbox is hidden and pre-checked. Otherwise, checking it opens a confirmation
 * dialog whose cancel paths uncheck it again. IOException and ParseException from the DAO are
 * logged and end the current action without a message to the user.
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import br.com.brivalix.R;
import br.com.brivalix.model.dao.CarroDao;
import br.com.brivalix.model.entities.CarroEntity;
import br.com.brivalix.model.entities.UsuarioEntity;
import br.com.brivalix.util.Util;

import java.io.IOException;
import java.text.ParseException;

public class CadastroCarroActivity extends Activity {

	private String TAG = CadastroCarroActivity.class.getName();
	private Bundle bundle;
	private UsuarioEntity usuario;
	private CarroDao carroDao;
	
	/**
	 * Views
	 */
	private EditText editTxtPlaca;
	private EditText editTxtModelo;
	private EditText editTxtMarca;
	private EditText editTxtMotor;
	private CheckBox checkPrincipal;
	private Button btnSalvar;
	private Button btnListar;
	private Button btnCadastarAbastecimento;
	
	/**
	 * Overwritten from the views by validarCampos on every save click, so principal always matches
	 * the checkbox when a car is inserted, whatever the dialog listeners set before.
	 */
	private String placa;
	private String modelo;
	private String marca;
	private String motor;
	private boolean principal;
	
	private CarroEntity carroPrincipal;
	
	/**
	 * Id passed to showDialog and matched in onCreateDialog to build the principal confirmation
	 * alert.
	 */
	private static final int DIALOG_ALERT = 10;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Carregando parâmetros passados.
		bundle = getIntent().getExtras();
		// Without a "Usuario" extra, usuario stays null and is forwarded as null to the refuelling
		// screen.
		if (bundle != null && bundle.containsKey("Usuario")) {
			usuario = (UsuarioEntity)bundle.getSerializable("Usuario");
		}
		
		// Seta a view
		setView();
	}
	
	// Realiza a configuração da view
    private void setView() {
        // Define a view a ser mostrada ao usuário
        setContentView(R.layout.cadastro_carro_layout);
        
        // Views do layout de acordo com a Activity  
        editTxtPlaca    = (EditText) findViewById(R.id.editTxtPlaca);
        editTxtModelo   = (EditText) findViewById(R.id.editTxtModelo);
        editTxtMarca    = (EditText) findViewById(R.id.editTxtMarca);
        editTxtMotor    = (EditText) findViewById(R.id.editTxtMotor);
        checkPrincipal  = (CheckBox) findViewById(R.id.checkCarroPrincipal);
        
        try {
        	carroDao = new CarroDao(this);
        	// With no principal car stored, the box is hidden and checked, so validarCampos reads
        	// true and the first car saved becomes principal with no prompt.
        	if (carroDao.getCarroPrincipal() == null) {
        		checkPrincipal.setVisibility(CheckBox.GONE);
        		checkPrincipal.setChecked(true);
        	}
		} catch (IOException e) {
			// If the DAO fails here, the checkbox keeps its layout state and stays visible.
			Log.e(TAG, e.getMessage(), e);
		} catch (ParseException e) {
			Log.e(TAG, e.getMessage(), e);
		}
        
        btnSalvar = (Button)findViewById(R.id.btnSalvar);
        btnSalvar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				// validarCampos must run first, because it fills placa and the other fields that
				// the lookup and insert read.
				if (validarCampos()) {
					try {
						// A non-null result means the plate is already stored; the car is then not
						// inserted and an error toast is shown.
						if (getCarroByPlaca(placa) == null) {
							if (cadastrarCarro()) {
								// Redirecionando para tela do carro cadastrado
								Toast mensagem = Toast.makeText(CadastroCarroActivity.this, getResources().getText(R.string.msg_sucesso_carro_cadastrado), Toast.LENGTH_LONG);
								mensagem.show();
								
								// Only the plate is passed on, under the "placa" key; the user
								// object is not forwarded to this screen.
								Intent intentMain = 
									new Intent(getBaseContext(),
											   PrincipalActivity.class);
								
								intentMain.putExtra("placa", placa);
								startActivity(intentMain);
							}
						} else {
							Toast mensagem = Toast.makeText(CadastroCarroActivity.this, getResources().getText(R.string.erro_carro_ja_cadastrado), Toast.LENGTH_LONG);
							mensagem.show();
						}
					} catch (IOException e) {
						Log.e(TAG, e.getMessage(), e);
					} catch (ParseException e) {
						Log.e(TAG, e.getMessage(), e);
					}
				} else {
					Toast mensagem = Toast.makeText(CadastroCarroActivity.this, "Favor verificar inconsistências no cadastro!", Toast.LENGTH_LONG);
					mensagem.show();
				}
			}
		});
        
        btnListar = (Button)findViewById(R.id.btnListar);
        btnListar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Redirecionando para tela da lista de carros cadastrados
				Intent intentMain = 
					new Intent(getBaseContext(),
							   ListaCarroActivity.class);				
				startActivity(intentMain);
			}
		});
        
        btnCadastarAbastecimento = (Button)findViewById(R.id.btnCadastarAbastecimento);
        btnCadastarAbastecimento.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				redirecionarCadastroAbastecimento();
			}
		});
    }
    
    /**
	 * Método que valida os campos utilizados no formulário da tela.
	 */
	private boolean validarCampos() {
		boolean retorno = true;
		
		// The null checks guard the text views only; checkPrincipal is read directly on the next
		// line.
		placa = editTxtPlaca == null? "": editTxtPlaca.getText().toString().trim();
		modelo = editTxtModelo == null? "": editTxtModelo.getText().toString().trim();
		marca = editTxtMarca == null? "": editTxtMarca.getText().toString().trim();
		motor = editTxtMotor == null? "": editTxtMotor.getText().toString().trim();
		principal = checkPrincipal.isChecked();
		
		
		// The else-if gives the plate a single error at a time: an empty plate is never checked
		// against Util.isPlacaValid.
		if ("".equals(placa)) {
			editTxtPlaca.setError("Favor informar a placa!");
			retorno = false;
		} else if (!Util.isPlacaValid(placa)) {
			editTxtPlaca.setError("Favor informar uma placa válida!");
			retorno = false;
		}
		
		// Each field is checked on its own, so every problem is flagged in one pass; for example,
		// an empty model and brand set two errors and the method returns false.
		if ("".equals(modelo)) {
			editTxtModelo.setError("Favor informar o modelo!");
			retorno = false;
		}
		
		if ("".equals(marca)) {
			editTxtMarca.setError("Favor informar a marca!");
			retorno = false;
		}
		
		if ("".equals(motor)) {
			editTxtMotor.setError("Favor informar o Motor!");
			retorno = false;
		}
		
		return retorno;
	}
	
	/**
	 * Realiza o processo de cadastrar o carro.
	 * @throws IOException
	 * @throws ParseException 
	 */
	public boolean cadastrarCarro() throws IOException, ParseException {
		// Only an insert result of -1 counts as failure; any other value returned by insertCarro
		// is treated as success.
		boolean retorno = false;
		
		CarroEntity carro = new CarroEntity(placa, modelo, marca, motor, principal);
		carroDao = new CarroDao(this);
		long retornoCadastro = carroDao.insertCarro(carro);
		
		if (retornoCadastro != -1) {
			retorno = true;
		}			
		
		return retorno;
	}
	
	/**
	 * Opens a new CarroDao on each call instead of using the field, so it does not depend on
	 * setView having created one.
	 */
	public CarroEntity getCarroByPlaca(String placa) throws IOException, ParseException {		
		CarroDao carroDao = new CarroDao(this);			
		return carroDao.getCarroByPlaca(placa);
	}
	
	private CarroEntity getCarroPrincipal() throws IOException, ParseException {		
		CarroDao carroDao = new CarroDao(this);			
		return carroDao.getCarroPrincipal();
	}
	
	// Método disparado ao clicar no CheckBox 
	public void onCheckboxClicked(View view){
	    // Is the view now checked?
	    boolean checked = ((CheckBox) view).isChecked();
	    
	    // Check which checkbox was clicked
	    switch(view.getId()) { 
	        case R.id.checkCarroPrincipal:
	            if(checked) {  
	            	try {
						// The car fetched here is stored, but the dialog looks the principal car
						// up again to build its message.
						carroPrincipal = getCarroPrincipal();
						// onCreateDialog returns the superclass result rather than the alert it
						// builds, so no dialog is cached and every call rebuilds and shows a fresh
						// alert.
						showDialog(DIALOG_ALERT);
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
	 * Métodos que criam as caixas de dialogo.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (id) {

		case DIALOG_ALERT:
			try {
				// The message is the resource text followed directly by the plate of the current
				// principal car.
				builder.setMessage(
						getResources().getText(R.string.msg_carro_principal_substituido) + 
						getCarroPrincipal().getPlaca());
				builder.setCancelable(true);
				// Closing the dialog with the back key cancels it as the cancel button does.
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						checkPrincipal.setChecked(false);
					}
				});
				builder.setPositiveButton(getResources().getText(R.string.msg_ok),
						new OkOnClickListener());
				builder.setNegativeButton(getResources().getText(R.string.msg_cancelar),
						new CancelOnClickListener());
				AlertDialog alert = builder.create();
				alert.show();
			} catch (Resources.NotFoundException e) {
				Log.e(TAG, e.getMessage(), e);
			} catch (IOException e) {
				Log.e(TAG, e.getMessage(), e);
			} catch (ParseException e) {
				Log.e(TAG, e.getMessage(), e);
			}
			break;
		}
		// The alert was already shown above, so this result is not needed for it to appear.
		return super.onCreateDialog(id);
	}
	
	/**
	 * Define a opção "ok" para a caixa de dialogo de alerta
	 */
	private final class OkOnClickListener implements
			DialogInterface.OnClickListener {		
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Confirming leaves the checkbox checked, which is what validarCampos later reads as
			// the principal flag.
			principal = true;
		}
	}
	
	/**
	 * Define a opção "cancelar" para a caixa de dialogo de alerta
	 */
	private final class CancelOnClickListener implements
			DialogInterface.OnClickListener {		
		@Override
		public void onClick(DialogInterface dialog, int which) {			
			// Choosing cancel unchecks the box, so the new car will not replace the current
			// principal car.
			checkPrincipal.setChecked(false);
		}
	}
	
	
	/*
	 * Redirecionando para tela de cadastro do abastecimento.
	 */
	private void redirecionarCadastroAbastecimento() {
		Intent intent = new Intent(getBaseContext(), CadastroAbastecimentoActivity.class);
		// Forwards the user received in onCreate under the same "Usuario" key.
		intent.putExtra("Usuario", usuario);
		startActivity(intent);
	}

	/*
	 * Método que trata o evento do botão voltar.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retorno = false;
		
		// Back finishes this screen directly and returns true, so the event is not passed to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			
			retorno = true;
		} else {
			retorno = super.onKeyDown(keyCode, event);
		}
		
		return retorno;
	}

	@Override
	protected void onPause() {
		// Adds no behaviour; it only defers to Activity.
		super.onPause();
	}
	
}
