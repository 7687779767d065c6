/*
 * Emits the Java source that creates one page component by writing statements into a
 * MethodCreationInfo buffer; nothing is evaluated at translate time. generateCreateComponent first
 * resolves the loaded property, which may emit early "return null" guards or stop creation
 * entirely. It then resolves the binding property, which may emit code that returns a component
 * already found through the binding, and only after that emits creation of a new instance and its
 * properties. Both properties can be set on the component and per render kit: kit values become an
 * if/else-if chain over the current kit, with the component's own value as the final else. The
 * emitted code uses the variables context, evaluator and parent, which must already exist in the
 * method.
 */
package com.ibm.xsp.page.translator.generate;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.page.parse.ComponentElement;
import com.ibm.xsp.page.parse.types.FacesBindingInstance;
import com.ibm.xsp.page.parse.types.FacesInstance;
import com.ibm.xsp.page.translator.JavaUtil;
import com.ibm.xsp.page.translator.MethodCreationInfo;
import com.ibm.xsp.page.translator.Translator;
import com.ibm.xsp.page.translator.ValueWrapper;
import com.ibm.xsp.registry.FacesProperty;

import java.util.ArrayList;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.component.UIViewRoot;
import javax.faces.el.ValueBinding;

public class AssembleComponentTag {
    
    /**
     * Property names looked up both on the component instance and on each render-kit instance.
     */
    public static final String LOADED  = "loaded";
    public static final String BINDING = "binding";
    
    /**
     * Returns the wrapper of the generated variable that holds the new component, or a literal
     * null wrapper when loaded is statically false, in which case no creation code is emitted. The
     * order of steps matters. Loaded guards come first, so an unloaded component never evaluates
     * its binding. Binding code comes before creation because it may emit a return of an already
     * bound component.
     */
    public static ValueWrapper generateCreateComponent( Translator trans, ComponentElement ce, MethodCreationInfo method ) {
        FacesInstance facesInstance = ce.getFacesInstance();

        // if present update the version number
        String since = facesInstance.getSinceVersion();
        // Components marked with a since version raise the version the generated page requires.
        if( since != null ) {
            trans.getCurrentVersionTracker().updateVersion( null, since, facesInstance, null );
        }

        // False only when loaded is literally false on the component and no render kit overrides
        // it.
        if( !handleLoadedProperty( trans, ce, method ) ) {
            return new ValueWrapper( "null", UIComponent.class );
        }

        ValueWrapper varBinding = handleBindingProperty( trans, ce, method );
        ValueWrapper var = CreateFacesInstance.generateCreateFacesInstance( trans, facesInstance, method, "result", method.getVariable("parent"), null );
        
        SetComponentProperties.generateComponentProperties( trans, method, ce, var );
        
        // varBinding is null when no binding is set anywhere. Otherwise the generated variable can
        // still be null at runtime, for example after a read-only binding was cleared, hence the
        // emitted null test.
        if( varBinding != null ) {
        	// Build the valueBinding control structure
	        method.openBlock("if (null != " +  varBinding.getValueRef() + ") {");
	            ValueWrapper vcontext = method.getVariable( "context" );    	
	            // initBindingProperty( context, vb, result );
	            method.a("initBindingProperty(").a(vcontext.getValueRef()).a(", ").a(varBinding.getValueRef()).a(", ").a(var.getValueRef()).end(");");
	        method.closeBlock();
        }
        return var;
    }
    
