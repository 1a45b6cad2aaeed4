/*
 * Holds one row of the table named by TABLE (an id plus telefone, descricao and observacao
 * strings) as a serializable object whose @SerializedName keys match the KEY_ column constants.
 * One constructor takes an id and one does not, and toString renders the fields for logging.
 */
package br.com.brivalix.model.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TelefoneEntity implements Serializable{
	
	public static final String TABLE    		 	= "Telefone"; 
	public static final String KEY_idTelefone	 	= "idTelefone";	   	
	public static final String KEY_telefone        	= "telefone";
	public static final String KEY_descricao    	= "descricao";
	public static final String KEY_observacao 		= "observacao"; 
	
	
	private static final long serialVersionUID = -3433406078037797824L;
	
	@SerializedName("idTelefone")
	private  int                 idTelefone;	
	   
	@SerializedName("observacao")
	private  String              observacao;
	
	@SerializedName("descricao")
	private  String              descricao;
	
	@SerializedName("telefone")
	private  String  telefone;
	
	public TelefoneEntity(){ }	
	
	/**
	 * Arguments come in the order telefone, descricao, observacao, and idTelefone stays 0 until
	 * setIdTelefone is called.
	 */
	public  TelefoneEntity (final String telefone, final String descricao, 	final String observacao) {
			 
			this.observacao = observacao;
			this.descricao  = descricao;
			this.telefone  = telefone;
	}	
	
	public TelefoneEntity( final int idTelefone,				 	           
			final String telefone,
			final String descricao,
			final String observacao	) {
	
			this.idTelefone = idTelefone;		
			this.observacao = observacao;
			this.descricao  = descricao;
			this.telefone  = telefone;
	}	
	
	public int getIdTelefone() {
		return idTelefone;
	}
	
	public void setIdTelefone(int idTelefone) {
		this.idTelefone = idTelefone;
	}
	public void setTelefone(String telefone) {
		this.telefone = telefone;
	}
	
	public String getTelefone() {
		return telefone;
	}
	public String getObservacao() {
		return observacao;
	}
	public void setObservacao(String observacao) {
		this.observacao = observacao;
	}
	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}
	

	@Override
	public String toString() {
		// Null fields drop their labelled part but keep the comma after it, so id 3 with telefone
		// "123" and the rest null prints "TelefoneEntity [idTelefone=3,Telefone=123,,]".
		return "TelefoneEntity [idTelefone=" + idTelefone + "," 
				+ (telefone != null ? "Telefone=" + telefone :"") + ","
				+ (descricao != null ? "Descricao=" + descricao : "") + "," 
				+ (observacao != null ? "observacao=" + observacao + ", " : "")
				+ "]";
	}
	
}
