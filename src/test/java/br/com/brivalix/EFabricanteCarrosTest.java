/*
 * Checks that EFabricanteCarros.getAll returns exactly GM, WW and FIAT, in that order.
 */
package br.com.brivalix;

import static org.junit.Assert.*;

import br.com.brivalix.models.basics.EFabricanteCarros;

import java.util.Arrays;

import org.junit.Test;

public class EFabricanteCarrosTest {

	@Test
	public void getAllListaOsFabricantes() {
		assertEquals(Arrays.asList(EFabricanteCarros.GM, EFabricanteCarros.WW, EFabricanteCarros.FIAT),
				EFabricanteCarros.getAll());
	}
}
