package com.ibm.rtccore;

import com.ibm.rtccore.event.RtcControllerEvent;
import com.ibm.rtccore.notificationcenter.NotificationCenter;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class AbstractRtcController implements RtcController {

	protected static final Logger logger = Logger.getLogger(AbstractRtcController.class.getName());
	
	private final Map<String,ContainerManager> containerManagersBySpacename = new HashMap<String,ContainerManager>();
	private final NotificationCenter notificationCenter;
	private final UpdateEncoder updateEncoder;
	private final Map<String,String> joinedSpaces = new HashMap<String,String>();
	private final Map<String,String> passwordsBySpace = new HashMap<String,String>();

	private boolean loggedIn = false;
	
	private boolean governorEnabled = true;
	
	
	public AbstractRtcController(NotificationCenter notificationCenter, UpdateEncoder updateEncoder)
	{
		this.notificationCenter = notificationCenter;
		this.updateEncoder = updateEncoder;
	}
	
	/**
	 * Stores the password for the space and announces the join
	 * without marking the space for a refresh.
	 */
	public void rejoin(String spacename, String password)
	{
		passwordsBySpace.put(spacename, password);
		this.getNotificationCenter().notify(this, "Joining", spacename);
	}
	
	public void join(String spacename, String password)
	{
		if(logger.isLoggable(Level.FINER))
			logger.entering(AbstractRtcController.class.getName(), "join", spacename);

		passwordsBySpace.put(spacename, password);
		getContainerManagerForSpace(spacename).setRefreshNeeded(true);
		
		this.getNotificationCenter().notify(this, "Joining", spacename);
		
		if(logger.isLoggable(Level.FINER))
			logger.exiting(AbstractRtcController.class.getName(), "join");

	}
	
	@Override
	public void leave(String spacename)
	{
		removeJoinedSpace(spacename);
	}
	
	protected void applyUpdates(List<DefaultUpdate>updates)
	{
		for(DefaultUpdate update : updates)
		{
			applyUpdate(update);
		}
	}

	/**
	 * Synchronized so the refresh-needed check and the state change for a space happen together
	 * with the operations being applied.
	 */
	synchronized protected void applyUpdate(DefaultUpdate update)
	{
		ContainerManager manager = getContainerManagerForSpace(update.getSpaceName());

		// if this is the first time through, then set the refresh to true
		if(manager.isRefreshNeeded())
		{
			update.setRefresh(true);
			manager.setRefreshNeeded(false);
		} 
		else 
		{
			// a later refresh is reconciled against the state already held for the space
			if (update.isRefresh())
			{
				// ContainerManager holds the current state; build a refresh from it
				DefaultUpdate refreshUpdate = createRefreshUpdate(getContainerManagerForSpace(update.getSpaceName()));
				
				int originalCount = update.getOperations().size();
				// add removes for current entries that the incoming refresh does not contain
				createRemoveOperations(refreshUpdate, update);
				List<OperationMemento> currentOperations = new ArrayList<OperationMemento>(update.getOperations());
				List<OperationMemento> addedRemoves = currentOperations.subList(originalCount, currentOperations.size());
				
				// drop list operations whose values are already in the current state
				removeDuplicateListOperations(refreshUpdate, update);
				
				// keep the list removes added above
				for (OperationMemento memento : addedRemoves)
				{
					if (memento.getContainerType().equals("list")
							&& !update.containsListUpdate(memento.getContainerName(), memento.getValue()))
					{
						update.addOperation(memento);
					}
				}
			}
		
		}
		// Operations are applied in the order they sit in the update, so added removes run after
		// the original operations.
		for(OperationMemento memento : update.getOperations())
		{
				manager.applyOperation(memento);
		}
	}
	
	/**
	 * Adds a remove operation to refreshUpdate for every map key or list value in update
	 * that refreshUpdate does not already contain.
	 * 
	 * @param update the update whose operations are checked
	 * @param refreshUpdate the update that receives the remove operations
	*/
	protected void createRemoveOperations(DefaultUpdate update, DefaultUpdate refreshUpdate)
	{
		// The operations are copied first so that adding to refreshUpdate cannot change the list
		// being iterated when both arguments are the same object.
		ArrayList<OperationMemento>  operations = new ArrayList<OperationMemento> ();
		operations.addAll(update.getOperations());
		for (OperationMemento memento : operations)
		{
			String containerName = memento.getContainerName();
			String key = memento.getKey();
			String value = memento.getValue();
			// Map entries are matched by key, list entries by value, because list operations from
			// a snapshot carry an empty key.
			if (memento.getContainerType().equals("map")) {
				//if the refresh update doesn't already have a change at that spot
				if (!refreshUpdate.containsMapUpdate(containerName, key))
				{
					//add an operation for that - assume it's a 'remove'
					refreshUpdate.addOperation(new OperationMemento(containerName, 
																	    "map",
																	    "remove",
																	     key,
																	     value,
																	     memento.getTimeStamp()));
				}
			} else if (memento.getContainerType().equals("list")) {
				if (!refreshUpdate.containsListUpdate(containerName, value))
				{
					refreshUpdate.addOperation(new OperationMemento(containerName, 
																		"list",
																		"remove",
																		key,
																		value,
																		memento.getTimeStamp()));
				}
					
				
			}
		}
		
	}
	/*
	 * Removes from refreshUpdate each list operation whose value also appears in a list operation of update.
	 */
	protected void removeDuplicateListOperations(DefaultUpdate update, DefaultUpdate refreshUpdate)
	{
		ArrayList<OperationMemento>  updateOperations = new ArrayList<OperationMemento> ();
		updateOperations.addAll(update.getOperations());
		for (OperationMemento memento : updateOperations)
		{
			if (memento.getContainerType().equals("list")){
				refreshUpdate.removeListOperation(memento.getContainerName(), memento.getValue());
			}
		}
	}
	
	
	/**
	 * Returns null while the space still needs its first refresh; deliverUpdate ignores a null
	 * update, so refresh() sends nothing in that case.
	 */
	synchronized protected DefaultUpdate createRefreshUpdate(ContainerManager manager){
		// returns null while a refresh is still pending for the space
		DefaultUpdate update = null;
		if(!manager.isRefreshNeeded()){
			update = new DefaultUpdate(manager.getSpaceName());
			update.setRefresh(true);
			manager.addListOperations(update);
			manager.addMapOperations(update);
		}
		return update;
	}
	
	@Override
	public void refresh(String spacename)
	{
		DefaultUpdate refreshUpdate = createRefreshUpdate(getContainerManagerForSpace(spacename));
		deliverUpdate(refreshUpdate);
	}
	
	protected void deliverUpdate(String text) throws IOException
	{
		// Updates are applied to the held state before listeners are notified, so listeners see
		// the state after the change.
		List<DefaultUpdate> updates=updateEncoder.decode(text);
		applyUpdates(updates);
		deliverUpdates(updates);
	}
	
	protected void deliverUpdates(List<DefaultUpdate> updates)
	{
		for(DefaultUpdate update : updates)
		{
			deliverUpdate(update);
		}
	}
	
	protected void deliverUpdate(Update update)
	{
		if(update!=null){
			logger.info(update.toString());
			logger.finer("deliverUpdate - "+System.currentTimeMillis());
			this.getNotificationCenter().notify(this, "Update", new RtcControllerEvent(update));
		}
	}
	
	@Override
	public NotificationCenter getNotificationCenter()
	{
		return notificationCenter;
	}
	

	/**
	 * Creates the manager on first use, so any space name, even one never joined, gets an empty
	 * manager that needs a refresh.
	 */
	synchronized public ContainerManager getContainerManagerForSpace(String spacename)
	{
		ContainerManager manager =  containerManagersBySpacename.get(spacename);
		if(manager==null)
		{
			manager = new ContainerManager(spacename);
			containerManagersBySpacename.put(spacename, manager);
		}
		return manager;
	}
	
	protected abstract void getUpdate();
	
	synchronized public void addJoinedSpace(String spacename)
	{
		if(joinedSpaces.get(spacename)==null)
		{
			joinedSpaces.put(spacename, spacename);
		}
		
		// kick the update, but only if it was the first thing added
		if(getJoinedSpaceCount()==1)
		{
			getUpdate();
		}
	}
	
	synchronized protected void removeJoinedSpace(String spacename)
	{
		joinedSpaces.remove(spacename);
		// The Leave notification goes out even if the space was never joined.
		setJoined(spacename,false,null);
	}
	
	synchronized protected void clearJoinedSpaces()
	{
		joinedSpaces.clear();
	}
	

	synchronized protected int getJoinedSpaceCount()
	{
		return joinedSpaces.size();
	}
	
	synchronized protected boolean isJoined(String spacename)
	{
		if(joinedSpaces.get(spacename)!=null)
			return true;
		
		return false;
	}
	
	public void setJoined(String spacename, boolean joined, UserInfoObject userid)
	{
		if(joined){
			if(userid == null){
				// Joined notifications use the space name as the sender, while Leave and Joining
				// use the controller.
				this.getNotificationCenter().notify(spacename, "Joined", spacename);
			}else{
				this.getNotificationCenter().notify(spacename, "Joined", userid);
			}
		}else{
			this.getNotificationCenter().notify(this, "Leave", spacename);
		}
	}
	
	
	/**
	 * Encodes the value as per URL encoding rules. Converts spaces into %20 rather than '+'.
	 */
	protected static String urlEncode(String value){
		String encodedValue = null;
		if(value != null){
			try {
				encodedValue = URLEncoder.encode(value, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				if(logger.isLoggable(Level.WARNING))
				{
					logger.log(Level.WARNING, e.getMessage(), e);
				}
			}
			encodedValue = encodedValue.replaceAll("\\+", "%20");
		}
		return encodedValue;
	}
	
	/**
	 * Assumes url already has a query string, because the password is joined with '&'; a null or
	 * empty password leaves the url unchanged.
	 */
	protected String appendSpacePasswordToUrl(String url, String spaceId){
		String password = this.passwordsBySpace.get(spaceId);
		if(password != null && !password.isEmpty()){
			url += "&password=" + urlEncode(password);
		}
		return url;
	}
	
	protected String getSpacePassword(String spaceName){
		return this.passwordsBySpace.get(spaceName);
	}
	
	public boolean isLoggedIn() {
		return loggedIn;
	}
	public void setLoggedIn(boolean loggedIn) {
		this.loggedIn = loggedIn;
	}
	
	@Override
	public void enableGovernor(boolean on)
	{
		this.governorEnabled = on;
	}
	protected boolean isGovernorEnabled()
	{
		return this.governorEnabled;
	}

}
