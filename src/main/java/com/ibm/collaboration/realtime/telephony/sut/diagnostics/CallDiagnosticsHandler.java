package com.ibm.collaboration.realtime.telephony.sut.diagnostics;

import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.telephony.sti.STIService;
import com.ibm.collaboration.realtime.telephony.sut.diagnostics.strings.Messages;
import com.ibm.collaboration.realtime.ui.ExplorerWindow;
import com.ibm.collaboration.realtime.ui.MailComposer;
import com.ibm.collaboration.realtime.util.OSUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.ScrolledForm;

/**
 * Handles interactions between the primary Call Diagnostics pages and
 * the custom sub-components.
 */
public class CallDiagnosticsHandler {

	private CallDiagnosticsPreferencePage _preferencePage;
	private ScrolledForm _scrolledForm;
	private ExpandableComposite _expandable;
	private Composite _parent;

	private final static String sourceClass = 	CallDiagnosticsHandler.class.getName();
	private final static Logger logger = Logger.getLogger(sourceClass);
	
	/**
	 * Creates a new handler around the given preference page, 
	 * form and expandable.
	 * 
	 * @param preferencePage The preference page containing the form that contains the expandable.
	 * @param scrolledForm The form containing the expandable.
	 * @param expandable The expanable that contains the custom content.
	 * @param parent The parent of the expandable. 
	 */
	public CallDiagnosticsHandler(CallDiagnosticsPreferencePage preferencePage, ScrolledForm scrolledForm, ExpandableComposite expandable, Composite parent ) {
		_preferencePage = preferencePage;
		_scrolledForm = scrolledForm;
		_expandable = expandable;
		_parent = parent;
	}
	
	/**
	 * Returns the parent for the expandable.
	 * 
	 * @return The parent for the expandable.
	 */
	public Composite getParent() {
		return _parent;
	}
	
	/**
	 * Returns the preference page containing the primary Call Diagnostics UI.
	 * 
	 * @return The preference page containing the primary Call Diagnostics UI.
	 */
	public PreferencePage getPreferencePage() {
		return _preferencePage;
	}
	
	/**
	 * Updates the diagnostic state for the given diagnostic.
	 * 
	 * @param diagnostic The diagnostic who's state is being updated.
	 */
	public void updateDiagnosticState(CallDiagnostic diagnostic) {
		// A diagnostic can report state after the page has been closed, so a missing or disposed
		// expandable is skipped rather than touched.
		if ( null != _expandable && !_expandable.isDisposed() ) {
			// Any failure while rebuilding the text client is logged and swallowed, so one
			// diagnostic's UI error does not stop the caller.
			try {
				_expandable.setTextClient(_preferencePage.createTextClient(_expandable,diagnostic));
				_expandable.layout(true);
				_expandable.redraw();
			} catch (Throwable t) { 
				logger.log(Level.WARNING,"Error updating diagnostic state: " + diagnostic,t); 
			}
		}
	}
	
	/**
	 * Asks the primary Call Diagnostics UI page to reflow. This is usually
	 * called in response to a change in the expandable since the last refresh. 
	 */
	public void refreshPage() {
		_scrolledForm.reflow(true);
	}

	/**
	 * Writes the given header followed by the content of each
	 * diagnostic component.
	 * 
	 * @param logger The logger where the diagnostic content is being dumped.
	 * @param header The header written before the diagnostic content.
	 */
	public static void dumpDiagnostics(Logger logger, String header) {
		// The header is written first so the dumped content of each diagnostic follows it in the
		// same logger.
		DumpUtil.dump(logger, header);
		dumpAllDiagnostics(logger);
	}
	
	/**
	 * Returns the STIService.
	 * 
	 * @return The STIService.
	 */
	public STIService getService() {
		return Activator.getDefault().getService();
	}

	/**
	 * Iterates through the list of call diagnostic extensions, dumping the contents of each.
	 * 
	 * @param logger The logger where the content is being written.
	 */
	public final static void dumpAllDiagnostics(Logger logger) {
		// The plugin may be null when it has not been started or has been stopped; each static
		// iteration below then does nothing.
		Activator plugin = Activator.getDefault();
		if ( null != plugin ) {
			for (CallDiagnosticElement ext : plugin.getExtensions() ) {
				// Each extension is guarded on its own, so one failing diagnostic still lets the
				// rest be dumped.
				try {
					ext.getCallDiagnostic().dump(logger);
				} catch (Throwable t	) {
					logger.log(Level.WARNING,"Error dumping call diagnostic: " + ext.getLabel(),t);
				}
			}
		}
	}
	