    /**
     * Scans the component's own binding and each render kit's binding, recording whether any is
     * load-time or run-time, and routes to a generator by that mix. Returns null when no binding
     * is set; otherwise returns the wrapper of the generated ValueBinding variable.
     */
    private static ValueWrapper handleBindingProperty( Translator trans, ComponentElement ce, MethodCreationInfo method ) {
        FacesInstance facesInstance = ce.getFacesInstance();
        
        boolean loadTime = false;
        boolean runTime = false;
        boolean hasNonKitProperty = false;
        boolean hasKitProperty = false;
        if( facesInstance.isSet( BINDING ) ) {
            hasNonKitProperty = true;
            if( facesInstance.getBinding( BINDING ).isLoadTime() ) {
                loadTime = true;
            } else {
                runTime = true;
            }
        }
        
        // Both flags can end up true, for example with a load-time binding on the component and a
        // run-time one on a kit; that mix reaches handleBindingLoadAndRun through the kit path.
        int numRendererTagIds = ce.getRenderKitTagKitIds().size();
        if( numRendererTagIds != 0 ) {
            Iterable<String> kitIds = ce.getRenderKitTagKitIds();
            for( String kitId: kitIds ) {
                FacesInstance kitInstance = ce.getRendererValue( kitId );
                if( kitInstance.isSet( BINDING ) ) {
                    hasKitProperty = true;
                    if( kitInstance.getBinding( BINDING ).isLoadTime() ) {
                        loadTime = true;
                    } else {
                        runTime = true;
                    }
                }
            }
        } 
        
        if( !hasNonKitProperty && !hasKitProperty ) {
            // simple case - there's no binding
            return null;
        }
        
        // Any run-time binding, whether on the component or on a kit, raises the page's required
        // version to the one given here.
        if( runTime ) {
           	// a runtime binding requires version 8.5.2
           	FacesProperty facesProperty = ce.getFacesInstance().getFacesProperty( BINDING );
        	trans.getCurrentVersionTracker().updateVersion( null, "8.5.2", facesInstance, facesProperty);     	
        }
        
        // binding only on the component, not on any render kit
        if( !hasKitProperty ) {
            // grab on to the binding to get its value
            FacesBindingInstance instance = facesInstance.getBinding( BINDING );        
            // expression and binding are passed as null, so the callee declares both variables
            // itself.
            if( instance.isLoadTime() ) {
                return handleBindingLoadTime( trans, ce, method, instance, null, null );
            } else {
                return handleBindingRunTime( trans, ce, method, instance, null, null );
            }
        }

        return handleBindingKitProperty( trans, ce, method, hasNonKitProperty, loadTime, runTime );
    }
    
    /**
     * Emits code that builds a ValueBinding from the expression, evaluates it once, and lets
     * handleComputedComponent return the value if it is already a component. When expression is
     * null, the expression literal is read from instance and declared as a new variable. When
     * binding is null, a new ValueBinding variable is declared; otherwise the existing one is
     * assigned. Returns the binding variable, which is null at runtime if the binding was
     * read-only.
     */
    private static ValueWrapper handleBindingRunTime( Translator trans, ComponentElement ce, MethodCreationInfo method, FacesBindingInstance instance, ValueWrapper expression, ValueWrapper binding ) {
        if( expression == null ) {
            String expressionJavaString = JavaUtil.toJavaString( instance.getExpression() );
            expression = method.addVariable( new ValueWrapper( expressionJavaString, String.class ), "bindingExpr" );
        }
        
        // binding = evaluator.createValueBinding( null, "", null, UIComponent.class );
        ValueWrapper vevaluator = method.getVariable( "evaluator" );
        // addImport returns the class name to write into the generated source.
        String vuiComponent = method.addImport(UIComponent.class);
        // The text built up with a() is taken back with get() as the initializer or the assigned
        // value just below.
        method.a(vevaluator.getValueRef()).a(".createValueBinding(null, ").a(expression.getValueRef()).a(", null, ").a(vuiComponent).a(".class)");
        if( binding == null ) {
            binding = method.addVariable( new ValueWrapper( method.get(), ValueBinding.class ), "binding" );  
        } else {
            method.setVariableValue( binding, method.get() ) ;
        }
        
        // bound = binding.getValue( context );
        ValueWrapper vcontext = method.getVariable( "context" );
        method.a(binding.getValueRef()).a(".getValue(").a(vcontext.getValueRef()).a(")");
        ValueWrapper valueBndValue = method.addVariable( new ValueWrapper( method.get(), Object.class ), "bound" );
        
        // if( binding.isReadOnly(context) ) {
        method.a("if( ").a(binding.getValueRef()).a(".isReadOnly(").a(vcontext.getValueRef()).a(") ){");
        method.openBlock(method.get());    	
            // binding = null;
            method.a(binding.getValueRef()).a(" = ").end("null;");
        method.closeBlock();
        
        // if( bound instanceof UIComponent ) {
        handleComputedComponent( method, ce, binding, valueBndValue );
        
        return binding;
    }
    
