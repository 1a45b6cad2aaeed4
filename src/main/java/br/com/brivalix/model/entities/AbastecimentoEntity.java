/*
 * Data holder for one row of the Abastecimento table, tied to a car row through fk_idCarro. Each
 * field with a column also carries a @SerializedName of the same text. Two fields, autonomiaAtual
 * and primeiroOuUltimo, have neither a column key nor an annotation and are filled only through
 * their setters.
 */
package br.com.brivalix.model.entities;

import br.com.brivalix.model.entities.enums.PostoEnum;
import br.com.brivalix.model.entities.enums.TipoCombustivelEnum;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class AbastecimentoEntity implements Serializable {

	private static final long serialVersionUID = 1283348886649161990L;

	public static final String TABLE = "Abastecimento";

	public static final String KEY_idAbastecimento = "idAbastecimento";
	public static final String KEY_fk_idCarro = "fk_idCarro";
	public static final String KEY_tipoCombustivel = "tipoCombustivel";
	public static final String KEY_combustivel = "combustivel";
	public static final String KEY_valorLitro = "valorLitro";
	public static final String KEY_valorTotal = "valorTotal";
	public static final String KEY_kmAtual = "kmAtual";
	public static final String KEY_data = "data";
	public static final String KEY_tanqueCheio = "tanqueCheio";
	public static final String KEY_posto = "posto";
	public static final String KEY_observacao = "observacao";

	@SerializedName("idAbastecimento")
	private int idAbastecimento;

	@SerializedName("fk_idCarro")
	private int fk_idCarro;

	@SerializedName("data")
	private Date data;

	@SerializedName("tipoCombustivel")
	private TipoCombustivelEnum tipoCombustivel;

	@SerializedName("combustivel")
	private double combustivel;

	@SerializedName("valorLitro")
	private double valorLitro;

	@SerializedName("valorTotal")
	private double valorTotal;

	@SerializedName("kmAtual")
	private double kmAtual;

	@SerializedName("tanqueCheio")
	private boolean tanqueCheio;

	@SerializedName("observacao")
	private String observacao;

	@SerializedName("posto")
	private PostoEnum posto;

	private double autonomiaAtual;
	
	/**
	 * Likewise set only through its setter, and never printed by toString.
	 */
	private boolean primeiroOuUltimo;


	/**
	 * Leaves every field at its default: ids 0, numbers 0.0, flags false and objects null.
	 */
	public AbastecimentoEntity() {

	}

	/**
	 * The only constructor that sets tanqueCheio and observacao; idAbastecimento stays 0 and posto
	 * stays null.
	 */
	public AbastecimentoEntity(int fk_idCarro, Date data,
			TipoCombustivelEnum tipoCombustivel, double combustivel,
			double valorLitro, double valorTotal, double kmAtual,
			boolean tanqueCheio, String observacao) {
		super();
		this.fk_idCarro = fk_idCarro;
		this.data = data;
		this.tipoCombustivel = tipoCombustivel;
		this.combustivel = combustivel;
		this.valorLitro = valorLitro;
		this.valorTotal = valorTotal;
		this.kmAtual = kmAtual;
		this.tanqueCheio = tanqueCheio;
		this.observacao = observacao;
	}

	/**
	 * Takes the same values minus tanqueCheio, which stays false, and observacao, which stays
	 * null; idAbastecimento stays 0.
	 */
	public AbastecimentoEntity(int fk_idCarro, Date data,
			TipoCombustivelEnum tipoCombustivel, double combustivel,
			double valorLitro, double valorTotal, double kmAtual) {
		super();
		this.fk_idCarro = fk_idCarro;
		this.data = data;
		this.tipoCombustivel = tipoCombustivel;
		this.combustivel = combustivel;
		this.valorLitro = valorLitro;
		this.valorTotal = valorTotal;
		this.kmAtual = kmAtual;
	}

	/**
	 * Same as the seven-argument form plus idAbastecimento. No constructor sets posto, so it can
	 * only be filled by setPosto.
	 */
	public AbastecimentoEntity(int idAbastecimento, int fk_idCarro, Date data,
			TipoCombustivelEnum tipoCombustivel, double combustivel,
			double valorLitro, double valorTotal, double kmAtual) {
		super();
		this.idAbastecimento = idAbastecimento;
		this.fk_idCarro = fk_idCarro;
		this.data = data;
		this.tipoCombustivel = tipoCombustivel;
		this.combustivel = combustivel;
		this.valorLitro = valorLitro;
		this.valorTotal = valorTotal;
		this.kmAtual = kmAtual;
	}

	public double getCombustivel() {
		return combustivel;
	}

	public void setCombustivel(double combustivel) {
		this.combustivel = combustivel;
	}

	public int getIdAbastecimento() {
		return idAbastecimento;
	}

	public void setIdAbastecimento(int idAbastecimento) {
		this.idAbastecimento = idAbastecimento;
	}

	public int getFk_idCarro() {
		return fk_idCarro;
	}

	public void setFk_idCarro(int fk_idCarro) {
		this.fk_idCarro = fk_idCarro;
	}

	public Date getData() {
		return data;
	}

	public void setData(Date data) {
		this.data = data;
	}

	public TipoCombustivelEnum getTipoCombustivel() {
		return tipoCombustivel;
	}

	public void setTipoCombustivel(TipoCombustivelEnum tipoCombustivel) {
		this.tipoCombustivel = tipoCombustivel;
	}

	public double getValorLitro() {
		return valorLitro;
	}

	public void setValorLitro(double valorLitro) {
		this.valorLitro = valorLitro;
	}

	public double getValorTotal() {
		return valorTotal;
	}

	public void setValorTotal(double valorTotal) {
		this.valorTotal = valorTotal;
	}

	public double getKmAtual() {
		return kmAtual;
	}

	public void setKmAtual(double kmAtual) {
		this.kmAtual = kmAtual;
	}

	public boolean isTanqueCheio() {
		return tanqueCheio;
	}

	public void setTanqueCheio(boolean tanqueCheio) {
		this.tanqueCheio = tanqueCheio;
	}

	public String getObservacao() {
		return observacao;
	}

	public void setObservacao(String observacao) {
		this.observacao = observacao;
	}

	public PostoEnum getPosto() {
		return posto;
	}

	public void setPosto(PostoEnum posto) {
		this.posto = posto;
	}

	public double getAutonomiaAtual() {
		return autonomiaAtual;
	}

	public void setAutonomiaAtual(double autonomiaAtual) {
		this.autonomiaAtual = autonomiaAtual;
	}

	public boolean isPrimeiroOuUltimo() {
		return primeiroOuUltimo;
	}

	public void setPrimeiroOuUltimo(boolean primeiroOuUltimo) {
		this.primeiroOuUltimo = primeiroOuUltimo;
	}
	

	

	@Override
	public String toString() {
		// Null data, tipoCombustivel, observacao and posto are dropped together with their label
		// and comma; e.g. with data and posto null the text runs "fk_idCarro=3,
		// tipoCombustivel=..." and ends "autonomiaAtual=0.0]". primeiroOuUltimo is never printed.
		return "AbastecimentoEntity [idAbastecimento=" + idAbastecimento
				+ ", fk_idCarro=" + fk_idCarro + ", "
				+ (data != null ? "data=" + data + ", " : "")
				+ (tipoCombustivel != null ? "tipoCombustivel="
						+ tipoCombustivel + ", " : "") + "combustivel="
				+ combustivel + ", valorLitro=" + valorLitro + ", valorTotal="
				+ valorTotal + ", kmAtual=" + kmAtual + ", tanqueCheio="
				+ tanqueCheio + ", "
				+ (observacao != null ? "observacao=" + observacao + ", " : "")
				+ (posto != null ? "posto=" + posto + ", " : "")
				+ "autonomiaAtual=" + autonomiaAtual + "]";
	}

}
