package br.com.brivalix.sync.manager;

public interface IConstant {
	
	public static final String OPERATION = "operation";
	public static final String CURR_DATETIME = "currentDateTime";
	public static final String TYPE = "type";
	public static final String DATA = "data";
	public static final String RETURNED_HASH = "hash";
	
	/**
	 * Format with the operation name, e.g. "upload" gives ".../api/v1/upload/".
	 */
	public static final String URL_V1 = "https://webadmin.server.example/api/v1/%s/";	
	
}
