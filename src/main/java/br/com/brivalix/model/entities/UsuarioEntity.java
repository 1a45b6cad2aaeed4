/*
 * Holds one row of the table named by TABLE as a serializable object, with @SerializedName keys
 * matching the KEY_ column constants for Gson. Four constructors fill different subsets of the
 * fields; any field a constructor does not take stays null, and idUsuario stays 0 except in the
 * one that takes it. toString prints only the non-null fields and never prints senha itself.
 */
package br.com.brivalix.model.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UsuarioEntity implements Serializable{
	
	public static final String TABLE    		 	= "Usuario"; 
	public static final String KEY_idUsuario	 	= "idUsuario";	
	public static final String KEY_login 			= "login"; 
	public static final String KEY_senha 			= "senha"; 
	public static final String KEY_email             	= "email";
	public static final String KEY_cpf    			= "cpf";
	public static final String KEY_uf        		= "uf";
	public static final String KEY_cidade       	= "cidade"; 
	public static final String KEY_hash       	= "hash";
	
	private static final long serialVersionUID = 7223116675409692469L;
	
	@SerializedName("idUsuario")
	private  int                 idUsuario;	
	   
	@SerializedName("login")
	private  String              login;
	
	/**
	 * Gson writes this under "senha" like any other field and getSenha returns it as stored; only
	 * toString masks it.
	 */
	@SerializedName("senha")
	private  String              senha;	
	
	@SerializedName("email")
	private  String              email;
	
	@SerializedName("cpf")
	private  String              cpf;
	
	@SerializedName("uf")
	private  String              uf;
	
	@SerializedName("cidade")
	private  String              cidade;
	
	public UsuarioEntity(){ }	
	
	
	/**
	 * Takes every field except idUsuario, which stays 0 until setIdUsuario is called.
	 */
	public  UsuarioEntity (final String login, final String senha, 
			 final String email, final String cpf, final String uf, final String cidade) {
			 
			this.login 		= login;
			this.senha  	= senha;
			this.email      = email;
			this.cpf        = cpf;
			this.uf         = uf;
			this.cidade     = cidade;
	}	
	
	public UsuarioEntity (final int idUsuario, 
			final String login, final String senha, final String email, final String cpf, final String uf, final String cidade) {
	
			this.idUsuario  = idUsuario;
			this.login 		= login;
			this.senha  	= senha;
			this.email      = email;
			this.cpf        = cpf;
			this.uf        	= uf;
			this.cidade     = cidade;	
	}
	
	/**
	 * Sets only login, senha and email, so cpf, uf and cidade stay null and toString leaves them
	 * out.
	 */
	public UsuarioEntity (final String login, final String senha,  final String email) {
		
		this.login 		= login;
		this.senha  	= senha;
		this.email      = email;	
	}
	
	/**
	 * The city argument is stored in cidade, and cpf stays null because this constructor has no
	 * parameter for it.
	 */
	public UsuarioEntity (final String login, final String senha, 
			final String email, final String uf, final String city) {
	
		this.login 		= login;
		this.senha  	= senha;
		this.email      = email;
		this.uf         = uf;
		this.cidade     = city;
	}
	
	
	public int getIdUsuario() {
		return idUsuario;
	}
	
	public void setIdUsuario(int idUsuario) {
		this.idUsuario = idUsuario;
	}
	public String getLogin() {
		return login;
	}
	public void setLogin(String login) {
		this.login = login;
	}
	public String getSenha() {
		return senha;
	}
	public void setSenha(String senha) {
		this.senha = senha;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getCpf() {
		return cpf;
	}
	public void setCpf(String cpf) {
		this.cpf = cpf;
	}
	public String getUF() {
		return uf;
	}
	public void setUF(String uf) {
		this.uf = uf;
	}
	public String getCidade() {
		return cidade;
	}
	public void setCidade(String cidade) {
		this.cidade = cidade;
	}
	
	

	/**
	 * Each null field is left out along with its separator. cpf is last and has no trailing comma.
	 * The password is masked, so a logged user does not show it.
	 */
	@Override
	public String toString() {
		// Prints uf and cidade before cpf, and with id 5, login "u1" and every other field null
		// the result is "UsuarioEntity [idUsuario=5, login=u1, ]" because the separator after each
		// printed field is kept.
		return "UsuarioEntity [idUsuario=" + idUsuario + ", "
				+ (login != null ? "login=" + login + ", " : "")
				+ (senha != null ? "senha=****, " : "")
				+ (email != null ? "email=" + email + ", " : "")
				+ (uf != null ? "uf=" + uf + ", " : "")
				+ (cidade != null ? "cidade=" + cidade + ", " : "")
				+ (cpf != null ? "cpf=" + cpf : "") + "]";
	}
	   
	
}
