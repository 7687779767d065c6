/*
 * A background Eclipse job that runs one spell-checker request on the given text. Depending on the
 * constructor flag it either collects misspellings or collects suggestions. Callers read the
 * matching getter after the job has run; the other result stays null.
 */
package com.ibm.collaboration.realtime.spellchecker;

import com.ibm.rcp.textanalyzer.spellchecker.MisspelledWord;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class SpellCheckJob extends Job {
    /**
     * False by default, so the one-argument constructor always builds a misspelling check.
     */
    private boolean getSuggest = false;
    private String text;
    private MisspelledWord[] misspellings = null;
    private String[] suggestions = null;

    public SpellCheckJob(String text) {
        super("SpellCheck Job");
        this.text = text;
    }
    
    public SpellCheckJob(String text, boolean getSuggest){
        this(text);
        this.getSuggest = getSuggest;
    }
    
    /**
     * Fills exactly one of the two result fields and always reports OK.
     */
    protected IStatus run(IProgressMonitor monitor) {
        if (!getSuggest){
            misspellings = SpellcheckerPlugin.getDefault().getSpellcheckerInstance().checkSpelling(text, 0, false);          
        }else{
            suggestions = SpellcheckerPlugin.getDefault().getSpellcheckerInstance().getSuggestions(text, 5, 1);         
        }        
        return Status.OK_STATUS;
    }

    /**
     * Null until run has finished, and stays null for a misspelling check.
     */
    public String[] getSuggestions() {
        return suggestions;
    }

    public MisspelledWord[] getMisspellings() {
        return misspellings;
    }       
    
    public boolean isCheckingSuggestions(){
        return getSuggest;
    }
}
