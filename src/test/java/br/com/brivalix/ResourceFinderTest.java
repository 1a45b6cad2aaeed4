/*
 * Checks that ResourceFinder.getResourceId finds an id in R.id by its exact field name, matches
 * another letter case only when its flag is true, and returns -1 for any other name.
 */
package br.com.brivalix;

import static org.junit.Assert.*;

import br.com.brivalix.util.ResourceFinder;

import org.junit.Test;

public class ResourceFinderTest {

	@Test
	public void achaPeloNomeExatoOuIgnorandoCaixa() throws Exception {
		assertEquals(R.id.txtAjuda, ResourceFinder.getResourceId(R.id.class, "txtAjuda", false));
		assertEquals(R.id.txtAjuda, ResourceFinder.getResourceId(R.id.class, "TXTAJUDA", true));
		assertEquals(-1, ResourceFinder.getResourceId(R.id.class, "TXTAJUDA", false));
		assertEquals(-1, ResourceFinder.getResourceId(R.id.class, "naoExiste", true));
	}
}
