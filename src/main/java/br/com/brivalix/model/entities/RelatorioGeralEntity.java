/*
 * Collects per-report figures (a cost per km, a total cost, three lists of doubles and a fuel
 * type) and derives two values from the lists on each call. getDistanciaTotal sums distancias and
 * getConsumoMedio averages consumos to two decimals, and toString calls both. The list setters
 * store the caller's list itself, so later changes to that list change these results.
 */
package br.com.brivalix.model.entities;

import br.com.brivalix.model.entities.enums.TipoCombustivelEnum;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public class RelatorioGeralEntity implements Serializable {
	
	private static final long serialVersionUID = 8343434006104460346L;
	
	private double custoPorKM;	
	private double custo;	
	/**
	 * Starting as empty lists lets the loops run before any setter is called, while a null list or
	 * a null element later causes a NullPointerException there.
	 */
	private List<Double> distancias = new ArrayList<Double>();
	private List<Double> consumos = new ArrayList<Double>();
	private List<Double> precos = new ArrayList<Double>();
	private TipoCombustivelEnum tipoCombustivel;

	public double getCustoPorKM() {
		return custoPorKM;
	}

	public void setCustoPorKM(double custoPorKM) {
		this.custoPorKM = custoPorKM;
	}

	public double getCusto(){
		return  custo;
	}
	
	public void setCusto(final double custo){
		this.custo = custo;
	}
	
	public List<Double> getDistancias() {
		return distancias;
	}
	
	public void setDistancias(final List<Double> distancias) {
		this.distancias  = distancias;
	}
	
	public List<Double> getConsumos() {
		return consumos;
	}
	
	public void setConsumos(final List<Double> consumos) {
		this.consumos = consumos;
	}
	
	public List<Double> getPrecos() {
		return precos;
	}
	
	public void setPrecos(final List<Double> precos) {
		this.precos = precos;
	}

	public TipoCombustivelEnum getTipoCombustivel() {
		return tipoCombustivel;
	}
	
	public Double getDistanciaTotal(){
		// An empty list leaves the total at 0.0.
		Double distanciaTotal = 0D;
		
		for(Double  distancia : this.distancias){			
			distanciaTotal += distancia;
		}
		
		return distanciaTotal;
	}

	public void setTipoCombustivel(final  TipoCombustivelEnum tipoCombustivel) {
		this.tipoCombustivel = tipoCombustivel;
	}
	
	
	public double getConsumoMedio(){		
		double consumoMedio = 0D;
		
		// Skipping empty lists avoids a 0.0 / 0 division and returns 0.0 instead.
		if(consumos.size() != 0){
			double soma = 0D;
			
			for(Double consumo : this.consumos){			
				soma += consumo;
			}
			
			consumoMedio = soma / consumos.size();	
			// Rounds half-even to two places: 10.0, 11.0 and 12.5 average 11.1666…, which becomes
			// 11.17, while an exact 2.125 becomes 2.12.
			consumoMedio = Double.valueOf(BigDecimal.valueOf(consumoMedio).setScale(2, RoundingMode.HALF_EVEN).toString());
		}
		
		return consumoMedio;
	}
	
	@Override
	public String toString() {
		// The total distance is printed under the label custoDistancia, custo is not printed, and
		// the fuel type is left out when null.
		return "RelatorioGeralEntity [custoDistancia="
				+ getDistanciaTotal() + ", consumoMedio="
				+ getConsumoMedio() + ", custoPorKM="
				+ getCustoPorKM() + ", "
				+ (this.tipoCombustivel != null ? "tipoCombustivel=" + tipoCombustivel : "") + "]";
	}
}
