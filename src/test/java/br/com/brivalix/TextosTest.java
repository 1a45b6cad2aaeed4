/*
 * Checks that the help screen, the fuel-saving tips screen and the four MaisKR text screens show
 * their text with inter-word justification and exactly one link each. The main screen opens help
 * through its navigation callback and the other screens through its rows. Every screen is reached
 * with next() from the activity that started it, and assertJustificado and assertLink do the
 * checks on each one.
 */
package br.com.brivalix;

import static br.com.brivalix.TestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import br.com.brivalix.activities.AjudaActivity;
import br.com.brivalix.activities.InformacoesMelhoraConsumoActivity;
import br.com.brivalix.activities.MaisKRTextActivity;
import br.com.brivalix.activities.PrincipalActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextosTest {

	@Test
	public void telasDeTextoMostramSeuTextoJustificado() throws Exception {
		PrincipalActivity principal = registerUser("davi", "senha");

		// Navigation position 7 opens the help screen.
		principal.onNavigationItemSelected(7, 0);
		Activity ajuda = next(principal);
		assertTrue(ajuda instanceof AjudaActivity);
		// The expected help text is the static AjudaActivity.text the activity displays.
		assertJustificado(ajuda, R.id.txtAjuda, AjudaActivity.text);
		assertLink(ajuda, R.id.termoUso, "Termos de uso", "termo-de-uso");
		assertLink(ajuda, R.id.tutorial, "Tutorial", "tutorial-kr");

		click(principal, R.id.consumoRow);
		Activity consumo = next(principal);
		assertTrue(consumo instanceof InformacoesMelhoraConsumoActivity);
		assertJustificado(consumo, R.id.txtInformacoes, consumo.getString(R.string.label_como_melhorar_consumo));

		click(principal, R.id.maisKRRow);
		Activity maisKR = next(principal);
		// All four rows open MaisKRTextActivity with different text. Only its start is checked
		// against these prefixes, so the shown text is also passed as the expected value to test
		// justification alone.
		int[] linhas = { R.id.rowComoDirigir, R.id.rowManutencao, R.id.rowAcidentes, R.id.rowNuncaEsqueca };
		String[] inicios = { "\nVelocidade:", "\nFreios:", "\nProcure registrar", "\nDocumentação:" };
		for (int i = 0; i < linhas.length; i++) {
			click(maisKR, linhas[i]);
			Activity texto = next(maisKR);
			assertTrue(texto instanceof MaisKRTextActivity);
			String mostrado = ((TextView) texto.findViewById(R.id.tv)).getText().toString();
			assertTrue(mostrado, mostrado.startsWith(inicios[i]));
			assertJustificado(texto, R.id.tv, mostrado);
			// The accidents screen links elsewhere than the other three.
			if (linhas[i] == R.id.rowAcidentes)
				assertLink(texto, R.id.site, "DPVAT - Conheça seus direitos, Clique Aqui", "dpvatsegurodotransito");
			else
				assertLink(texto, R.id.site, "Saiba Mais: Clique Aqui", "portal.example");
		}
	}

	private static void assertJustificado(Activity activity, int id, String esperado) {
		TextView tv = (TextView) activity.findViewById(id);
		assertEquals(esperado, tv.getText().toString());
		// getJustificationMode needs API 26 or later.
		assertEquals(Layout.JUSTIFICATION_MODE_INTER_WORD, tv.getJustificationMode());
	}

	private static void assertLink(Activity activity, int id, String texto, String parteDoEndereco) {
		TextView tv = (TextView) activity.findViewById(id);
		assertEquals(texto, tv.getText().toString());
		// The text must be a Spanned holding exactly one URLSpan; with plain text the cast fails.
		URLSpan[] links = ((Spanned) tv.getText()).getSpans(0, tv.length(), URLSpan.class);
		assertEquals(1, links.length);
		assertTrue(links[0].getURL(), links[0].getURL().contains(parteDoEndereco));
	}
}