    /**
     * Emits an instanceof test on the evaluated value. When the value is a component, the
     * generated method casts it, calls initBindingProperty if the binding is still set, and
     * returns it, so the creation code emitted afterwards never runs in that case. When the class
     * to create is a UIViewRoot subtype, the test and cast use UIViewRoot and setRenderKitOnView
     * is emitted on the result; otherwise UIComponent is used.
     */
    private static void handleComputedComponent( MethodCreationInfo method, ComponentElement ce, ValueWrapper vbinding, ValueWrapper vresult ) {
        // if( result instanceof UIComponent ) {
        boolean isViewRoot = UIViewRoot.class.isAssignableFrom( ce.getFacesInstance().getFacesJavaClassToCreate() );
        Class classref = isViewRoot ? UIViewRoot.class : UIComponent.class;
        String vuiComponent = method.addImport(classref);
        method.a("if( ").a(vresult.getValueRef()).a(" instanceof ").a(vuiComponent).a(" ){"); 
        method.openBlock(method.get());
            // computedResult = (UIComponent)result;
            method.a("(").a(vuiComponent).a(") ").a(vresult.getValueRef()) ; 
            ValueWrapper comp = method.addVariable( new ValueWrapper( method.get(), classref ), "computedResult" );
            
            if( isViewRoot ) {
                CreateFacesInstance.setRenderKitOnView( method, comp );
            }
    
            // if( vb != null ) {
            method.a("if( null != ").a(vbinding.getValueRef()).a(" ){");    
            method.openBlock(method.get());		            
                ValueWrapper vcontext = method.getVariable( "context" );    	
                // initBindingProperty( context, vb, computedResult );
                method.a("initBindingProperty(").a(vcontext.getValueRef()).a(", ").a(vbinding.getValueRef()).a(", ").a(comp.getValueRef()).end(");");                	
            method.closeBlock();
            // This early return skips creating a new component.
            method.a("return ").a(comp.getValueRef()).end(";");
        method.closeBlock();      
    }

    /**
     * Emits code that evaluates the binding expression at load time through getBindingValue. The
     * result may be a component itself, handled by handleComputedComponent, or a ValueBinding. A
     * ValueBinding is kept in the binding variable and evaluated against the context. When binding
     * is passed as null it is declared as null, so a load-time result that is not a ValueBinding
     * leaves it null and initBindingProperty is not called for it at runtime.
     */
    private static ValueWrapper handleBindingLoadTime( Translator trans, ComponentElement ce, MethodCreationInfo method, FacesBindingInstance instance, ValueWrapper expression, ValueWrapper binding ) {
        if( expression == null ) {
            String expressionJavaString = JavaUtil.toJavaString( instance.getExpression() );
            expression = method.addVariable( new ValueWrapper( expressionJavaString, String.class ), "bindingExpr" );
        }

        // bound = evaluator.getBindingValue( null, "", null, UIComponent.class );
        ValueWrapper vevaluator = method.getVariable( "evaluator" );
        String vuiComponent = method.addImport(UIComponent.class);
        method.a(vevaluator.getValueRef()).a(".getBindingValue(null, ").a(expression.getValueRef()).a(", null, ").a(vuiComponent).a(".class)");
        ValueWrapper valueBndValue = method.addVariable( new ValueWrapper( method.get(), Object.class ), "bound" );
        
        if( binding == null ) {
            binding = method.addVariable( new ValueWrapper( "null", ValueBinding.class ), "binding" );
        }
        
        // if( bound instanceof ValueBinding ) {
        String valueBinding = method.addImport(ValueBinding.class);
        // bound is overwritten with the ValueBinding's value, so the instanceof test in
        // handleComputedComponent sees what the binding points at, not the binding itself.
        method.a("if( ").a(valueBndValue.getValueRef()).a(" instanceof ").a(valueBinding).a(" ){"); 
        method.openBlock(method.get());                     
            // vb = (ValueBinding)bound;
            method.a("(").a(valueBinding).a(")").a(valueBndValue.getValueRef()); 
            method.setVariableValue( binding, method.get() ) ;
    
            // bound = vb.getValue( context );
            ValueWrapper vcontext = method.getVariable( "context" );
            method.a(binding.getValueRef()).a(".getValue(").a(vcontext.getValueRef()).a(")");
            method.setVariableValue( valueBndValue, method.get() ) ;
        
            method.a("if( ").a(binding.getValueRef()).a(".isReadOnly(").a(vcontext.getValueRef()).a(") ){");
            method.openBlock(method.get());    	
                // binding = null;
                method.setVariableValue( binding, "null") ;
            method.closeBlock();
        method.closeBlock();
        
        handleComputedComponent( method, ce, binding, valueBndValue );
        
        return binding;
    }

