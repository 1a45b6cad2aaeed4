package br.com.brivalix.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import br.com.brivalix.R;
import br.com.brivalix.util.textjustify.TextViewEx;

public class AjudaTanqueCheioActivity extends Activity {

	private String TAG = AjudaTanqueCheioActivity.class.getName();
	/**
	 * Delay in milliseconds before the form opens: 11000 ms is 11 seconds.
	 */
	private static int SPLASH_TIME_OUT = 11000;
	
	private Bundle bundle;
	private String placa;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ajuda_tanque_cheio_layout);

		//Get placa vinda da activity anterior
		bundle = getIntent().getExtras();
		
		// Help text comes from string resources, so it follows the device language.
		String text = getResources().getString(R.string.msg_ajuda_tanque_cheio);
		TextViewEx tv = (TextViewEx) findViewById(R.id.txtAviso);
		tv.setText(text, true);
		
		
		//Splash screen para redirecionar ao cadastro de abastecimento
		handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				//Vai para a activity de cadastro de abastecimento
				Intent i = new Intent(AjudaTanqueCheioActivity.this, CadastroAbastecimentoActivity.class);
				//Repassa a placa vinda da activity anterior
				if(bundle != null){
					placa = bundle.getString("placa");
					i.putExtra("placa",placa);
				}
				startActivity(i);
				// Finishing drops this screen from the back stack, so Back from the form skips it.
				finish(); //Termina a instancia da activity atual, e vai para a seguinte
			}
		}, SPLASH_TIME_OUT);	  
		
	}

	@Override
	protected void onDestroy() {
		// Leaving the screen (Back or rotation) drops the pending redirect, so the form opens once.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
