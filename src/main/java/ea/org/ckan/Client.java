package ea.org.ckan;

import com.google.gson.Gson;

import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.ckan.CKANException;
import org.ckan.Dataset;
import org.ckan.Group;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatusCode;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.client.DefaultResponseErrorHandler;
import org.springframework.web.client.RestTemplate;

@RestController
public final class Client implements CKANService, CKANPostService
{
	final static boolean MONITOR = true;
	private static final Logger logger = LoggerFactory.getLogger(Client.class);

	private Connection _connection = null;
	private RestTemplate restTemplate;
	private HttpHeaders headers;
		
	/**
	 * Creates a client on top of the given Connection and sets its API key
	 * 
	 * @param connection
	 *            The connection to the CKAN site
	 * @param apikey
	 *            The API key to use in calls
	 * @see Connection
	 */
	public Client(Connection connection,String apikey)
	{
		_connection = connection;
		_connection.setApiKey(apikey);				
		restTemplate = new RestTemplate(); 
		// CKAN answers its errors with a 4xx status and a JSON body, left to HandleError
		restTemplate.setErrorHandler(new DefaultResponseErrorHandler() {
			@Override
			protected boolean hasError(HttpStatusCode statusCode) { return statusCode.is5xxServerError(); }
		});
	}

	/**
	 * Builds an object of the requested type from a JSON string
	 * 
	 * @param cls
	 *            The type of return object required
	 * @param data
	 *            Previously retrieved JSON string
	 * @return the object built from the JSON string
	 */
	protected <T> T LoadClass(Class<T> cls, String data)
	{
		Gson gson = new Gson();
		return gson.fromJson(data, cls);		
	}
		
	/**
	 * Extracts the Error element from the given JSON string and throws a
	 * CKANException with the appropriate message and errors for the action
	 * specified
	 * 
	 * @param json
	 *            The JSON string previously retrieved from the CKAN site
	 * @param action
	 *            A string representing the action being performed on the CKAN
	 *            site for which the error is being raised
	 * @throws CKANException
	 */	
	private void HandleError(String json, String action) throws CKANException
	{
		CKANException exception = new CKANException("Errors occured performing: " + action);
		HashMap hm = LoadClass(HashMap.class, json);
		Map<String, Object> error = (Map<String, Object>) hm.get("error");
		for (Map.Entry<String, Object> entry : error.entrySet())
		{
			// Don't return the error type in the CKAN response
			if (!entry.getKey().startsWith("_"))
				exception.addError(entry.getValue() + " - " + entry.getKey());
		}
		throw exception;
	}
	
	@GetMapping("/dataset/{name}")
	public Dataset getDataset(@PathVariable("name") String name) throws CKANException{
		
		logger.info("Start getDataset. ID=" + name);				
		headers = new HttpHeaders();
		headers.set("Accept", "application/json;charset=utf-8");		
		HttpEntity<String> entity = new HttpEntity<String>("parameters",headers);
		
		ResponseEntity<String> ret = this.restTemplate.exchange(URI.create(_connection.getUrl()+"package_show?id="+URLEncoder.encode(name, StandardCharsets.UTF_8)), HttpMethod.GET, entity, String.class);						
		String returned_json = ret.getBody();
		
		//check if the request was successful
		//If not, extract the error and thrown an exception
		Dataset.Response r = LoadClass(Dataset.Response.class, returned_json);
		if (!r.success)
			HandleError(returned_json, "getDataset");
		
		return r.result;		
	}
	
	@GetMapping("/group/{name}")
	public Group getGroup(@PathVariable("name") String name) throws CKANException{
		
		logger.info("Start getGroup. ID=" + name);				
		
		headers = new HttpHeaders();
		headers.setAccept(Arrays.asList(MediaType.APPLICATION_JSON));
		HttpEntity<String> entity = new HttpEntity<String>("parameters",headers);
		
		ResponseEntity<String> ret = this.restTemplate.exchange(URI.create(_connection.getUrl()+"group_show?id="+URLEncoder.encode(name, StandardCharsets.UTF_8)), HttpMethod.GET, entity, String.class);				
		String returned_json = ret.getBody();
		
		//check if the request was successful
		//If not, extract the error and thrown an exception
		Group.Response r = LoadClass(Group.Response.class, returned_json);
		if (!r.success)
			HandleError(returned_json, "getGroup");
		
		return r.result;		
	}
	
	@GetMapping("/search/{query}")
	public Dataset.SearchResults findDatasets(@PathVariable("query") String query) throws CKANException{
		
		logger.info("Start findDataset. q=" + query);
		
		headers = new HttpHeaders();
		headers.setAccept(Arrays.asList(MediaType.APPLICATION_JSON));
		HttpEntity<String> entity = new HttpEntity<String>("parameters",headers);
		
		ResponseEntity<String> ret = this.restTemplate.exchange(URI.create(this._connection.getUrl()+"package_search?q="+URLEncoder.encode(query, StandardCharsets.UTF_8)), HttpMethod.GET, entity, String.class);		
		String returned_json = ret.getBody();
		
		//check if the request was successful
		//If not, extract the error and thrown an exception
		Dataset.SearchResponse sr = LoadClass(Dataset.SearchResponse.class,returned_json);
		if (!sr.success){
			HandleError(returned_json, "findDatasets");
		}
		
		return sr.result;
	}

	@Override
	@PostMapping(value = "/action/{action}", produces = MediaType.APPLICATION_JSON_VALUE)
	public String extra(@PathVariable("action") String action,@RequestHeader("Authorization") String auth_token,@RequestBody String post_data) throws CKANException {
		
		logger.info("Start " + action + ". data=" + post_data);
		headers = new HttpHeaders();
		headers.set("Content-Type", "application/json;charset=utf-8");		
		headers.set("Accept", "application/json;charset=utf-8");
		headers.add("Authorization", auth_token);
		HttpEntity<String> request = new HttpEntity<String>(post_data, headers);
		
		ResponseEntity<String> ret = this.restTemplate.exchange(this._connection.getUrl()+action, HttpMethod.POST, request, String.class);						
		return ret.getBody();
	}

}
