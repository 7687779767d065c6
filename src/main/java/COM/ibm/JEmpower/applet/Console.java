/*
 * Turns a frame into the sink for the JVM's standard streams. The constructor replaces System.in
 * with a stream that never yields input, and routes System.out and System.err through one
 * PrintStream over ConsoleOutputStream, so printed text lands in the text area. Keys typed into
 * the text area act as debug commands: digits set debug flags on other applet classes, and letters
 * dump state, run collection or finalization, or list properties and version data. The buttons
 * clear or hide the window, and closing the window disposes of it.
 */
package COM.ibm.JEmpower.applet;

import java.awt.Panel;

/***
 ** Utility routine to create a console window that shows printed output
 ** and accepts single-key debug commands.
 ***/

class Console extends java.awt.Frame
                  implements java.awt.event.ActionListener,
                             java.awt.event.KeyListener,
                             java.awt.event.WindowListener {

    AppletMessageHandler amh;
    java.awt.TextArea text;
    java.awt.TextField status;
    java.awt.Button reset;
    java.awt.Button hide;

    Console(
            AppletMessageHandler amh
    ) {
        super();
        this.amh = amh;

        try {
            // A failure here, such as a security manager refusing to replace the streams, is
            // printed and construction continues with whatever streams are already installed.
            System.setIn(new ConsoleInputStream(this));
            System.setOut(new java.io.PrintStream(new ConsoleOutputStream(this)));
            // Errors share the same PrintStream, so error and normal output interleave in a single
            // text area.
            System.setErr(System.out);
        }
        catch (Throwable t) {
            System.err.println("Exception creating console");
            t.printStackTrace();
        }

        // The consoleTitle system property, when set, takes precedence over the localized title
        // message.
        String consoleTitle= System.getProperty("consoleTitle");
        if (consoleTitle==null)
          consoleTitle= amh.getMessage("consoletitle");
        setTitle(consoleTitle);

        java.awt.Panel p;
        p= new java.awt.Panel();
        p.setLayout(new java.awt.BorderLayout());
        add("Center", p);

        text=new java.awt.TextArea(20, 60);
        text.setEditable(false);
        p.add(text, "Center");
        // Only the text area listens for keys, so debug commands work only while it has focus.
        text.addKeyListener(this);

        status=new java.awt.TextField(60);
        status.setEditable(false);
        p.add("South", status);

        Panel bp= new java.awt.Panel();
        add("South", bp);

        reset=new java.awt.Button(amh.getMessage("consoleclear"));
        bp.add(reset);

        hide=new java.awt.Button(amh.getMessage("consoleclose"));
        bp.add(hide);

        reset.addActionListener(this);
        hide.addActionListener(this);

        addWindowListener(this);

        pack();
    }

    /**
     * Caps each dimension independently at half the screen, e.g. a frame wanting 800x600 on a
     * 1280x1024 screen gets 640x512, while a 400x300 frame keeps its size.
     */
    public java.awt.Dimension getPreferredSize() {
        java.awt.Dimension frameSize= super.getPreferredSize();
        java.awt.Dimension pSize= getToolkit().getScreenSize();
        pSize.height= pSize.height/2;
        pSize.width= pSize.width/2;

        if (frameSize.height<pSize.height)
          pSize.height=frameSize.height;
        if (frameSize.width<pSize.width)
          pSize.width=frameSize.width;
        return pSize;
    }
  /***
   ** keyboard console stuff
   ***/

    public void keyPressed(java.awt.event.KeyEvent keyevent) {}

    public void keyReleased(java.awt.event.KeyEvent keyevent) {}

    /**
     * Digits are handled first and return early; any other character goes to the letter commands,
     * and unknown keys do nothing.
     */
    public void keyTyped(java.awt.event.KeyEvent keyevent) {
        char c= keyevent.getKeyChar();

        if (c>='0' && c<='9') {
          System.out.println(amh.getMessage("debuglevel", String.valueOf(c)));
          // Cases fall through, so a higher digit also sets every flag of the lower ones: '3'
          // turns on debug in AppletClassLoader, AppletResourceLoader, AppletFrame and AppletGroup
          // but not AppletSecurity, and 4 to 8 act alike. Only '0' clears flags, so pressing '9'
          // and then '1' leaves everything on.
          switch (c) {
          case '0':
            AppletClassLoader.debug= false;
            AppletFrame.debug= false;
            AppletGroup.debug= false;
            AppletResourceLoader.debug= false;
            AppletSecurity.debug= false;
            AppletClassLoader.verboseClassLoading= false;
            AppletResourceLoader.verboseResourceLoading= false;
            break;
          case '9':
            AppletClassLoader.verboseClassLoading= true;
            AppletResourceLoader.verboseResourceLoading= true;
          case '8':
          case '7':
          case '6':
          case '5':
          case '4':
            AppletSecurity.debug= true;
          case '3':
            AppletClassLoader.debug= true;
          case '2':
            AppletResourceLoader.debug= true;
          case '1':
            AppletFrame.debug= true;
            AppletGroup.debug= true;
            break;
          default:
            // Do nothing
          }
          return;
        }

        // Only 'f', 'g' and 'm' set a key, and each of these ends with the memory report below.
        String msgKey= null;
        switch (c) {
        case 'd':
          AppletGroup.dumpAllStates(System.out, 0);
          break;
        case 'f':
          System.out.println(amh.getMessage("finalize.start"));
          System.runFinalization();
          msgKey= "finalize.done";
          break;
        case 'g':
          System.out.println(amh.getMessage("gc.start"));
          System.gc();
          msgKey= "gc.done";
          break;
        case 'h':
          System.out.println(amh.getMessage("help"));
          break;
        case 'm':
          msgKey= "memory";
          break;
        case 'p':
          System.out.println("All System Properties");
          System.out.println("\n");
          System.getProperties().list(System.out);
          break;
        case 'v':
          {
            String version= System.getProperty("java.version");
            String vmname= System.getProperty("java.vm.name");
            String vmversion= System.getProperty("java.vm.version");
            String vmvendor= System.getProperty("java.vm.vendor");
            String runtime= System.getProperty("java.runtime.version");
            String vminfo= System.getProperty("java.vm.info");
            System.out.println("Java Version Information");
            System.out.println("\tVersion = "+version);
            System.out.println("\tVM = "+vmname+", v"+vmversion+" "+vmvendor);
            System.out.println("\tRuntime version = "+runtime);
            System.out.println("\tVM info = "+vminfo);
          }
          break;
        default:
          // do nothing
        }

        if (msgKey!=null) {
          long free= Runtime.getRuntime().freeMemory();
          long total= Runtime.getRuntime().totalMemory();
          // Multiplying before dividing keeps precision under integer division; e.g. 16 MB free of
          // 64 MB total gives 25, and a result is always truncated.
          long percentfree= (100*free)/total;
          System.out.println(amh.getMessage(msgKey,
                                            (new Long(total)).toString(),
                                            (new Long(free)).toString(),
                                            (new Long(percentfree)).toString())
                             );
        }

    }

  /***
   ** action stuff
   ***/

    public void actionPerformed(java.awt.event.ActionEvent e) {
        // Hiding keeps the frame and its text for a later show, unlike windowClosing, which
        // disposes of it.
        if (e.getSource()==hide)
          this.setVisible(false);
        else if (e.getSource()==reset)
          this.reset();
        else
          System.out.println("action: "+e);
    }

  /***
   ** window stuff
   ***/

    public void windowActivated(java.awt.event.WindowEvent e) {}

    public void windowDeactivated(java.awt.event.WindowEvent e) {}

    public void windowOpened(java.awt.event.WindowEvent e) {}

    public void windowClosing(java.awt.event.WindowEvent e) {
        this.dispose();
    }

    public void windowClosed(java.awt.event.WindowEvent e) {}

    public void windowIconified(java.awt.event.WindowEvent e) {}

    public void windowDeiconified(java.awt.event.WindowEvent e) {}

  /***
   ** misc service routines
   ***/

    void reset() {
        // Clears both the output area and the status line.
        text.setText("");
        status.setText("");
    }

    /**
     * Replaces any earlier status text; it does not append.
     */
    void showStatus(String msg) {
        status.setText(msg);
    }
}
