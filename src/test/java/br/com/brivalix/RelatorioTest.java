package br.com.brivalix;

import static br.com.brivalix.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.brivalix.activities.PrincipalActivity;
import br.com.brivalix.activities.RelatorioGeralActivity;
import br.com.brivalix.model.dao.AbastecimentoDao;
import br.com.brivalix.model.dao.CarroDao;
import br.com.brivalix.model.dao.DespesaDao;
import br.com.brivalix.model.entities.AbastecimentoEntity;
import br.com.brivalix.model.entities.CarroEntity;
import br.com.brivalix.model.entities.DespesaEntity;
import br.com.brivalix.model.entities.enums.PostoEnum;
import br.com.brivalix.model.entities.enums.TipoCombustivelEnum;
import br.com.brivalix.model.entities.enums.TipoDespesaEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Report over two fuel-ups (km 10000 with 40 l, 200,00 of gasoline, ten days ago; km 10500 with
 * 40 l, 160,00 of ethanol, two days ago) and two expenses (Adicionais 100,00 five days ago,
 * Manutenção 50,00 three days ago). By the activity's own formulas: the distance is 500 km, the
 * fuel cost leaves the first (newest) entry out, so 200,00 and 0,40 per km; the consumption is the
 * newer entry's 500 / 40 = 12,50; expenses are divided by the same 500 km.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "pt-rBR")
public class RelatorioTest {

	@Test
	public void relatorioAbreNoCarroDaPlacaRecebida() throws Exception {
		Activity principal = registerUser("dani", "senha");
		CarroDao carroDao = new CarroDao(principal);
		carroDao.insertCarro(new CarroEntity("ABC1234", "Gol", "VW", "1.0", true));
		carroDao.insertCarro(new CarroEntity("XYZ9876", "Uno", "Fiat", "1.0", false));
		Activity relatorio = start(RelatorioGeralActivity.class.getName(),
				new Intent(principal, RelatorioGeralActivity.class).putExtra("placa", "XYZ9876"));
		assertEquals("XYZ9876", ((Spinner) relatorio.findViewById(R.id.spnCarros)).getSelectedItem());
	}

	@Test
	public void relatorioDoNovoUsuarioMostraCustosEComparativo() throws Exception {
		Activity principal = registerUser("ana", "senha");
		cadastraCarroAbastecimentosEDespesas(principal);

		click(principal, R.id.maisKRRow);
		Activity maisKR = next(principal);
		click(maisKR, R.id.rowRelatoriosGerenciais);
		Activity relatorio = next(maisKR);

		assertTrue(relatorio instanceof RelatorioGeralActivity);
		assertEquals(data(10), texto(relatorio, R.id.txtConteudoDataIni));
		assertEquals(data(0), texto(relatorio, R.id.txtConteudoDataFim));
		assertEquals(Arrays.asList(
				"COMBUSTÍVEL|12,50|200,00|  0,40",
				"ADICIONAIS|00,00|100,00|  0,20",
				"MANUTENÇÃO|00,00|50,00|  0,10",
				"DIVERSOS|00,00|00,00|00,00",
				"TOTAL|12,50|350,00|  0,70"), linhas(relatorio, R.id.listRelatorioGeral));
		// Per fuel the distance runs from the entry before it, so gasoline gets the 500 km, the
		// newer entry's consumption and its own 200,00; ethanol, the newest entry, gets nothing.
		List<String> comparativo = linhas(relatorio, R.id.listRelatorioGeralComparativo);
		assertEquals(3, comparativo.size());
		assertTrue(comparativo.containsAll(Arrays.asList(
				"GASOLINA|12,50|200,00|  0,40",
				"ÁLCOOL|00,00|00,00|00,00",
				"DIESEL|00,00|00,00|00,00")));
	}

