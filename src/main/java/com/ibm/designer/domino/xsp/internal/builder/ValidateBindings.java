/*
 * Reports syntax errors in value-binding expressions found on Faces objects and on plain markup
 * attributes of a parsed page. Each binding is first parsed into either one formula or a list of
 * extracted parts, and the parts are checked recursively. Each simple formula is then dispatched
 * on its engine prefix to an EL, XPath, id or JavaScript check, or to an unknown-engine warning.
 * Problems go to the MessageHandler at the property's contents. For a top-level simple binding, a
 * JavaScript error's location is narrowed to the offending token.
 */
package com.ibm.designer.domino.xsp.internal.builder;

import com.ibm.commons.util.StringUtil;
import com.ibm.commons.xml.DOMUtil;
import com.ibm.commons.xml.xpath.XPathException;
import com.ibm.commons.xml.xpath.XPathExpressionFactory;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;
import com.ibm.designer.runtime.DesignerRuntime;
import com.ibm.jscript.JSContext;
import com.ibm.jscript.parser.Token;
import com.ibm.xsp.page.parse.MarkupAttribute;
import com.ibm.xsp.page.parse.types.FacesBindingInstance;
import com.ibm.xsp.page.parse.types.FacesInstance;
import com.ibm.xsp.page.parse.types.FacesItemInstance;
import com.ibm.xsp.page.parse.types.PersistUtil;
import com.ibm.xsp.page.parse.types.PersistenceTreeContent;
import com.ibm.xsp.registry.FacesProperty;
import com.ibm.xsp.registry.FacesPropertyType;
import com.ibm.xsp.registry.RegistryUtil;
import com.ibm.xsp.util.ValueBindingUtil;
import com.ibm.xsp.vbparser.ParseException;
import com.ibm.xsp.vbparser.TokenMgrError;
import com.ibm.xsp.vbparser.ValueBindingParser;
import com.sun.faces.el.impl.ElException;
import com.sun.faces.el.impl.ExpressionInfo;
import com.sun.faces.util.Util;

import javax.faces.el.ReferenceSyntaxException;

/**
 * Visits the Faces objects.
 */
public class ValidateBindings extends PersistenceTreeBrowser.PersistenceTreeVisitor implements PersistenceTreeBrowser.FacesPropertyItemVisitor {

    public ValidateBindings() {
        // Registers Faces instances and raw markup attributes as the node types this visitor
        // receives.
        super(new Class[] { FacesInstance.class, MarkupAttribute.class });
    }

    public void visit(PersistenceTreeContent obj, MessageHandler handler) {
        // Faces instances are walked item by item through forAllFacesItems, with this object as
        // the item visitor.
        if (PersistUtil.isInstanceValue(obj)) {
            forAllFacesItems(this, handler, PersistUtil.getAsInstance(obj));
            return;
        }
        // Anything else is a markup attribute. Only binding values are checked, under a made-up
        // String property carrying the attribute name so that messages can name it. The owner is
        // null because no Faces instance owns the attribute.
        MarkupAttribute markup = (MarkupAttribute)obj;
        FacesItemInstance item = markup.getValue();
        if (isVisitItemValue(item)) {
            FacesProperty prop = RegistryUtil.createFakeProperty(markup.getName(), String.class);
            visitItem(null, handler, item, prop);
        }
    }

    public boolean isVisitItemProp(FacesProperty prop) {
        // Properties that are FacesPropertyType are not checked for bindings.
        return !(prop instanceof FacesPropertyType);
    }

    public boolean isVisitItemValue(FacesItemInstance item) {
        return PersistUtil.isBindingValue(item);
    }

    public void visitItem(FacesInstance owner, MessageHandler handler, FacesItemInstance item, FacesProperty prop) {
        FacesBindingInstance vb = PersistUtil.getAsBinding(item);
        // validate the formula
        checkMultiPartFormulaValid(handler, vb.getSourceReferenceId(), vb.getExpression(), prop, true);
    }

