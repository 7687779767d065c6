/* Stand-in for WST XML UI's source configuration of XML editors (no registry serves XML UI): called members only. */
package org.eclipse.wst.xml.ui;

import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.ui.editors.text.EditorsUI;
import org.eclipse.ui.editors.text.TextSourceViewerConfiguration;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredPartitioning;

/**
 * Source configuration of XML documents: content assist per partition type, from the processors a
 * subclass gives; no hover of its own. The editors' preferences turn on the hyperlink detectors of the
 * targets a subclass names.
 */
public class StructuredTextViewerConfigurationXML extends TextSourceViewerConfiguration {

	public StructuredTextViewerConfigurationXML() {
		super(EditorsUI.getPreferenceStore());
	}

	private static final String[] CONTENT_TYPES = { "org.eclipse.wst.sse.ST_DEFAULT", "org.eclipse.wst.xml.XML_DEFAULT", //$NON-NLS-1$ //$NON-NLS-2$
			"org.eclipse.wst.xml.XML_CDATA", "org.eclipse.wst.xml.XML_PI", "org.eclipse.wst.xml.XML_DECL", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			"org.eclipse.wst.xml.XML_COMMENT", "org.eclipse.wst.sse.UNKNOWN_PARTITION_TYPE", "__dftl_partition_content_type" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	@Override
	public String[] getConfiguredContentTypes(ISourceViewer sourceViewer) {
		return CONTENT_TYPES.clone();
	}

	@Override
	public String getConfiguredDocumentPartitioning(ISourceViewer sourceViewer) {
		return IStructuredPartitioning.DEFAULT_STRUCTURED_PARTITIONING;
	}

	@Override
	public IContentAssistant getContentAssistant(ISourceViewer sourceViewer) {
		ContentAssistant assistant = new ContentAssistant();
		assistant.setDocumentPartitioning(getConfiguredDocumentPartitioning(sourceViewer));
		for (String type : getConfiguredContentTypes(sourceViewer)) {
			IContentAssistProcessor[] processors = getContentAssistProcessors(sourceViewer, type);
			if (processors != null && processors.length > 0) {
				assistant.setContentAssistProcessor(processors[0], type);
			}
		}
		assistant.enableAutoActivation(true);
		assistant.setAutoActivationDelay(500);
		return assistant;
	}

	/** The processors of one partition type; none by default. */
	protected IContentAssistProcessor[] getContentAssistProcessors(ISourceViewer sourceViewer, String partitionType) {
		// With no processors, no partition gets content assist in this stub, unlike WST's XML
		// configuration, which returns XML processors for its partitions.
		return null;
	}

	@Override
	public ITextHover getTextHover(ISourceViewer sourceViewer, String contentType, int stateMask) {
		return null;
	}
}