    /**
     * Used when render kits mix load-time and run-time bindings, so the choice is emitted as a
     * runtime test of the flag variable set by the kit chain. The load-time branch calls
     * getBindingValue and keeps the result as binding only if it is a ValueBinding; the run-time
     * branch always creates one. A non-null binding is then evaluated, and cleared if it is
     * read-only.
     */
    private static ValueWrapper handleBindingLoadAndRun( Translator trans, ComponentElement ce, MethodCreationInfo method, ValueWrapper expression, ValueWrapper binding, ValueWrapper loadTime ) {
        if( binding == null ) {
            binding = method.addVariable( new ValueWrapper( "null", ValueBinding.class ), "binding" );
        }
        // Declared as null because the run-time branch only fills it later through the binding.
        ValueWrapper valueBndValue = method.addVariable( new ValueWrapper( "null", Object.class ), "bound" );
        
        // if( isLoadTime ) {
        method.a("if( ").a(loadTime.getValueRef()).a(" ){");
        method.openBlock(method.get());
    
            // bound = evaluator.getBindingValue( null, "", null, UIComponent.class );
            ValueWrapper vevaluator = method.getVariable( "evaluator" );
            String vuiComponent = method.addImport(UIComponent.class);
            method.a(vevaluator.getValueRef()).a(".getBindingValue(null, ").a(expression.getValueRef()).a(", null, ").a(vuiComponent).a(".class)");
            method.setVariableValue( valueBndValue, method.get() ) ;
    
            // if( bound instanceof ValueBinding ) {
            String valueBinding = method.addImport(ValueBinding.class);
            // A load-time result that is not a ValueBinding stays in bound, so it can still be
            // returned directly if it is a component.
            method.a("if( ").a(valueBndValue.getValueRef()).a(" instanceof ").a(valueBinding).a(" ){"); 
            method.openBlock(method.get());   
                // vb = (ValueBinding)bound;
                method.a("(").a(valueBinding).a(") ").a(valueBndValue.getValueRef()); 
                method.setVariableValue( binding, method.get() ) ;
            method.closeBlock();
        method.elseBlock();
            // binding = evaluator.createValueBinding( null, "", null, UIComponent.class );
            method.a(vevaluator.getValueRef()).a(".createValueBinding(null, ").a(expression.getValueRef()).a(", null, ").a(vuiComponent).a(".class)");
            method.setVariableValue( binding, method.get() ) ;
        method.closeBlock();
    
        // if( vb != null ) {
        method.a("if( ").a(binding.getValueRef()).a(" != null ){");
        method.openBlock(method.get());
            // bound = vb.getValue( context );
            ValueWrapper vcontext = method.getVariable( "context" );
            method.a(binding.getValueRef()).a(".getValue(").a(vcontext.getValueRef()).a(")");
            method.setVariableValue( valueBndValue, method.get() ) ;
            
            // if( vb.isReadOnly(context) ) {
            method.a("if( ").a(binding.getValueRef()).a(".isReadOnly(").a(vcontext.getValueRef()).a(") ){");
            method.openBlock(method.get());  	
                // vb = null;
                method.a(binding.getValueRef()).a(" = ").end("null;"); 
            method.closeBlock();
        method.closeBlock();
    
        handleComputedComponent( method, ce, binding, valueBndValue );
        
        return binding;
    }
    
