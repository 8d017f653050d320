/*
 * Runs the Spring application on a random port against a Python back end started from
 * stubs/ckan.py on port 5000. Records are created by posting raw JSON to /action/{name}, then read
 * back through /dataset, /group and /search, or through the Client bean directly. Each test
 * creates its own records under distinct names.
 */
package ea.org.ckan;

import static org.junit.jupiter.api.Assertions.*;

import java.net.Socket;

import org.ckan.CKANException;
import org.ckan.Dataset;
import org.ckan.Group;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class ApplicationTest
{
	private static Process ckan;

	@Autowired
	private TestRestTemplate rest;

	@Autowired
	private Client client;

	@BeforeAll
	static void startCkan() throws Exception
	{
		// inheritIO sends the script's output to the test console.
		ckan = new ProcessBuilder("python3", "stubs/ckan.py").inheritIO().start();
		// Polls up to 50 times, 100 ms apart (about five seconds); if the port never opens, the
		// method returns anyway.
		for (int i = 0; i < 50; i++)
		{
			try (Socket socket = new Socket("localhost", 5000))
			{
				// A successful connect means the server is listening.
				return;
			}
			catch (Exception e)
			{
				Thread.sleep(100);
			}
		}
	}

	@AfterAll
	static void stopCkan()
	{
		ckan.destroy();
	}

	private String post(String action, String json)
	{
		HttpHeaders headers = new HttpHeaders();
		// The app receives the token in the Authorization header.
		headers.set("Authorization", "test-token");
		headers.set("Content-Type", "application/json");
		// The relative path resolves against the random port.
		return rest.postForObject("/action/" + action, new HttpEntity<String>(json, headers), String.class);
	}

	@Test
	void postsActionAndHandsBackCkanAnswer()
	{
		String answer = post("package_create", "{\"name\":\"test-posted\",\"title\":\"Test posted\"}");
		// The body is compared as text, so the spacing after the colon must match the back end's
		// output.
		assertTrue(answer.contains("\"success\": true") && answer.contains("test-posted"), answer);
	}

	@Test
	void showsDataset()
	{
		post("package_create", "{\"name\":\"test-rivers\",\"title\":\"Test rivers\"}");
		assertEquals("Test rivers", rest.getForObject("/dataset/test-rivers", Dataset.class).title);
	}

	@Test
	void showsGroup()
	{
		post("group_create", "{\"name\":\"test-water\",\"title\":\"Test water\"}");
		assertEquals("Test water", rest.getForObject("/group/test-water", Group.class).title);
	}

	@Test
	void searchesDatasets()
	{
		post("package_create", "{\"name\":\"test-lakes\",\"title\":\"Testfound lakes\"}");
		post("package_create", "{\"name\":\"test-seas\",\"title\":\"Testfound seas\"}");
		// The lowercase query must match the capitalised titles.
		assertEquals(2, rest.getForObject("/search/testfound", Dataset.SearchResults.class).count);
		post("package_create", "{\"name\":\"test-rd\",\"title\":\"Testamp R&D\"}");
		post("package_create", "{\"name\":\"test-roads\",\"title\":\"Testamp roads\"}");
		// The space and "&" must reach the back end as one query, so "Testamp roads" is left out.
		assertEquals(1, rest.getForObject("/search/testamp r&d", Dataset.SearchResults.class).count);
	}

	@Test
	void missingDatasetThrowsCkanErrors()
	{
		// Calls the Client bean directly, without going through HTTP.
		CKANException e = assertThrows(CKANException.class, () -> client.getDataset("test-missing"));
		assertTrue(e.getMessage().contains("Not found - message"), e.getMessage());
		// The message must carry the back end's error text but not its "__type" key.
		assertFalse(e.getMessage().contains("__type"), e.getMessage());
	}
}