	/**
	 * Returns the URI of the first diagnostic log file, or null if it does not exist.
	 */
	public final static URI getLogURI(Logger logger) {
		// The ".0" suffix selects the first file of the rotated log set named by
		// BaseCallDiagnostic.
		String filename = BaseCallDiagnostic.getLogFilename()+".0";
		File logFile = new File(filename);
		if ( logFile.exists() ) 
			return logFile.toURI();
		else
			return null;
	}
	
	/**
	 * Iterates through the list of call diagnostic extensions, resetting the contents of each.
	 */
	final static void resetAllDiagnostics() {
		Activator plugin = Activator.getDefault();
		if ( null != plugin ) {
			for (CallDiagnosticElement ext : plugin.getExtensions() ) {
				try {
					CallDiagnostic diagnostic = ext.getCallDiagnostic();
					// Only visible diagnostics are reset; hidden ones keep their contents.
					if ( diagnostic.isVisible() )
						diagnostic.reset();
				} catch (Throwable t) {
					logger.log(Level.WARNING,"Error resetting call diagnostic: " + ext.getLabel(),t);
				}
			}
		}
	}
	
	/**
	 * Iterates through the list of call diagnostic extensions, refresh the contents of each.
	 */
	final static void refreshAllDiagnostics() {
		Activator plugin = Activator.getDefault();
		if ( null != plugin ) {
			for (CallDiagnosticElement ext : plugin.getExtensions() ) {
				try {
					CallDiagnostic diagnostic = ext.getCallDiagnostic();
					// Only visible diagnostics are refreshed, matching resetAllDiagnostics.
					if ( diagnostic.isVisible() )
						diagnostic.refresh();
				} catch (Throwable t) {
					logger.log(Level.WARNING,"Error resetting call diagnostic: " + ext.getLabel(),t);
				}
			}
		}
	}

	/**
	 * Informs the user how to enter a problem ticket.
	 */
	final static void createProblemTicket(){
		ExplorerWindow.launchBrowser(Activator.getDefault().getPref("supportHeader"),Activator.getDefault().getPref("supportUrl"));
	}
	
	/**
	 * Informs the user how to request access to the secure us tool.
	 */
	final static void requestSUTAccess(){
		ExplorerWindow.launchBrowser(Activator.getDefault().getPref("requestHeader"),Activator.getDefault().getPref("requestUrl"));
	}
	
	/**
	 * Dumps all diagnostics into a report and mails it to the support
	 * address, if one is configured.
	 * 
	 * @param reason the reason for sending the report
	 */
	static void mailProblemReport(String reason){
		
		String to = getSupportEmail();
		// Without a usable support address nothing is dumped or sent; getSupportEmail returns null
		// for any failure or unusable value.
		if(to != null && to.length() > 0){
			 // Send the original report
			final InMemoryLogger logger = new InMemoryLogger();
			DumpUtil.dump(logger,"Call Diagnostics - " + BaseCallDiagnostic.dateTimeFormat.format(new Date()));
			CallDiagnosticsHandler.dumpAllDiagnostics(logger);
  		
			// On Mac the user must confirm first, and the report is also copied to the clipboard
			// before mailing; this runs later on the UI thread, so Display.getCurrent() must be
			// non-null on the calling thread.
			if ( OSUtils.isMac() ) {
				Display.getCurrent().asyncExec(new Runnable(){
					public void run() {
  						if	( MessageDialog.openConfirm(null, Messages.titleMailProblemReport,Messages.msgMailProblemReport) ){
							Clipboard clipboard = new Clipboard(Display.getCurrent());
							String textData = logger.getText();
							TextTransfer textTransfer = TextTransfer.getInstance();
							clipboard.setContents(new Object[] {textData}, new Transfer[] {textTransfer});	
							// to and reason are captured by the anonymous Runnable, so they are
							// effectively final.
							sendAsEmail(to,reason,logger.getText());					
						}
					}
				});
			} else  {
				sendAsEmail(to,reason,logger.getText());					
			}				
		}
	}
		
	
	/**
	 * Send email with attachment
	 * 
 	 */
	static void sendAsEmail(String to,String subject, String body ) {
		
		final String report = subject;
		String url = System.getProperty("java.io.tmpdir");
		// Fixed names in the temp directory are reused, so any earlier file is deleted before a
		// new zip is written.
		File dest = new File(url, "report.zip");
		if(dest.exists()) dest.delete();
		String reportFilePath = dest.toString();
		// The report zip is built in both branches because the local mail client path attaches it
		// too.
		creatZipFile(body, "report", reportFilePath);		
		String server =  Activator.getDefault().getPref("smtpServer");
		
		// if the smtp server is not specified, leverage local email client to send mail
		if(server.trim().length() > 0){
			// Create the log zip file
			File logsFile = new File(url, "logs.zip");
			if(logsFile.exists()) logsFile.delete();
			String logsFilePath = logsFile.toString();
			createZipFile(getLogFilenames(), logsFilePath);
			
			// Create the endpoint preferences zip file
			File endpointFile = new File(url, "endpoints.zip");
			if(endpointFile.exists()) endpointFile.delete();
			String endpointFilePath = endpointFile.toString();
			createZipFile(getEndpointFilenames(), endpointFilePath);
			
			// Create the preference file zip file
			File preferencesFile = new File(url, "preferences.zip");
			if(preferencesFile.exists()) preferencesFile.delete();
			String preferencesFilePath = preferencesFile.toString();
			createZipFile(getPreferenceFilenames(), preferencesFilePath);
			
			// The sender is the local person's directory "MailAddress"; the body is left empty and
			// all content travels as attachments.
			String from = (String) PeopleUtil.getLocalPerson().getDirectoryInfo().get("MailAddress");
			try {
				sendEmail(server, from, to, report, "", logsFilePath, endpointFilePath, preferencesFilePath, reportFilePath);
				MessageDialog.openInformation(null, Messages.titleSendEmail,
						NLS.bind(Messages.msgSendEmail,to));
			} catch (RuntimeException e) {
				MessageDialog.openError(null, Messages.titleSendEmail, e.getLocalizedMessage());
			}
		}else{
			MailComposer mc = new MailComposer("Send Problem Report");
			mc.setTo(to);
			mc.setSubject(report);
			mc.setFile(dest);
			try {
				mc.invoke();
			} catch (Throwable e) {
				logger.log(Level.WARNING, "Error invoke MailComposer", e);
			}
		}
	}
	
