package br.com.brivalix.model.entities;

/**
 * A row of the general report, named by its tipo (COMBUSTÍVEL, an expense type or TOTAL).
 */
public class RelatorioEntity extends RelatorioGeralEntity {

	private static final long serialVersionUID = -2417003390915238361L;

	private String tipo;

	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

}
