/*
 * Gives each subclass DAO its own DatabaseHelper, built from the Context at construction.
 */
package br.com.brivalix.model.db;

import android.content.Context;

import java.io.IOException;

public class GenericDao {

	public static final String CATEGORIA = "teste";

	protected DatabaseHelper db;

	public GenericDao(Context ctx) throws IOException {
		db = new DatabaseHelper(ctx);
	}

}
