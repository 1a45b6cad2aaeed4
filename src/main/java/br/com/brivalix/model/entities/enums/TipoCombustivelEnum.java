/*
 * Defines fuel types, each with a code, a display name and a short form, plus lookups by code or
 * by name and a list of names for selection. IRRELEVANTE uses code 9, apart from the 0 to 2 range
 * of the real fuels.
 */
package br.com.brivalix.model.entities.enums;

import java.util.ArrayList;
import java.util.List;

public enum TipoCombustivelEnum {

	GASOLINA(0, "GASOLINA", "GAS"),
	ETANOL(1, "ÁLCOOL", "ÁLC"),
	DIESEL(2, "DIESEL", "DIE"),
	IRRELEVANTE(9, "Irrelevante", "--");

	private int codigo;
	private String nome;
	private String sigla;

	private TipoCombustivelEnum(int codigo, String nome, String sigla) {
		this.codigo = codigo;
		this.nome = nome;
		this.sigla = sigla;
	}

	public int getCodigo() {
		return codigo;
	}

	public String getNome() {
		return nome;
	}

	public String getSigla() {
		return sigla;
	}

	/**
	 * Returns the constant whose code matches, or null when none does; for example 1 gives ETANOL
	 * and 3 gives null.
	 */
	public static TipoCombustivelEnum getEnumByCodigo(int codigo) {
		TipoCombustivelEnum tipoCombustivel = null;
		for(TipoCombustivelEnum tipoCombustivelEnum : TipoCombustivelEnum.values()) {
			if(tipoCombustivelEnum.getCodigo() == codigo)
				tipoCombustivel = tipoCombustivelEnum;
		}
		return tipoCombustivel;
	}

	/**
	 * Compares against the display name, not the constant name, so "ÁLCOOL" finds ETANOL while
	 * "ETANOL" returns null.
	 */
	public static TipoCombustivelEnum getEnumByNome(String nome) {
		TipoCombustivelEnum tipoCombustivel = null;
		for(TipoCombustivelEnum tipoCombustivelEnum : TipoCombustivelEnum.values()) {
			if(tipoCombustivelEnum.getNome().equals(nome))
				tipoCombustivel = tipoCombustivelEnum;
		}
		return tipoCombustivel;
	}
	
	/* Retorna todos os tipos de combustíveis, excetuando o irrelevante */
	public static List<String> getTiposCombustivel() {
		List<String> tiposCombustivel = new ArrayList<String>();
		for(TipoCombustivelEnum tipoCombustivel : TipoCombustivelEnum.values()) {
			// Skipping by code leaves GASOLINA, ÁLCOOL and DIESEL, in declaration order.
			if (tipoCombustivel.getCodigo() != IRRELEVANTE.getCodigo())
				tiposCombustivel.add(tipoCombustivel.getNome());
		}
		return tiposCombustivel;
	}
}
