package br.com.brivalix.sync.manager;

import android.os.AsyncTask;
import android.util.Log;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * Posts a JSON body to a URL on a background thread and returns the parsed JSON reply.
 */
public class Consulta 
extends AsyncTask<String, Void, JSONObject> 
{
	
	@Override
    protected JSONObject doInBackground(String... params) {
    	JSONObject response = null;
        ResponseHandler<String> responseHandler = new BasicResponseHandler();
    	if (params.length>0){
            try {
                String url  = params[0];
                String json = params[1];
                // Cria o client da requisição
                HttpClient c = new DefaultHttpClient();
                // Cria o método para a requisição utilizando o POST
                HttpPost p = new HttpPost(url);
                // Codifica o body da requisição no formato UTF-8
                StringEntity s = new StringEntity(json ,"UTF-8");
                // Seta o tipo como JSON (application/json)
                s.setContentType("application/json");
                // Seta o JSON na requisição
                p.setEntity(s);
                // Faz o Post
                String responseBody = c.execute(p, responseHandler);
                // Converter resultado para JSON
                response = new JSONObject(responseBody);
            }
            catch (Exception e) {
                Log.e(Consulta.class.getName(), e.getMessage());
            }
    	}
        return response;
    }

}
