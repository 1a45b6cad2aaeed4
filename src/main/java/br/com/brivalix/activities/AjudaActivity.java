/*
 * Shows a help screen with a justified welcome text and two clickable links, to the portal's terms
 * of use page and its tutorial page. onCreate sets the content view first, because the
 * findViewById lookups that follow only find views once the layout is inflated. It then fills the
 * justified text view and turns each anchor string into a tappable link.
 */
package br.com.brivalix.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;

import br.com.brivalix.R;
import br.com.brivalix.util.textjustify.TextViewEx;

public class AjudaActivity extends Activity {

	private String TAG = AjudaActivity.class.getName();

	
	/**
	 * Html.fromHtml turns this anchor markup into a link span whose visible text is the tag's
	 * inner text.
	 */
	public static final String linkTermo =  
	        "<a href=\"http://www.portal-veiculo.example/p/termo-de-uso.html\">Termos de uso</a>";
	public static final String linkTutorial =  
	        "<a href=\"http://www.portal-veiculo.example/p/tutorial-kr.html\">Tutorial</a>";
	
	
	public static final String text = "Seja bem vindo ao KR\n\n" + "Este é o aplicativo que vai lhe mostrar tudo sobre seu veículo, e com o resultado das informações, você poderá obter melhores resultados, mais eficiência e administrar todos os custos de forma simples e objetiva, lhe auxiliando com informações em caso de pane, acidente e lembrando ainda o vencimento da sua habilitação, do seu seguro, emplacamento e tudo o mais que lhe interesse com relação ao seu veículo e você.\n\n" + "No portal KR, tudo isso e muito mais.";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ajuda_layout);

		//Setando o texto de instrucoes 
		TextViewEx tv =  (TextViewEx) findViewById(R.id.txtAjuda);
		tv.setText(text, true);
		tv.setPadding(30, 30, 30, 0);
		tv.setAutoLinkMask(Linkify.WEB_URLS);
		
		//Setando o texto do link para o termo de uso
		TextView linkTermoView = (TextView)findViewById(R.id.termoUso);
		linkTermoView.setText(Html.fromHtml(linkTermo));
		// Without a LinkMovementMethod, the span from fromHtml looks like a link, but taps on it
		// do nothing.
		linkTermoView.setMovementMethod(LinkMovementMethod.getInstance());	

		//Setando o texto do link para o tutorial
		TextView linkTutorialView = (TextView)findViewById(R.id.tutorial);
		linkTutorialView.setText(Html.fromHtml(linkTutorial));
		linkTutorialView.setMovementMethod(LinkMovementMethod.getInstance());	
		
		
	}
}
