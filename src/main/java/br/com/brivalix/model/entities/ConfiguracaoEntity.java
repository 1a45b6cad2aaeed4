/*
 * Holds one key/value pair, chave and valor, owned by a user row through fk_idUsuario. The column
 * names in the KEY_ constants match the @SerializedName texts.
 */
package br.com.brivalix.model.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ConfiguracaoEntity implements Serializable {

	public static final String TABLE = "Configuracao";

	public static final String KEY_idConfiguracao = "idConfiguracao";
	public static final String KEY_fk_idUsuario = "fk_idUsuario";
	public static final String KEY_chave = "chave";
	public static final String KEY_valor = "valor";

	private static final long serialVersionUID = 6072071827451851975L;

	@SerializedName("idConfiguracao")
	private int idConfiguracao;

	@SerializedName("fk_idUsuario")
	private int fk_idUsuario;

	@SerializedName("chave")
	private String chave;

	@SerializedName("valor")
	private String valor;

	/**
	 * The only constructor, so every instance is built with all four values; there is no
	 * no-argument form.
	 */
	public ConfiguracaoEntity(int idConfiguracao, int fk_idUsuario,
			String chave, String valor) {
		super();
		this.idConfiguracao = idConfiguracao;
		this.fk_idUsuario = fk_idUsuario;
		this.chave = chave;
		this.valor = valor;
	}

	public int getIdConfiguracao() {
		return idConfiguracao;
	}

	public void setIdConfiguracao(int idConfiguracao) {
		this.idConfiguracao = idConfiguracao;
	}

	public int getFk_idUsuario() {
		return fk_idUsuario;
	}

	public void setFk_idUsuario(int fk_idUsuario) {
		this.fk_idUsuario = fk_idUsuario;
	}

	public String getChave() {
		return chave;
	}

	public void setChave(String chave) {
		this.chave = chave;
	}

	public String getValor() {
		return valor;
	}

	public void setValor(String valor) {
		this.valor = valor;
	}

	@Override
	public String toString() {
		// valor, when present, has no trailing comma. When valor is null and chave is set, the
		// text ends with a comma and space before the bracket, e.g. "chave=tema, ]".
		return "ConfiguracaoEntity [idConfiguracao=" + idConfiguracao
				+ ", fk_idUsuario=" + fk_idUsuario + ", "
				+ (chave != null ? "chave=" + chave + ", " : "")
				+ (valor != null ? "valor=" + valor : "") + "]";
	}

}
