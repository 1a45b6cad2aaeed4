/*
 * Registration screen that forwards straight to PrincipalActivity with the first stored user when
 * the local store already holds one, and otherwise shows a form for login, password, repeated
 * password, e-mail, city and state. On the register button, validarForm copies each field into
 * instance fields and marks errors, cadastrarUsuario builds a UsuarioEntity from those fields and
 * inserts it, and the record is read back through validateLogin and passed to PrincipalActivity. A
 * server-address dialog saves the address to the default preferences and restarts the activity
 * only after a connection to it succeeds.
 */
package br.com.brivalix.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import br.com.brivalix.R;
import br.com.brivalix.model.dao.UsuarioDao;
import br.com.brivalix.model.entities.UsuarioEntity;
import br.com.brivalix.util.Util;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;

public class CadastroUsuarioActivity extends Activity
{

	/**
	 * Static, set to the application context in onCreate and returned by getAppContext, so it is
	 * null until the first onCreate runs.
	 */
	private static Context context;
	private UsuarioDao usuarioDao;
	private UsuarioEntity usuario;
	private String TAG = CadastroUsuarioActivity.class.getName();
	private EditText editTxtLogin;
	private EditText editTxtPassword;
	private EditText editTxtPasswordAgain;
	private EditText editTxtEmail;
	private EditText editTxtCidade;
	private Spinner spnUF;
	private String login;
	private String password;
	private String passwordAgain;
	private String email;
	/**
	 * Only the spinner listener assigns this, so it stays null until the spinner reports a
	 * selection.
	 */
	private String uf;
	private String cidade;
	private ArrayAdapter<String> spnUFAdapter;
	/**
	 * Order matters: the spinner adapter wraps this array, so a selected position indexes it
	 * directly.
	 */
	private String[] listaUfs = { "AC", "AL", "AP", "AM", "BA", "CE", "DF", "ES", "GO", "MA", "MT", "MS", "MG", "PA", "PB", "PR", "PE", "PI", "RJ", "RN", "RS", "RO", "RR", "SC", "SP", "SE", "TO" };
	/**
	 * Default preferences and their editor are created in setView; viewConfigurationDialog and
	 * savePreferences rely on setView having run first.
	 */
	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	private SharedPreferences sharedPreferences;
	/**
	 * Separate private preferences file that savePreferences uses for the "name" key.
	 */
	private final String PREFS_PRIVATE = "USER_DATA";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		context = getApplicationContext();
		// The check runs before the form is built; finish only schedules destruction, so onCreate
		// still goes on into setView after a redirect.
		checkExistUser();
		setView();
	}

	public static Context getAppContext()
	{
		return context;
	}

	/**
	 * Opens the main screen if a user is already registered.
	 */
	private void checkExistUser()
	{
		try
		{
			usuarioDao = new UsuarioDao(CadastroUsuarioActivity.this);
			ArrayList<UsuarioEntity> usuarios = usuarioDao.getAll();
			// A null or empty list means nobody has registered yet, so the form stays on screen.
			if(usuarios != null && usuarios.size() != 0)
			{
				UsuarioEntity usuario = usuarios.get(0);
				Intent intent = new Intent(this.getBaseContext(), PrincipalActivity.class);
				intent.putExtra("Usuario", usuario);
				startActivity(intent);
				this.finish();
			}
		}
		catch(IOException e)
		{
			// Read failures are only logged, and the activity falls through to the registration
			// form.
			Log.e(TAG, e.getMessage(), e);
		}
		catch(ParseException e)
		{
			Log.e(TAG, e.getMessage(), e);
		}
	}
	
	private void setView()
	{
		setContentView(R.layout.cadastro_usuario_layout);
		prefs = PreferenceManager
				.getDefaultSharedPreferences(CadastroUsuarioActivity.this);
		editor = prefs.edit();
		
		editTxtLogin = (EditText) findViewById(R.id.editTxtLogin);
		editTxtPassword = (EditText) findViewById(R.id.editTxtPassword);
		editTxtPasswordAgain = (EditText) findViewById(R.id.editTxtPasswordAgain);
		editTxtEmail = (EditText) findViewById(R.id.editTxtEmail);
		editTxtCidade = (EditText) findViewById(R.id.editTxtCidade);
		
		Button btnCadastar = (Button) findViewById(R.id.btnCadastar);
		spnUF = (Spinner) findViewById(R.id.spnUF);
		
		// Arrays.asList keeps the array order, so position 0 shows "AC" and position 26 shows
		// "TO".
		spnUFAdapter = new ArrayAdapter<String>(CadastroUsuarioActivity.this, android.R.layout.simple_dropdown_item_1line, Arrays.asList(listaUfs));
		spnUF.setAdapter(spnUFAdapter);
		spnUF.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				uf = listaUfs[position];
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
				
			}
		});
		
		btnCadastar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Registration is attempted only when every field passes validation.
				if(validarForm())
				{
					if(cadastrarUsuario())
					{
						// The entity passed on is the one the DAO returns for the stored login and
						// password, looked up through the DAO created in cadastrarUsuario.
						usuario = usuarioDao.validateLogin(usuario.getLogin(), usuario.getSenha());
						Toast.makeText(CadastroUsuarioActivity.this, getResources().getText(R.string.msg_sucesso_usuario_cadastrado), Toast.LENGTH_LONG).show();
						Intent intent = new Intent(getBaseContext(), PrincipalActivity.class);
						intent.putExtra("Usuario", usuario);
						// This activity is not finished here, so it stays in the back stack under
						// PrincipalActivity.
						startActivity(intent);
					}
					else
					{
						Toast.makeText(CadastroUsuarioActivity.this, getResources().getText(R.string.erro_contacte_administrador), Toast.LENGTH_LONG).show();
					}
				}
				else
				{
					Toast.makeText(CadastroUsuarioActivity.this, getResources().getText(R.string.erro_inconsistencias), Toast.LENGTH_SHORT).show();
				}

			}
		});
	}
	
	/**
	 * Validar formulário de cadastro.
	 */
	private boolean validarForm()
	{
		// Every check runs even after one fails, so all invalid fields get their error marked in a
		// single pass.
		boolean valido = true;
		
		// These captured values are what cadastrarUsuario later stores, so it must run after this
		// method.
		login = editTxtLogin == null ? "" : editTxtLogin.getText().toString();
		password = editTxtPassword == null ? "" : editTxtPassword.getText().toString();
		passwordAgain = editTxtPasswordAgain == null ? "" : editTxtPasswordAgain.getText().toString();
		email = editTxtEmail == null ? "" : editTxtEmail.getText().toString();
		cidade = editTxtCidade == null ? "" : editTxtCidade.getText().toString();
		
		if("".equals(login))
		{
			editTxtLogin.setError(getResources().getText(R.string.erro_usuario_invalido));
			valido = false;
		}
		if("".equals(password))
		{
			editTxtPassword.setError(getResources().getText(R.string.erro_senha_invalida));
			valido = false;
		}
		// An empty repeat and a mismatch get the same error; for example "abc" against "abd"
		// fails.
		if(!"".equals(passwordAgain))
		{
			if(!password.equals(passwordAgain))
			{
				editTxtPasswordAgain.setError(getResources().getText(R.string.erro_senha_repetida_invalida));
				valido = false;
			}
		}
		else
		{
			editTxtPasswordAgain.setError(getResources().getText(R.string.erro_senha_repetida_invalida));
			valido = false;
		}

		// An empty e-mail fails before Util.isEmailValid is called.
		if("".equals(email) || !Util.isEmailValid(email))
		{
			editTxtEmail.setError(getResources().getText(R.string.erro_email_invalido));
			valido = false;
		}

		if("".equals(cidade))
		{
			editTxtCidade.setError(getResources().getText(R.string.erro_cidade_invalida));
			valido = false;
		}

		// The state is reported by a toast because a Spinner offers no setError.
		if("".equals(uf))
		{
			Toast.makeText(this, getResources().getText(R.string.erro_uf_invalido), Toast.LENGTH_SHORT).show();
			valido = false;
		}
				
		return valido;
	}
	
	/**
	 * Cadastrar Usuário.
	 */
	private boolean cadastrarUsuario()
	{
		// Stays false unless insertUsuario returns without an IOException.
		boolean result = false;
		try 
		{ 
			usuario = new UsuarioEntity(login, password, email, uf, cidade);
			usuarioDao = new UsuarioDao(CadastroUsuarioActivity.this);
			usuarioDao.insertUsuario(usuario);
			result = true;
		}
		catch(IOException e)
		{
			Log.e(TAG, e.getMessage(), e);
		}
		return result;
	}
	
	private void viewConfigurationDialog()
	{
		// The saved server address, or null when none has been stored.
		String server = prefs.getString("url_server", null);
			  
		LinearLayout layout = new LinearLayout(this);
		layout.setBackgroundColor(Color.WHITE);	
		
		final EditText editServer = new EditText(this);
		editServer.setBackgroundColor(Color.WHITE);
		editServer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		if(server != null)
		{
			editServer.setText(server);
		}
		else
		{
			// Used only when no address has been saved yet.
			editServer.setText("http://10.81.1.76:9090/SyncService.svc");
		}
		layout.addView(editServer);

		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle("Endereço do Servidor");
		b.setView(layout);
		b.setNegativeButton("Cancelar",new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
			
		});
		b.setNeutralButton("OK", new DialogInterface.OnClickListener() {

	            public void onClick(DialogInterface dlg, int which) {
	            	// The address is saved only after validateUrl has both parsed it and opened a
	            	// connection to it.
	            	if(validateUrl(editServer.getText().toString()))
	            	{
	            		editor.putString("url_server", editServer.getText().toString());
				  		editor.commit();
	            		dlg.dismiss();
	            		// Restarting with the same intent rebuilds the screen after the new
	            		// address is committed.
	            		Intent intent = getIntent();
	            		finish();
	            		startActivity(intent);
	            	}
	            }
	        }).show();
	}
	
	private boolean validateUrl(String mURL)
	{
		boolean result;
		try
        {
          // A malformed address and a failed connection each show their own toast and return
          // false.
          URL url = new URL(mURL);
          URLConnection conn = url.openConnection();
          conn.connect();
          result =  true;
        } catch (MalformedURLException e) {
          Toast.makeText(this, "Endereço inválido!", Toast.LENGTH_SHORT).show();
          result =  false;
        } catch (IOException e) {
          Toast.makeText(this, "Não foi possível conectar ao servidor!", Toast.LENGTH_SHORT).show();
          result =  false;
        }
		return result;
	}
	
	/**
	 * The name goes to the private USER_DATA file, while login and password go to the default
	 * preferences through the editor made in setView.
	 */
	private void savePreferences(String name, String login, String password) 
	{
		sharedPreferences = getSharedPreferences(PREFS_PRIVATE,Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsPrivateEditor = sharedPreferences.edit();
		prefsPrivateEditor.putString("name", name);
		prefsPrivateEditor.commit();
		editor.putString("user_name", login);
		editor.putString("password", password);
		editor.commit();
	}
	
	/**
	 * Back button Event.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result;
		// Back closes only this activity and returns true so the key is treated as handled.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
			result = true;
		}
		else
		{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}
}
