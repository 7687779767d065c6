/*
 * Builds content-assist proposals for server-side JavaScript from the members of the expression
 * type at the cursor, as worked out by the inherited helper. getProposalsVector turns each member
 * whose name starts with the typed prefix, ignoring case, into a JSCompletionProposal.
 * getContextVector returns display strings only, and only for Java-class and symbol-callback
 * types. The replacement range covers the typed prefix and, when the script text is known, the
 * identifier characters after the cursor. Method proposals get "()" appended unless the script
 * already has "(" right after that range.
 */
package com.ibm.designer.domino.scripting.internal.jscript;

import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.scripting.LWPDScriptingPlugin;
import com.ibm.designer.domino.scripting.api.IScriptData;
import com.ibm.designer.runtime.DesignerRuntime;
import com.ibm.jscript.JavaScriptSourceInfo;
import com.ibm.jscript.types.Descriptor;
import com.ibm.jscript.types.FBSType;

import java.util.Vector;

import org.eclipse.swt.graphics.Image;

public class FBCodeCompletion extends CodeCompletion {
	
	private IScriptData scriptdata;
	/**
	 * Set only by the string constructor; with source info it stays null, so the range and the
	 * parenthesis check rely on the typed prefix alone.
	 */
	private String scriptText = null;
		
	public FBCodeCompletion(String scriptSource, IHelpCallBack callback) {
		super(DesignerRuntime.getJSContext(), scriptSource,callback);
		scriptText = scriptSource;
	}
	
	
	public FBCodeCompletion(JavaScriptSourceInfo sourceInfo,IHelpCallBack callback) {
		super(sourceInfo,callback);
	}
	
	/**
	 * Delegates with no alternative offset.
	 */
	public Vector getProposalsVector(final String charsTyped, final int offset, final boolean showAdvanced) {
		return getProposalsVector(charsTyped,offset,showAdvanced,false,-1);
	}
	
	/**
	 * When altOffset is true, altOffSetVal replaces the computed start offset in every proposal,
	 * and the flag is passed on to the proposal.
	 */
	public Vector getProposalsVector(String charsTyped,int offset,boolean showAdvanced, boolean altOffset, int altOffSetVal) {
		   Vector proposals = new Vector();
		   
		   Descriptor.Member[] globals = null;
		   FBSType type = getExpressionType();
		   if (type!=null) {
		   	// Members are looked up in the runtime JS context; when no type is found, an empty
		   	// vector is returned.
		   	globals = type.getMembers(DesignerRuntime.getJSContext()); 
		   }
		   	 
			int replacementOffset = getReplacementOffset(charsTyped,offset);
			int replacementLength = getReplacementLength(charsTyped,offset);
			
			boolean passedCheck = false;
			if (globals!=null) {
				int globalLength = globals.length;
				for ( int i=0; i<globalLength; i++ ) {
					
					String name = globals[i].getName();
					
					String toBeReplaced = getReplacement(globals[i],replacementOffset,replacementLength);
					int lenCallParams = toBeReplaced.length();
					
					String displayName = getdisplay(globals[i]);
					
					Image image = getImage(globals[i]);
					
					boolean advanced = globals[i].isAdvanced();
					
					if( passedCheck ) {
						if( name.equals(charsTyped) ) {
							// Advanced members are offered only when showAdvanced is set.
							if( !(advanced && !showAdvanced) ) {
								proposals.add(new JSCompletionProposal(toBeReplaced, altOffset ? altOffSetVal : replacementOffset , replacementLength , lenCallParams, image, displayName, null, null,0,altOffset) );
							}
						}
					}
					else {
						if( !(advanced && !showAdvanced) ) {
							String lowerName = name.toLowerCase();
							String lowerCharsTyped = charsTyped.toLowerCase();
							// An empty prefix matches every member; otherwise the match is a
							// case-insensitive prefix, so "get" matches both "getItem" and
							// "GetItem".
							if( StringUtil.isEmpty(charsTyped) || lowerName.startsWith(lowerCharsTyped) ) {
								proposals.add( new JSCompletionProposal(toBeReplaced, altOffset ? altOffSetVal : replacementOffset , replacementLength , offset, image, displayName, null, null,0,altOffset) );
							}
						}
					}
				   
				}
			}
		   return proposals;
	   }

	
	/**
	 * Example: with the text "doc.getIt|emValue(", the cursor after "getIt" and charsTyped
	 * "getIt", the loop counts the 7 characters of "emValue", stops at '(', and adds 5, giving 12,
	 * the whole of "getItemValue". With no script text, the result is just the prefix length, here
	 * 5.
	 */
	private int getReplacementLength(String charsTyped,int offset) {
		if( StringUtil.isEmpty(scriptText) ) {
			return StringUtil.isEmpty(charsTyped)?0:charsTyped.length();
		}
		
		int replaceLength = 0;
		int scriptLen = scriptText.length();
		
		// extend over the identifier characters following the offset
		while( (offset+replaceLength) < scriptLen ) {
			// Letters, digits and '_' extend the range; any other character, '$' included, ends
			// it.
			char currentIndex = scriptText.charAt( offset+replaceLength );
			boolean criterit = Character.isLetterOrDigit(currentIndex);
			if(!criterit) {
				if( currentIndex != '_' ) break;
			}
			replaceLength++;
		}
		replaceLength = replaceLength + ( StringUtil.isEmpty(charsTyped)?0:charsTyped.length() );
		return replaceLength;
	}
	
