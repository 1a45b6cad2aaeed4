/*
 * Data holder for one Despesa row, tied to a car row through fk_idCarro. It holds an amount, a
 * date, an odometer reading, a note, a place of service and a TipoDespesaEnum. Each KEY_ constant
 * equals the @SerializedName on its field, so column and JSON names stay aligned only while both
 * are edited together.
 */
package br.com.brivalix.model.entities;

import br.com.brivalix.model.entities.enums.TipoDespesaEnum;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class DespesaEntity implements Serializable {

	private static final long serialVersionUID = -3433410607803779784L;

	public static final String TABLE = "Despesa";

	public static final String KEY_idDespesa = "idDespesa";
	public static final String KEY_fk_idCarro = "fk_idCarro";
	public static final String KEY_tipoDespesa = "tipoDespesa";
	public static final String KEY_valor = "valor";
	public static final String KEY_data = "data";
	public static final String KEY_kmAtual = "kmAtual";
	public static final String KEY_observacao = "observacao";
	public static final String KEY_localServico = "localServico";

	@SerializedName("idDespesa")
	private int idDespesa;

	@SerializedName("fk_idCarro")
	private int fk_idCarro;

	@SerializedName("data")
	private Date data;

	@SerializedName("valor")
	private double valor;

	@SerializedName("kmAtual")
	private double kmAtual;

	@SerializedName("observacao")
	private String observacao;

	@SerializedName("localServico")
	private String localServico;

	@SerializedName("tipoDespesa")
	private TipoDespesaEnum tipoDespesa;

	/**
	 * Leaves both ids at 0, numbers at 0.0 and every object null.
	 */
	public DespesaEntity() {

	}

	/**
	 * Omits idDespesa and localServico, which stay 0 and null; localServico can then be filled
	 * only through its setter.
	 */
	public DespesaEntity(int fk_idCarro, Date data, double valor,
			double kmAtual, String observacao, TipoDespesaEnum tipoDespesa) {
		super();
		this.fk_idCarro = fk_idCarro;
		this.data = data;
		this.valor = valor;
		this.kmAtual = kmAtual;
		this.observacao = observacao;
		this.tipoDespesa = tipoDespesa;
	}

	/**
	 * The only constructor that sets every field, idDespesa and localServico included.
	 */
	public DespesaEntity(int idDespesa, int fk_idCarro, Date data,
			double valor, double kmAtual, String observacao,
			String localServico, TipoDespesaEnum tipoDespesa) {
		super();
		this.idDespesa = idDespesa;
		this.fk_idCarro = fk_idCarro;
		this.data = data;
		this.valor = valor;
		this.kmAtual = kmAtual;
		this.observacao = observacao;
		this.localServico = localServico;
		this.tipoDespesa = tipoDespesa;
	}

	public int getIdDespesa() {
		return idDespesa;
	}

	public void setIdDespesa(int idDespesa) {
		this.idDespesa = idDespesa;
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

	public double getValor() {
		return valor;
	}

	public void setValor(double valor) {
		this.valor = valor;
	}

	public double getKmAtual() {
		return kmAtual;
	}

	public void setKmAtual(double kmAtual) {
		this.kmAtual = kmAtual;
	}

	public String getObservacao() {
		return observacao;
	}

	public void setObservacao(String observacao) {
		this.observacao = observacao;
	}

	public String getLocalServico() {
		return localServico;
	}

	public void setLocalServico(String localServico) {
		this.localServico = localServico;
	}

	public TipoDespesaEnum getTipoDespesa() {
		return tipoDespesa;
	}

	public void setTipoDespesa(TipoDespesaEnum tipoDespesa) {
		this.tipoDespesa = tipoDespesa;
	}

	@Override
	public String toString() {
		// Each null object is skipped with its label; tipoDespesa prints last with no trailing
		// comma, so with it null and localServico set the text ends "localServico=X, ]".
		return "DespesaEntity [idDespesa=" + idDespesa + ", fk_idCarro="
				+ fk_idCarro + ", "
				+ (data != null ? "data=" + data + ", " : "") + "valor="
				+ valor + ", kmAtual=" + kmAtual + ", "
				+ (observacao != null ? "observacao=" + observacao + ", " : "")
				+ (localServico != null ? "localServico=" + localServico + ", "
						: "")
				+ (tipoDespesa != null ? "tipoDespesa=" + tipoDespesa : "")
				+ "]";
	}

}
