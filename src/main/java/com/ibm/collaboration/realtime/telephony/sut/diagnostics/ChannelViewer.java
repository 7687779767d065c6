/*
 * Shows the active media channels in a table, one row per channel, with columns for id, play-out
 * state, byte counts, a timestamp and codec, and three buttons below it. Refresh reloads the
 * shared active-channel id list into the viewer. Destroy All asks the channel class to tear down
 * all channels. Reset uninitializes the media manager and initializes it again once the
 * uninitialize job completes. The content provider turns each id string into a channel object, and
 * the label provider reads each column from that object, using reflection for the play-out flag.
 * The table and viewer must exist before the first refresh, and the constructor builds them in
 * that order.
 */
package com.ibm.collaboration.realtime.telephony.sut.diagnostics;

import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.gips.GIPSChannel;
import com.ibm.collaboration.realtime.telephony.device.MediaPlayer;
import com.ibm.collaboration.realtime.telephony.softphone.media.GIPSMediaManagerImpl;
import com.ibm.collaboration.realtime.telephony.softphone.media.MediaException;
import com.ibm.collaboration.realtime.telephony.sut.diagnostics.strings.Messages;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyCallHandler;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableFontProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Channel table viewer.
 */
public class ChannelViewer {

  /**
   * These are set together in createChannelTable, and refreshChannelViewer depends on the viewer.
   * They stay null until the constructor has called createChannelTable.
   */
  private Table _channelTable;
  private TableViewer _channelTableViewer;
  private ChannelContentProvider _channelContentProvider;
  private ChannelLabelProvider _channelLabelProvider;

