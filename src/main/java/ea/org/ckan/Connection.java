package ea.org.ckan;

public final class Connection
{
	private String _url;
	private String _apikey;

	/**
	 * @param url
	 *            The CKAN action API's base address, ending in a slash
	 */
	public Connection(String url)
	{
		_url = url;
	}

	public void setApiKey(String apikey)
	{
		_apikey = apikey;
	}

	public String getUrl()
	{
		return _url;
	}
}
