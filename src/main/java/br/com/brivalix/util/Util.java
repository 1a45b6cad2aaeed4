package br.com.brivalix.util;

import android.util.Patterns;

/**
 * Checks and formatting shared by the forms and lists.
 */
public class Util {

	public static boolean isEmailValid(String email) {
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * A Brazilian plate: three letters and four digits, with or without a dash, as in ABC-1234 or
	 * abc1234.
	 */
	public static boolean isPlacaValid(String placa) {
		return placa.matches("[A-Za-z]{3}-?[0-9]{4}");
	}

	/**
	 * True when the text reads as a double, as Double.valueOf will then read it.
	 */
	public static boolean isParseable(String texto) {
		try {
			Double.parseDouble(texto);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Two decimal places in the default locale, so 12.5 gives "12,50" in a Brazilian locale.
	 */
	public static String getFormatedDouble(double valor) {
		return String.format("%.2f", valor);
	}

}