    /**
     * Emits code that picks the binding expression, and when needed its load-time flag, from the
     * first matching render kit, falling back to the component's own binding. It then emits the
     * evaluation for the resolved load-time/run-time mix. Returns the generated binding variable.
     */
    private static ValueWrapper handleBindingKitProperty( Translator trans, ComponentElement ce, MethodCreationInfo method, boolean hasNonKitProperty, boolean loadTime, boolean runTime ) {
        FacesInstance facesInstance = ce.getFacesInstance();
        
        ValueWrapper expression;
        // Without a component binding there is no final else, so the variable must start as
        // literal null for the case where no kit matches. With one, the final else always assigns
        // it.
        if( !hasNonKitProperty ) {
            // stays null when no render kit matches
            expression = method.addVariable( new ValueWrapper( "null", String.class ), "bindingExpr" );
        } else {
            expression = method.addVariable( new ValueWrapper( (String)null, String.class ), "bindingExpr" );
        }
        // we need to know if one is load time and another is run time
        ValueWrapper isLoadTime = null;
        // The flag variable is only needed when both kinds occur; otherwise the kind is already
        // known at translate time.
        if( loadTime && runTime ) {
            isLoadTime = method.addVariable( new ValueWrapper( "false", boolean.class ), "isLoadTimeBinding" );
        }
        
        List<String> kitBinding = new ArrayList<String>( ce.getRenderKitTagKitIds().size() );
        for( String kitId: ce.getRenderKitTagKitIds() ) {
            FacesInstance kitInstance = ce.getRendererValue( kitId );
            // Only kits whose binding property holds a binding enter the chain, and
            // getCurrentKitInVar is emitted for each before the chain starts.
            if( kitInstance.isBinding( BINDING ) ) {
                kitBinding.add(kitId);
                SetRendererTag.getCurrentKitInVar(trans, method, ce.getRendererInfo(kitId) );
            }
        }
        
        // wroteElse tells openIfCurrentKit that an earlier branch has been written, so the kit
        // tests form a single chain in this order.
        List<String> ordered = SetRendererTag.orderKitIds( trans, kitBinding );
        boolean wroteElse = false;
        for( String kitId: ordered ) {
            FacesInstance kitInstance = ce.getRendererValue( kitId );
    
            SetRendererTag.openIfCurrentKit(trans, method, ce.getRendererInfo(kitId), wroteElse );
            wroteElse = true;
    
            FacesBindingInstance instance = kitInstance.getBinding( BINDING );
            method.setVariableValue( expression, JavaUtil.toJavaString( instance.getExpression() ) );
            
            if( isLoadTime != null ) { 
                method.setVariableValue( isLoadTime, Boolean.toString( instance.isLoadTime() ) ); 
                
            }
            // } close the current kit block
            method.closeBlock();
        }
        
        if( hasNonKitProperty ) {
            FacesBindingInstance instance = facesInstance.getBinding( BINDING );
            // The component's own binding becomes the final else of the kit chain.
            method.openBlock("else {");
            method.setVariableValue( expression, JavaUtil.toJavaString( instance.getExpression() ) );
            if( isLoadTime != null ) { 
                method.setVariableValue( isLoadTime, Boolean.toString( instance.isLoadTime() ) ); 
            }
            method.closeBlock();
        }
        
        // binding = null;
        ValueWrapper bindingVar = null;
        // Without a component binding the expression may still be null at runtime, so the
        // evaluation is wrapped in a null test. binding is declared before that test so it stays
        // visible to the code emitted later.
        if( !hasNonKitProperty ) {
            bindingVar = method.addVariable( new ValueWrapper( "null", ValueBinding.class ), "binding" );
            method.a("if( null != ").a(expression.getValueRef());
            method.openBlock(method.get( " ){" ));    
        }
        
		// Passing expression makes the callees reuse the selected expression variable instead of
		// reading an instance, which is why instance is null here.
		if( runTime && loadTime ) {
			bindingVar = handleBindingLoadAndRun( trans, ce, method, expression, bindingVar, isLoadTime );
		} else if( runTime ) {
			bindingVar = handleBindingRunTime( trans, ce, method, null, expression, bindingVar );
		} else if( loadTime ) {
			bindingVar = handleBindingLoadTime( trans, ce, method, null, expression, bindingVar );
		}
        
        if( !hasNonKitProperty ) {
            method.closeBlock();
        } 
    	method.whitespace();
        
        return bindingVar;
    }
    
