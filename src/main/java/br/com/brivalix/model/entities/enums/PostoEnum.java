/*
 * Maps each fuel-station brand to a numeric code and a display name. It offers lookups from either
 * value back to the constant, and a list of all names in declaration order.
 */
package br.com.brivalix.model.entities.enums;

import java.util.ArrayList;
import java.util.List;

public enum PostoEnum {

	ALE(0, "ALE"),
	DISLUB(1, "Dislub"),
	ESSO(2, "Esso"),
	IPIRANGA(3, "Ipiranga"),
	PETROBRAS(4, "Petrobrás"),
	SHELL(5, "Shell"),
	TEXACO(6, "Texaco"),
	TOTAL(7, "Total"),
	OUTROS(8, "Outros");

	private int codigo;
	private String nome;

	private PostoEnum(int codigo, String nome) {
		this.codigo = codigo;
		this.nome = nome;
	}

	public int getCodigo() {
		return codigo;
	}

	public String getNome() {
		return nome;
	}

	/**
	 * Scans every constant and keeps the last match. Codes 0 to 8 are unique, so 4 gives PETROBRAS
	 * and 9 gives null.
	 */
	public static PostoEnum getEnumByCodigo(int codigo) {
		PostoEnum posto = null;
		for (PostoEnum postoEnum : PostoEnum.values()) {
			if (postoEnum.getCodigo() == codigo)
				posto =  postoEnum;
		}
		return posto;
	}

	/**
	 * The match is exact and case-sensitive: "Petrobrás" finds PETROBRAS, while "petrobras" or
	 * null returns null.
	 */
	public static PostoEnum getEnumByNome(String nome) {
		PostoEnum posto = null;
		for (PostoEnum postoEnum : PostoEnum.values()) {
			if (postoEnum.getNome().equals(nome))
				posto =  postoEnum;
		}
		return posto;
	}

	public static List<String> getPostos() {
		List<String> postos = new ArrayList<String>();
		for (PostoEnum posto : PostoEnum.values())
			postos.add(posto.getNome());
		return postos;
	}

}
