/*
 * Splits a composite into two halves with a FormLayout: a SettingsList on the left and, on the
 * right, a StackLayout pane that shows one settings page at a time. Choosing a list item makes
 * that item build its settings composite into the right pane if it has none, or if its composite
 * was disposed, and then raises it to the top. A placeholder page is shown until the first choice.
 */
package com.ibm.collaboration.realtime.bcs;

import com.ibm.collaboration.realtime.bcs.model.BCSListModel;
import com.ibm.collaboration.realtime.bcs.strings.Messages;
import com.ibm.collaboration.realtime.bcs.util.SettingsList;
import com.ibm.collaboration.realtime.bcs.util.SettingsListable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class BCSListComposite extends Composite
{
	/**
	 * Shared parent for the settings composite of every list item, and the only control the
	 * StackLayout switches between pages.
	 */
	protected Composite settingsComposite;
	protected SettingsList settingsList;
	protected StackLayout settingsCompositeLayout;
	
	/**
	 * Constructor
	 * @param parent parent composite
	 * @param style SWT style
	 */
	public BCSListComposite( Composite parent, int style )
	{
		super(parent, style );

		FormLayout layout = new FormLayout();
		layout.marginHeight = 1;
		layout.marginWidth = 1;
		this.setLayout( layout );
		// buildList runs before settingsComposite exists, which works because the choice handler
		// reads settingsComposite only when an item is picked, after the constructor has finished.
		buildList( this );
		
		settingsComposite = new Composite( this, SWT.NONE )
		{
			@Override
			public Point computeSize( int w, int h, boolean changed ) {
				// The size hints are ignored, so this pane always asks for 310 by 350 whatever
				// page is on top.
				return new Point( 310, 350 );
			}
		};
		settingsCompositeLayout = new StackLayout();
		settingsComposite.setLayout( settingsCompositeLayout );
		
		// The placeholder page is never removed; later choices only stack other pages on top of
		// it.
		Composite tempComposite = new Composite( settingsComposite, SWT.BORDER );
		tempComposite.setLayout( new GridLayout( 1, true ) );
		Label tempLabel = new Label( tempComposite, SWT.NONE );
		tempLabel.setText( Messages.chooseItemForSettings );
		tempLabel.setLayoutData( new GridData( GridData.VERTICAL_ALIGN_BEGINNING | GridData.VERTICAL_ALIGN_CENTER ) );
		
		settingsCompositeLayout.topControl = tempComposite;
		
		FormData settingFD = new FormData();
		// The settings pane runs from the 50% mark to the right edge, and the list stops at 50%
		// minus 1 pixel, so the two halves meet with a 1-pixel gap.
		settingFD.left = new FormAttachment( 50, 0 );
		settingFD.right = new FormAttachment( 100, 0 );
		settingFD.top = new FormAttachment( 0, 0 );
		settingFD.bottom = new FormAttachment( 100, 0 );
		settingsComposite.setLayoutData( settingFD );
		
	}
	
	/**
	 * Sets the model for this BCS view's list portion
	 * @param listModel the list model
	 */
	public void setListModel( BCSListModel listModel)
	{
		// This relies on settingsList, which the constructor always builds before returning.
		settingsList.setModel( listModel );
	}
	
	/**
	 * Builds the settings list
	 * @param parent composite to build the list in
	 */
	public void buildList( Composite parent )
	{
		settingsList = new SettingsList(parent, SWT.NONE)
		{

			@Override
			protected void handleListItemChoice( SettingsListable bean )
			{
				//first, if the bean doesn't have a settings composite made, make it.
				if(bean.getSettingsComposite() == null )
				{
					bean.buildSettingsComposite( BCSListComposite.this.settingsComposite );
				}
				
				//if this particular control was disposed, make it again
				if(bean.getSettingsComposite().isDisposed())
				{
					// An item whose earlier page was disposed gets a new one in the same parent,
					// so topControl never points at a disposed control.
					bean.buildSettingsComposite( BCSListComposite.this.settingsComposite);
				}
				
				
				//now determine what composite should be the top control
				BCSListComposite.this.settingsCompositeLayout.topControl = bean.getSettingsComposite();	
				// A StackLayout applies a new topControl only when layout is done, so without this
				// call the old page stays visible.
				BCSListComposite.this.settingsComposite.layout();
			}
			
		};
		
		settingsList.setOnlyShowActive( true );

		
		FormData listFormData = new FormData();
		listFormData.left = new FormAttachment( 0, 0 );
		listFormData.right = new FormAttachment( 50, -1 );
		listFormData.top = new FormAttachment( 0, 0 );
		listFormData.bottom = new FormAttachment( 100, 0 );
		settingsList.setLayoutData( listFormData );
		
	}
}
