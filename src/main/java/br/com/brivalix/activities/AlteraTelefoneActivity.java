package br.com.brivalix.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import br.com.brivalix.R;
import br.com.brivalix.model.dao.TelefoneDao;
import br.com.brivalix.model.entities.TelefoneEntity;

import java.io.IOException;
import java.text.ParseException;

/**
 * <p style="color:red;">Atividade que fornece recursos para a alteração e exclusão de um Telefone</p>
 * 
 * 
 */
public class AlteraTelefoneActivity extends Activity {

	private EditText editTxtTelefone;
	private EditText editTxtDescTelefone;
	private EditText editTxtObservacaoTelefone;
	private String TAG = AlteraTelefoneActivity.class.getName();
	private TelefoneDao telefoneDao;
	private String observacao;
	private String placa;
	private TelefoneEntity telefone;
	private Button btnSalvar;
	private Button btnExcluir;
	private Button btnListar;
	private String descricao;
	private String numero;
	private Bundle bundle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// IOException and ParseException from setView are only logged, and the screen keeps
		// whatever was built before the failure.
		try {
			bundle = this.getIntent().getExtras();
			if (bundle != null){
				// The Intent must carry the phone under the key "Telefone". setView reads it
				// without a null check, so this extra is required.
				this.telefone = (TelefoneEntity) bundle.getSerializable("Telefone");
				this.placa = (String) bundle.getSerializable("placa");
			}
			this.setView(savedInstanceState);
		} 
		catch (IOException e) {
			Log.e(TAG, e.getMessage(), e);
		}
		catch (ParseException e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}
		
	/**
	 * Método responsável por instanciar e referenciar os objetos visuais
	 * 
	 * @param savedInstanceState
	 * @throws IOException
	 * @throws ParseException
	 */
	private void setView(Bundle savedInstanceState) throws IOException, ParseException {

		// inicializa a interface gráfica
		this.setContentView(R.layout.altera_telefone_layout);

		//Inicializa o objeto de acesso a DB
		if (telefoneDao == null) {
			// The DAO is created only when absent. atualizarTelefone replaces it with a new
			// instance on each save.
			telefoneDao = new TelefoneDao(this);
		}

		//Campo com o número do Telefone
		editTxtTelefone  = (EditText) this.findViewById(R.id.editTxtTelefone);
		editTxtTelefone.setText(this.telefone.getTelefone());
		
		//Campo com a observação do Telefone
		editTxtObservacaoTelefone        = (EditText) this.findViewById(R.id.editTxtObservacaoTelefone);
		editTxtObservacaoTelefone.setText(this.telefone.getObservacao());
		
		//Campo com a descrição do Telefone
		editTxtDescTelefone              = (EditText) this.findViewById(R.id.editTxtDescTelefone);
		editTxtDescTelefone.setText(this.telefone.getDescricao());
		
	
		//Botão de salvar alterações
		btnSalvar                 = (Button) this.findViewById(R.id.btnSalvar);
		btnSalvar.setOnClickListener(new View.OnClickListener() {
		    
			/**
			 * Método responsável por tratar o evento de clique no botão Salvar/Alterar
			 */
			@Override
		    public void onClick(View v) {
				// validarCampos fills numero, descricao and observacao, which atualizarTelefone
				// copies onto the entity, so validation must run first.
				if(validarCampos()) {
					boolean atualizado = false;
					try {
						if(atualizarTelefone()) {
							Toast.makeText(AlteraTelefoneActivity.this, getResources().getText(R.string.msg_sucesso_telefone_atualizado), Toast.LENGTH_LONG).show();
							atualizado = true;
						}
					}
					catch (Resources.NotFoundException e) {
						Log.e(TAG, e.getMessage(), e);
					}
					catch (IOException e) {
						Log.e(TAG, e.getMessage(), e);
					}
					catch (ParseException e) {
						Log.e(TAG, e.getMessage(), e);
					}
					if(!atualizado) {
						Toast.makeText(AlteraTelefoneActivity.this, R.string.erro_contacte_administrador, Toast.LENGTH_LONG).show();
					}
				}
		    }
		});
		
		//Botão de Excluir
		btnExcluir                 = (Button) this.findViewById(R.id.btnExcluir);
		btnExcluir.setOnClickListener(new View.OnClickListener() {
		    
			/**
			 * Método responsável por tratar o evento de clique no botão Excluir
			 */
			@Override
		    public void onClick(View v) {
					// The phone is deleted at once with no confirmation. This screen is not
					// finished and stays beneath the list that opens.
					telefoneDao.removerTelefone(telefone);
					Toast.makeText(AlteraTelefoneActivity.this, getResources().getText(R.string.msg_sucesso_telefone_removido), Toast.LENGTH_LONG).show();
					Intent intent = new Intent(getBaseContext(), ListaTelefoneActivity.class);
					startActivity(intent);
		    }
		});
		
		//Botão de Listar
		btnListar                 = (Button) this.findViewById(R.id.btnListar);
		btnListar.setOnClickListener(new View.OnClickListener() {
		    
			/**
			 * Método responsável por tratar o evento de clique no botão Listar
			 */
			@Override
		    public void onClick(View v) {
					Intent intent = new Intent(getBaseContext(), ListaTelefoneActivity.class);
					startActivity(intent);
		    }
		});
	}
	
	/**
	 * Método responsável por efetuar a validação dos campos informados pelo usuário
	 * @return
	 */
	private boolean validarCampos() {
		// Both the description and the number are required, and each empty one shows its own
		// message. The observation may be empty.
		boolean retorno = true;
		
		//Valida o campo observação
		observacao                         = (editTxtObservacaoTelefone == null) ? "" : editTxtObservacaoTelefone.getText().toString().trim();
		
		//Valida o campo descrição do telefone, informação obrigatória
		descricao                          = (editTxtDescTelefone == null) ? "" : editTxtDescTelefone.getText().toString().trim();
		
		//Valida o campo número do telefone, informação obrigatória
		numero                              = (editTxtTelefone == null) ? "" : editTxtTelefone.getText().toString().trim();
		
		if("".equals(descricao)) {
			Toast.makeText(this, "Descrição inválida", Toast.LENGTH_LONG).show();
			retorno = false;
		}
		if("".equals(numero)) {
			Toast.makeText(this, "Numero inválida", Toast.LENGTH_LONG).show();
			retorno = false;
		}
		
		return retorno;
	}
	
	/**
	 * Método responsável por atualizar um telefone
	 * @return
	 * @throws ParseException 
	 * @throws IOException 
	 */
	private boolean atualizarTelefone() throws IOException, ParseException {
		boolean retorno = false;
		telefoneDao = new TelefoneDao(this);
		
		// These set calls change the same entity object received in the extras, before the update
		// result is known.
		telefone.setTelefone(numero);
		telefone.setDescricao(descricao);
		telefone.setObservacao(observacao);
		
		// Only -1 counts as failure. Even then, the in-memory entity already holds the new values.
		if(telefoneDao.updateTelefone(telefone) != -1) {
			retorno = true;
		}
		return retorno;
	}
	
	/**
	 * Método responsável por escutar o evento de clique no Botão Voltar
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here and closes the screen. Returning true keeps the default Back
        // handling from also running.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
	}
}
