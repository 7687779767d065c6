/*
 * Finds listener classes contributed to an extension point and drives their lifecycle for one
 * browser. A single lazily created InternalRegistry, shared by all instances, holds one descriptor
 * per contributed element and adds or removes descriptors as registry change events arrive. Each
 * open creates a fresh listener from every descriptor, calls init then open, and keeps the ones
 * that were created, and close then calls close on those kept listeners. A descriptor whose class
 * cannot be created is marked failed and skipped from then on.
 */
package com.ibm.workplace.noteswc.browser;

import com.ibm.workplace.noteswc.NoteswcPlugin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionDelta;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IRegistryChangeEvent;
import org.eclipse.core.runtime.IRegistryChangeListener;
import org.eclipse.core.runtime.Platform;

/**
 * This class looks through the extension registry to find 
 * classes for use with listener extensions and instantiates
 * them
 */
class NotesEmailRegistry
{
	private static final String EXTENSION_ID = "com.ibm.notes.client.mimeListener";
	private NotesEmailBrowser browser;
	/**
	 * Set by open and walked by close, so open has to run before close on the same instance.
	 */
	private List opened;
	
	private static InternalRegistry registry;
	/**
	 * Synchronized so concurrent first calls create a single registry, which reads the extension
	 * registry and subscribes to its changes.
	 */
	private static synchronized InternalRegistry getRegistry()
	{
		if(registry == null)
		{
			registry = new InternalRegistry();
		}
		return registry;
	}
	
	protected NotesEmailRegistry(NotesEmailBrowser browser)
	{
		this.browser = browser;
	}
	
	/**
	 * Each call replaces the previous list with newly created listeners, so earlier ones are no
	 * longer closed through this object.
	 */
	public synchronized void open()
	{
		opened = getRegistry().open(browser);
	}
	
	public void close()
	{
		for(Iterator itr = opened.iterator(); itr.hasNext();)
		{
			((NotesEmailListener)itr.next()).close();
		}
	}
	    
    //internal registry implementation
	private static class InternalRegistry
	{
		private List listeners;
		
		private InternalRegistry()
		{
			listeners = new ArrayList();
			IExtensionRegistry registry = Platform.getExtensionRegistry();
			// Subscribes before reading the current elements, so contributions that change later
			// reach buildRegistry through RegistryListener.
			registry.addRegistryChangeListener(new RegistryListener(),NoteswcPlugin.PLUGIN_ID);
			IConfigurationElement[] elements = registry.getConfigurationElementsFor(EXTENSION_ID);
			buildRegistry(elements, true);
		}
		
		/**
		 * Removal depends on MimeDescriptor.equals comparing class names. Adding the same class
		 * twice keeps two entries, and one removal takes out only the first.
		 */
		private void buildRegistry(IConfigurationElement[] elements, boolean newItem)
		{
			for(int i=0; i<elements.length; i++)
			{
				MimeDescriptor desc = new MimeDescriptor(elements[i]);
				if(newItem)
					listeners.add(desc);
				else
					listeners.remove(desc);
			}
		}
		
		/**
		 * Descriptors that yield no listener are left out, so the list can be shorter than the
		 * descriptor list.
		 */
		public List open(NotesEmailBrowser browser)
		{
			List list = new ArrayList();
			for(Iterator itr = listeners.iterator(); itr.hasNext();)
			{
				MimeDescriptor mime = (MimeDescriptor)itr.next();
				NotesEmailListener eml = mime.open(browser);
				if(eml != null)
					list.add(eml);
			}
			
			return list;
		}
	}
	
	//internal class for storing info about mime
	private static class MimeDescriptor
	{
		private IConfigurationElement configElement;
		private static final String ATT_CLASS = "class";
		/**
		 * Once set it stays set, and getEML returns null without retrying.
		 */
		private boolean failed;
		private String id;
		
		public MimeDescriptor(IConfigurationElement configElement)
		{
			this.configElement = configElement;
			failed = false;
			id = configElement.getAttribute(ATT_CLASS);
		}
		
		/**
		 * Creates a new listener instance on every call; any Throwable, including class loading
		 * errors, marks the descriptor failed.
		 */
		public synchronized NotesEmailListener getEML()
		{
			try
			{
				if(failed)
					return null;
				NotesEmailListener eml = (NotesEmailListener)configElement.createExecutableExtension(ATT_CLASS);

				return eml;
			}
			catch(Throwable t)
			{
				failed = true;
				return null;
			}
		}
		
		/**
		 * Calls init before open so each listener has the browser before it opens.
		 */
		public NotesEmailListener open(NotesEmailBrowser browser)
		{
			NotesEmailListener eml = getEML();
			if(eml != null)
			{
				eml.init(browser);
				eml.open();
			}
			return eml;
		}
		
		@Override
		public boolean equals(Object other)
		{
			if(other instanceof MimeDescriptor)
			{
				return id.equals(((MimeDescriptor)other).id);
			}
			return false;
		}
	}
	
	private static class RegistryListener implements IRegistryChangeListener
	{
		private static final String EXT_POINT = "mimeListener";
		
		public void registryChanged(IRegistryChangeEvent event)
		{
			// Every delta kind other than ADDED is handled as a removal of the extension's
			// elements.
			IExtensionDelta[] deltas = event.getExtensionDeltas(NoteswcPlugin.PLUGIN_ID, EXT_POINT);
			
			for(int i=0; i<deltas.length; i++)
			{
				if(deltas[i].getKind() == IExtensionDelta.ADDED)
				{
					IExtension ext = deltas[i].getExtension();
					IConfigurationElement[] elements = ext.getConfigurationElements();
					NotesEmailRegistry.getRegistry().buildRegistry(elements, true);
				}
				else
				{
					IExtension ext = deltas[i].getExtension();
					IConfigurationElement[] elements = ext.getConfigurationElements();
					NotesEmailRegistry.getRegistry().buildRegistry(elements, false);
				}
			}
		}
	}
}
