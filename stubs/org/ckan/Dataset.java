// Stand-in for the CKAN Java client's Dataset: only what Client uses and the back end returns.
package org.ckan;

import java.util.List;

public class Dataset
{
	public String name;
	public String title;

	public static class Response
	{
		public boolean success;
		public Dataset result;
	}

	public static class SearchResponse
	{
		public boolean success;
		public SearchResults result;
	}

	public static class SearchResults
	{
		public int count;
		public List<Dataset> results;
	}
}
