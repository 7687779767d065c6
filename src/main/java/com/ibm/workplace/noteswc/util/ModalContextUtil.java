package com.ibm.workplace.noteswc.util;

import com.ibm.csi.types.ServiceException;
import com.ibm.workplace.noteswc.NotesWcLogger;
import com.ibm.workplace.noteswc.dialog.NotesDialogHandler;

import java.lang.reflect.InvocationTargetException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.operation.ModalContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.Workbench;

public class ModalContextUtil {

	private static Logger s_logger = NotesWcLogger.get();

	private static final  String SHELL_ENTERIDLE_METHOD = "org.eclipse.swt.widgets.Shell.WM_ENTERIDLE";	//$NON-NLS-1$

	private static final  String SHELL_WM_ACTIVATE = "org.eclipse.swt.widgets.Shell.WM_ACTIVATE";	//$NON-NLS-1$

	private static final String DEVICE_DISPOSE_METHOD = "org.eclipse.swt.graphics.Device.dispose"; //$NON-NLS-1$
	
	private static final  String WINDOW_HARDCLOSE_METHOD = "org.eclipse.ui.internal.WorkbenchWindow.hardClose";	//$NON-NLS-1$

	// Allow the normal flow of control on Mac if the Cycle active Perspective action is being processed. 
	private static final  String RCP_CYCLE_PERSPECTIVE_METHOD = "com.ibm.rcp.platform.personality.internal.actions.CycleActivePerspectiveAction.setFocus"; //$NON-NLS-1$

	public static void run(IRunnableWithProgress runnable) throws Exception{
		
		// Calling before the workbench has finished starting is refused with an exception and a
		// stack dump.
		boolean willRunInCurrentThread = ((Workbench)PlatformUI.getWorkbench()).isStarting();
		
		if(willRunInCurrentThread) {
			s_logger.log(Level.SEVERE, NotesWcLogger.getResourceString("err.notes.modalcontext.workbenchnotready1")); //$NON-NLS-1$
			Thread.dumpStack();
			throw new Exception(NotesWcLogger.getResourceString("err.notes.modalcontext.workbenchnotready2")); //$NON-NLS-1$
		}

		Display display = Display.getDefault();
		// Do not allow ModalContext.run() from non-UI thread, because this 
		// will cause a deadlock when Eclipse also calls the ModalContext
		// from the UI thread 
		
		if (display != Display.getCurrent()) {
			if (s_logger.isLoggable(Level.FINE))
				s_logger.log(Level.FINE, "Default display object is bogus, we can't process this request"); //$NON-NLS-1$
			throw new ServiceException(new IllegalThreadStateException(NotesWcLogger.getResourceString("err.notes.modalcontext.workbenchnotready3"))); //$NON-NLS-1$
		}

		//Setting Workbench Window to disable State will try to aquire the Device lock, if the stack
		//indicates that Device Lock maybe acquired, we have to prevent from proceeding further
		if(isHangProneStack()) {
			throw new ServiceException(new IllegalThreadStateException(NotesWcLogger.getResourceString("err.notes.modalcontext.workbenchnotready3"))); //$NON-NLS-1$
		}

		try{
			Shell shell = display.getActiveShell();
			boolean enabled = true;  

			// The active shell is disabled only while the workbench is closing, and only if it is
			// live and enabled now.
			if (PlatformUI.getWorkbench().isClosing() && shell != null && shell.isEnabled() && !shell.isDisposed()) 
			{
				{
					long start = System.currentTimeMillis();

					enabled = false;
					shell.setEnabled(enabled); 

					long end = System.currentTimeMillis() - start;
					if ( s_logger.isLoggable(Level.FINE))
						s_logger.log(Level.FINE, "PreModalContextRun took: " + end + " ms");  //$NON-NLS-1$//$NON-NLS-2$
				}
			}

			// Forks the runnable and pumps the default display's events until it ends, so the UI
			// thread keeps responding.
			ModalContext.run(runnable, true, new NullProgressMonitor(), Display.getDefault());

			// Re-enable the shell if it was disabled above
			if (!enabled && !shell.isDisposed())
			{
				long start = System.currentTimeMillis();

				shell.setEnabled(!enabled);
				long end = System.currentTimeMillis() - start;
				if ( s_logger.isLoggable(Level.FINE))
					s_logger.log(Level.FINE, "PostModalContextRun took: " + end + " ms");  //$NON-NLS-1$//$NON-NLS-2$
			}
		}
		catch (InvocationTargetException e) {
			if (s_logger.isLoggable(Level.SEVERE)) {
				s_logger.log(Level.SEVERE, NotesWcLogger.getResourceString("err.notes.modalcontext.run.exception :"), e);  //$NON-NLS-1$
			}
			// Unlike runExt, the checked exception is rethrown as it is, not wrapped.
			throw e;
		}catch (InterruptedException e) {
			if (s_logger.isLoggable(Level.SEVERE)) {
				s_logger.log(Level.SEVERE, NotesWcLogger.getResourceString("err.notes.modalcontext.run.exception :"), e);  //$NON-NLS-1$
			}
			throw e;
		}
	}

