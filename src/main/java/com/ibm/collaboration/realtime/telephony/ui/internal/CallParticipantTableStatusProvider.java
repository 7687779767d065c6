/*
 * Supplies the images and text for the cells of a call participant table, choosing each by the
 * "id" stored on the column. For the speaking, arrow-control and call-status columns, it works out
 * an image from the participant's state and its call's state. It stores that image on the matching
 * row's TableItem, redraws that cell and returns null instead of the image. Text columns show the
 * participant's display status, or a person's or group's name. Every other case falls through to
 * the parent provider.
 */
package com.ibm.collaboration.realtime.telephony.ui.internal;

import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.internal.ui.PersonGroupStatusProvider;
import com.ibm.collaboration.realtime.people.internal.ui.TableGroup;
import com.ibm.collaboration.realtime.people.internal.ui.TablePerson;
import com.ibm.collaboration.realtime.people.strings.Messages;
import com.ibm.collaboration.realtime.telephony.Call;
import com.ibm.collaboration.realtime.telephony.internal.ParticipantInternal;
import com.ibm.collaboration.realtime.telephony.ui.CallHandler;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;
import com.ibm.collaboration.realtime.telephony.ui.utils.ImageUtils;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class CallParticipantTableStatusProvider extends PersonGroupStatusProvider {
	/**
	 * These images are loaded once, when the class is loaded, and are shared by every instance of
	 * the provider.
	 */
	private static final Image	imageRinging			= ImageUtils.getImage("images/oneUI/"
																+ "ST9_av_connecting.png"); //$NON-NLS-1$
	private static final Image	imageConnected			= ImageUtils.getImage("images/oneUI/"
																+ "ST9_connected.png"); //$NON-NLS-1$
	private static final Image	imageSpeaking			= ImageUtils.getImage("images/oneUI/"
																+ "ST9_speaking.png"); //$NON-NLS-1$
	private static final Image	imageMuted				= ImageUtils.getImage("images/oneUI/"
																+ "ST9_unmute_list.png"); //$NON-NLS-1$
	private static final Image	imageDisconnected		= ImageUtils.getImage("images/oneUI/"
																+ "ST9_disconnected.png"); //$NON-NLS-1$
	private static final Image	imageOnHold				= ImageUtils.getImage("images/oneUI/"
																+ "ST9_on_hold.png"); //$NON-NLS-1$
	private static final Image	imageDeclined		= ImageUtils.getImage("images/oneUI/"																
																+ "ST9_declined_call.png"); //$NON-NLS-1$
	private static final Image imageArrowControl    = ImageUtils.getImage("images/"
																+ "arrow.png"); //$NON-NLS-1$

	/**
	 * Creates a new instance of the people table status provider.
	 * 
	 * 
	 */
	public CallParticipantTableStatusProvider() {
		super();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.collaboration.realtime.people.internal.ui.PersonGroupStatusProvider
	 * #getColumnImage(java.lang.Object, int)
	 */
	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		// When no column matches the index, none of the branches run and the parent's image is
		// used.
		TableColumn col = this.getColumn(columnIndex);
		if (col != null) {
			String columnId = (String) col.getData("id"); //$NON-NLS-1$
			if (columnId != null
					&& (columnId.equals("is_speaking") || columnId
							.equals("arrow_control_image"))) { //$NON-NLS-1$  //$NON-NLS-2$					
				// If the element is not a TableCallParticipant, or no row holds it, the method
				// skips this block and falls through to super.getColumnImage at the end.
				if (element instanceof TableCallParticipant) {
					ParticipantInternal callParticipant = ((TableCallParticipant) element)
							.getCallParticipant();

					Image image = null;
					if (columnId.equals("is_speaking")) { //$NON-NLS-1$
						if (callParticipant.isTalking()) {
							image = imageSpeaking;
						}
					} else if (columnId.equals("arrow_control_image")) { //$NON-NLS-1$
					    // The arrow appears only for participants other than the local user, and
					    // only when TelephonyUtil reports the current user as moderator of that
					    // participant's call.
					    if (callParticipant.isLocalUser()) {
					    	image = null;
					    }
					    else if (TelephonyUtil.isModerator(callParticipant.getCallId())) {
                            image = imageArrowControl;
                        }
                        else {
                        	image = null;
                        }
					}

					// This is a linear scan for the row whose data equals the element, so its cost
					// grows with the number of rows.
					Table table = getTable().getTable();
					int itemCount = table.getItemCount();
					for (int rowIndex = 0; rowIndex < itemCount; rowIndex++) {
						TableItem table_item = table.getItem(rowIndex);
						if (element.equals(table_item.getData())) {
							// The provider's column index is mapped, through getExtension(), to
							// the column index the table itself uses for both the data key and the
							// cell bounds.
							int colIndex = this.getTable().getColumnIndex(
									this.getExtension(), columnIndex);
							// The image is kept on the row under a key such as "image2" for column
							// 2. Null is then returned, so the label provider hands the table no
							// image of its own; a null image clears any earlier one. The redraw
							// repaints just that cell's rectangle, and passing true includes child
							// controls.
							table_item.setData("image" + colIndex, image); //$NON-NLS-1$
							Rectangle rect = table_item.getBounds(colIndex);
							table_item.getParent().redraw(rect.x, rect.y,
									rect.width, rect.height, true);
							return null;
						}
					}
				}
			} else if (columnId != null
					&& columnId.equals("call_status_image")) { //$NON-NLS-1$
				if (element instanceof TableCallParticipant) {
					ParticipantInternal callParticipant = ((TableCallParticipant) element)
							.getCallParticipant();

					// The order of the checks sets the priority, with ringing as the default.
					// Disconnected wins first, then on hold, muted, declined and connected. For
					// example, a participant who is connected but muted gets imageMuted.
					Image image = imageRinging;
					Call call = CallHandler.getCall(callParticipant.getCallId());
					// A missing call, an inactive call and an ended call all count as
					// disconnected, whatever the participant's own flags say.
					if (call == null || !call.isActive() || call.isEnded()
							|| callParticipant.isDisconnected()) {
						image = imageDisconnected;
					} else if (callParticipant.isPaused()) {
						image = imageOnHold;
					} else if (callParticipant.isAudioMuted()) {
						image = imageMuted;
					} else if (callParticipant.isDeclined()) {
						image = imageDeclined;
					} else if (callParticipant.isConnected()) {
						image = imageConnected;
					}

					Table table = getTable().getTable();
					int itemCount = table.getItemCount();
					for (int rowIndex = 0; rowIndex < itemCount; rowIndex++) {
						TableItem table_item = table.getItem(rowIndex);
						if (element.equals(table_item.getData())) {
							int colIndex = this.getTable().getColumnIndex(
									this.getExtension(), columnIndex);
							table_item.setData("image" + colIndex, image); //$NON-NLS-1$
							Rectangle rect = table_item.getBounds(colIndex);
							table_item.getParent().redraw(rect.x, rect.y,
									rect.width, rect.height, true);
							return null;
						}
					}
				}
			}
		}
		return super.getColumnImage(element, columnIndex);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.collaboration.realtime.people.internal.ui.PersonGroupStatusProvider
	 * #getColumnText(java.lang.Object, int)
	 */
	@Override
	public String getColumnText(Object element, int columnIndex) {
		TableColumn col = this.getColumn(columnIndex);
		if (col != null) {
			String columnId = (String) col.getData("id"); //$NON-NLS-1$
			if (columnId != null && columnId.equals("call_status_text")) { //$NON-NLS-1$
				if (element instanceof TableCallParticipant) {
					return CallParticipantStatus
							.getDisplayStatus(((TableCallParticipant) element)
									.getCallParticipant());
				}
			} else if (columnId != null && columnId.equals("name")) { //$NON-NLS-1$
				if (element instanceof TablePerson) {
					return ((TablePerson) element).getName();
				} else if (element instanceof TableGroup) {
					TableGroup group = (TableGroup) element;
					Group realGroup = group.getGroup();
					if (realGroup != null) {
						// For example, a group named "Team" with 3 persons binds group_with_count
						// with "Team", the control character and "3".
						int count = realGroup.getPersons().length;
						return Messages.bind(Messages.group_with_count, new String[] {
								realGroup.getName(), SwtUtils.getControlChar(),
								String.valueOf(count) });
					} else {
						// A TableGroup with no backing Group falls back to its own name, with no
						// count.
						return group.getName();
					}
				}
			}
		}
		return super.getColumnText(element, columnIndex);
	}

	/**
	 * Returns an empty string for every element and column.
	 */
	public String getColumnToolTipText(Object element, int columnIndex) {
		return ""; //$NON-NLS-1$
	}
}
