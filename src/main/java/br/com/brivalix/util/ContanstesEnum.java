/*
 * Enum of text values, such as preference keys and a label, where toString returns the value
 * rather than the constant name.
 */
package br.com.brivalix.util;

public enum ContanstesEnum {

	ARQUIVO_PREFERENCIAS("br.com.brivalix"),
	USUARIO_LOGIN("br.com.brivalix.USUARIO_LOGIN"),
	USUARIO_SENHA("br.com.brivalix.USUARIO_SENHA"),
	CADASTRAR_VEICULO("Cadastrar Ve\u00edculo");
	
	private String nomeConstante;
	
	public String getNomeConstante(){
		return this.nomeConstante;
	}
	
	private ContanstesEnum(String nomeConstante){
		this.nomeConstante = nomeConstante;
	}
	
	@Override
	public String toString(){
		// Concatenating USUARIO_LOGIN therefore gives "br.com.brivalix.USUARIO_LOGIN".
		return getNomeConstante();
	}
	
}
