/*
 * Declares a call that posts data for a named action and returns text.
 */
package ea.org.ckan;

import org.ckan.CKANException;

public interface CKANPostService {
	public String extra(String action,String auth_token,String post_data) throws CKANException;
	
}