  ChannelViewer(Composite parent) {
    Composite composite = new Composite(parent, SWT.NONE);
    composite.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
    // Four grid columns: the table spans all four on the first row, and the three buttons fill the
    // first three cells of the next row.
    composite.setLayout(new GridLayout(4, false));

    Table channelTable = this.createChannelTable(composite);
    GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
    // The table grows with the window but keeps a minimum height of 60 pixels.
    gridData.minimumHeight = 60;
    gridData.horizontalSpan = 4;
    channelTable.setLayoutData(gridData);

    Button refreshButton = new Button(composite, SWT.FLAT);
    refreshButton.setText("Refresh");
    refreshButton.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        refreshChannelViewer();
      }
    });

    Button destroyAllButton = new Button(composite, SWT.FLAT);
    destroyAllButton.setText("Destroy All");
    destroyAllButton.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        // The table is not refreshed here, so rows for destroyed channels stay visible until the
        // viewer is refreshed.
        GIPSChannel.destroyAllChannels();
      }
    });

    Button resetButton = new Button(composite, SWT.FLAT);
    resetButton.setText("Reset");
    resetButton.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent event) {
        try {
          MediaPlayer mediaPlayer = TelephonyCallHandler.getAudioFilePlayer();
          // The media manager is reached through a public getMediaManager method, found by
          // reflection on the player's runtime class. A missing method, a failed call, or a result
          // that is not a GIPSMediaManagerImpl all end in the catch below.
          Method method = ((Object) mediaPlayer).getClass().getMethod("getMediaManager", new Class[] {});
          final GIPSMediaManagerImpl mediaManager = (GIPSMediaManagerImpl) method.invoke(mediaPlayer, new Object[] {});

          // re-initialize the media manager once the uninitialize job has finished
          Job.getJobManager().addJobChangeListener(new JobChangeAdapter() {

            @Override
            public void done(IJobChangeEvent event) {
              // The job manager reports the end of every job to this listener, so it acts only on
              // the job named uninitialize. It then unregisters itself, so each press
              // re-initializes only once.
              if ("uninitialize".equals(event.getJob().getName())) {
                Job.getJobManager().removeJobChangeListener(this);
                try {
                  mediaManager.initialize();
                } catch (MediaException e) {
                  e.printStackTrace();
                }
              }
            }

          });

          // This runs only after the listener is registered, so the done event of the uninitialize
          // job is not missed if the job finishes quickly.
          mediaManager.uninitialize();
        } catch (Exception e) {
          e.printStackTrace();
        }

      }
    });


    // This must run last because it uses the viewer that createChannelTable built.
    refreshChannelViewer();

  }

  /**
   * Use reflection to get the playing out status.
   */
  static boolean isPlayingOut(GIPSChannel channel) {
    // Reads the private playingOut field directly. Any failure to find, open or read the field
    // returns false, so the column then shows No instead of raising an error.
    try {
      Field field = GIPSChannel.class.getDeclaredField("playingOut");
      field.setAccessible(true);
      return field.getBoolean(channel);
    } catch (Throwable t) {
      return false;
    }
  }

  private void refreshChannelViewer() {
    // The shared activeChannels vector is the input, and the content provider resolves it again on
    // each refresh. Each refresh therefore picks up ids that were added or removed since the last
    // one.
    this._channelTableViewer.setInput(GIPSChannel.activeChannels);
    this._channelTableViewer.refresh();
  }

  private Table createChannelTable(Composite parent) {
    this._channelTable = new Table(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
    this._channelTable.setHeaderVisible(true);
    // Columns are added before the viewer is attached. Their creation order fixes the indices 0 to
    // 5 that getColumnText switches on.
    this.addChannelTableColumns();

    this._channelContentProvider = new ChannelContentProvider();
    this._channelLabelProvider = new ChannelLabelProvider();
    this._channelTableViewer = new TableViewer(this._channelTable);
    this._channelTableViewer.setContentProvider(this._channelContentProvider);
    this._channelTableViewer.setLabelProvider(_channelLabelProvider);

    return this._channelTable;
  }

  private void addChannelTableColumns() {
    TableColumn idColumn = new TableColumn(_channelTable, SWT.NONE);
    idColumn.setText(Messages.titleID);
    idColumn.setAlignment(SWT.LEFT);
    idColumn.setWidth(50);
    idColumn.setResizable(true);

    TableColumn playOutColumn = new TableColumn(_channelTable, SWT.NONE);
    playOutColumn.setText(Messages.titlePlayOut);
    playOutColumn.setAlignment(SWT.LEFT);
    playOutColumn.setWidth(100);
    playOutColumn.setResizable(true);

    TableColumn receivedColumn = new TableColumn(_channelTable, SWT.NONE);
    receivedColumn.setText(Messages.titleReceived);
    receivedColumn.setAlignment(SWT.LEFT);
    receivedColumn.setWidth(80);
    receivedColumn.setResizable(true);

    TableColumn sentColumn = new TableColumn(_channelTable, SWT.NONE);
    sentColumn.setText(Messages.titleSent);
    sentColumn.setAlignment(SWT.LEFT);
    sentColumn.setWidth(80);
    sentColumn.setResizable(true);

    TableColumn lastSentColumn = new TableColumn(_channelTable, SWT.NONE);
    lastSentColumn.setText(Messages.titleLastSent);
    lastSentColumn.setAlignment(SWT.LEFT);
    lastSentColumn.setWidth(120);
    lastSentColumn.setResizable(true);

    TableColumn encodingColumn = new TableColumn(_channelTable, SWT.NONE);
    encodingColumn.setText(Messages.titleCodec);
    encodingColumn.setAlignment(SWT.LEFT);
    encodingColumn.setWidth(100);
    encodingColumn.setResizable(true);
  }

  /**
   * Expects its input to be a Vector of channel id strings.
   */
  private class ChannelContentProvider implements IStructuredContentProvider {

    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
    }

    @SuppressWarnings("unchecked")
    public Object[] getElements(Object inputElement) {
      // Loops over a copy of the vector, not the shared list itself. Each id must parse as an int,
      // or a NumberFormatException escapes. Ids whose lookup returns null are dropped, so there
      // can be fewer rows than ids. For example, ids 3 and 7 with channel 7 gone give a single
      // row, for channel 3.
      Vector<String> elements = (Vector<String>) (((Vector<String>) inputElement).clone());
      List<GIPSChannel> channelList = new ArrayList<GIPSChannel>();
      for (String id : elements) {
        GIPSChannel channel = GIPSChannel.getChannel(Integer.parseInt(id));
        if (channel != null) {
          channelList.add(channel);
        }
      }
      return channelList.toArray();
    }

    public void dispose() {
    }
  }

  private class ChannelLabelProvider implements ITableLabelProvider, ITableColorProvider,
      ITableFontProvider {

    /**
     * Each label provider has its own formatter, showing hours to milliseconds, such as
     * 14:05:09.250, with no date part.
     */
    private SimpleDateFormat _timeFormat = new SimpleDateFormat("HH:mm:ss.SSS");

    public Image getColumnImage(Object element, int columnIndex) {
      return null;
    }

    public String getColumnText(Object element, int columnIndex) {
      GIPSChannel channel = (GIPSChannel) element;
      switch (columnIndex) {
        case 0:
          return String.valueOf(channel.getId());

        case 1:
          return isPlayingOut(channel) ? "Yes" : "No";

        case 2:
          return String.valueOf(channel.getBytesReceived());

        case 3:
          return String.valueOf(channel.getBytesSent());

        case 4:
          // Date treats the raw value as milliseconds since the epoch.
          return _timeFormat.format(new Date(channel.getRTPPacketLastReceivedTime()));

        case 5:
          // Shows the name of the receive codec. Any index past the six columns returns null.
          return channel.getReceiveCodec().getName();

        default:
          return null;
      }
    }

    public void addListener(ILabelProviderListener listener) {
    }

    public void dispose() {
    }

    public boolean isLabelProperty(Object element, String property) {
      return false;
    }

    public void removeListener(ILabelProviderListener listener) {
    }

    public Color getBackground(Object element, int columnIndex) {
      return null;
    }

    public Color getForeground(Object element, int columnIndex) {
      return null;
    }

    public Font getFont(Object element, int columnIndex) {
      return null;
    }

  }

}
