/*
 * Shows justified text from a string resource on improving fuel consumption, plus an image that
 * opens an advertiser's web page when tapped.
 */
package br.com.brivalix.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import br.com.brivalix.R;
import br.com.brivalix.util.textjustify.TextViewEx;

/**
 * Activity to display information on How to Improve fuel consumption.
 *
 */
public class InformacoesMelhoraConsumoActivity extends Activity
{

	private ImageView imageAd;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.informacoes_melhora_consumo_layout);
		String text = getResources().getString(R.string.label_como_melhorar_consumo);
		((TextViewEx) findViewById(R.id.txtInformacoes)).setText(text, true);
		imageAd = (ImageView) findViewById(R.id.image);
		// ACTION_VIEW hands the address to whichever installed app handles web links.
		imageAd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse("http://www.anunciante.example")));
			}
		});

	}
}