    /**
     * do loaded on the component or the current renderer
     */
    private static boolean handleLoadedProperty( Translator trans, ComponentElement ce, MethodCreationInfo method ) {
        // Returns false only when loaded is literally false on the component and no kit branch was
        // written; in that case no code is emitted and the caller skips creation. Otherwise
        // returns true after emitting, where needed, a kit chain and guards that make the
        // generated method return null when the component should not load.
        FacesInstance facesInstance = ce.getFacesInstance();
        
        // loadTime stays true when the component's own value lets it load unconditionally.
        // hasNonKitProperty marks a literal false on the component. A component binding clears
        // loadTime but leaves hasNonKitProperty false.
        boolean loadTime = true;
        boolean hasNonKitProperty = false;
        if( facesInstance.isBinding(LOADED) ) {
            loadTime = false;
        } else if( facesInstance.isPrimitive(LOADED) ) {
            String value = facesInstance.getPrimitive(LOADED).getValue();
            // Empty and "true" values count as loaded; any other text parses as false, for example
            // "no".
            if( !StringUtil.isEmpty(value) && !Boolean.parseBoolean(value) ) {
                loadTime = false;
                hasNonKitProperty = true;
            }
        }
        
        List<String> kitBinding = new ArrayList<String>( ce.getRenderKitTagKitIds().size() );
        for( String kitId: ce.getRenderKitTagKitIds() ) {
            FacesInstance kitInstance = ce.getRendererValue( kitId );
            boolean case1 = false;
            if( kitInstance.isPrimitive(LOADED) ) {
                String value = kitInstance.getPrimitive(LOADED).getValue();
                if( StringUtil.isEmpty(value) ) {
                    continue; // no loaded property here
                }
                
                boolean isLoadTime = Boolean.parseBoolean(value);
                // A kit value enters the chain only if it can change the outcome: a true kit value
                // when the component may not load, or a false kit value unless the component is
                // already literally false. Example: with component loaded="false", a kit value
                // "true" gives true && true and is kept, while a kit value "false" gives false ||
                // (true && false) and is skipped.
                case1 = isLoadTime && !loadTime || (!isLoadTime && !hasNonKitProperty);
                if( !case1 ) {
                    continue;
                }
            } else
            	if( !kitInstance.isBinding(LOADED) ) {
            		continue;
            	}
            kitBinding.add(kitId);
            SetRendererTag.getCurrentKitInVar(trans, method, ce.getRendererInfo(kitId) );
        }
        
        List<String> ordered = SetRendererTag.orderKitIds( trans, kitBinding );
        boolean wroteElse = false;
        for( String kitId: ordered ) {
            FacesInstance kitInstance = ce.getRendererValue( kitId );
            SetRendererTag.openIfCurrentKit(trans, method, ce.getRendererInfo(kitId), wroteElse );
            wroteElse = true;
            
            // A kit binding emits a runtime evaluation that returns null if false. A literal true
            // only emits a comment, which is enough to keep that kit out of the later else.
            if( kitInstance.isBinding(LOADED) ) {
                FacesBindingInstance instance = kitInstance.getBinding(LOADED);
                generateEvalBindingAndReturnNullIfFalse(method, instance.getRuntimeExpression(), instance.getSourceReferenceId());
            } else {
                String value = kitInstance.getPrimitive(LOADED).getValue();
                if( Boolean.parseBoolean(value) ) {
                    method.content("// load the component");
                } else {
                    method.content("return null;");
                }
            }
            // } close the current kit block
            method.closeBlock();
        }
        
        // At this point the component itself always loads, although kit branches already written
        // may still return null.
        if( loadTime ) {
            // loaded is always true. don't do anything
            return true;
        }
        
        String bindingExpr = null;
        String sourceId = null;
        if( facesInstance.isBinding(LOADED) ) {
            FacesBindingInstance instance = facesInstance.getBinding(LOADED);
            bindingExpr = instance.getRuntimeExpression();
            sourceId = instance.getSourceReferenceId();
        }
        // When kits branched, the component's own value becomes the final else: a literal false
        // returns null there, and a binding is evaluated there.
        if( wroteElse ) {
            method.content("else{");
            method.indent();
            if( bindingExpr == null ) {
                method.content("return null;");
            }            
        } else {
            // With no kit branches and no binding, the component's value must be literally false.
            if( bindingExpr == null ) {
                // this is the case the loaded property is false
                method.content("// loaded=\"false\"");
                return false;
            }
            method.content("// loaded=??");
        }
        if( bindingExpr != null ) {
            generateEvalBindingAndReturnNullIfFalse( method, bindingExpr, sourceId );
        }
        if( wroteElse ) {
            method.closeBlock();
        }
        
        return true;
    }

