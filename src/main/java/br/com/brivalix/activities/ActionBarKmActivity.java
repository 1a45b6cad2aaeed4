/*
 * Declares a class whose only member is a private tag string set to its own fully qualified name.
 */
package br.com.brivalix.activities;

public class ActionBarKmActivity {

	private static String TAG = ActionBarKmActivity.class.getName();

}
