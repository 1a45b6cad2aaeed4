/*
 * Shows a form that stores a phone entry with a number, description and observation. setView
 * inflates the layout, binds the three text fields and wires the ad image, the save button and the
 * list button. Saving runs validarCampos, which copies the trimmed fields into members, and then
 * cadastrarTelefone, which builds a TelefoneEntity from them and inserts it through TelefoneDao.
 * On success the form is cleared and a new instance replaces the screen. The list button opens
 * ListaTelefoneActivity only when the DAO returns at least one phone.
 */
package br.com.brivalix.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import br.com.brivalix.R;
import br.com.brivalix.model.dao.TelefoneDao;
import br.com.brivalix.model.entities.TelefoneEntity;

import java.io.IOException;
import java.text.ParseException;
import java.util.List;

public class CadastroTelefonesActivity extends Activity {

	private EditText editTxtObservacao, editTxtDescricao, editTxtTelefone;
	private Button btnCadastrar, btnListar;
	private ImageView imageAd;
	private TelefoneDao telefoneDao;
	private String observacao, descricao, telefone;
	private Bundle bundle;
	private String TAG = CadastroTelefonesActivity.class.getName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Failures while building the view are only printed, so the screen stays open with
		// whatever was wired before the exception.
		try {
			setView();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	private void setView() throws IOException, ParseException {
		setContentView(R.layout.cadastro_telefone_layout);

		// Campos de texto
		editTxtObservacao = (EditText) findViewById(R.id.editTxtObservacaoTelefone);
		editTxtDescricao = (EditText) findViewById(R.id.editTxtDescTelefone);
		editTxtTelefone = (EditText) findViewById(R.id.editTxtTelefone);
		/**
		 * Imagem responsável pela funcionalidade de clique sobre o anúncio
		 */
		imageAd = (ImageView) findViewById(R.id.image);
		imageAd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.anunciante.example")));
			}
		});

		btnCadastrar = (Button) findViewById(R.id.btnCadastrarTelefone);
		btnCadastrar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean cadastrado = false;
				// validarCampos shows its own message for each rejected field before returning
				// false.
				if (validarCampos()) {
					try {
						// False when the insert reports -1; exceptions are only logged and leave
						// cadastrado false.
						if (cadastrarTelefone()) {
							cadastrado = true;

							Toast.makeText(
									CadastroTelefonesActivity.this,
									getResources().getText(
											R.string.msg_sucesso_telefone_cadastrado), Toast.LENGTH_LONG)
									.show();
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

				// Once the phone is saved a new instance of this screen replaces this one. A
				// refused phone keeps this screen, with its typed values.
				if (!cadastrado) {
					return;
				}
				// The replacement starts with empty fields, since this instance finishes right
				// after.
				Intent intent = new Intent(getBaseContext(),
						CadastroTelefonesActivity.class);
				startActivity(intent);
				finish();
			}

		});

		btnListar = (Button) findViewById(R.id.btnListarTelefone);
		btnListar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isPossuiTelefonesCadastrados()) {
					redirecionarListaTelefones();
				} else {
					Toast.makeText(
							CadastroTelefonesActivity.this,
							getResources().getText(
									R.string.erro_telefone_nao_cadastrado),
							Toast.LENGTH_SHORT).show();
				}

			}
		});
	}

	/**
	 * Returns false only for a null or empty list. A ParseException leaves it true, so the list
	 * screen still opens.
	 */
	private boolean isPossuiTelefonesCadastrados() {
		boolean result = true;
		List<TelefoneEntity> telefones = null;
		try {
			telefones = getTelefoneDao().getAll();
			if (telefones == null || telefones.size() == 0) {
				result = false;
			}
		} catch (ParseException e) {
			Log.e(TAG, e.getMessage(), e);
		}
		return result;
	}

	/**
	 * Creates the DAO once on demand. If the constructor throws IOException, the field stays null
	 * and the next call tries again.
	 */
	private TelefoneDao getTelefoneDao() {
		if (telefoneDao == null) {
			try {
				telefoneDao = new TelefoneDao(this);
			} catch (IOException e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}
		return telefoneDao;
	}

	private void redirecionarListaTelefones() {
		Intent intent = new Intent(getBaseContext(), ListaTelefoneActivity.class);
		startActivity(intent);
	}

	private void carregaLembretes() {

	}

	protected void onPause() {
		super.onPause();
	}

	/**
	 * Null views count as empty text. Both checks always run, so a missing number and a missing
	 * description produce two messages, while the observation may be empty.
	 */
	private boolean validarCampos() {
		boolean retorno = true;
		telefone = (editTxtTelefone == null) ? "" : editTxtTelefone.getText().toString().trim();
		observacao = (editTxtObservacao == null) ? "" : editTxtObservacao.getText().toString().trim();
		descricao = (editTxtDescricao == null) ? "" : editTxtDescricao.getText().toString().trim();

		if (descricao.isEmpty()) {
			Toast.makeText(this, "Descrição inválida", Toast.LENGTH_LONG).show();
			retorno = false;
		}

		if (telefone.isEmpty()) {
			Toast.makeText(this, "Telefone inválida", Toast.LENGTH_LONG).show();
			retorno = false;
		}

		return retorno;
	}

	/**
	 * A new DAO is created for each save, replacing any instance cached by getTelefoneDao. Returns
	 * true unless the insert yields -1.
	 */
	private boolean cadastrarTelefone() throws ParseException, IOException {
		boolean retorno = false;
		TelefoneEntity telefoneEntity = new TelefoneEntity(telefone, descricao, observacao);
		telefoneDao = new TelefoneDao(this);
		if (telefoneDao.insertTelefone(telefoneEntity) != -1L) {
			retorno = true;
		}
		return retorno;
	}

	private void limparFormulario() {
		editTxtObservacao.setText("");
		editTxtDescricao.setText("");
		editTxtTelefone.setText("");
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