    /**
     * Emits code that evaluates the loaded expression as a string and returns null from the
     * generated method when the result is non-empty and not "true", ignoring case. Null or empty
     * results leave the component loaded. Example: "false" or "0" return null, while "TRUE" and ""
     * load. openBlock opens with the first half of the condition, and the rest, with its closing
     * brace, is written as plain content, so the block ends with outdent and a hand-written brace
     * rather than closeBlock.
     */
    private static void generateEvalBindingAndReturnNullIfFalse(MethodCreationInfo method, String runtimeExpression, String sourceReferenceId) {
        String loaded2 = JavaUtil.toJavaString( runtimeExpression );
        if( loaded2.length() > 13 ) {
            // longer expressions are kept in a variable
            ValueWrapper vloaded2 = method.addVariable( new ValueWrapper( loaded2, String.class ), "loadedBnd" ); 
            loaded2 = vloaded2.getValueRef();
        }
        ValueWrapper vsource = method.addVariable( new ValueWrapper( JavaUtil.toJavaString(sourceReferenceId), String.class ), "sourceId" );
        // String loaded = evaluator.evaluateAsString( null, "", sourceId, boolean.class );
        ValueWrapper vevaluator = method.getVariable( "evaluator" );
        // The evaluator call is built by hand in a StringBuffer so it can be the initializer of
        // the loaded variable.
        StringBuffer eval1 = new StringBuffer(vevaluator.getValueRef());
        eval1.append(".evaluateAsString(null, ").append(loaded2);
        String vboolean = method.addImport(boolean.class);
        eval1.append(", ").append(vsource.getValueRef()).append(", ");
        eval1.append(vboolean).append(".class)");
        ValueWrapper loaded = method.addVariable( new ValueWrapper( eval1.toString(), String.class ), "loaded" );
        // if( loaded != null && loaded.length() > 0 && !Boolean.parseBoolean(loaded)  ) {
        method.a("if ( null != ").a(loaded.getValueRef()).a(" && ");
        method.a(loaded.getValueRef()).a(".length() > 0 &&");

        method.openBlock(method.get());
        String vboolean2 = method.addImport(Boolean.class);
        eval1 = new StringBuffer("    ").append("! ");
        eval1.append(vboolean2).append(".parseBoolean(");
        eval1.append(loaded.getValueRef()).append(") ) {");
        method.content(eval1);
        method.content("return null;");
        method.outdent();
        method.content("} // else loaded was true");
    }
}