	/**
	 * Send email
	 * 
	 * @param smtpHost
	 * @param from
	 * @param to
	 * @param subject
	 * @param msgBody
	 * @param attachments
	 */
	static void sendEmail(String smtpHost, String from, String to, String subject, String msgBody, String... attachments) {
		// Every failure, including a missing file or an unreachable host, is logged here and
		// rethrown unchecked, so the caller does not show its confirmation dialog.
		try {
			Properties properties = new Properties();
			properties.put("mail.smtp.host", smtpHost);
			Session session = Session.getInstance(properties, null);
			Message msg = new MimeMessage(session);
			msg.setFrom(new InternetAddress(from));
			msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
			msg.setSubject(subject);
			
			Multipart multipart = new MimeMultipart();
			
			// add message body
			MimeBodyPart msgTextBodyPart = new MimeBodyPart();
			msgTextBodyPart.setText(msgBody);
			multipart.addBodyPart(msgTextBodyPart);
			
			// add any attachments
			if (attachments != null) {
				for (String filename : attachments) {
					MimeBodyPart attachmentBodyPart= new MimeBodyPart();
					// Each attachment is named by the file's base name, so "/tmp/logs.zip" arrives
					// as "logs.zip".
					attachmentBodyPart.setDataHandler(new DataHandler(new FileDataSource(filename)));
					attachmentBodyPart.setFileName(new File(filename).getName());
					multipart.addBodyPart(attachmentBodyPart);
				}
			}
			
			msg.setContent(multipart);
			Transport.send(msg);
		}catch (Exception e) {
			logger.log(Level.WARNING,"Error sending email", e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Get the list of log file names
	 * 
	 * @return
	 */
	static String[] getLogFilenames(){
		List<String> logFilenames = new ArrayList<String>();
		String traceFilePath = System.getProperty("system.trace.file","");
		File traceFile = new File(traceFilePath);
		// The log folder is the parent of the "system.trace.file" path; an empty or parentless
		// value gives a null folder and this method then throws.
		File logFolder = traceFile.getParentFile();
		for(File file : logFolder.listFiles()){
			if(file.isFile()){
				String filePath = file.toString();
				// Lock files are left out of the log zip.
				if(!filePath.endsWith(".lck")){
					logFilenames.add(filePath);
				}
			}
		}
		return logFilenames.toArray(new String[logFilenames.size()]);
	}
	
	/**
	 * Get the list of endpoint file names
	 * 
	 * @return
	 */
	static String[] getEndpointFilenames(){
		List<String> endpointFilenames = new ArrayList<String>();
		String traceFilePath = System.getProperty("system.trace.file","");
		File traceFile = new File(traceFilePath);
		// The workspace folder is two levels above the trace file, so a trace file at
		// ws/logs/trace.log gives ws.
		File eclipseFolder = traceFile.getParentFile().getParentFile();
		String pluginPath = eclipseFolder.toString() + File.separator + ".metadata" + File.separator + ".plugins";
		File endpointFolder = new File(pluginPath + File.separator + "com.ibm.collaboration.realtime.telephony.ui");
		// listFiles returns null when the folder is absent, so the loop then throws.
		for(File file : endpointFolder.listFiles()){
			if(file.isFile()){
				endpointFilenames.add(file.toString());
			}
		}
		return endpointFilenames.toArray(new String[endpointFilenames.size()]);
	}

	/**
	 * Get the list of preference file names
	 * 
	 * @return
	 */
	static String[] getPreferenceFilenames(){
		List<String> preferenceFilenames = new ArrayList<String>();
		String traceFilePath = System.getProperty("system.trace.file","");
		File traceFile = new File(traceFilePath);
		File eclipseFolder = traceFile.getParentFile().getParentFile();
		String preferencesFolderPath = eclipseFolder.toString() + File.separator + ".metadata" + File.separator + ".plugins" + 
									   File.separator + "org.eclipse.core.runtime" + File.separator + ".settings";
		// TODO: Replace hardcoded preference file names
		preferenceFilenames.add(preferencesFolderPath + File.separator + "com.ibm.collaboration.realtime.telephony.softphone.prefs");
		preferenceFilenames.add(preferencesFolderPath + File.separator + "com.ibm.collaboration.realtime.telephony.sti.prefs");
		preferenceFilenames.add(preferencesFolderPath + File.separator + "com.ibm.collaboration.realtime.telephony.ui.prefs");
		return preferenceFilenames.toArray(new String[preferenceFilenames.size()]);
	}
	
	/**
	 * Create a zip file
	 * 
	 * @param srcFilenames
	 * @param destFilename
	 */
	static void createZipFile(String[] srcFilenames, String destFilename){
		try{			
			// Files are copied in 1024-byte chunks; each entry uses only the base name, so two
			// sources with the same name would collide.
			byte data[] = new byte[1024];
			 BufferedInputStream origin = null;
			 ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(destFilename)));
			 
			 for (String filename : srcFilenames) {
				 origin = new BufferedInputStream(new FileInputStream(filename), data.length);
				 ZipEntry entry = new ZipEntry(new File(filename).getName());
				 out.putNextEntry(entry);
				 int count;
				 while ((count = origin.read(data, 0, data.length)) != -1) {
					 out.write(data, 0, count);
				 }
				 origin.close();
			 }
			 // Any exception skips the closes, leaving the streams open and the zip possibly
			 // incomplete.
			 out.close();
		}catch(Exception e){
			logger.log(Level.WARNING, "Error creating a zip file", e);
		}
	}

	/**
	 * Create a zip file
	 * 
	 * @param content
	 * @param filename
	 * @param destFilename
	 */
	static void creatZipFile(String content,String filename, String destFilename){
		try{			
			ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(destFilename)));
			ZipEntry entry = new ZipEntry(filename);
			out.putNextEntry(entry);
			// The text is encoded with the platform default charset.
			byte[] sData = content.getBytes();
			int count = sData.length;
			out.write(sData, 0, count);			
			out.close();
		}catch(Exception e){
			logger.log(Level.WARNING, "Error creating a zip file", e);
		}
	}
		
	/**
	 * Get support email
	 * 
	 * @return
	 */
	static String getSupportEmail(){
		try{
			String supportEmail = Activator.getDefault().getPref("supportEmail");
			if(supportEmail.toLowerCase().startsWith("http://") || supportEmail.toLowerCase().startsWith("https://")){
				Properties redirects = new Properties();
				InputStream is = new URL(supportEmail).openStream();
				redirects.load(is);
				is.close();
				String domain = ((String)PeopleUtil.getLocalPerson().getDirectoryInfo().get("MailAddress")).split("@")[1];
				supportEmail = (String) redirects.get(domain);
			}else if (!supportEmail.contains("@")){
				supportEmail = null;
			}
			return supportEmail;		
		}catch(Exception e){
			logger.log(Level.WARNING, "Error getting support email", e);
			return null;
		}
	}
	
}
