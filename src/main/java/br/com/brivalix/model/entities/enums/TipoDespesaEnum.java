/*
 * Lists expense categories as code and name pairs, with lookups from a code or a display name back
 * to the constant and a list of all names. The codes are 0, 1 and 99, so they are not positions in
 * values().
 */
package br.com.brivalix.model.entities.enums;

import java.util.ArrayList;
import java.util.List;

public enum TipoDespesaEnum {

	DESPESA(0, "Manutenção"),
	REVISAO(1, "Adicionais"),
	OUTROS(99, "Diversos");

	private int codigo;
	private String nome;

	private TipoDespesaEnum(int codigo, String nome) {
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
	 * Returns null for any code other than 0, 1 or 99; for example 2 finds nothing.
	 */
	public static TipoDespesaEnum getEnumByCodigo(int codigo) {
		TipoDespesaEnum tipoDespesa = null;
		for (TipoDespesaEnum tipoDespesaEnum : TipoDespesaEnum.values()) {
			if (tipoDespesaEnum.getCodigo() == codigo)
				tipoDespesa = tipoDespesaEnum;
		}
		return tipoDespesa;
	}

	/**
	 * Display names must match exactly, so "Adicionais" gives REVISAO.
	 */
	public static TipoDespesaEnum getEnumByNome(String nome) {
		TipoDespesaEnum tipoDespesa = null;
		for (TipoDespesaEnum tipoDespesaEnum : TipoDespesaEnum.values()) {
			if (tipoDespesaEnum.getNome().equals(nome))
				tipoDespesa = tipoDespesaEnum;
		}
		return tipoDespesa;
	}

	public static List<String> getTiposDespesa() {
		List<String> tiposDespesa = new ArrayList<String>();
		for (TipoDespesaEnum tipoDespesa : TipoDespesaEnum.values()) {
			tiposDespesa.add(tipoDespesa.getNome());
		}
		return tiposDespesa;
	}
}
