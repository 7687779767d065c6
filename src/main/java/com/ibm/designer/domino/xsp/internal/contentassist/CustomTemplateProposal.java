/*
 * Template completion proposal whose additional info is converted to HTML content before the hover
 * shows it. The relevance passed to the constructor is reported through the SSE relevance
 * interface, which lets proposals be sorted.
 */
package com.ibm.designer.domino.xsp.internal.contentassist;

import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.TemplateContext;
import org.eclipse.jface.text.templates.TemplateProposal;
import org.eclipse.swt.graphics.Image;
import org.eclipse.wst.sse.core.utils.StringUtils;
import org.eclipse.wst.sse.ui.internal.contentassist.IRelevanceCompletionProposal;

class CustomTemplateProposal extends TemplateProposal implements IRelevanceCompletionProposal {
	public CustomTemplateProposal(Template template, TemplateContext context,
			IRegion region, Image image, int relevance) {
		super(template, context, region, image, relevance);
	}
	@Override
	public String getAdditionalProposalInfo() {
		return StringUtils.convertToHTMLContent(super.getAdditionalProposalInfo());
	}

}
