package com.ibm.collaboration.realtime.telephony.ui.extension;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Helper class for managing ParticipantDisplayInformation extension points.  Here
 * to facilitate lazy loading. 
 *
 */
public class ParticipantDisplayInformationElement
{

	IConfigurationElement _element;
	ParticipantDisplayInformation _extension;
	
	public ParticipantDisplayInformationElement(IConfigurationElement element)
	{
		_element = element;
	}
	
	public String getId()
	{
		return _element.getAttribute("id");
	}

	/**
	 * Get the extension, creating it if necessary.
	 * 
	 * @return the extension.
	 * @throws CoreException if creation fails.
	 */
	public ParticipantDisplayInformation getExtension() throws CoreException
	{
		// Creates the extension on first use and caches it. A failed creation is not cached, so
		// the next call tries again. This is not synchronized, so concurrent first calls may each
		// create an instance.
		if(_extension == null)
		{
			IConfigurationElement element = _element;
			_extension = (ParticipantDisplayInformation)element.createExecutableExtension("class");  //$NON-NLS-1$ 
		}
		
		return _extension;
	}

}