	/**This will verifying if we are hardclosing from inside the WorkbenchWindow's iclose method on Mac.
	 * if yes we will do something about it,prevent a deadlock
	 * If not (On Windows), we will not disturb the normal flow.
	 * @return true if hard closing
	 */
	public static boolean isBeingHardClosed(){
		// On any other platform the method always returns false without scanning the stack.
		if(NoteswcPluginUtil._isMacPlatform){
			long start = System.currentTimeMillis();

			try {
				boolean retVal = false;
				// A fresh exception gives the current call stack without dumping it.
				StackTraceElement[] elements = (new Exception("")).getStackTrace(); //$NON-NLS-1$
				if(null != elements){
					String callerClass = ""; //$NON-NLS-1$
					String method =""; //$NON-NLS-1$
					String callerClassAndMethod=""; //$NON-NLS-1$
					for(int i =0; i<elements.length; i++){
						callerClass = elements[i].getClassName();
						method = elements[i].getMethodName();
						callerClassAndMethod = callerClass + "." + method; //$NON-NLS-1$
						// The cycle-perspective check wins when it is found first on the stack,
						// walking from the innermost frame, and forces false.
						if(callerClassAndMethod.indexOf(RCP_CYCLE_PERSPECTIVE_METHOD) != -1){
							retVal = false;
							break;
						}
						else if(callerClassAndMethod.indexOf(WINDOW_HARDCLOSE_METHOD) != -1){
							retVal = true;
							break;
						}
					}
				}
				return retVal;

			}finally{
				if ( s_logger.isLoggable(Level.FINE)){
					long end = System.currentTimeMillis() - start;
					s_logger.log(Level.FINE, "The new stack checking logic took: " + end + " ms");  //$NON-NLS-1$//$NON-NLS-2$
				}
			}
		}

		return false;
	}

	//On windows, it tries to aquire Device lock, which may lead to a potential hang 
	//if following two methods are on the stack or may cause hang
	//1. WM_ENTERIDLE for Shell, immediately when the dialogs are put on to the screen 
	//2. dispose of Display (Device), this only that makes the UI hang
	//resorting to thread dump to verify if the above methods are on the stack. 
	public static boolean isHangProneStack() {
		// Only Windows is checked; every other platform always returns false.
		if(NoteswcPluginUtil.s_isWinPlatform){
			//also check while the workbench is closing
			if(NotesDialogHandler.isDialogUp() || PlatformUI.getWorkbench().isClosing()) {
				StackTraceElement[] elements = (new Exception("")).getStackTrace(); //$NON-NLS-1$
				if(null != elements){
					String callerClass = ""; //$NON-NLS-1$
					String method =""; //$NON-NLS-1$
					String callerClassAndMethod=""; //$NON-NLS-1$
					for(int i =0; i<elements.length; i++){
						callerClass = elements[i].getClassName();
						method = elements[i].getMethodName();
						callerClassAndMethod = callerClass + "." + method; //$NON-NLS-1$

						// While a dialog is up only the shell frames are checked; the dispose
						// frame is tested only when no dialog is up.
						if(NotesDialogHandler.isDialogUp()) {
							//if dialog is up and we are not in WM_ENTERIDLE mode when border size is calculated, we should not prevent if block from executing
							if(SHELL_ENTERIDLE_METHOD.equals(callerClassAndMethod)) {
								if(s_logger.isLoggable(Level.FINE))
									s_logger.log(Level.FINE, "It is WM_ENTERIDLE mode, so can not process this IPC runnable");
								return true;
							}
							//call stack on initial click on notes/sametime icon in taskbar. Not an ideal solution !
							if(SHELL_WM_ACTIVATE.equals(callerClassAndMethod)) {
								s_logger.log(Level.SEVERE, "It is WM_ACTIVATE mode, so can not process this IPC runnable");
								Thread.dumpStack();
								return true;
							}
						} 
						else if(PlatformUI.getWorkbench().isClosing()){
							if(DEVICE_DISPOSE_METHOD.equals(callerClassAndMethod)){
								if(s_logger.isLoggable(Level.FINE))
									s_logger.log(Level.FINE, "Display is being disposed,which leads to deadlock due to Device lock's " +
											"acquisition, so can not process this IPC runnable");
								return true;
							}
						}						
					}
				}
			}
		}
		return false;
	}

