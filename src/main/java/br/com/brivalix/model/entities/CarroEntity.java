/*
 * Data holder for one Carro row, tied to a user row through fk_idUsuario, with plate, model, make,
 * engine and a principal flag. The KEY_ constants name the columns and match the @SerializedName
 * texts one for one, so changing either side means changing the other.
 */
package br.com.brivalix.model.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CarroEntity implements Serializable {

	private static final long serialVersionUID = -6178949305458546544L;

	public static final String TABLE = "Carro";

	public static final String KEY_idCarro = "idCarro";
	public static final String KEY_fk_idUsuario = "fk_idUsuario";
	public static final String KEY_placa = "placa";
	public static final String KEY_modelo = "modelo";
	public static final String KEY_marca = "marca";
	public static final String KEY_motor = "motor";
	public static final String KEY_principal = "principal";

	@SerializedName("idCarro")
	private int idCarro;

	@SerializedName("fk_idUsuario")
	private int fk_idUsuario;

	@SerializedName("placa")
	private String placa;

	@SerializedName("modelo")
	private String modelo;

	@SerializedName("marca")
	private String marca;

	@SerializedName("motor")
	private String motor;

	@SerializedName("principal")
	private boolean principal;

	/**
	 * Leaves both ids at 0, every string null and principal false.
	 */
	public CarroEntity() {

	}

	/**
	 * Does not take motor, which stays null and is therefore left out of toString.
	 */
	public CarroEntity(int idCarro, int fk_idUsuario, String placa,
			String modelo, String marca, boolean principal) {
		super();
		this.idCarro = idCarro;
		this.fk_idUsuario = fk_idUsuario;
		this.placa = placa;
		this.modelo = modelo;
		this.marca = marca;
		this.principal = principal;
	}

	/**
	 * Takes no ids, so idCarro and fk_idUsuario stay 0 until their setters run.
	 */
	public CarroEntity(String placa, String modelo, String marca, String motor,
			boolean principal) {
		super();
		this.placa = placa;
		this.modelo = modelo;
		this.marca = marca;
		this.motor = motor;
		this.principal = principal;
	}

	/**
	 * The only constructor that sets every field.
	 */
	public CarroEntity(int idCarro, int fk_idUsuario, String placa,
			String modelo, String marca, String motor, boolean principal) {
		super();
		this.idCarro = idCarro;
		this.fk_idUsuario = fk_idUsuario;
		this.placa = placa;
		this.modelo = modelo;
		this.marca = marca;
		this.motor = motor;
		this.principal = principal;
	}

	public int getIdCarro() {
		return idCarro;
	}

	public void setIdCarro(int idCarro) {
		this.idCarro = idCarro;
	}

	public int getFk_idUsuario() {
		return fk_idUsuario;
	}

	public void setFk_idUsuario(int fk_idUsuario) {
		this.fk_idUsuario = fk_idUsuario;
	}

	public String getPlaca() {
		return placa;
	}

	public void setPlaca(String placa) {
		this.placa = placa;
	}

	public String getModelo() {
		return modelo;
	}

	public void setModelo(String modelo) {
		this.modelo = modelo;
	}

	public String getMarca() {
		return marca;
	}

	public void setMarca(String marca) {
		this.marca = marca;
	}

	public String getMotor() {
		return motor;
	}

	public void setMotor(String motor) {
		this.motor = motor;
	}

	public boolean isPrincipal() {
		return principal;
	}

	public void setPrincipal(boolean principal) {
		this.principal = principal;
	}

	@Override
	public String toString() {
		// Each null string is dropped with its label and comma; e.g. with motor null the text goes
		// "marca=X, principal=true]".
		return "CarroEntity [idCarro=" + idCarro + ", fk_idUsuario="
				+ fk_idUsuario + ", "
				+ (placa != null ? "placa=" + placa + ", " : "")
				+ (modelo != null ? "modelo=" + modelo + ", " : "")
				+ (marca != null ? "marca=" + marca + ", " : "")
				+ (motor != null ? "motor=" + motor + ", " : "")
				+ "principal=" + principal + "]";
	}

}
