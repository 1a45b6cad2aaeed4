/*
 * Holds one row of the table named by TABLE as a serializable object, with each KEY_ constant
 * naming a column and each @SerializedName giving Gson the same key. The three constructors fill
 * different subsets of fields: two leave idLembrete at 0, and the shorter of those delegates to
 * the longer one with visualizado fixed at 0. The int flag visualizado is read back as a boolean
 * through foiVisulizado, and toString prints the fields for logging.
 */
package br.com.brivalix.model.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class LembreteEntity implements Serializable{
	
	public static final String TABLE    		 	    = "Lembrete"; 
	public static final String KEY_idLembrete	 	    = "idLembrete";	
	public static final String KEY_data 			    = "data"; 
	public static final String KEY_observacao 			= "observacao"; 
	public static final String KEY_fk_idCarro 			= "fk_idCarro"; 
	public static final String KEY_km             		= "km";
	public static final String KEY_descricao    		= "descricao";
	public static final String KEY_visualizado        	= "visualizado";
	public static final String KEY_tipoLembrete        	= "tipoLembrete";
	
	
	private static final long serialVersionUID = -3433410607803779784L;
	
	@SerializedName("idLembrete")
	private  int                 idLembrete;	
	
	@SerializedName("fk_idCarro")
	private  int                 fk_idCarro;
	   
	@SerializedName("data")
	private  Date                data;	
	
	@SerializedName("observacao")
	private  String              observacao;
	
	@SerializedName("descricao")
	private  String              descricao;
	
	/**
	 * Kept as an int flag rather than a boolean, and foiVisulizado treats only 1 as true, so 0, 2
	 * or -1 all read as not seen.
	 */
	@SerializedName("visualizado")
	private int                  visualizado;
	
	/**
	 * Stored as a String, so getKM hands back the text unparsed and no numeric range is enforced
	 * here.
	 */
	@SerializedName("km")
	private String               km;
	
	@SerializedName("tipoLembrete")
	private int               tipoLembrete;
	
	/**
	 * Leaves every int at 0 and every reference null, which gives Gson or a setter-based loader an
	 * empty object to fill.
	 */
	public LembreteEntity(){ }
	
	/**
	 * idLembrete is not a parameter, so it stays 0 until setIdLembrete is called.
	 */
	public LembreteEntity (
			                final int fk_idCarro,			                 
			                final Date data,
			                final String km,
			                final String descricao,
			                final String observacao	,
			                final int visualizado,
			                final int tipoLembrete) {
		
			this.fk_idCarro   = fk_idCarro;			
			this.data         = data;
			this.observacao   = observacao;
			this.descricao    = descricao;
		    this.visualizado  = visualizado;
		    this.tipoLembrete = tipoLembrete;
		    this.km           = km;
	}
	
	public LembreteEntity (
							final int fk_idCarro,			                 
			                final Date data,
			                final String km,
			                final String descricao,
			                final String observacao,
			                final int tipoLembrete){
		
		// Passes 0 for visualizado, so a record built this way starts with foiVisulizado returning
		// false.
		this(fk_idCarro,  data,  km, descricao,  observacao,  0, tipoLembrete);
	}	
	
	/**
	 * Unlike the two constructors above, observacao comes before descricao here, so callers
	 * switching between them must swap those two arguments.
	 */
	public LembreteEntity(final int idLembrete, 
						final int fk_idCarro,			                 
			            final Date data,
			            final String km,
			            final String observacao,
			            final String descricao,
			            final int visualizado,
			            final int tipoLembrete) {
		
			this.idLembrete = idLembrete;
			this.fk_idCarro = fk_idCarro;			
			this.data       = data;
			this.observacao = observacao;
			this.descricao  = descricao;
		    this.visualizado = visualizado;
		    this.km         = km;
		    this.tipoLembrete = tipoLembrete;
	}
	
	
	
	public int getIdLembrete() {
		return idLembrete;
	}
	public void setIdLembrete(int idLembrete) {
		this.idLembrete = idLembrete;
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
	public int getVisualizado() {
		return visualizado;
	}
	
	public void setVisualizado(int visualizado) {
		this.visualizado = visualizado;
	}
	public String getObservacao() {
		return observacao;
	}
	public void setObservacao(String observacao) {
		this.observacao = observacao;
	}

	public String getKM() {
		return km;
	}


	public void setKM(String km) {
		this.km = km;
	}
	

	public int getTipoLembrete() {
		return tipoLembrete;
	}
	public void setTipoLembrete(int tipoLembrete) {
		this.tipoLembrete = tipoLembrete;
	}
	public String getDescricao() {
		return descricao;
	}
	
	public boolean foiVisulizado(){
		return this.getVisualizado() == 1 ? true : false;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}
	
	@Override
	public String toString() {
		// tipoLembrete and visualizado are printed without labels, and when data, observacao or
		// descricao is null only its labelled part is dropped while the separator after it is
		// still printed.
		return "LembreteEntity [idLembrete=" + idLembrete + ", fk_idCarro="
				+ fk_idCarro + ", "
				+ tipoLembrete 
				+ ", " 
				+ (data != null ? "data=" + data + ", " : "") + ", "
				+ (observacao != null ? "observacao=" + observacao + ", " : "") + "," 
				+ (descricao != null ? "Descricao=" + descricao : "") + "," 
				+ visualizado + "]";
	}
	
	
}
