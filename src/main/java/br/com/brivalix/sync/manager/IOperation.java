/*
 * Operation names placed in a transaction's operation field and in the request URL path.
 */
package br.com.brivalix.sync.manager;

public interface IOperation {

	public static final String  UPLOAD= "upload";
	public static final String  UPDATE= "update";
	public static final String  REMOVE= "remove";
	
}