	/**
	 * Same checks and shell handling as run(), but every failure is reported as a
	 * ServiceException.
	 */
	public static void runExt(IRunnableWithProgress runnable) throws ServiceException {

		// Inverse naming of run(): true means the workbench has finished starting.
		boolean willRunInThread = !((Workbench)PlatformUI.getWorkbench()).isStarting();

		if(!willRunInThread)
			throw new ServiceException(new IllegalThreadStateException(NotesWcLogger.getResourceString("err.notes.modalcontext.workbenchnotready3"))); //$NON-NLS-1$

		Display display = Display.getDefault();
		// Do not allow ModalContext.run() from non-UI thread, because this 
		// will cause a deadlock when Eclipse also calls the ModalContext
		// from the UI thread 
		if (display != Display.getCurrent()) 
		{
			if (s_logger.isLoggable(Level.FINE))
				s_logger.log(Level.FINE, "Default display object is bogus, we can't process this request"); //$NON-NLS-1$
			throw new ServiceException(new IllegalThreadStateException(NotesWcLogger.getResourceString("err.notes.modalcontext.workbenchnotready3"))); //$NON-NLS-1$
		}


		//Setting Workbench Window to disable State will try to aquire the Device lock, if the stack
		//indicates that Device Lock maybe acquired, we have to prevent from proceeding further
		if(isHangProneStack()) {
			throw new ServiceException(new IllegalThreadStateException(NotesWcLogger.getResourceString("err.notes.modalcontext.workbenchnotready3"))); //$NON-NLS-1$
		}
	
		try{
			Shell shell = display.getActiveShell();
			boolean enabled = true;

			if (PlatformUI.getWorkbench().isClosing() && shell != null && shell.isEnabled() && !shell.isDisposed()) 
			{
				{
					long start = System.currentTimeMillis();

					enabled = false;
					shell.setEnabled(enabled); 

					long end = System.currentTimeMillis() - start;
					if ( s_logger.isLoggable(Level.FINE))
						s_logger.log(Level.FINE, "PreModalContextRunExt took: " + end + " ms");  //$NON-NLS-1$//$NON-NLS-2$
				}
			}

			ModalContext.run(runnable, true, new NullProgressMonitor(), Display.getDefault());

			// Re-enable the shell if it was disabled above
			if (!enabled && !shell.isDisposed()){

				long start = System.currentTimeMillis();

				shell.setEnabled(!enabled);

				long end = System.currentTimeMillis() - start;
				if ( s_logger.isLoggable(Level.FINE))
					s_logger.log(Level.FINE, "PostModalContextRunExt took: " + end + " ms");  //$NON-NLS-1$//$NON-NLS-2$    			
			}
		}
		catch (InvocationTargetException e) {
			if (s_logger.isLoggable(Level.SEVERE)) {
				s_logger.log(Level.SEVERE, NotesWcLogger.getResourceString("err.notes.modalcontext.run.exception :"), e);  //$NON-NLS-1$
			}
			// Wrapped so callers only have to handle ServiceException.
			throw new ServiceException(e);
		}catch (InterruptedException e) {
			if (s_logger.isLoggable(Level.SEVERE)) {
				s_logger.log(Level.SEVERE, NotesWcLogger.getResourceString("err.notes.modalcontext.run.exception :"), e);  //$NON-NLS-1$
			}
			throw new ServiceException(e);
		}
	}
}
