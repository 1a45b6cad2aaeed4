package br.com.brivalix.sync.manager;

public interface IConstant {
	
	public static final String OPERATION = "operation";
	public static final String CURR_DATETIME = "currentDateTime";
	public static final String TYPE = "type";
	public static final String DATA = "data";
	public static final String RETURNED_HASH = "hash";
	
	/**
	 * Format with the operation name, e.g. "upload" gives ".../api/v1/upload/". The system
	 * property kr.url points the app at another server.
	 */
	public static final String URL_V1 = System.getProperty("kr.url", "https://webadmin.server.example/api/v1/%s/");	
	
}
