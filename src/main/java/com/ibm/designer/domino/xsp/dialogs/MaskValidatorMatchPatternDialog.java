package com.ibm.designer.domino.xsp.dialogs;

import com.ibm.commons.swt.controls.custom.CustomLabel;
import com.ibm.commons.swt.controls.custom.CustomText;
import com.ibm.commons.swt.data.dialog.LWPDCommonDialog;
import com.ibm.commons.swt.data.layouts.PropLayout1;
import com.ibm.commons.swt.util.UIUtils;
import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;

import java.util.regex.PatternSyntaxException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Lets the user edit a proposed regular expression and check it against a test string before
 * accepting it. Set the starting pattern with setProposedPattern before the client area is built,
 * because the pattern field is filled from _pattern. The Run Test button shows MATCH or DOES NOT
 * MATCH in a result label. When OK is pressed, the text in the pattern field is copied back to
 * _pattern, and getProposedPattern returns it.
 */
public class MaskValidatorMatchPatternDialog extends LWPDCommonDialog {

	CustomText _proposedText;
	CustomText _testStringText;
	CustomLabel _resLabel;
	PropLayout1 _panel;

	String _pattern;

	public MaskValidatorMatchPatternDialog(Shell parentShell) {
		super(parentShell);
	}

	public String getProposedPattern(){
		return _pattern;
	}

	public void setProposedPattern(String pattern){
		if (pattern == null)
			_pattern = "";
		else
			_pattern = pattern;
	}

	protected void fillClientArea(Composite mainComposite) {
		setMessage(ResourceHandler.getString("MaskValidatorMatchPatternDialog.Enterastringtomatchtheproposedpat"));
		_panel = new PropLayout1(mainComposite, SWT.NONE) {
			
			// Three columns: the pattern row is a label plus a field spanning two cells, the test
			// row is a label, a field and the button, and the separator and result label each span
			// all three.
			protected int getNumChildColumns() {
				return 3;
			}
			
			protected void createContents(Composite thePanel) {

				// pattern prop
				createLabel(ResourceHandler.getString("MaskValidatorMatchPatternDialog.Proposedpattern"), 
					createControlGDNoWidth(1));
				_proposedText = new CustomText(thePanel,SWT.BORDER, "CustomTextMaskValidatorProposedText");
				_proposedText.setLayoutData(createControlGDDefWidth(2));	
				_proposedText.setText(_pattern);

				// test string
				createLabel(ResourceHandler.getString("MaskValidatorMatchPatternDialog.Enterteststring"),	createControlGDNoWidth(1));
				_testStringText = new CustomText(thePanel, SWT.BORDER, "CustomTextMaskValidatorTestStringText");
				_testStringText.setLayoutData(createControlGDDefWidth(1));
				Button testString = new Button(thePanel, SWT.PUSH);
				testString.setText(ResourceHandler.getString("MaskValidatorMatchPatternDialog.RunTest"));

				testString.addSelectionListener(new SelectionAdapter() {

					public void widgetSelected(SelectionEvent e) {
						// test if the string matches the pattern
						String toMatch = _testStringText.getText();
						String proposedPattern = _proposedText.getText();
						boolean bMatch;
						try {
							// String.matches needs the whole test string to match. For example,
							// "[0-9]+" matches "123" but not "12a". An empty test string or
							// pattern counts as no match and is never compiled.
							bMatch = (StringUtil.isNotEmpty(toMatch) && StringUtil.isNotEmpty(proposedPattern) && toMatch.matches(proposedPattern));
						} catch (PatternSyntaxException ex) {
							// an invalid pattern matches nothing
							bMatch = false;
						}
						if (bMatch) {
							_resLabel.setVisible(true);
							_resLabel.setText(ResourceHandler.getString("MaskValidatorMatchPatternDialog.ResultMATCH"));
						} else {
							_resLabel.setText(ResourceHandler.getString("MaskValidatorMatchPatternDialog.ResultDOESNOTMATCH"));
							_resLabel.setVisible(true);
						}
						// Lays out the parent again so the label is resized for the new result
						// text.
						_panel.getParent().layout();
					}
				});

				Label separator = new Label(thePanel, SWT.HORIZONTAL	| SWT.SEPARATOR);
				separator.setLayoutData(createControlGDFill(3));
				_resLabel = new 
					CustomLabel(thePanel,SWT.NONE, "CustomLabelMaskValidatorResLabel");
				_resLabel.setText("");
				// The result label stays hidden until the first test is run.
				_resLabel.setVisible(false);
				_resLabel.setLayoutData(createControlGDFill(3));	
			}
		};
		_panel.createPanel();
		UIUtils.setInfoHelp(getShell(),"com.ibm.designer.domino.ui.doc.designerValidation");
		UIUtils.setInfoHelp(_panel, "com.ibm.designer.domino.ui.doc.designerValidation");
	}

	protected void okPressed() {
		// The accepted pattern is whatever is in the field when OK is pressed, even if it was
		// never tested or is not a valid regular expression.
		_pattern = _proposedText.getText();
		super.okPressed();
	}

	protected boolean performDialogOperation(IProgressMonitor monitor) {
		return true;
	}

	protected String getDialogTitle() {
		return ResourceHandler.getString("MaskValidatorMatchPatternDialog.TestPattern");
	}
}
