/*
 * Pairs an int id with a JSONObject payload for the table named by TABLE, with KEY_ constants for
 * its two columns.
 */
package br.com.brivalix.model.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.json.JSONObject;

public class SyncEntity implements Serializable {
	
	public static final String TABLE   = "Sync"; 
	public static final String KEY_idSync	     = "idSync";	
	public static final String KEY_json 			     = "json"; 
	
	private static final long serialVersionUID = -3433410607803779784L;
	
	@SerializedName("idSync")
	private  int                 idSync;	
	   
	@SerializedName("json")
	private  JSONObject json;
	

	public SyncEntity(){ }	

	public SyncEntity(final int idSync, final JSONObject json) {
		this.idSync = idSync;
		this.json = json;
	}

	/**
	 * idSync stays 0 here until setIdSync assigns it.
	 */
	public SyncEntity(final JSONObject json) {
		this.json = json;
	}

	public int getIdSync() {
		return idSync;
	}

	public void setIdSync(int idSync) {
		this.idSync = idSync;
	}

	public JSONObject getJson() {
		return json;
	}

	public void setJson(JSONObject json) {
		this.json = json;
	}


	@Override
	public String toString() {
		return "SyncEntity [idSync=" + idSync + ", json=" + json + "]";
	}

	
	
	
}
