/*
 * Declares lookups of a dataset or group by name, plus a dataset search by query.
 */
package ea.org.ckan;

import org.ckan.CKANException;
import org.ckan.Dataset;
import org.ckan.Group;
import org.springframework.web.bind.annotation.PathVariable;

public interface CKANService {
	public Dataset getDataset(@PathVariable("name") String name) throws CKANException;
	public Group getGroup(@PathVariable("name") String name) throws CKANException;
	/**
	 * This method is public even without the modifier, like every interface method.
	 */
	Dataset.SearchResults findDatasets(@PathVariable("query") String query) throws CKANException;
}
