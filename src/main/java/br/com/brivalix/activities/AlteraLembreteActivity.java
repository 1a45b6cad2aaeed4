package br.com.brivalix.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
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
import java.util.Date;
import java.util.List;

/**
 * <p style="color:red;">Atividade que fornece recursos para a alteração e exclusão de um lembrete</p>
 * 
 * 
 */
public class AlteraLembreteActivity extends Activity {

	private TableRow lembrete_date_tablerow;
	private TableRow lembrete_km_tablerow;
	private RadioButton radio_lembrete_date;
	private RadioButton radio_lembrete_km;
	private TextView txtDtLembrete;
	private EditText editTxtKmLembrete;
	private EditText editTxtDescLembrete;
	private ImageView imgCalendar;
	private EditText editTxtObservacaoLembrete;
	private String TAG = AlteraLembreteActivity.class.getName();
	private List<String> carrosStr;
	private ArrayAdapter<String> spnAdapterCarro;
	private LembreteDao lembreteDao;
	private CarroDao carroDao;
	private String observacao;
	private boolean isLembreteData;
	private boolean isLembreteKM;
	private String placa;
	private CarroEntity carro;
	private LembreteEntity lembrete;
	private TextView txtPlaca;
	private Spinner spnCarro;
	private Button btnCadastrar;
	private Button btnExcluir;
	private Button btnListar;
	private String descricao;
	private String kmLembrete;
	private Date dataLembrete;
	private Bundle bundle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// IOException and ParseException from the DAO calls in setView are only logged. The screen
		// then keeps whatever setView had built before the failure.
		try {
			bundle = this.getIntent().getExtras();
			if (bundle != null){
				// The Intent must carry the reminder under the key "Lembrete". setView reads it
				// without a null check, so this extra is required.
				this.lembrete = (LembreteEntity) bundle.getSerializable("Lembrete");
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
	 * Método responsável por tratar o evento de mudança de seleção em um dos rádio buttons
	 * @param view
	 */
	public void onRadioButtonClicked(View view) {
	    // Is the button now checked?
	    boolean checked = ((RadioButton) view).isChecked();
	    
	    // Check which radio button was clicked
	    switch(view.getId()) {
	        // Only the button that became checked changes state. The flags and the row visibility
	        // always switch together, so exactly one of the date or KM rows is shown.
	        case R.id.radio_lembrete_date:
	            if (checked){
	            	isLembreteData = true;
	            	isLembreteKM = false;
	            	lembrete_date_tablerow.setVisibility(View.VISIBLE);
	            	lembrete_km_tablerow.setVisibility(View.GONE);
	            }
	            break;
	        case R.id.radio_lembrete_km:
	            if (checked){
	            	isLembreteData = false;
	            	isLembreteKM = true;
	            	lembrete_km_tablerow.setVisibility(View.VISIBLE);
	            	lembrete_date_tablerow.setVisibility(View.GONE);
	            }
	            break;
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
		this.setContentView(R.layout.altera_lembrete_layout);

		//Inicializa o objeto de acesso a DB
		if (lembreteDao == null) {
			lembreteDao = new LembreteDao(this);
		}
		
		//Inicializa os objetos de layout referentes ao controle referente a data
		lembrete_date_tablerow = (TableRow) this.findViewById(R.id.lembrete_date_tablerow);
		lembrete_km_tablerow = (TableRow) this.findViewById(R.id.lembrete_km_tablerow);
		radio_lembrete_date = (RadioButton) this.findViewById(R.id.radio_lembrete_date);
		radio_lembrete_km = (RadioButton) this.findViewById(R.id.radio_lembrete_km);
		editTxtKmLembrete = (EditText) this.findViewById(R.id.editTxtKmLembrete);
		txtDtLembrete = (TextView) this.findViewById(R.id.txtDtLembrete);
		
		// Type 0 is a date reminder and type 1 is a KM reminder. Any other value selects neither
		// radio and leaves both flags false, so validarCampos then checks only the description.
		// The flags are also set here directly, so they match the stored type whether or not the
		// click reaches onRadioButtonClicked.
		if(lembrete.getTipoLembrete() == 0) {
			radio_lembrete_date.performClick();
			isLembreteData = true;
        	isLembreteKM = false;
        	// The date is shown as dd/MM/yyyy. validarCampos splits this text on "/" and expects
        	// day, month and year in that order.
        	this.txtDtLembrete.setText(new SimpleDateFormat("dd/MM/yyyy").format(lembrete.getData()));
		}
		if(lembrete.getTipoLembrete() == 1) {
			radio_lembrete_km.performClick();
			isLembreteData = false;
        	isLembreteKM = true;
        	
			editTxtKmLembrete.setText(lembrete.getKM());
		}
		
		//Campo data lembrete - carregar o evento set listener
		txtDtLembrete.setOnClickListener(new View.OnClickListener() {
		    
			/**
			 * Método responsável por tratar o evento de alteração no o conteúdo de data.
			 */
			@Override
		    public void onClick(View v) {
		    	//Abre o dialogo
	        	DatePickerDialog mDatePicker = new DatePickerDialog(AlteraLembreteActivity.this, new DatePickerDialog.OnDateSetListener() {
					
	        		/**
	        		 * Método responsável por tratar o evento de confirmação da nova data selecionada.
	        		 */
					@Override
					public void onDateSet(DatePicker datepicker, int selectedyear,int selectedmonth, int selectedday) {
						// processamento após a data ser alterada no DatePickerDialog
						txtDtLembrete.setText(selectedday + "/" + (selectedmonth+1) + "/" + selectedyear);
					}
	    	    }
	        	//Diretivas para o posicionamento da data inicial no DatePickerDialog
	    	    , lembrete.getData().getYear() + 1900, lembrete.getData().getMonth(), lembrete.getData().getDate());
	    	    
	    	    // The dialog above opens on the stored reminder date, not on the text currently
	    	    // shown. Date.getYear() counts from 1900 and getMonth() is zero-based, which
	    	    // matches the month DatePickerDialog takes. The picked month gets +1 when written,
	    	    // and day and month are not zero-padded. For example, day 5 of month index 0
	    	    // becomes "5/1/" plus the year. The split in validarCampos accepts both padded and
	    	    // unpadded forms.
	    	    mDatePicker.setTitle("Selecione a data");
	    	    mDatePicker.show();  
				
		    }
		});		
		
		//Campo data lembrete - carregar o evento set listener
		imgCalendar = (ImageView) this.findViewById(R.id.imgCalendarLembrete);
		// This gives the same dialog and result as tapping the date text. Both listeners write
		// only to txtDtLembrete.
		imgCalendar.setOnClickListener(new View.OnClickListener() {
		    
			/**
			 * Método responsável por tratar o evento de alteração no o conteúdo de data.
			 */
			@Override
		    public void onClick(View v) {
		    	//Abre o dialogo
	        	DatePickerDialog mDatePicker = new DatePickerDialog(AlteraLembreteActivity.this, new DatePickerDialog.OnDateSetListener() {
					
	        		/**
	        		 * Método responsável por tratar o evento de confirmação da nova data selecionada.
	        		 */
					@Override
					public void onDateSet(DatePicker datepicker, int selectedyear,int selectedmonth, int selectedday) {
						// processamento após a data ser alterada no DatePickerDialog
						txtDtLembrete.setText(selectedday + "/" + (selectedmonth+1) + "/" + selectedyear);
					}
	    	    }
	        	//Diretivas para o posicionamento da data inicial no DatePickerDialog
	    	    , lembrete.getData().getYear() + 1900, lembrete.getData().getMonth(), lembrete.getData().getDate());
	    	    
	    	    mDatePicker.setTitle("Selecione a data");
	    	    mDatePicker.show();  
				
		    }
		});	
	
		//Campo com a descrição do Lembrete
		editTxtDescLembrete              = (EditText) this.findViewById(R.id.editTxtDescLembrete);
		editTxtDescLembrete.setText(lembrete.getDescricao());
		
		//Campo com a observação do Lembrete
		editTxtObservacaoLembrete        = (EditText) this.findViewById(R.id.editTxtObservacaoLembrete);
		editTxtObservacaoLembrete.setText(lembrete.getObservacao());
		
		//Inicializa a lista de Carros
		carrosStr = this.getCarros();
		
		// carroDao is created inside getCarros(), so that call must stay before this line.
		CarroEntity carro = carroDao.getCarroById(this.lembrete.getFk_idCarro());
		this.placa = carro.getPlaca();
		
		txtPlaca = (TextView)this.findViewById(R.id.txtPlaca);
		txtPlaca.setText(this.placa);
		
		//Botão de salvar alterações
		btnCadastrar                 = (Button) this.findViewById(R.id.btnCadastrarLembrete);
		btnCadastrar.setOnClickListener(new View.OnClickListener() {
		    
			/**
			 * Método responsável por tratar o evento de clique no botão Salvar/Alterar
			 */
			@Override
		    public void onClick(View v) {
				// Nothing is written unless validarCampos passes. It also fills descricao,
				// observacao, kmLembrete and dataLembrete, which atualizarLembrete reads.
				if(validarCampos()) {
					boolean atualizado = false;
					try {
						if(atualizarLembrete()) {
							Toast.makeText(AlteraLembreteActivity.this, getResources().getText(R.string.msg_sucesso_lembrete_atualizado), Toast.LENGTH_LONG).show();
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
						Toast.makeText(AlteraLembreteActivity.this, R.string.erro_contacte_administrador, Toast.LENGTH_LONG).show();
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
					// The reminder is removed at once with no confirmation, and then the list
					// opens. finish() is not called, so this screen stays beneath the list.
					lembreteDao.removerLembrete(lembrete);
					Toast.makeText(AlteraLembreteActivity.this, getResources().getText(R.string.msg_sucesso_lembrete_removido), Toast.LENGTH_LONG).show();
					Intent intent = new Intent(getBaseContext(), ListaLembreteActivity.class);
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
					Intent intent = new Intent(getBaseContext(), ListaLembreteActivity.class);
					startActivity(intent);
		    }
		});
	}
	
	/**
	 * Método responsável por retornar a Lista de Carros
	 * @return Lista de String referente ao campo PLACA de todos os Carros Cadastrados 
	 * @throws ParseException 
	 * @throws IOException 
	 */
	private List<String> getCarros() throws IOException, ParseException {
		// This assigns the field that setView uses after this call returns.
		carroDao = new CarroDao(this);
				
		List<String> retorno = null;
		List<CarroEntity> carros = carroDao.getAll();
		// A null result from getAll() gives null here, not an empty list.
		if(carros != null) {
			retorno = new ArrayList<String>();
			// An empty first entry comes before the plates, so the plate of car i sits at index i
			// + 1.
			retorno.add("");
			for(CarroEntity c : carros){
				retorno.add(c.getPlaca());
			}
		}
	    return retorno;
	}
	
	/**
	 * Método responsável por efetuar a validação dos campos informados pelo usuário
	 * @return
	 */
	private boolean validarCampos() {
		// Every check runs and shows its own message. The result is false if any check failed.
		boolean retorno = true;
		
		//Valida o campo observação
		observacao                         = (editTxtObservacaoLembrete == null) ? "" : editTxtObservacaoLembrete.getText().toString().trim();
		
		//Valida o campo descrição do lembrete, informação obrigatória
		descricao                          = (editTxtDescLembrete == null) ? "" : editTxtDescLembrete.getText().toString().trim();
		if("".equals(descricao)) {
			Toast.makeText(this, "Descrição inválida", Toast.LENGTH_LONG).show();
			retorno = false;
		}
		
		if(isLembreteData) {
			//Valida o campo data do lembrete, informação obrigatória
			if(txtDtLembrete == null || "".equals(txtDtLembrete.getText().toString().trim())) {
				txtDtLembrete.setError("Favor informar data válida!");
				retorno = false;
			}
			else {
				String[] dataArray = txtDtLembrete.getText().toString().trim().split("/");
				// Day/month/year is reordered into month/day/year for the Date(String)
				// constructor. For example, "5/1/yyyy" becomes "1/5/yyyy", which is read as 5
				// January.
				dataLembrete = new Date(dataArray[1]+"/"+dataArray[0]+"/"+dataArray[2]);
			}
		}
		if(isLembreteKM) {
			//Valida o campo KM do lembrete, informação obrigatória
			kmLembrete                          = (editTxtKmLembrete == null) ? "" : editTxtKmLembrete.getText().toString().trim();
			if(!Util.isParseable(kmLembrete)) {
				Toast.makeText(this, "KM de lembrete inválida", Toast.LENGTH_LONG).show();
				retorno = false;
			}
			//Instancia uma  nova data para não poder ser nula
			dataLembrete = new Date();
		}
		return retorno;
	}
	
	/**
	 * Método responsável por retornar um Carro pela placa
	 * @param placa
	 * @return
	 * @throws ParseException 
	 * @throws IOException 
	 */
	private CarroEntity getCarroByPlaca(String placa) throws IOException, ParseException { 
		CarroDao carroDao = new CarroDao(this);
		return carroDao.getCarroByPlaca(placa);
	}
	
	/**
	 * Método responsável por atualizar um lembrete
	 * @return
	 * @throws ParseException 
	 * @throws IOException 
	 */
	private boolean atualizarLembrete() throws IOException, ParseException {
		boolean retorno = false;
		lembreteDao = new LembreteDao(this);
		
		// Only the field of the chosen type is written. Switching type leaves the other type's old
		// date or KM on the entity unchanged.
		if(isLembreteData) {
			lembrete.setData(this.dataLembrete);
			lembrete.setTipoLembrete(0);
		}
		if(isLembreteKM) {
			lembrete.setKM(kmLembrete);
			lembrete.setTipoLembrete(1);
		}
		lembrete.setDescricao(descricao);
		lembrete.setObservacao(observacao);
		// Only -1 from the update counts as failure; the save button then shows an error.
		if(lembreteDao.updateLembrete(lembrete) != -1) {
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
