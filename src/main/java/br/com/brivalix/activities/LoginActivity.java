/*
 * Shows the login screen and keeps a user signed in across launches. onCreate loads the saved
 * login and password digest from a private preferences file and builds the view. If those saved
 * values still match a user from UsuarioDao, it jumps straight to PrincipalActivity. Otherwise the
 * login button validates the typed pair through UsuarioDao, saves the login plus a SHA-256 digest
 * of the user's password, and opens the main screen. The usuario field is shared: checkLogin or
 * checkLoginSalvo fill it, and redirecionaPrincipal passes it on as an extra.
 */
package br.com.brivalix.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import br.com.brivalix.R;
import br.com.brivalix.model.dao.UsuarioDao;
import br.com.brivalix.model.entities.UsuarioEntity;
import br.com.brivalix.util.ContanstesEnum;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends Activity {

	private EditText editTxtLogin;
	private EditText editTxtPassword;

	private UsuarioDao usuarioDao;
	private UsuarioEntity usuario;
	private SharedPreferences preferences;
	private Editor editor;

	private String login;
	private String password;
	private String TAG = LoginActivity.class.getName();
	/**
	 * Static so other classes can reach the application context through getAppContext. It is set
	 * in onCreate and stays null until the first onCreate runs.
	 */
	private static Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getApplicationContext();
		// Must run before setView, which replaces the preferences field with the default
		// preferences. The login and password fields keep the values read here.
		carregaPreferencias();
		this.setView();
		// The main screen starts on top of this activity, which is not finished, so the login
		// screen is still built and stays on the back stack.
		if(this.existeUsuarioLogado()){
			this.redirecionaPrincipal();
		} 
	}

	public static Context getAppContext(){
		return context;
	}
	
	private boolean existeUsuarioLogado(){
		boolean resultado = false;
		// Both values exist only after a successful login has saved them, so a first launch has
		// neither and skips the lookup.
		if(login!=null && password!=null) {
			// The preferences keep a digest of the password, not the password itself.
			if(this.checkLoginSalvo(this.login, this.password)!= null){
				resultado = true;
			} 
		}
		return resultado;
	}
	
	private void carregaPreferencias() {		
		// The file name must be the one salvaPreferencias writes to. A missing key yields null,
		// which existeUsuarioLogado treats as not logged in.
		this.preferences = this.getBaseContext().getSharedPreferences(ContanstesEnum.ARQUIVO_PREFERENCIAS.getNomeConstante(), Context.MODE_PRIVATE);
		this.login = this.preferences.getString("login", null);	
		this.password = this.preferences.getString("senha", null);	
	}

	/**
	 * Writes each map entry as a string under its own key. commit is synchronous, so the values
	 * are stored before login() returns and the next screen starts.
	 */
	private void salvaPreferencias(Map<String,String> preferencias){
		this.preferences = this.getBaseContext().getSharedPreferences(ContanstesEnum.ARQUIVO_PREFERENCIAS.getNomeConstante(), Context.MODE_PRIVATE);
		Editor editorPreferencia = preferences.edit();
		for (String key : preferencias.keySet()) {
			editorPreferencia.putString(key, preferencias.get(key));
		}
		editorPreferencia.commit();
	}
	
	private void setView() {
		setContentView(R.layout.login_layout);

		// This editor works on the default preferences, a different store from the file that holds
		// the credentials.
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		editor = preferences.edit();

		editTxtLogin = (EditText) findViewById(R.id.editTxtUser);
		editTxtPassword = (EditText) findViewById(R.id.editTxtPassword);

		Button btnLogin = (Button) findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Opens the main screen only when login() returned true; a failed attempt keeps
				// the user here with an error shown.
				if(login()){
					redirecionaPrincipal();
				}
			}
		});

		Button btnCadastreSe = (Button) findViewById(R.id.btnCadastre);
		btnCadastreSe.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intentMain = new Intent (LoginActivity.this.getBaseContext(),CadastroUsuarioActivity.class);
				LoginActivity.this.startActivity(intentMain);
			}
		});

		

	}

	/**
	 * Returns true only when both fields are non-empty and checkLogin finds a user. The digest is
	 * computed from the password in the returned entity, not from the typed text, so it matches
	 * what checkLoginSalvo recomputes from the stored users at the next launch. For example, a
	 * stored password "abc" is saved as the 44-character Base64 form of its 32-byte SHA-256
	 * digest.
	 */
	private boolean login(){
		boolean resultado = true;
		if (editTxtLogin != null && editTxtPassword != null && !"".equals(editTxtLogin.getText().toString()) && !"".equals(editTxtPassword.getText().toString())) {
			this.login = editTxtLogin.getText().toString();
			this.password = editTxtPassword.getText().toString();
			UsuarioEntity usuario = this.checkLogin(this.login, this.password);
			if(usuario!= null){
				Map<String,String> mapPreferencias = new HashMap<String, String>();
				mapPreferencias.put("login", usuario.getLogin());
				mapPreferencias.put("senha", resumoSenha(usuario.getSenha()));
				this.salvaPreferencias(mapPreferencias);
			} else {
				// By this point checkLogin has already cleared both fields and reset the cached
				// login and password.
				Toast.makeText(this, getString(R.string.erro_usuario_senha_invalidos), Toast.LENGTH_SHORT).show();
				resultado = false;
			}
		}else {
			// If either field is empty, both fields are marked with an error.
			editTxtLogin.setError(getString(R.string.erro_usuario_invalido));
			editTxtPassword.setError(getString(R.string.erro_senha_invalida));
			resultado = false;
		}
		return resultado;
	}


	@SuppressWarnings("unused")
	private void viewConfigurationDialog() {		

		String server = preferences.getString("url_server", null);

		LinearLayout layout = new LinearLayout(this);
		layout.setBackgroundColor(Color.WHITE);

		final EditText editServer = new EditText(this);

		editServer.setBackgroundColor(Color.WHITE);
		editServer.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));

		if (server != null) {
			editServer.setText(server);
		}else{
			editServer.setText("http://10.81.1.76:9090/SyncService.svc");
		}

		layout.addView(editServer);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle("Endereço do Servidor");
		builder.setView(layout);

		builder.setNegativeButton("Cancelar",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}

		});

		builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dlg, int which) {

				if (validateUrl(editServer.getText().toString())) {
					editor.putString("url_server", editServer.getText()
							.toString());
					editor.commit();
					dlg.dismiss();
					Intent intent = getIntent();
					finish();
					startActivity(intent);
				}
			}
		}).show();

	}

	private boolean validateUrl(String mURL) {

		boolean result = true;
		URL url;

		try {
			url = new URL(mURL);
			URLConnection conn = url.openConnection();
			conn.connect();

		} catch (MalformedURLException e) {
			Toast.makeText(this, "Endereço inválido!", Toast.LENGTH_SHORT)
			.show();
			result = false;

		} catch (IOException e) {
			Toast.makeText(this, "Não foi possível conectar ao servidor!",
					Toast.LENGTH_SHORT).show();
			result = false;
		}

		return result;
	}

	/**
	 * Builds a new UsuarioDao on each call and stores the result in the usuario field so
	 * redirecionaPrincipal can pass it along. An IOException is only logged, and the field keeps
	 * whatever it held before.
	 */
	private UsuarioEntity checkLogin(String userName, String password) {
		try {
			usuarioDao = new UsuarioDao(this);
			usuario = usuarioDao.validateLogin(userName, password);
			// A failed match clears the inputs and resets the cached login and password.
			if (usuario == null) {
				editTxtLogin.setText("");
				editTxtPassword.setText("");
				this.login = null;
				this.password = null;
				Toast.makeText(this,R.string.erro_usuario_senha_invalidos, Toast.LENGTH_LONG).show();
			}
		} catch (IOException e) {
			Log.e(TAG, e.getMessage(), e);
		}
		return usuario;
	}

	/**
	 * The stored user whose login and password digest match the pair kept in the preferences.
	 */
	private UsuarioEntity checkLoginSalvo(String userName, String resumo) {
		try {
			// Scans every stored user rather than querying by login. The loop does not stop on a
			// match, so the last user with an equal login and digest wins, and a null list counts
			// as empty.
			ArrayList<UsuarioEntity> usuarios = new UsuarioDao(this).getAll();
			for (int i = 0; usuarios != null && i < usuarios.size(); i++) {
				if (userName.equals(usuarios.get(i).getLogin()) && resumo.equals(resumoSenha(usuarios.get(i).getSenha()))) {
					usuario = usuarios.get(i);
				}
			}
		} catch (IOException e) {
			Log.e(TAG, e.getMessage(), e);
		} catch (ParseException e) {
			Log.e(TAG, e.getMessage(), e);
		}
		// With no match the field is returned unchanged, which is null for a newly created
		// activity during onCreate.
		return usuario;
	}

	private String resumoSenha(String senha) {
		try {
			// Hashes the UTF-8 bytes with SHA-256 and encodes them as Base64 with NO_WRAP, so no
			// line break is appended and 32 digest bytes always give 44 characters. A null result
			// never equals a saved digest in checkLoginSalvo.
			return Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(senha.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
		} catch (NoSuchAlgorithmException e) {
			Log.e(TAG, e.getMessage(), e);
			return null;
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back finishes this activity and reports the key as handled, so super does not also
		// process it. Other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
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

	
	private void redirecionaPrincipal(){
		Intent intentMain = new Intent (this.getBaseContext(),PrincipalActivity.class);
		// After auto-login this carries the user found by checkLoginSalvo; after a manual login,
		// the user from checkLogin.
		intentMain.putExtra("Usuario", usuario);
		startActivity(intentMain);
	}	
}
