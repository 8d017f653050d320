// Stand-in for the CKAN Java client's exception: only what Client uses.
package org.ckan;

import java.util.ArrayList;
import java.util.List;

public class CKANException extends Exception
{
	private List<String> _errors = new ArrayList<String>();

	public CKANException(String message)
	{
		super(message);
	}

	public void addError(String error)
	{
		_errors.add(error);
	}

	@Override
	public String getMessage()
	{
		return super.getMessage() + " " + _errors;
	}
}
