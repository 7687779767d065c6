/*
 * Shows the user spelling dictionary in a dialog where words can be added, renamed and deleted,
 * and writes the edited list back only when OK is pressed. The constructor loads the dictionary's
 * words into a sorted set, and each button handler changes that set, rebuilds the `uwords` array
 * from it and repaints the table from the array. refreshButtons enables or disables Add, Update
 * and Delete from the text field and the table selection after every change. Cancel writes
 * nothing, because okPressed is the only method that changes the dictionary.
 */
package com.ibm.collaboration.realtime.spellchecker;

import com.ibm.collaboration.realtime.spellchecker.strings.Messages;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.rcp.textanalyzer.TextAnalyzerException;
import com.ibm.rcp.textanalyzer.spellchecker.udm.UserDictionary;
import com.ibm.rcp.textanalyzer.spellchecker.udm.UserWord;

import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class EditDictionaryDialog extends Dialog {
    private Table dicTable;
    private Text wordText;
    private Button btnAdd;
    private Button btnUpdate;
    private Button btnDelete;
    private UserDictionary userDic;
    /**
     * Entries as loaded at construction. okPressed removes exactly these from the dictionary, so
     * editing never changes this array.
     */
    private UserWord[] userWords;
    /**
     * Array copy of sortedWords that updateTable and okPressed read. Every handler that changes
     * sortedWords rebuilds it straight after, or the table would show the old list.
     */
    private String[] uwords;
    /**
     * TreeSet keeps the words unique and in String natural order, which is case-sensitive, so
     * "Zebra" sorts before "apple". Its add returns false for a duplicate, and that result decides
     * whether Add refreshes anything.
     */
    private TreeSet<String> sortedWords;
    private final static Logger logger = Logger.getLogger(EditDictionaryDialog.class.getName());
    
    /**
     * Fetches the dictionary from the plugin and copies each entry's text into sortedWords, so
     * both the table and okPressed start from the same list.
     */
    public EditDictionaryDialog(Shell shell) {
        super(shell);
        SpellcheckerPlugin.getDefault().getSpellcheckerInstance();
        userDic = SpellcheckerPlugin.getDefault().getUserDic();
        try {
            userWords =  userDic.getUserWords();
            sortedWords = new TreeSet<String>();
            for(int i = 0; i< userWords.length; i++){
                sortedWords.add(userWords[i].getUserWord()); 
            }
            
        } catch (TextAnalyzerException e) {
            // The failure is only logged and construction goes on.
            logger.log(Level.WARNING, e.getMessage(), e);
        }
        uwords = sortedWords.toArray(new String[0]);

    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(Messages.userSpellDictionary);
    }
    
    /**
     * Suppresses the standard bottom button bar. OK and Cancel are made in createDialogArea
     * through createButton, so they keep their dialog ids and still reach okPressed and
     * cancelPressed.
     */
    protected Control createButtonBar(Composite parent) {
        // don't create the buttons -- we're going to add them individually
        return null;
    }
    
    protected Control createDialogArea(Composite parent) {
        Composite main = new Composite(parent, SWT.NONE);
        {
            main.setLayout(new GridLayout(2,false));
            {
                Composite leftArea = new Composite(main, SWT.NONE);
                {
                    GridData gd = new GridData();
                    gd.verticalAlignment = SWT.TOP;
                    leftArea.setLayoutData(gd);
                }
                {
                    GridLayout layout = new GridLayout(1,true);
                    leftArea.setLayout(layout);
                }
                // High-contrast mode gets a wider area. Labels take 480 or 330 pixels, and the
                // table column takes 30 less, so 450 or 300.
                int width = SwtUtils.usingHighContrast() ? 480 : 330;
                {
                    Label label = new Label(leftArea, SWT.WRAP);
                    label.setText(Messages.wordsInUserDictionary);
                    GridData gd = new GridData();
                    gd.widthHint = width;
                    label.setLayoutData(gd);
                }
                {
                    dicTable = new Table(leftArea, SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION);
                    {
                        GridData gd = new GridData();
                        gd.grabExcessHorizontalSpace = true;
                        gd.heightHint = 172;
                        dicTable.setLayoutData(gd);
                    }
                    dicTable.setLinesVisible(false);
                    dicTable.setHeaderVisible(false);
                    {
                        TableColumn column = new TableColumn(dicTable, SWT.LEFT, 0);
                        column.setWidth(width - 30);
                    }
                }
                {
                    Label label = new Label(leftArea, SWT.WRAP);
                    label.setText(Messages.newOrSelectedWord);
                    GridData gd = new GridData();
                    gd.widthHint = width;
                    label.setLayoutData(gd);
                }
                {
                    wordText = new Text(leftArea, SWT.SINGLE | SWT.BORDER);
                    // Caps typed words at 100 characters.
                    wordText.setTextLimit(100);
                    wordText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
                }
            }
            {
                Composite buttons = new Composite(main, SWT.NONE);
                {
                    GridData gd = new GridData();
                    gd.verticalAlignment = SWT.TOP;
                    buttons.setLayoutData(gd);
                }
                buttons.setLayout(new GridLayout(1, true));
                {
                    // Built with the dialog's createButton rather than new Button, so the button
                    // is registered under OK_ID and pressing it runs okPressed.
                    Button button = createButton(buttons, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, false);
                    button.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
                }
                {
                    Button button = createButton(buttons, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
                    button.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
                }
                {
                    btnAdd = new Button(buttons, SWT.PUSH);
                    btnAdd.setText(Messages.add);
                    btnAdd.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
                }
                {
                    btnUpdate = new Button(buttons, SWT.PUSH);
                    btnUpdate.setText(Messages.update);
                    btnUpdate.setLayoutData( new GridData(GridData.FILL_HORIZONTAL));
                }
                {
                    btnDelete = new Button(buttons, SWT.PUSH);
                    btnDelete.setText(Messages.delete);
                    btnDelete.setLayoutData( new GridData(GridData.FILL_HORIZONTAL));
                }
            }
        }
        {
            dicTable.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(final SelectionEvent event) {
                    // The table is single-selection, so element 0 is the row just chosen. setText
                    // fires the modify listener, which refreshes the buttons.
                    wordText.setText(dicTable.getSelection()[0].getText());
                }
            });
            wordText.addModifyListener(new ModifyListener() {
                public void modifyText(ModifyEvent e) {
                    refreshButtons();
                }
            });
            btnAdd.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(final SelectionEvent event) {
                    String word = wordText.getText().trim();
                    boolean changed = false;
                    
                    // A blank or all-whitespace entry is ignored, so changed stays false and
                    // nothing is redrawn.
                    if (!word.equals("")){
                       changed = sortedWords.add(word); 
                       uwords =  sortedWords.toArray(new String[0]);
                    }
                    
                    if(changed){
                        updateTable();
                        // select the added word in dic table
                        for(int i=0; i < dicTable.getItemCount(); i++){
                            if (dicTable.getItem(i).getText().equals(word)){
                                dicTable.setSelection(i);                              
                                break;
                            }
                        } 
                        
                        refreshButtons();
                    }
                }
            });
            btnDelete.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(final SelectionEvent event) {                    
                    boolean changed = false;
                    
                    // Delete works on the table's selection, not the text field, so editing the
                    // field before deleting has no effect on which word goes.
                    int index = dicTable.getSelectionIndex();
                    if (index >= 0 ){
                        String word = dicTable.getSelection()[0].getText();
                        changed = sortedWords.remove(word);
                        uwords =  sortedWords.toArray(new String[0]);                   
                    }
                                        
                    if (changed ){
                        updateTable();
                        // select the neighbouring word in dic table
                        if(index > 0){
                            index--;
                        }                                                
                        dicTable.select(index);
                        // If the last word was removed, select(0) selects nothing, so the field is
                        // cleared instead of reading an empty selection.
                        if(dicTable.getItemCount() > 0){
                            wordText.setText(dicTable.getSelection()[0].getText());
                        }else{
                            wordText.setText("");
                        }                        
                        refreshButtons();
                    }
                }
            });
            btnUpdate.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(final SelectionEvent event) {
                    String word = wordText.getText().trim();                  
                    boolean changed = false;
                    
                    // Update needs both a selected row and a non-blank word.
                    if (dicTable.getSelectionIndex() >= 0 && !word.equals("")){                        
                        String selword = dicTable.getSelection()[0].getText();
                        // If the text equals the selected word, changed stays false and nothing is
                        // redrawn.
                        if(!selword.equals(word)){//replace the word in the word set
                            changed = sortedWords.remove(selword);
                            // When the new word is already in the set this add does nothing, so
                            // the two entries merge. With {apple, bear}, selecting apple and
                            // updating it to "bear" leaves only bear.
                            sortedWords.add(word);                           
                        }  
                        uwords =  sortedWords.toArray(new String[0]);
                    }
                    
                    if(changed){
                        updateTable();
                        // select the updated word in dic table
                        for(int i=0; i < dicTable.getItemCount(); i++){
                            if (dicTable.getItem(i).getText().equals(word)){
                                dicTable.setSelection(i);                                
                                break;
                            }
                        } 
                        refreshButtons();
                    }
                    
                }
            });
        }
        {
            // Fills the table before first display. setSelection does not fire the selection
            // listener, so the first word is copied into the field by hand.
            updateTable();
            if (dicTable.getItemCount() > 0){
                dicTable.setSelection(0);
                wordText.setText(dicTable.getSelection()[0].getText());                
            }
            refreshButtons();
            main.layout();          
        }
        return main;
    }
    /*
     * Remove all items in the dic table and add them back.
     */
    private void updateTable(){
        // Clears and recreates every row from uwords, which must already hold the current contents
        // of sortedWords.
        dicTable.removeAll();
        for(int i=0; i< uwords.length; i++ ){
            new TableItem(dicTable, SWT.NULL, i).setText(uwords[i]);
        }        
    }
    private void refreshButtons() {
        // Add and Update need non-blank trimmed text. Update and Delete also need a selected row.
        btnAdd.setEnabled(!wordText.getText().trim().equals(""));
        btnUpdate.setEnabled(!wordText.getText().trim().equals("") && dicTable.getSelectionIndex() >= 0);
        btnDelete.setEnabled(dicTable.getSelectionIndex() >= 0);
    }
    /*
     * Always overwrite the existing dictionary
     */
    @Override
    protected void okPressed() {
        // Every originally loaded word is removed and the full edited list is added, so the
        // order of these loops matters; if one call throws, it is logged and the remaining
        // calls still run.
        for(int i = 0; i< userWords.length; i++){            
            try {
                userDic.removeUserWord(userWords[i]);
            } catch (TextAnalyzerException e) {
                logger.log(Level.WARNING, e.getMessage(), e);
            }
        } 
        for(int i=0; i< uwords.length; i++ ){ 
            try {
                userDic.addUserWord(uwords[i]);
            } catch (TextAnalyzerException e) {
                logger.log(Level.WARNING, e.getMessage(), e);
            }
        }
        
        // Closes the dialog with the OK return code after the dictionary has been rewritten.
        super.okPressed();
    }

}
