/*
 * Starts the Spring application and registers one Client bean, built from the ckan.url and
 * ckan.apikey properties, for the rest of the program to use.
 */
package ea.org.ckan;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;

@SpringBootApplication
public class Application
{
	public static void main(String[] args)
	{
		SpringApplication.run(Application.class, args);
	}

	@Bean
	public Client client(@Value("${ckan.url}") String url, @Value("${ckan.apikey}") String apikey)
	{
		// The Connection gets only the base URL, which must end in a slash; the API key is handed
		// to the Client separately.
		return new Client(new Connection(url), apikey);
	}
}
