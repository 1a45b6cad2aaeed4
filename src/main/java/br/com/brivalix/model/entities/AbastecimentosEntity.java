/*
 * Holds one car's list of AbastecimentoEntity objects, the car's plate and a set of aggregate
 * figures. Nothing in this class computes those figures, so whoever fills the list must also set
 * each total and average through its setter.
 */
package br.com.brivalix.model.entities;

import br.com.brivalix.model.entities.enums.TipoCombustivelEnum;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class AbastecimentosEntity implements Serializable {

	private static final long serialVersionUID = 3170823361307476642L;

	private int fk_idCarro;

	private String placaCarro;

	private double autonomiaMedia;
	
	private double distanciaPercorrida;

	private double consumoTotal;

	private double custoTotal;

	private double consumoMedio;

	private List<AbastecimentoEntity> abastecimentos;

	/**
	 * Has no getter or setter and nothing in this class assigns it, so it is null on every new
	 * instance.
	 */
	private HashMap<TipoCombustivelEnum, Double> autonomiaPorCombustivel;
	
	/**
	 * Starts with an empty LinkedList, so getAbastecimentos returns a list rather than null unless
	 * setAbastecimentos is later given null.
	 */
	public AbastecimentosEntity() {
		setAbastecimentos(new LinkedList<AbastecimentoEntity>());
	}

	public int getFk_idCarro() {
		return fk_idCarro;
	}

	public void setFk_idCarro(int fk_idCarro) {
		this.fk_idCarro = fk_idCarro;
	}

	public String getPlacaCarro() {
		return placaCarro;
	}

	public void setPlacaCarro(String placaCarro) {
		this.placaCarro = placaCarro;
	}

	public double getDistanciaPercorrida() {
		return distanciaPercorrida;
	}

	public void setDistanciaPercorrida(double distanciaPercorrida) {
		this.distanciaPercorrida = distanciaPercorrida;
	}

	public double getAutonomiaMedia() {
		return autonomiaMedia;
	}

	public void setAutonomiaMedia(double autonomiaMedia) {
		this.autonomiaMedia = autonomiaMedia;
	}

	public double getConsumoTotal() {
		return consumoTotal;
	}

	public void setConsumoTotal(double consumoTotal) {
		this.consumoTotal = consumoTotal;
	}

	public double getCustoTotal() {
		return custoTotal;
	}

	public void setCustoTotal(double custoTotal) {
		this.custoTotal = custoTotal;
	}

	public double getConsumoMedio() {
		return consumoMedio;
	}

	public void setConsumoMedio(double consumoMedio) {
		this.consumoMedio = consumoMedio;
	}
	
	public List<AbastecimentoEntity> getAbastecimentos() {
		return abastecimentos;
	}

	/**
	 * Stores the given reference without copying, so later changes to the caller's list are seen
	 * here.
	 */
	public void setAbastecimentos(List<AbastecimentoEntity> abastecimentos) {
		this.abastecimentos = abastecimentos;
	}

}