	private int getReplacementOffset(String charsTyped,int offset) {
		// Steps back over the typed prefix; for offset 10 and "getIt", it returns 5, the start of
		// the identifier.
		return offset - ( StringUtil.isEmpty(charsTyped)?0:charsTyped.length() );
	}

	/**
	 * Builds the label shown in the list. A method becomes "m(a:T1, b:T2)", with ": R" added only
	 * for Descriptor.Method when it has a return type. A field becomes "f - T", and any other
	 * member shows its bare name.
	 */
	private static String getdisplay(final Descriptor.Member member) {
		if( member instanceof Descriptor.BaseMethod ) {
			final Descriptor.BaseMethod method = (Descriptor.BaseMethod) member;
			StringBuffer parameters = new StringBuffer();
			parameters.append(member.getName());
			parameters.append("(");
			if( method.getParameterCount() > 0 ) {
				for( int i=0; i<method.getParameterCount(); i++ ) {
					if( i>0 ) {
						parameters.append(", ");
					}
					parameters.append(method.getParameter(i).getName());
					parameters.append(":");
					parameters.append(method.getParameter(i).getType().getJSName());
				}
			}
			parameters.append(")");
			if( method instanceof Descriptor.Method ) {
				final FBSType type = method.getType();
				if( type != null ) {
					parameters.append(": ");
					parameters.append( type.getJSName() );
				}
			}
			return parameters.toString();
		}
		else if( member instanceof Descriptor.Field ) {
			final Descriptor.Field field = (Descriptor.Field) member ;
			return member.getName() + " - " + field.getType().getJSName(); 
		}
		
		return member.getName();
	}
	
	/**
	 * For members typed as Java classes, methods get the method icon and everything else the class
	 * icon. For other members, methods get the method icon, fields the field icon, and the rest
	 * the class icon.
	 */
	private static Image getImage(final Descriptor.Member member) {
		final FBSType type  = member.getType();
			if (type != null && 
				(type instanceof FBSType.JavaClassType || type instanceof FBSType.JSWrappedJavaClass))
			{
				if (member instanceof Descriptor.Method) {
					return LWPDScriptingPlugin.getImage("icons\\method.gif");
				}
				else {
					return LWPDScriptingPlugin.getImage("icons\\class.gif");
				}
			}
		
		if( member instanceof Descriptor.Method ) {
			return LWPDScriptingPlugin.getImage("icons\\method.gif");
		}
		
		if( member instanceof Descriptor.Field ) {
			return LWPDScriptingPlugin.getImage("icons\\field.gif");
		}
		
		return LWPDScriptingPlugin.getImage("icons\\class.gif");
	}
	
	
	
	private String getReplacement(final Descriptor.Member member, final int replacementOffset,final int replacementLength) {
		if( member instanceof Descriptor.Method ) {
			String returnString = member.getName();
			boolean addParams = true; 
			
			// no parentheses are added when the script already has one after the name
			if( scriptText != null && scriptText.length() > replacementOffset + replacementLength ) {
				int methodParamCheckIndex = replacementLength + replacementOffset;
				int startMacch = scriptText.charAt(methodParamCheckIndex);
				if( startMacch == (int) '(' ) {
					addParams = false;
				}
			}


			if( addParams ) {
				returnString = returnString + "()";
			}
			return returnString;
		}
		return member.getName();
	}	

	
	/**
	 * Returns null, not an empty vector, unless the expression type is a wrapped Java class, a
	 * Java class type or a symbol callback. The elements are display-name strings, and empty names
	 * are left out.
	 */
	public Vector getContextVector(String charsTyped,int offset) {
		   Vector proposals = new Vector();
		   
		   Descriptor.Member[] globals = null;
		   FBSType type = getExpressionType();
	
		   if (type!=null) {
		   	globals = type.getMembers(DesignerRuntime.getJSContext()); 
		   }
		   // Fixed to true, so advanced members are always included here.
		   boolean showAdvanced = true;

		   
		   boolean ok = false;
		   if( type != null && ( type instanceof FBSType.JSWrappedJavaClass  || type instanceof FBSType.JavaClassType || type instanceof FBSType.JSSymbolCallback ) ) {
			   ok = true;
		   }
		   
		   if (ok){
				int replacementOffset = getReplacementOffset(charsTyped,offset);
				int replacementLength = getReplacementLength(charsTyped,offset);
				boolean passedCheck = false;
				if (globals!=null) {
					int globalLength = globals.length;
					for ( int i=0; i<globalLength; i++ ) {
						
						String name = globals[i].getName();
						
						String toBeReplaced = getReplacement(globals[i],replacementOffset,replacementLength);
						int lenCallParams = toBeReplaced.length();
						
						String displayName = getdisplay(globals[i]);
						
						Image image = getImage(globals[i]);
						
						boolean advanced = globals[i].isAdvanced();
						
						if( passedCheck ) {
							if( name.equals(charsTyped) ) {
								if( !(advanced && !showAdvanced) ) {
									proposals.add(new JSCompletionProposal(toBeReplaced,replacementOffset,replacementLength,lenCallParams,image,displayName,null,null,0) );
								}
							}
						}
						else {
							if( !(advanced && !showAdvanced) ) {
								String lowerName = name.toLowerCase();
								String lowerCharsTyped = charsTyped.toLowerCase();
								if( StringUtil.isEmpty(charsTyped) || lowerName.startsWith(lowerCharsTyped) ) {
									if( !StringUtil.isEmpty(displayName)) {
										proposals.add( displayName );
									}
								}
							}
						}
					
					}
				}
				return proposals;
		   }
		   else {
			   return null;
		   }
	   }

	
}
