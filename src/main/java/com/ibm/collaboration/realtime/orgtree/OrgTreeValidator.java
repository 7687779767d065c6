/*
 * Walks an org tree below one root DN by passing itself as the callback handler to an
 * OrgTreeWalker obtained from the provider factory. As nodes arrive, it gathers counts, depth,
 * child-count statistics, duplicate IDs and child retrieval errors. validateOrgTree and
 * writeOrgTreeXml both lead into walkOrgTree, which prepares the walk; the walker then drives
 * handleRootNode, handleOrgNode, handleChildrenRetrievalErrors and finally
 * handleOrgTreeWalkComplete. On completion, or after a failed walk whose root node had arrived, a
 * text report (and in XML mode an XML file of the tree) is written to the report directory. All
 * handler state lives in instance fields, so an instance serves one walk at a time, guarded by
 * treeWalkInProgress.
 */
package com.ibm.collaboration.realtime.orgtree;

import com.ibm.collaboration.realtime.orgtree.strings.LogMessages;
import com.ibm.collaboration.realtime.orgtree.util.EncoderDecoder;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OrgTreeValidator implements OrgTreeWalkerHandler {
	private final static Logger logger = Logger.getLogger(OrgTreeValidator.class.getPackage().getName());
	private final static SimpleDateFormat loggerFormat = new SimpleDateFormat("[MM/dd/yyyy HH:mm:ss]");
	/**
	 * Formats a ratio as a percentage with two integer and two fraction digits, so 0.8 prints as
	 * 80.00%.
	 */
	private final static DecimalFormat percFormat = new DecimalFormat("00.00%");
	public final static String lineSeparator = System.getProperty("line.separator");
	private final static String SEP = "###################################################################################################";
	/**
	 * Bytes per megabyte (1024 * 1024), used to turn byte counts into whole MB by integer
	 * division.
	 */
	private final static long ONE_MB = 1048576 * 1L;

	private long startTime;
	/**
	 * Largest used heap (total minus free memory) seen so far, sampled once for each org node in
	 * checkMemoryUsage.
	 */
	private long peakMemUsage;
	private int treeDepth;
	private int childCountPeak;
	private int childCountTotal;
	/**
	 * Integer mean of children over the nodes that have any, recomputed after each such node;
	 * child counts 3 and 4 give 7 / 2 = 3.
	 */
	private int childCountAvg;

	private File reportDir;
	private String parentDn;
	/**
	 * Encoded form of parentDn, used as the prefix of the report and XML file names.
	 */
	private String parentDnFileName;
	/**
	 * Errors gathered from every handleChildrenRetrievalErrors call; each one counts as a failed
	 * node in the report.
	 */
	private ArrayList<SearchResultError> searchResultErrors = new ArrayList<SearchResultError>();

	/** Successful operation counters */
	private int successfulOrgNodeCount;
	private int successfulPersonNodeCount;
	private int successfulGroupNodeCount;
	private int orgNodesWithChildrenCount;
	private int orgNodePersonsWithChildrenCount;
	private int orgNodeGroupsWithChildrenCount;
	private int orgNodesWithoutChildrenCount;

	private OrgNode rootNode = null;
	private boolean generateXml;
	/**
	 * Holds each ID on first sight; every repeat goes to dupeOrgNodeIds, so an ID seen three times
	 * appears twice there.
	 */
	private ArrayList<String> uniqueOrgNodeIds = new ArrayList<String>();
	private ArrayList<String> dupeOrgNodeIds = new ArrayList<String>();
	/**
	 * Filled only when childCountRecordingThreshold is set, and sorted by child count just before
	 * the report prints it.
	 */
	private ArrayList<OrgNodeRecord> orgNodesExceedingChildCountThreshold = new ArrayList<OrgNodeRecord>();

	private OrgTreeWalker otw;
	/**
	 * Set when the walker is started and cleared by dispose, so initOrgTreeWalk can refuse a
	 * second walk while one runs.
	 */
	private boolean treeWalkInProgress;

	public OrgTreeValidator(final File reportDir, final String parentDn) {
		this.reportDir = reportDir;
		this.parentDn = parentDn;
	}

	/**
	 * Lazily gets the walker from the factory and caches it in otw. It returns null, after logging
	 * a warning, when there is no provider or the provider is not a walker. dispose clears the
	 * cache, so the next walk asks the factory again.
	 */
	private OrgTreeWalker getOrgTreeWalker() throws OrgTreeException {
		if (null == otw) {
			OrgTreeProvider otp = OrgTreeProviderFactory.createOrgTreeProvider();
			if (null != otp) {
				if (otp instanceof OrgTreeWalker) {
					otw = (OrgTreeWalker) otp;
				} else {
					logger.warning(MessageFormat.format("OrgTreeProvider {0} is not an OrgTreeWalker", otp.getClass()
							.getName()));
				}
			} else {
				logger.warning("No OrgTreeProvider found");
			}
		}

		return (otw);
	}

	/**
	 * Checks preconditions and resets per-walk state before the walker is called. A running walk,
	 * or a null or blank parentDn, raises IllegalStateException. The startTime set here is both
	 * the duration baseline and the timestamp in the output file names.
	 */
	private synchronized void initOrgTreeWalk() throws IOException {
		if (treeWalkInProgress) {
			throw new IllegalStateException("Existing org tree walk in progress");
		}

		if ((null == parentDn) || (0 == parentDn.trim().length())) {
			throw new IllegalStateException("rootDn property is required to walk the orgtree");
		}

		logger.info("Preparing org tree walk for " + parentDn);
		startTime = System.currentTimeMillis();
		parentDnFileName = EncoderDecoder.encodeUnd(parentDn);
		successfulOrgNodeCount = 0;
		successfulPersonNodeCount = 0;
		successfulGroupNodeCount = 0;

		if (!reportDir.exists()) {
			reportDir.mkdirs();
		}

		logger.info("Begin orgtree walk [" + parentDn + "]");
	}

	/**
	 * Runs a walk that only gathers statistics and writes the text report; children are not
	 * attached to their parents.
	 */
	public synchronized void validateOrgTree() throws Exception {
		generateXml = false;
		walkOrgTree();
	}

	/**
	 * Runs a walk that also attaches each node's children to it, so the tree can be written as XML
	 * after the report.
	 */
	public synchronized void writeOrgTreeXml() throws Exception {
		generateXml = true;
		walkOrgTree();
	}

	/**
	 * Does nothing when no walker is available. A Throwable from the walker call is logged with
	 * the elapsed time, and the partial report is written if the root had arrived. State is then
	 * released through dispose, and the cause is rethrown wrapped in OrgTreeException.
	 */
	private synchronized void walkOrgTree() throws Exception {
		/*-- Get the OrgTreeWalker --*/
		OrgTreeWalker otw = getOrgTreeWalker();
		if (null != otw) {
			/*-- Setup the org tree walk --*/
			initOrgTreeWalk();

			try {
				/*-- Start the org tree walk --*/
				treeWalkInProgress = true;
				// The contact ID handed to the walker comes from orgTreeWalkerContactId and
				// defaults to this class name.
				String treeWalkerContactId = OrgTreeProps.getProperty("orgTreeWalkerContactId", OrgTreeValidator.class
						.getName());
				ArrayList<SearchResultError> parameters = new ArrayList<SearchResultError>();
				otw.walkOrgTree(treeWalkerContactId, parentDn, this, parameters);
			} catch (Throwable t) {
				long finishTime = System.currentTimeMillis();
				String time = getDurationString(finishTime - startTime);

				/*-- Dump the summary --*/
				logger.log(Level.WARNING, "Aborted org tree walk after " + time, t);
				// The report reads the root node's ID and name, so without a root no summary is
				// attempted.
				if (null != rootNode) {
					generateOrgTreeSummary(finishTime, time);
				}

				/*-- Re-throw an orgtree exception --*/
				dispose();
				throw new OrgTreeException("Unexpected runtime exception during org tree walk", t);
			}
		}
	}

	@Override
	public void handleRootNode(final OrgNode rootNode) {
		/*-- The report always needs the root; children are only attached when generating XML --*/
		this.rootNode = rootNode;
	}
	
	@Override
	public void handleOrgNode(final OrgNode node, final List<OrgNode> children, final int level) {
		incrementOrgNodeCounter(node, level);

		if (uniqueOrgNodeIds.contains(node.getId())) {
			dupeOrgNodeIds.add(node.getId());
		} else {
			uniqueOrgNodeIds.add(node.getId());
		}

		if (level > treeDepth) {
			treeDepth = level;
		}

		//
		// Support memory usage auditing/monitoring
		//
		checkMemoryUsage();
		// Logs memory every N unique IDs, with N from memoryUsageLogInterval (default 10), only
		// when FINE logging and logMemoryUsage are both on; duplicate nodes do not advance the
		// count.
		if (logger.isLoggable(Level.FINE) && OrgTreeProps.getPropertyAsBoolean("logMemoryUsage", false)) {
			/*-- How often to log memory --*/
			int logMemoryUsageInterval = OrgTreeProps.getPropertyAsInt("memoryUsageLogInterval", 10);

			if (uniqueOrgNodeIds.size() % logMemoryUsageInterval == 0) {
				logMemoryUsage();
			}
		}

		/*-- Handle a limit on the number of org nodes to process --*/
		int maxOrgNodesToValidate = OrgTreeProps.getPropertyAsInt("maxOrgTreeValidationNodes", -1);
		// The node is counted before this check, so with a limit of 100 the 101st node throws. A
		// value of 0 or below, the default -1 included, disables the limit.
		if ((maxOrgNodesToValidate > 0) && (successfulOrgNodeCount > maxOrgNodesToValidate)) {
			throw new RuntimeException(MessageFormat.format("Exceeded max org tree nodes to validate {0}",
					maxOrgNodesToValidate));
		}

		//
		// Record the recursive child node(s); it may or may not exist
		//
		int childrenCount = children.size();
		if (childrenCount > 0) {
			orgNodesWithChildrenCount++;
			childCountTotal += childrenCount;
			// Child counts 5 then 2 give childCountTotal 7 over 2 parents, so the average becomes
			// 3.
			childCountAvg = childCountTotal / orgNodesWithChildrenCount;

			//
			// Count the number of persons/groups with children (type 1 = group, 2 = person)
			//
			if (1 == node.getType()) {
				orgNodeGroupsWithChildrenCount++;
			} else if (2 == node.getType()) {
				orgNodePersonsWithChildrenCount++;
			}

			//
			// OPTIONALLY recursively add each child nodes to the parent node
			//
			if (generateXml) {
				node.addChildren(children);
			}

			/*-- Track the max(child count)  --*/
			if (childrenCount > childCountPeak) {
				childCountPeak = childrenCount;
			}

			//
			// Watch for excessive child counts and record them if desired
			//
			int childCountRecordingThreshold = OrgTreeProps.getPropertyAsInt("childCountRecordingThreshold", -1);
			// The default -1 records nothing; otherwise only nodes with strictly more children are
			// recorded, so threshold 50 records a node with 51 children but not one with 50.
			if ((childCountRecordingThreshold > -1) && (childrenCount > childCountRecordingThreshold)) {
				/*-- Record the important OrgNode details --*/
				OrgNodeRecord eor = new OrgNodeRecord();
				eor.id = node.getId();
				eor.name = node.getName();
				eor.childCount = childrenCount;
				orgNodesExceedingChildCountThreshold.add(eor);
			}
		} else {
			// Leaf nodes, reported as OrgNode endpoints.
			orgNodesWithoutChildrenCount++;
		}

	}

	private void incrementOrgNodeCounter(final OrgNode orgNode,final int level) {
		successfulOrgNodeCount++;

		if (logger.isLoggable(Level.FINE)) {
			// MessageFormat formats the counter as a locale number, so 1234 may print with
			// grouping, such as 1,234.
			logger.fine(MessageFormat.format("Processing node [{0}] [level {1}] {2}", successfulOrgNodeCount, level,
					orgNode));
		}

		/*-- Type 1 is a group, anything else counts as a person --*/
		if (1 == orgNode.getType()) {
			successfulGroupNodeCount++;
		} else {
			successfulPersonNodeCount++;
		}
	}

	/**
	 * Copies the errors into searchResultErrors, then clears the caller's list, so the walker
	 * cannot rely on its contents afterwards. The limit is checked after adding: with
	 * maxOrgTreeValidationErrors 0, any error throws; the default -1 disables it.
	 */
	@Override
	public void handleChildrenRetrievalErrors(final OrgNode parentNode,final List<SearchResultError> errors) {
		/*-- Remember the errors --*/
		searchResultErrors.addAll(errors);

		/*-- Log retrieval errors --*/
		if (logger.isLoggable(Level.INFO)) {
			StringBuilder eb = new StringBuilder();
			eb.append("Got " + errors.size() + " child retrieval errors for parentNode " + parentNode);
			eb.append(lineSeparator);
			eb.append("Total search result error count is now [" + searchResultErrors.size() + "]");
			logger.info(eb.toString());
		}

		/*-- Need to clear the search errors to manage memory better --*/
		errors.clear();

		/*-- Support max validation errors --*/
		int maxOrgTreeValidationErrors = OrgTreeProps.getPropertyAsInt("maxOrgTreeValidationErrors", -1);
		if ((maxOrgTreeValidationErrors > -1) && (searchResultErrors.size() > maxOrgTreeValidationErrors)) {
			throw new RuntimeException(MessageFormat.format("Exceeded allowed number of org tree validation errors {0}",
					maxOrgTreeValidationErrors));
		}
	}

	/**
	 * Called by the walker when the walk ends: logs the duration, writes the report and, in XML
	 * mode, the XML file, and only then disposes, since the report reads otw.
	 */
	@Override
	public void handleOrgTreeWalkComplete() {
		long finishTime = System.currentTimeMillis();
		String duration = getDurationString(finishTime - startTime);

		/*-- Log time --*/
		logger.info("End org tree walk");
		logger.info("Time [" + duration + "]");

		/*-- Generate Summary --*/
		generateOrgTreeSummary(finishTime, duration);

		/*-- dispose --*/
		dispose();
	}

	/**
	 * Releases the walk: a new walk is allowed, and the next one fetches a fresh walker from the
	 * factory.
	 */
	private void dispose() {
		treeWalkInProgress = false;
		otw = null;
	}

	private void generateOrgTreeSummary(final long finishTime,final String duration) {
		/*-- Generate summary --*/
		generateOrgTreeReport(finishTime, duration);

		/*-- Generate XML --*/
		if (generateXml && (null != rootNode)) {
			generateOrgTreeXml();
		}
	}

	/**
	 * Writes the tree under rootNode, which has children only if generateXml was set during the
	 * walk. The indent width comes from xmlIndentSpaces (default 1). Any exception is logged and
	 * swallowed, so a failed XML write does not change the walk's outcome.
	 */
	private void generateOrgTreeXml() {
		BufferedOutputStream bos = null;
		long startXmlTime = System.currentTimeMillis();

		try {
			File outFile = new File(reportDir, parentDnFileName + "_" + startTime + ".xml");
			logger.info("Creating new org tree XML " + outFile.getAbsolutePath());
			bos = new BufferedOutputStream(new FileOutputStream(outFile));

			int xmlIndentSize = OrgTreeProps.getPropertyAsInt("xmlIndentSpaces", 1);
			new XmlOrgTreeWriter().writeOrgTreeXml(rootNode, xmlIndentSize, bos);

			/*-- La durée --*/
			long endXmlTime = System.currentTimeMillis();
			String duration = getDurationString(endXmlTime - startXmlTime);
			logger.info("Finished writing org tree XML");
			logger.info("Time [" + duration + "]");
		} catch (Exception e) {
			logger.log(Level.WARNING, LogMessages.warn_exGeneratringOrgTreeXml, e);
		}
	}

	private void checkMemoryUsage() {
		/** Memuse **/
		long memUsed = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
		if (memUsed > peakMemUsage) {
			peakMemUsage = memUsed;
		}
	}

	private void logMemoryUsage() {
		long totalMemBytes = Runtime.getRuntime().totalMemory();
		long freeMemBytes = Runtime.getRuntime().freeMemory();
		long usedMemBytes = totalMemBytes - freeMemBytes;
		// Integer division truncates, so 1.9 MB logs as 1 MB.
		long totalMemMB = totalMemBytes / ONE_MB;
		long freeMemMB = freeMemBytes / ONE_MB;
		long usedMemMB = usedMemBytes / ONE_MB;

		logger.fine(MessageFormat.format("Memory usage [{0} MB] Free [{1} MB] Total [{2} MB]", usedMemMB, freeMemMB,
				totalMemMB));
	}

	/**
	 * Writes the text summary: header, a table of counts with percentages, tree statistics, then
	 * lists of search-result errors, duplicate IDs and, if configured, nodes over the child-count
	 * threshold. An IOException is logged rather than thrown, and the writer is closed in finally.
	 */
	private void generateOrgTreeReport(final long finishTime,final String duration) {
		PrintWriter report = null;

		try {
			File outFile = new File(reportDir, parentDnFileName + "_report_" + startTime + ".txt");
			logger.info("Creating new org tree report summary " + outFile.getAbsolutePath());
			report = new PrintWriter(new FileWriter(outFile));

			report.println(SEP);
			report.println("# Org Tree Summary [" + parentDn + "]");
			report.println(SEP);
			report.println("OrgTreeWalker: " + otw.getClass().getName());
			report.println("RootNode ID: " + rootNode.getId());
			report.println("RootNode Name: " + rootNode.getName());
			Date startDate = new Date(startTime);
			report.println("Start time: " + loggerFormat.format(startDate));
			Date finishDate = new Date(finishTime);
			report.println("Finish time: " + loggerFormat.format(finishDate));
			report.println("Duration: " + duration);
			report.println("Memory Usage Peak: " + (peakMemUsage / ONE_MB) + " MB");
			report.println("");

			/*-- Detailed Org Node Summary --*/
			report.println("Item                                         Count       Percent");
			report.println("===============================================================================================");

			/*-- Total owcessed --*/
			long totalOrgNodesProcessed = successfulGroupNodeCount + successfulPersonNodeCount
					+ searchResultErrors.size();
			printOrgTreeResults(report, "Total processed OrgNodes", totalOrgNodesProcessed, 1.0);

			/*-- Persons --*/
			double perc = (double) successfulPersonNodeCount / totalOrgNodesProcessed;
			printOrgTreeResults(report, "Total persons", successfulPersonNodeCount, perc);

			/*-- Groups --*/
			perc = (double) successfulGroupNodeCount / totalOrgNodesProcessed;
			printOrgTreeResults(report, "Total groups", successfulGroupNodeCount, perc);

			/*-- Errors --*/
			perc = (double) searchResultErrors.size() / totalOrgNodesProcessed;
			printOrgTreeResults(report, "Total failed OrgNodes", searchResultErrors.size(), perc);

			/*-- Unique Org Node/IDs --*/
			perc = (double) uniqueOrgNodeIds.size() / successfulOrgNodeCount;
			printOrgTreeResults(report, "Unique OrgNode IDs", uniqueOrgNodeIds.size(), perc);

			/*-- Dupe Org Node Ids --*/
			perc = (double) dupeOrgNodeIds.size() / totalOrgNodesProcessed;
			printOrgTreeResults(report, "Dupe OrgNode IDs", dupeOrgNodeIds.size(), perc);

			/*-- Org Nodes with children --*/
			perc = (double) orgNodesWithChildrenCount / successfulOrgNodeCount;
			printOrgTreeResults(report, "OrgNodes with children", orgNodesWithChildrenCount, perc);

			/*-- Persons with children --*/
			perc = (double) orgNodePersonsWithChildrenCount / successfulOrgNodeCount;
			printOrgTreeResults(report, "Persons with children", orgNodePersonsWithChildrenCount, perc);

			/*-- Groups with children --*/
			perc = (double) orgNodeGroupsWithChildrenCount / successfulOrgNodeCount;
			printOrgTreeResults(report, "Groups with children", orgNodeGroupsWithChildrenCount, perc);

			/*-- Org Nodes without children --*/
			perc = (double) orgNodesWithoutChildrenCount / successfulOrgNodeCount;
			printOrgTreeResults(report, "OrgNode endpoints", orgNodesWithoutChildrenCount, perc);
			report.println("");

			/*-- Org Tree Stats --*/
			printOrgTreeResults(report, "Orgtree depth", treeDepth, -1.0);
			printOrgTreeResults(report, "Child count peak", childCountPeak, -1.0);
			printOrgTreeResults(report, "Child count avg", childCountAvg, -1.0);

			/*-- Errors Detail --*/
			report.println("");
			report.println(SEP);
			report.println("# Org Tree Search Result Errors [" + parentDn + "]");
			report.println(SEP);
			int errorNum = 0;

			/*-- Error detail --*/
			for (SearchResultError se : searchResultErrors) {
				errorNum++;
				StringBuilder eb = new StringBuilder();
				String searchResultDn = se.getSearchResultDn();
				String errorDetail = se.getErrorMessage();
				eb.append(errorNum + ". ");
				eb.append(searchResultDn);
				eb.append(lineSeparator);
				eb.append("Reason: ");
				eb.append(errorDetail);
				report.println(eb.toString());
			}

			/*-- Dupe Org Nodes --*/
			report.println("");
			report.println(SEP);
			report.println("# Org Node Errors [" + parentDn + "]");
			report.println(SEP);
			errorNum = 0;

			for (String dupeOrgNodeId : dupeOrgNodeIds) {
				errorNum++;
				StringBuilder eb = new StringBuilder();
				eb.append(errorNum + ". ");
				eb.append(dupeOrgNodeId);
				eb.append(lineSeparator);
				report.println(eb.toString());
			}

			/*-- Child Counts exceeding threshold --*/
			int childCountThreshold = OrgTreeProps.getPropertyAsInt("childCountRecordingThreshold", -1);
			// This section is printed only for a positive threshold, and the table only when at
			// least one node was recorded.
			if (childCountThreshold > 0) {
				report.println("");
				report.println(SEP);
				report.println("# Org Nodes Exceeding Child Count Threshold [" + childCountThreshold + "]");
				report.println(SEP);

				if (orgNodesExceedingChildCountThreshold.size() > 0) {
					/*-- Sort --*/
					Collections.sort(orgNodesExceedingChildCountThreshold, OrgNodeRecordChildCountComparator
							.getInstance());
					report.println("");
					report
							.println("OrgNode  ID                                                                            Name                                                  Child Count");
					report
							.println("================================================================================================================================================");

					int count = 0;
					for (OrgNodeRecord eor : orgNodesExceedingChildCountThreshold) {
						count++;
						StringBuilder eb = new StringBuilder();
						// Widths 9, 78 and 54 line up with the header; a longer value is cut to
						// width - 1 characters plus a space.
						fillReportBuffer(eb, count + ".", 9);
						fillReportBuffer(eb, eor.id, 78);
						fillReportBuffer(eb, eor.name, 54);
						fillReportBuffer(eb, eor.childCount, -1);
						report.println(eb.toString());
					}
				}
			}
		} catch (IOException e) {
			logger.log(Level.WARNING, "Exception generating orgtree report summary", e);
		} finally {
			try {
				if (null != report) {
					report.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Prints one table row: the title padded to 45, the count padded to 12, then the percent; a
	 * perc of -1.0 or lower leaves that column empty.
	 */
	private void printOrgTreeResults(final PrintWriter report,final String title,final long count,final double perc) {
		StringBuilder eb = new StringBuilder();
		fillReportBuffer(eb, title, 45);
		fillReportBuffer(eb, count, 12);
		if (perc > -1.0) {
			fillReportBuffer(eb, percFormat.format(perc), -1);
		} else {
			fillReportBuffer(eb, "", -1);
		}
		report.println(eb.toString());
	}

	/*********************************************************************************
	 * Utility methods
	 *********************************************************************************/

	private static String getDurationString(long msecs) {
		// Splits whole seconds into hours, leftover minutes and leftover seconds: 3,725,000 ms is
		// 3725 s and 62 min, so 1 hour, 62 - 60 = 2 min and 3725 - 3720 = 5 s, giving "1 hours, 2
		// min, 5 sec". Sub-second milliseconds are dropped.
		long totalSecs = TimeUnit.MILLISECONDS.toSeconds(msecs);
		long totalMinutes = totalSecs / 60;
		long totalHours = totalMinutes / 60;
		long secs = totalSecs;
		long minutes = totalMinutes;

		if (totalHours > 0) {
			minutes = totalMinutes - (totalHours * 60);
		}

		if (totalMinutes > 0) {
			secs = totalSecs - (totalMinutes * 60);
		}

		return String.format("%d hours, %d min, %d sec", totalHours, minutes, secs);
	}

	/**
	 * Appends v as a fixed-width column. Null becomes empty text, and CR/LF become spaces so a row
	 * stays on one line. With a positive width, shorter text is padded, so "1." at width 9 gets 7
	 * spaces; text at least as long is cut, so "abcdefg" at width 5 becomes "abcd ". A width of 0
	 * or less appends the text unpadded.
	 */
	public static void fillReportBuffer(final StringBuilder eb, Object v, final int width) {
		if (null == v) {
			v = "";
		}

		/*-- Replace any line breaks with a space --*/
		String s = v.toString().replace('\r', ' ').replace('\n', ' ');

		if (width > 0) {
			int remaining = width - s.length();
			if (remaining > 0) {
				eb.append(s);
				for (int i = 0; i < remaining; i++) {
					eb.append(' ');
				}
			} else {
				for (int i = 0; i < width - 1; i++) {
					eb.append(s.charAt(i));
				}
				eb.append(' ');
			}
		} else {
			eb.append(s);
		}
	}

	/**
	 * Copy of a node's ID, name and child count, kept for the report's list of nodes over the
	 * threshold.
	 */
	private class OrgNodeRecord {
		String id;
		String name;
		int childCount;
	}

	/**
	 * Orders records by descending child count and returns 0 for equal counts; getInstance hands
	 * out one shared instance.
	 */
	private static class OrgNodeRecordChildCountComparator implements Comparator<OrgNodeRecord> {
		static OrgNodeRecordChildCountComparator comparator = new OrgNodeRecordChildCountComparator();

		static OrgNodeRecordChildCountComparator getInstance() {
			return (comparator);
		}

		/*---------------------------------------------------------------------
		 * By default, order by highest to lowest number of child nodes
		 *---------------------------------------------------------------------*/
		public int compare(OrgNodeRecord a, OrgNodeRecord b) {
			int result = 0;
			if (a.childCount > b.childCount) {
				result = -1;
			}
			if (a.childCount < b.childCount) {
				result = 1;
			}
			return (result);
		}

	}

	/**
	 * Each call creates its own single-thread executor, so walks for different DNs run in
	 * parallel. The executor is shut down once the walk ends, whether or not it succeeds.
	 */
	private static void scheduleValidation(final File reportDir,final String rootDn) {
		ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.submit(new Runnable() {

			@Override
			public void run() {
				try {
					new OrgTreeValidator(reportDir, rootDn).writeOrgTreeXml();
				} catch (Exception e) {

					// Failures go to standard error; nothing is reported back to main.
					e.printStackTrace();

				} finally {
					executor.shutdown();
				}
			}
		});

	}

	/**
	 * Sets up logging, then puts reports in workspace/orgtree-validator, where workspace comes
	 * from the properties or else the working directory. It runs an XML-producing walk for each
	 * configured root DN, one after another or each scheduled in parallel depending on
	 * validateSequentially (default true). In sequential mode, a failing walk ends the loop and
	 * the Throwable is printed.
	 */
	public static void main(final String[] args) {
		try {
			/*-- Setup logging --*/
			LogMgr.getInstance().setupLogging();

			String workspace = OrgTreeProps.getProperty("workspace");
			if (null == workspace) {
				workspace = System.getProperty("user.dir");
			}

			/*-- Get the base oputput --*/
			String reportDirPath = workspace + File.separator + "orgtree-validator";

			boolean validateSequentially = OrgTreeProps.getPropertyAsBoolean("validateSequentially", true);
			File reportDir = new File(reportDirPath);

			/*-- Get list of rootDns --*/
			List<String> rootDnList = OrgTreeProps.getRootDns();
			if (rootDnList.size() > 0) {
				/*-- Start the validation --*/
				for (String rootDn : rootDnList) {
					if (!validateSequentially) {
						/*-- Schedule validation in parallel --*/
						scheduleValidation(reportDir, rootDn);
					} else {
						/*-- Perform validation in sequence --*/
						new OrgTreeValidator(reportDir, rootDn).writeOrgTreeXml();
					}
				}
			} else {
				logger.warning("No " + "rootDn specified in "
						+ StandaloneOrgTreePropertyProvider.getOrgTreePropertiesFile());
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}

	}
}
