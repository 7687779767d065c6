package com.ibm.rtc.web.utils;

/**
 * This is the interface exposing the java implementation methods for 
 * persistent chat functionality.
 *
 */
@SuppressWarnings("nls")
public interface JSServiceBridgePersistentChat
{
	/**
	 * Called by the bridge when the JS code indicates a chat was added to a folder.
	 * @param chatId
	 * @param folderId
	 */
	public abstract void chatAddedToServerFolder(String chatId, String folderId);

	/**
	 * Called by the bridge when the JS code indicates a chat was removed from a folder.
	 * @param chatId
	 */
	public abstract void chatRemovedFromServerFolder(String chatId);

	/**
	 * Called by the bridge when the JS code indicates a folder was added to a folder.
	 * @param folderId the folder id of the added folder
	 * @param parentFolderId the parent folder id
	 * @param name
	 */
	public abstract void folderAddedToServerFolder(String folderId, String parentFolderId, String name);

	/**
	 * Called by the bridge when a folder was removed from a folder.
	 * @param folderId
	 */
	public abstract void folderRemovedFromServerFolder(String folderId);

	/**
	 * Opens the chat with the specified id
	 * @param chatId
	 * @param communityId
	 * @return
	 */
	public abstract boolean openChat(String chatId, String communityId);
	/**
	 * Called by the bridge to download the file with the given id, using the given file name and
	 * path.
	 */
	public abstract void downloadFile(String fileId, String fileName, String path);
}
