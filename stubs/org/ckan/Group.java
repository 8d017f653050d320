// Stand-in for the CKAN Java client's Group: only what Client uses and the back end returns.
package org.ckan;

public class Group
{
	public String name;
	public String title;

	public static class Response
	{
		public boolean success;
		public Group result;
	}
}