	@Test
	public void dataInicialEscolhidaDeixaForaOQueEAnterior() throws Exception {
		Activity principal = registerUser("bia", "senha");
		cadastraCarroAbastecimentosEDespesas(principal);
		click(principal, R.id.maisKRRow);
		Activity maisKR = next(principal);
		click(maisKR, R.id.rowRelatoriosGerenciais);
		Activity relatorio = next(maisKR);

		click(relatorio, R.id.txtConteudoDataIni);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar inicio = Calendar.getInstance();
		inicio.add(Calendar.DAY_OF_MONTH, -4);
		picker.updateDate(inicio.get(Calendar.YEAR), inicio.get(Calendar.MONTH), inicio.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();

		// Only the newest fuel-up and the Manutenção expense are left: no distance, so no cost of
		// fuel and no cost per km; the consumption the newest entry carries stays.
		assertEquals(data(4), texto(relatorio, R.id.txtConteudoDataIni));
		assertEquals(Arrays.asList(
				"COMBUSTÍVEL|12,50|00,00|00,00",
				"ADICIONAIS|00,00|00,00|00,00",
				"MANUTENÇÃO|00,00|50,00|00,00",
				"DIVERSOS|00,00|00,00|00,00",
				"TOTAL|12,50|50,00|00,00"), linhas(relatorio, R.id.listRelatorioGeral));
	}

	@Test
	public void semCarroAvisaEVoltaParaPrincipal() throws Exception {
		Activity principal = registerUser("caio", "senha");
		click(principal, R.id.maisKRRow);
		Activity maisKR = next(principal);
		click(maisKR, R.id.rowRelatoriosGerenciais);
		// Android runs only onCreate for an activity that finishes there: it is never shown.
		Intent intent = shadowOf(maisKR).getNextStartedActivity();
		Activity relatorio = Robolectric.buildActivity(RelatorioGeralActivity.class, intent).create().get();

		assertEquals("Adicione um carro", ShadowToast.getTextOfLatestToast());
		assertTrue(relatorio.isFinishing());
		assertTrue(next(relatorio) instanceof PrincipalActivity);
	}

	private static void cadastraCarroAbastecimentosEDespesas(Activity ctx) throws Exception {
		CarroDao carroDao = new CarroDao(ctx);
		carroDao.insertCarro(new CarroEntity("ABC1234", "Gol", "VW", "1.0", true));
		int idCarro = carroDao.getCarroByPlaca("ABC1234").getIdCarro();

		AbastecimentoDao abastecimentoDao = new AbastecimentoDao(ctx);
		AbastecimentoEntity antigo = new AbastecimentoEntity(idCarro, diasAtras(10), TipoCombustivelEnum.GASOLINA,
				40, 5, 200, 10000, true, "");
		antigo.setPosto(PostoEnum.SHELL);
		assertTrue(abastecimentoDao.insertAbastecimento(antigo) > 0);
		AbastecimentoEntity novo = new AbastecimentoEntity(idCarro, diasAtras(2), TipoCombustivelEnum.ETANOL,
				40, 4, 160, 10500, true, "");
		novo.setPosto(PostoEnum.ESSO);
		assertTrue(abastecimentoDao.insertAbastecimento(novo) > 0);

		DespesaDao despesaDao = new DespesaDao(ctx);
		despesaDao.insertDespesa(new DespesaEntity(idCarro, diasAtras(5), 100, 10200, "", TipoDespesaEnum.REVISAO));
		despesaDao.insertDespesa(new DespesaEntity(idCarro, diasAtras(3), 50, 10400, "", TipoDespesaEnum.DESPESA));
	}

	private static Date diasAtras(int dias) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -dias);
		return c.getTime();
	}

	private static String data(int diasAtras) {
		return new java.text.SimpleDateFormat("dd/MM/yyyy").format(diasAtras(diasAtras));
	}

	/** Each row the list's adapter shows, as "tipo|consumo médio|custo|custo por km". */
	private static List<String> linhas(Activity relatorio, int listId) {
		ListView list = (ListView) relatorio.findViewById(listId);
		List<String> linhas = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			linhas.add(texto(row, R.id.txtConteudoTipoCombustivelRow) + "|" + texto(row, R.id.txtConteudoConsumoMedioRow)
					+ "|" + texto(row, R.id.txtConteudoCustoTotalRow) + "|" + texto(row, R.id.txtConteudoCustoKMRow));
		}
		return linhas;
	}

	private static String texto(Activity activity, int id) {
		return texto(activity.getWindow().getDecorView(), id);
	}

	private static String texto(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