    // Need to parse out any ##{ }## and then check if each also passes the vb syntax check
    private void checkMultiPartFormulaValid(MessageHandler handler, String sourceId, String expression, FacesProperty prop, boolean top) {

        // A token or grammar failure is reported once for the whole expression and stops all
        // further checks on it.
        Object expr = null;
        try {
            // this will throw an exception if parse error shows up.
            expr = ValueBindingParser.parse(expression);
        } catch (TokenMgrError e) {
            addMarkerForBindingSyntaxError(handler, sourceId, prop, e.getLocalizedMessage());
            return;
        } catch (ParseException e) {
            addMarkerForBindingSyntaxError(handler, sourceId, prop, e.getLocalizedMessage());
            return;
        }

        // The parser yields either a single String formula or a String[] of extracted parts. Only
        // the single case reaches the per-engine checks.
        if (expr instanceof String) {
            checkFormulaValid(handler, sourceId, (String)expr, prop, top);
            return;
        }

        String[] parts = (String[])expr;

        //At this point 'parts' contains the extracted formulas
        for (int i=0;i<parts.length;i++) {
            String part = parts[i];
            // Each part is re-parsed with top=false, so a JavaScript error inside a part marks the
            // whole property contents instead of a token.
            checkMultiPartFormulaValid(handler, sourceId, part, prop, false);
        }
    }

    private void addMarkerForBindingSyntaxError(MessageHandler handler, String sourceId, FacesProperty prop, String errorMessage) {
        String msg = ResourceHandler.getString("ValidateBindings.Bindingsyntaxerrorinproperty01"); //$NON-NLS-1$
        String fmsg = StringUtil.format(msg, new Object[] { prop.getName(), errorMessage });
        handler.handleError(sourceId, getBindingLocation(handler, sourceId), fmsg);
    }

    // top indicates whether we are at the top level or a sub part such as other than the first part
    // of @part{}@part{}
    private void checkFormulaValid(MessageHandler handler, String sourceId, String formula, FacesProperty prop, boolean top) {
        // Expressions that are not simple are not checked any further here.
        if (!ValueBindingUtil.isSimpleExpression(formula)) return;

        // It's possible to have escaped EL syntax; simply skip those
        if (formula.indexOf("${") >= 0) { //$NON-NLS-1$
            return;
        }

        // Need to extract out the engine if any
        String engineName, engineReference;
        // When a split happens, parts[0] is taken as the engine name and parts[1] as the
        // reference. With one part there is no engine, and the first part is the whole reference.
        String[] parts = ValueBindingUtil.splitFormula(":", formula); //$NON-NLS-1$
        if (parts.length <= 1) {
            engineName = ""; //$NON-NLS-1$
            engineReference = parts[0];
        } else {
            engineName = parts[0];
            engineReference = parts[1];
        }

        // No engine name, or an engine name containing '?': check the formula as EL
        if (StringUtil.isEmpty(engineName)|| (-1 != engineName.indexOf('?'))) {
            // No engine reference name so just parse out the variable binding part,
            // otherwise strip out the delimiters first.
            try {
                // With an engine part containing '?', the split is ignored and the whole formula,
                // minus its delimiters, is parsed as EL.
                if(StringUtil.isEmpty(engineName)){
                    elCheckSyntax(engineReference);
                } else {
                    elCheckSyntax(ValueBindingUtil.stripDelimiters(formula));
                }
            } catch (ReferenceSyntaxException e) {
                String msg = ResourceHandler.getString("XSPValidator.ErrorinElsyntax");
                String fmsg = StringUtil.format(msg, new Object[] { prop.getName(), e.getLocalizedMessage() });
                handler.handleError(sourceId, getBindingLocation(handler, sourceId), fmsg);
            }
            return;
        }

        if (engineName.equalsIgnoreCase("xpath")){ //$NON-NLS-1$
            // path name is xpath ,  rest is just the expression
            XPathExpressionFactory factory = DOMUtil.getXPathExpressionFactory();

            try {
                // The XPath is compiled with no context only to raise XPathException. The compiled
                // result is discarded.
                factory.createExpression(null,engineReference, false);
            } catch(XPathException e){
                String msg = ResourceHandler.getString("XSPValidator.ErrorinXpathsyntax");
                String fmsg = StringUtil.format(msg, new Object[] { prop.getName(), e.getLocalizedMessage() });
                handler.handleError(sourceId, getBindingLocation(handler, sourceId), fmsg);
            }
            return;
        }

        if (engineName.equalsIgnoreCase("id")){ //$NON-NLS-1$
            // Surrounding whitespace is trimmed first, so only inner spaces, tabs or line breaks
            // are errors. For example, "my field" fails at the space. The break keeps it to one
            // error per id.
            String trimmed = engineReference.trim();
            final int len = trimmed.length();
            for (int i=0; i < len; i++){
                char ch = trimmed.charAt(i);
                if (ch == ' ' || ch == '\n' || ch == '\r'  || ch == '\t') {
                    // must not have any white space in an id
                    String msg = ResourceHandler.getString("XSPValidator.Errorinidsyntax");
                    String fmsg = StringUtil.format(msg, new Object[] { prop.getName(), trimmed });
                    handler.handleError(sourceId, getBindingLocation(handler, sourceId), fmsg);
                    break;
                }
            }
            return;
        }

        if (engineName.equalsIgnoreCase("javascript")) { //$NON-NLS-1$
            // then parse the javascript
            JSContext context = DesignerRuntime.getJSContext();
            try {
                context.createExpression(engineReference);
            } catch (com.ibm.jscript.parser.ParseException e) {
                addMarkerForJavascriptError(handler, sourceId, prop, e, top);
            }
            return;
        }

        // An engine made only of letters, '_' or '-' that matched none of the names above gets an
        // unknown-engine warning. Anything else falls through to a plain EL check of the whole
        // formula.
        if (isPossibleEngineName(engineName)) {
            // Unknown engine name, report a warning to the user
            String msg = ResourceHandler.getString("XSPValidator.UnknownExpressionEngine");
            String fmsg = StringUtil.format(msg, new Object[] { engineName, prop.getName() });
            handler.handleWarning(sourceId, getBindingLocation(handler, sourceId), fmsg);
            return;
        }

        try {
            // For example, an engine part holding digits lands here. Unlike the EL branch above,
            // this message gives only the property name.
            elCheckSyntax(ValueBindingUtil.stripDelimiters(formula));
        } catch (ReferenceSyntaxException e) {
            String msg = ResourceHandler.getString("XSPValidator.Errorinvbsyntax");
            String fmsg = StringUtil.format(msg, new Object[] { prop.getName() });
            handler.handleError(sourceId, getBindingLocation(handler, sourceId), fmsg);
        }
    }

