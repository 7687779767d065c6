package com.ibm.workplace.noteswc.contextmenus;

/**
 * One action of a context menu the mail client sends: its id, name, menu path, accelerator,
 * display type (plain, checkbox or separator) and state.
 */
public class NotesMenuItem {

	/** display type of a checkbox item */
	public static final String CHECKBOX = "checkbox";
	/** display type of a separator */
	public static final String MENUSEPERATOR = "separator";

	private String id;
	private String name;
	private String path;
	private String accelerator;
	private String type;
	/**
	 * Items start enabled; checked and actionHandler start false.
	 */
	private boolean enabled = true;
	private boolean checked;
	private boolean actionHandler;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** The submenu path, names separated by backslashes, or null for the top level. */
	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getAccelerator() {
		return accelerator;
	}

	public void setAccelerator(String accelerator) {
		this.accelerator = accelerator;
	}

	/**
	 * There is no getter; the type is read only through isSeperator.
	 */
	public void setType(String type) {
		this.type = type;
	}

	public boolean isSeperator() {
		// Only the exact lower-case "separator" marks a separator. A null type is a plain item.
		return MENUSEPERATOR.equals(type);
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	/** Whether the shell supplies the item's action itself rather than sending the command back. */
	public boolean needActionHandler() {
		return actionHandler;
	}

	/**
	 * Sets the flag read by needActionHandler; false clears it.
	 */
	public void addActionHandler(boolean actionHandler) {
		this.actionHandler = actionHandler;
	}
}
