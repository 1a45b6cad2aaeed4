/*
 * Displays one of four fixed help texts, chosen by the int extra under EXTRAS_TYPE, with a
 * matching HTML link below it. onCreate maps the type to a text and a link string and sends the
 * text to the justified TextViewEx. The link is rendered through Html.fromHtml in a separate
 * TextView, whose LinkMovementMethod makes the anchor tappable. The TYPE codes are the values
 * MaisKRActivity sends.
 */
package br.com.brivalix.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;

import br.com.brivalix.R;
import br.com.brivalix.util.textjustify.TextViewEx;

public class MaisKRTextActivity extends Activity {
				
	
	/**
	 * Key for the int extra that selects the topic; callers must use this constant rather than a
	 * literal.
	 */
	public static final String EXTRAS_TYPE = "thxkuehxiecrpcyfgp0y9";
	
	/**
	 * Fixed Portuguese texts, each starting with a line break and separating paragraphs with blank
	 * lines.
	 */
	private static final String TEXT_MANUTENCAO_DO_SEU_CARRO = "\nFreios: Procure fazer uma freada firme com o veículo entre 40 e 60 km/h, para verificar o seu comportamento,  possíveis vibrações e sons incomuns, pois com o trânsito lento das cidades, não temos oportunidades para fazer a avaliação sugerida.\n\nMotor: Verifique os níveis do líquido de arrefecimento para o radiador e do óleo do motor na cor e  viscosidade.\n\nSuspensão: Verifique a rigidez da suspensão, fazendo movimentos nos quatros cantos do veículo. Caso você perceba sons como chiados, barulhos e até muito mole, procure avaliar os amortecedores e outros componentes que podem precisar substituição.\n\nPneus: Procure verificar se o desgaste dos pneus está equilibrado, caso eles estejam mais desgastados em um dos lados, é sinal que é necessário um alinhamento.";
	private static final String TEXT_COMO_DIRIGIR = "\nVelocidade: Procure sempre manter uma velocidade constante e evite acelerações e freadas bruscas.\n\nAceleração: Acelere gradativamente, esperando a resposta do motor, pois pisar fundo no acelerador aumenta o consumo e polui o ambiente.\n\nTroca de marchas: Fazer as trocas de marchas com as rotações corretas melhora o consumo e o desempenho do seu veículo.\n\n";
	private static final String TEXT_EM_CASO_DE_ACIDENTES = "\nProcure registrar com imagens a posição dos veículos e suas avarias, bem como registrar o contato das testemunhas.\n\nAcidentes sem vítimas:\n\nO Art. 178 do CBT obriga que os veículos sejam retirados imediatamente do local, sobe a pena de multa e pontuação na CNH. Chamando a autoridade de trânsito ou prestando uma queixa presencial ou online você faz o registro do acidente e poderá posteriormente ter um melhor caminho.\n\nAcidentes com vítimas:\n\nNão retire seu veículo do local, chame o SAMU e autoridade de trânsito. Não se esqueça que testemunhas e imagens são importantes";
	private static final String TEXT_DICAS_IMPORTANTES = "\nDocumentação: Verifique os documentos do veículo e sua Habilitação.\n\nEquipamentos Obrigatórios: Macaco, chave de roda, triângulo e extintor de incêndio, além de obrigatórios são muito importante.\n\nLuzes: Faça um teste rápido para verificar se todas as luzes do carro estão em funcionamento.\n\nExtintor: Verifique sua validade e sua classificação, não se esqueça de olhar se o relógio indica a faixa verde.\n\nPara-brisa: Não se esqueça de olhar a água do reservatório do limpador, pois na estrada as sujeiras jogadas pelos veículos que estão à sua frente prejudicam a sua visibilidade aumentando o risco  de acidentes.\n\nPneus: Manter a calibragem correta é um dos itens mais importantes para sua segurança e economia de combustível.\n\n";
	
	/**
	 * HTML snippets whose anchor becomes tappable once passed through Html.fromHtml with
	 * LinkMovementMethod set.
	 */
	private static final String LINK_PORTALKR = "Saiba Mais: <a href=\"http://www.portal.example\">Clique Aqui</a>";
	private static final String LINK_DPVAT = "DPVAT - Conheça seus direitos, <a href=\"http://www.dpvatsegurodotransito.com.br/\">Clique Aqui</>";
	
	/**
	 * Codes 0 to 3 select a topic; the switch matches by value, so declaration order does not
	 * matter.
	 */
	public static final int TYPE_MANUTENCAO_DO_SEU_CARRO = 1;
	public static final int TYPE_COMO_DIRIGIR = 0;
	public static final int TYPE_EM_CASO_DE_ACIDENTES = 2;
	public static final int TYPE_DICAS_IMPORTANTES = 3;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mais_kr_text_layout);
		
		String text = null;
		String link = "";		
		TextView linkView = (TextView) findViewById(R.id.site);
		
		final Intent intent = getIntent();
		// -1 stands for a missing extra. Because the check needs a value above -1, that case sets
		// no text or link and only the bare layout shows.
		int type = intent.getIntExtra(MaisKRTextActivity.EXTRAS_TYPE, -1);
			
		if ( type > -1){
			
			boolean info = true;
			
			// A code of 4 or more reaches default, leaving text null and link empty, so only the
			// text view is touched.
			switch (type) {
	
			case TYPE_MANUTENCAO_DO_SEU_CARRO:
				text = TEXT_MANUTENCAO_DO_SEU_CARRO;
				link = LINK_PORTALKR;
				break;
				
			case TYPE_COMO_DIRIGIR:
				text = TEXT_COMO_DIRIGIR;
				link = LINK_PORTALKR;
				break;
				
			case TYPE_EM_CASO_DE_ACIDENTES:
				text = TEXT_EM_CASO_DE_ACIDENTES;
				link = LINK_DPVAT;
				// Only the accident topic sets the link view's typeface to normal; the other
				// topics keep the style from the layout.
				linkView.setTypeface(null, Typeface.NORMAL);
				break;

			case TYPE_DICAS_IMPORTANTES:
				text = TEXT_DICAS_IMPORTANTES;
				link = LINK_PORTALKR;
				break;
				
			default:				
				break;
			}
			
			TextViewEx tv=(TextViewEx) findViewById(R.id.tv);
			tv.setText(text, info);
	
			if (link != "") {
				linkView.setText(Html.fromHtml(link));
				linkView.setMovementMethod(LinkMovementMethod.getInstance());
			}

			// info is never set false, so every shown topic gets 30 pixels of left and 15 of right
			// padding, with web-URL autolinking on the text view.
			if (info) {				
				tv.setPadding(30, 0, 15, 0);
				tv.setAutoLinkMask(Linkify.WEB_URLS);
			}
			
		}
	}

}