    /**
     * True only for a non-empty string of ASCII letters, '_' and '-'. For example, "my-engine"
     * passes and "js2" does not.
     */
    private boolean isPossibleEngineName(String s) {
        if (StringUtil.isEmpty(s)) {
            return false;
        }

        final int len = s.length();
        for (int i = 0; i < len; i++) {
            char ch = s.charAt(i);
            if (!((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch == '_') || (ch == '-'))) {
                return false;
            }
        }

        return true;
    }

    /**
     * Parses with the JSF EL evaluator and rethrows its ElException as ReferenceSyntaxException,
     * so callers handle one exception type.
     */
    private void elCheckSyntax(String formula) throws ReferenceSyntaxException {
        try {
            ExpressionInfo info = new ExpressionInfo();
            info.setExpressionString(formula);
            Util.getExpressionEvaluator().parseExpression(info);
        } catch (ElException e) {
            throw new ReferenceSyntaxException(formula, e);
        }
    }

    private void addMarkerForJavascriptError(MessageHandler handler, String sourceId, FacesProperty prop, com.ibm.jscript.parser.ParseException e, boolean top) {

        // The token after currentToken is the one the parser failed on. If either is null, no
        // token narrowing is possible.
        Token tok = null;
        if (e.currentToken!=null && e.currentToken.next!=null){
            tok = e.currentToken.next;
        }
        NodeLocation markerNode = getBindingLocation(handler, sourceId);
        // Narrowing happens only for a top-level simple binding with a known token and location.
        // The location is shrunk to the binding contents, then past the engine prefix, then to the
        // token, converting its 1-based line and column to 0-based. Otherwise the marker covers
        // the property contents.
        if (top && tok != null && markerNode != null && markerNode.isSimpleBinding()) {
            markerNode.shrinkToSimpleBindingContents();
            markerNode.shrinkToRemoveEngine();
            markerNode.shrinkToToken(tok.beginLine - 1, tok.beginColumn - 1, tok.image);
        }
        handler.handleError(sourceId, markerNode,
                StringUtil.format(ResourceHandler.getString("XSPValidator.ErrorinJavaScriptsyntax.1"), new Object[] { prop.getName(), e.getLocalizedMessage() })); //$NON-NLS-1$

    }

    private NodeLocation getBindingLocation(MessageHandler handler, String sourceId) {
        // A null location is passed on unchanged to the handler.
        NodeLocation location = handler.createNodeLocation(sourceId);
        if (null != location) {
            location.shrinkToPropertyContents();
        }

        return location;
    }

}
