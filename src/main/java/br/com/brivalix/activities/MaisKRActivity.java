/*
 * A menu screen. Tapping the image opens a web page, and each row of the layout starts another
 * screen. The four help-topic rows all open MaisKRTextActivity with a type code under EXTRAS_TYPE,
 * while reminders, phones and the report each have an activity of their own.
 */
package br.com.brivalix.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import br.com.brivalix.R;

public class MaisKRActivity extends Activity {

	private ImageView imageAd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setView();
	}

	public void setView() {
		setContentView(R.layout.mais_kr_layout);

		imageAd = (ImageView) findViewById(R.id.image);
		// Uses an ACTION_VIEW intent on a fixed address, so the system chooses the app that opens
		// it.
		imageAd.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_VIEW, 
						Uri.parse("http://www.ad-partner.example")));
			}
		});
	}

	// Invoked from the rows' onClick attribute in the layout.
	public void onRowClicked(View view) {

		// Any view whose id is not listed reaches default and does nothing.
		switch (view.getId()) {
		
		case R.id.rowRelatoriosGerenciais:
			redirecionarRelatorioGeral();
			break;
			
		case R.id.rowComoDirigir : 
			redirecionarTexto(MaisKRTextActivity.TYPE_COMO_DIRIGIR);
			break;

		case R.id.rowManutencao : 
			redirecionarTexto(MaisKRTextActivity.TYPE_MANUTENCAO_DO_SEU_CARRO);
			break;
			
		case R.id.rowAcidentes : 
			redirecionarTexto(MaisKRTextActivity.TYPE_EM_CASO_DE_ACIDENTES);
			break;

		case R.id.rowNuncaEsqueca : 
			redirecionarTexto(MaisKRTextActivity.TYPE_DICAS_IMPORTANTES);
			break;
			
		case R.id.rowLembretes : 
			redirecionarLembretes();
			break;
			
		case R.id.rowTelefones : 
			redirecionarTelefones();
			break;
			
		default:
			break;
		}
	}

	private void redirecionarLembretes() {
		Intent intent = new Intent (this.getBaseContext(),CadastroLembretesActivity.class);
		startActivity(intent);
		
	}
	
	private void redirecionarTelefones() {
		Intent intent = new Intent (this.getBaseContext(),CadastroTelefonesActivity.class);
		startActivity(intent);
		
	}
	
	private void redirecionarRelatorioGeral(){
		Intent intent = new Intent (this.getBaseContext(),RelatorioGeralActivity.class);
		startActivity(intent);
	}
	
	private void redirecionarTexto(int type) {
		Intent intent = new Intent(this, MaisKRTextActivity.class);
		// The receiving activity shows nothing when this int is absent, so the value must be one
		// of its TYPE constants.
		intent.putExtra(MaisKRTextActivity.EXTRAS_TYPE, type);
		startActivity(intent);
	}
	
}
