/*
 * Fetches a customer's screen instructions from the application server and shows them read-only in
 * a styled text pane, with customer-specific entries in yellow and general ones in white,
 * separated by underscore rulers sized to the pane width. setCustomer drives the flow: it picks a
 * cache by dialogName ("InScan", "OutScan" or any other name), asks the server whether automatic
 * user and general display are on, then either hides the dialog or fills the document through
 * repaintInstructionsDlg and shows it. A resize listener redraws the last shown content at the new
 * width. Closing goes through dispose, which resets prevId and re-enables the scan code field if
 * one was set.
 */
package obvatia.swing;

import obvatia.bl.applicationaccess.DTODialogInfo;
import obvatia.bl.customer.Customer;
import obvatia.forms.JABSDialog;
import obvatia.forms.MainFrame;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.ABSScanSettings;
import obvatia.scan.singleread.view.JIDCodeFieldNew;
import obvatia.swing.button.JABSOKButton;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class InstructionsScreenDialog extends JABSDialog {
    private transient Logger logger;
    private transient ABSResourceBundle res;
    protected JABSFaddingLabel titleFaddingLabel;
    protected JPanel southPanel;
    protected JABSOKButton btnOk;
    protected JTextPane txtInstructions;
    protected JScrollPane scrollPane;
    /**
     * Screen name sent to the server with every query, and compared with "InScan" and "OutScan" to
     * choose which cache getUserInstructionsPerScreen uses, so it must not be null once a valid
     * customer is passed.
     */
    protected String dialogName;

    /**
     * Their foreground colours are set in initialize after jbInit; repaintInstructionsDlg uses
     * yellow for customer-specific entries and white for general ones.
     */
    protected SimpleAttributeSet simpleAttributeSetYELLOW;
    protected SimpleAttributeSet simpleAttributeSetWHITE;
    /**
     * The list being displayed; each entry is a one-character marker followed by the text. The
     * resize listener redraws only while this is non-null.
     */
    private List<String> userInstructions;
    // What setCustomer last drew, so that a resize draws it again at the new width.
    private Customer shownCustomer;
    private boolean shownAutomUserDisplay;
    private boolean shownAutomGeneralDisplay;
    /**
     * Per-customer caches for the InScan and OutScan screens. An id is stored only when the server
     * returns a non-empty map, so an empty or failed result is fetched again next time; the stored
     * list can be null if the map lacks that id.
     */
    private HashMap<Long, ArrayList<String>> userInstructionPerInscan;
    private HashMap<Long, ArrayList<String>> userInstructionPerOutscan;
    /**
     * Returned by showAutomatInfo; the constructors set it to false.
     */
    boolean isAutomDisplay;
    /**
     * When true, setCustomer shows the dialog even with both automatic flags off, and
     * repaintInstructionsDlg draws every entry in its colour.
     */
    boolean bManualDisplay;
    private JIDCodeFieldNew codeFieldForScan;
    private JABSDialog dialog;
    /**
     * Id of the customer whose list userInstructions holds for getUserInstruction. It starts at
     * -3, and dispose or a failed fetch sets -1; since lists are only fetched for ids above 0,
     * these values never match a real customer and force a fresh fetch.
     */
    long prevId;

    /**
     * Lazily created map from customer id to whether the server reports instructions for this
     * dialog.
     */
    private HashMap<Long, Boolean> allUserInstructions;

    /**
     * Both constructors pass true as modal to the superclass; initialize then applies the
     * requested flag through setModal. Only this constructor keeps the parent for getDialog; the
     * frame constructor leaves dialog null.
     */
    private InstructionsScreenDialog(DTODialogInfo dialogInfo, JABSDialog dialog, boolean modal, String dialogName) {
        super(dialogInfo, dialog, true);
        this.logger = LogManager.getLogger();
        this.res = ABSResourceBundle.getBundle("Dialog_Res");
        this.simpleAttributeSetYELLOW = new SimpleAttributeSet();
        this.simpleAttributeSetWHITE = new SimpleAttributeSet();
        this.isAutomDisplay = false;
        this.bManualDisplay = false;
        this.prevId = -3L;
        this.dialog = dialog;
        this.initialize(modal, dialogName);
        this.setLocationRelativeTo(dialog);
        this.setTitle(this.res.getString("titleInstructions"));
    }

    private InstructionsScreenDialog(DTODialogInfo dialogInfo, Frame frame, boolean modal, String dialogName) {
        super(dialogInfo, frame, true);
        this.logger = LogManager.getLogger();
        this.res = ABSResourceBundle.getBundle("Dialog_Res");
        this.simpleAttributeSetYELLOW = new SimpleAttributeSet();
        this.simpleAttributeSetWHITE = new SimpleAttributeSet();
        this.isAutomDisplay = false;
        this.bManualDisplay = false;
        this.prevId = -3L;
        this.initialize(modal, dialogName);
        this.setLocationRelativeTo(frame);
        this.setTitle(this.res.getString("titleInstructions"));
    }

    /**
     * An exception from jbInit goes to the handler and construction carries on. pack gives the
     * dialog its initial size from the scroll pane's preferred 420x400 before it is first shown.
     */
    protected void initialize(boolean modal, String dialogName) {
        try {
            this.jbInit();
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }

        this.dialogName = dialogName;
        this.pack();
        this.setModal(modal);
        this.setVisible(false);
        // The redraw reuses the customer and flags captured by setCustomer instead of asking the
        // server again, so only the ruler lengths change with the new width.
        this.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                try {
                    if (InstructionsScreenDialog.this.userInstructions != null) {
                        InstructionsScreenDialog.this.repaintInstructionsDlg(InstructionsScreenDialog.this.shownCustomer, InstructionsScreenDialog.this.shownAutomUserDisplay, InstructionsScreenDialog.this.shownAutomGeneralDisplay);
                    }
                } catch (Exception ex) {
                    ExceptionHandler.handleWithLogOnly(ex, "Error");
                }

            }
        });
        StyleConstants.setForeground(this.simpleAttributeSetYELLOW, ABSStyleProperties.NEW_YELLOW_COLOR);
        StyleConstants.setForeground(this.simpleAttributeSetWHITE, Color.white);
    }

    /**
     * Keeps the banner label in step with the window title; the constructors call this only after
     * initialize, when jbInit has created the label.
     */
    @Override
    public void setTitle(String title) {
        super.setTitle(title);
        this.titleFaddingLabel.setText(title);
    }

    /**
     * Setting prevId to -1 makes the next getUserInstruction call fetch from the server again. The
     * scan code field given through setCodeFieldForScan gets back editing and input.
     */
    @Override
    public void dispose() {
        this.prevId = -1L;
        if (this.codeFieldForScan != null) {
            this.codeFieldForScan.setEditable(true);
            this.codeFieldForScan.setEnabled(true);
        }

        super.dispose();
    }

    public void actionClose() {
        this.dispose();
    }

    /**
     * Lays out the banner label to the north, the scrolling instruction pane in the centre and the
     * OK button to the south.
     */
    private void jbInit() {
        this.logger.debug("jbinit in InstructionsScreenDialog");
        this.titleFaddingLabel = new JABSFaddingLabel();
        this.titleFaddingLabel.setFont(ABSScanSettings.MESSAGE_FONT);
        this.titleFaddingLabel.setText(this.res.getString("titleInstructions"));
        this.titleFaddingLabel.setBackground(ABSStyleProperties.freshBlue);
        this.txtInstructions = new JTextPane();
        this.txtInstructions.setEditable(false);
        // The pane takes no focus, so it shows no caret or selection. It stays enabled: a disabled
        // pane paints all its text in the disabled colour, and the yellow would not show.
        this.txtInstructions.setContentType("text/rtf");
        this.txtInstructions.setFocusable(false);
        this.txtInstructions.setCaretPosition(0);
        this.txtInstructions.setFont(ABSScanSettings.MESSAGE_FONT);
        this.txtInstructions.setBackground(ABSStyleProperties.freshBlue);
        this.txtInstructions.setForeground(Color.white);
        this.txtInstructions.setDisabledTextColor(Color.white);
        this.scrollPane = new JScrollPane(this.txtInstructions);
        this.scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        this.scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        this.scrollPane.setPreferredSize(new Dimension(420, 400));
        this.scrollPane.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.WHITE));
        this.btnOk = new JABSOKButton(false);
        this.btnOk.setPreferredSize(new Dimension(120, 35));
        ActionClose actionClose = new InstructionsScreenDialog.ActionClose();
        // The keystroke is bound for key release, so Escape triggers ActionClose when the key
        // comes up, matching the key listener below.
        JABSTablePanel.linkActionToButton(actionClose, this.btnOk, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true));
        this.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                // Releasing Escape, Enter or Space closes the dialog.
                if (e.getKeyCode() == KeyEvent.VK_ESCAPE || e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_SPACE) {
                    InstructionsScreenDialog.this.actionClose();
                }

            }
        });
        this.southPanel = new JPanel();
        this.southPanel.add(this.btnOk);
        this.getContentPane().setLayout(new BorderLayout());
        this.getContentPane().add(this.titleFaddingLabel, BorderLayout.NORTH);
        this.getContentPane().add(this.scrollPane, BorderLayout.CENTER);
        this.getContentPane().add(this.southPanel, BorderLayout.SOUTH);
    }


    public static InstructionsScreenDialog createInstructionsScreen(DTODialogInfo dialogInfo, Frame frame, String dialogName) {
        return createInstructionsScreen(dialogInfo, frame, false, dialogName);
    }

    /**
     * A null frame falls back to the MainFrame instance. Any construction failure is shown in an
     * error dialog and null is returned, so callers must check the result. The overloads without a
     * modal flag build a non-modal dialog.
     */
    public static InstructionsScreenDialog createInstructionsScreen(DTODialogInfo dialogInfo, Frame frame, boolean modal, String dialogName) {
        try {
            if (frame == null) {
                frame = MainFrame.getInstance();
            }

            return new InstructionsScreenDialog(dialogInfo, frame, modal, dialogName);
        } catch (Exception e) {
            ExceptionHandler.handleWithDialog(e, "");
            return null;
        }
    }

    public static InstructionsScreenDialog createInstructionsScreen(DTODialogInfo dialogInfo, JABSDialog dialog, String dialogName) {
        return createInstructionsScreen(dialogInfo, dialog, false, dialogName);
    }

    public static InstructionsScreenDialog createInstructionsScreen(DTODialogInfo dialogInfo, JABSDialog dialog, boolean modal, String dialogName) {
        try {
            return new InstructionsScreenDialog(dialogInfo, dialog, modal, dialogName);
        } catch (Exception e) {
            ExceptionHandler.handleWithDialog(e, "");
            return null;
        }
    }


    /**
     * Reports isAutomDisplay.
     */
    public boolean showAutomatInfo() {
        return this.isAutomDisplay;
    }

    /**
     * Clears the document, then appends each entry, preceded by a ruler when a previous entry was
     * drawn. For example, ["1Pay cash", "0Fragile"] with manual off, user display on and general
     * display off gives "Pay cash" in yellow, then a yellow separator and ruler, coloured by the
     * previous entry; "Fragile" is skipped. A skipped entry resets firstTime, so ["0A", "1B"]
     * under the same flags gives just "B" with no ruler before it. Nothing happens when the list
     * or the customer is null.
     */
    protected void repaintInstructionsDlg(Customer customer, boolean isAutomUserDisplay, boolean isAutomGeneralDisplay) throws BadLocationException {
        if (this.userInstructions != null && customer != null) {
            this.logger.debug("InstructionsScreenDialog repaintInstructionsDlg started");
            Iterator<String> it = this.userInstructions.iterator();
            String crtInstruction = null;
            boolean custVsGeneral = true;
            StyledDocument doc = this.txtInstructions.getStyledDocument();
            doc.remove(0, doc.getLength());
            boolean firstTime = true;

            while(it.hasNext()) {
                this.logger.debug("InstructionsScreenDialog repaintInstructionsDlg adding text to doc");
                if (!firstTime) {
                    doc.insertString(doc.getLength(), "\n\r" + this.getLine(), custVsGeneral ? this.simpleAttributeSetYELLOW : this.simpleAttributeSetWHITE);
                }

                firstTime = false;
                crtInstruction = it.next();
                // leading "1" marks a customer-specific instruction, anything else a general one
                custVsGeneral = "1".equals(crtInstruction.substring(0, 1));
                crtInstruction = crtInstruction.substring(1);
                if (this.bManualDisplay) {
                    doc.insertString(doc.getLength(), crtInstruction, custVsGeneral ? this.simpleAttributeSetYELLOW : this.simpleAttributeSetWHITE);
                } else if (custVsGeneral && isAutomUserDisplay) {
                    doc.insertString(doc.getLength(), crtInstruction, this.simpleAttributeSetYELLOW);
                } else if (!custVsGeneral && isAutomGeneralDisplay) {
                    doc.insertString(doc.getLength(), crtInstruction, this.simpleAttributeSetWHITE);
                } else {
                    firstTime = true;
                }
            }

            this.logger.debug("InstructionsScreenDialog repaintInstructionsDlg adding text to doc finished");
            // Moves the caret to the start so the view scrolls back to the top after refilling.
            this.txtInstructions.setCaretPosition(0);
        }
    }

    /**
     * A null customer or an id of 0 or less gives false without a server call; the long overload
     * below applies the same rule.
     */
    public boolean isUserInfo(Customer customer) {
        if (customer != null && customer.getID() > 0L) {
            return this.hasUserInstructions(customer.getID());
        } else {
            return false;
        }
    }

    public boolean isUserInfo(long customerID) {
        if (customerID <= 0L) {
            return false;
        } else {
            return this.hasUserInstructions(customerID);
        }
    }

    /**
     * Answers are cached per id. A failing or null answer is stored as false, so that id is not
     * asked again while this dialog lives.
     */
    private boolean hasUserInstructions(long custId) {
        if (custId <= 0L) {
            return false;
        } else {
            if (this.allUserInstructions == null) {
                this.allUserInstructions = new HashMap<>();
            }

            Boolean value = this.allUserInstructions.get(custId);
            if (value == null) {
                try {
                    value = ProxyAppServer.getInstance().getApplicationAccessMgr(this.getDialogInfo()).hasUserInstructionsDefinedForDialog(custId, this.dialogName);
                } catch (Exception ex) {
                    ExceptionHandler.handleWithLogOnly(ex, "");
                }

                if (value == null) {
                    value = false;
                }

                this.allUserInstructions.put(custId, value);
            }

            return value;
        }
    }


    /**
     * True only for a customer with an id above 0 when at least one automatic display flag is on.
     */
    public boolean isAutomaticUserInfo(Customer customer, boolean isAutomUserDisplay, boolean isAutomGeneralDisplay) {
        if (customer != null && customer.getID() > 0L) {
            return isAutomUserDisplay || isAutomGeneralDisplay;
        } else {
            return false;
        }

    }

    public void setManualDisplayInfo(boolean b) {
        this.bManualDisplay = b;
    }

    /**
     * Used for dialog names other than InScan and OutScan and holds one customer's list at a time,
     * keyed by prevId. A successful map without the customer's id stores a null list but still
     * records prevId, so the same customer is not fetched again until prevId changes.
     */
    private List<String> getUserInstruction(Customer customer) {
        if (this.prevId == customer.getID()) {
            return this.userInstructions;
        } else {
            HashMap<Long, ArrayList<String>> hm = this.getUserInstructionsFromDatabase(customer);
            if (hm != null) {
                this.userInstructions = hm.get(customer.getID());
                this.prevId = customer.getID();
            } else {
                // A failed call leaves no list and no remembered id, so the next call asks again.
                this.userInstructions = null;
                this.prevId = -1L;
            }

            return this.userInstructions;
        }
    }

    /**
     * On a cache miss it fetches from the server and stores the result only if the map is
     * non-empty. It also sets prevId, which getUserInstruction reads.
     */
    private ArrayList<String> getUserInstructionPerOutscan(Customer customer) {
        if (this.userInstructionPerOutscan == null) {
            this.userInstructionPerOutscan = new HashMap<>();
        }

        HashMap<Long, ArrayList<String>> hm = null;
        if (!this.userInstructionPerOutscan.containsKey(customer.getID())) {
            hm = this.getUserInstructionsFromDatabase(customer);
            if (hm != null && !hm.isEmpty()) {
                this.userInstructionPerOutscan.put(customer.getID(), hm.get(customer.getID()));
            }
        }

        this.prevId = customer.getID();
        return this.userInstructionPerOutscan.get(customer.getID());
    }

    /**
     * Same rules as the OutScan getter, but with its own cache, so the two screens never share
     * lists.
     */
    private ArrayList<String> getUserInstructionPerInscan(Customer customer) {
        if (this.userInstructionPerInscan == null) {
            this.userInstructionPerInscan = new HashMap<>();
        }

        HashMap<Long, ArrayList<String>> hm = null;
        if (!this.userInstructionPerInscan.containsKey(customer.getID())) {
            hm = this.getUserInstructionsFromDatabase(customer);
            if (hm != null && !hm.isEmpty()) {
                this.userInstructionPerInscan.put(customer.getID(), hm.get(customer.getID()));
            }
        }

        this.prevId = customer.getID();
        return this.userInstructionPerInscan.get(customer.getID());
    }

    /**
     * Returns the server's map keyed by customer id, or null after showing an error dialog if the
     * call fails.
     */
    private HashMap<Long, ArrayList<String>> getUserInstructionsFromDatabase(Customer customer) {
        HashMap<Long, ArrayList<String>> hm = null;

        try {
            hm = ProxyAppServer.getInstance().getApplicationAccessMgr(this.getDialogInfo()).getInstructionsPerScreen(customer, this.dialogName);
        } catch (Exception e) {
            ExceptionHandler.handleWithDialog(e, "");
        }

        this.logger.debug("before return getUserInstructionsFromDatabase in InstructionsScreenDialog");
        return hm;
    }

    public void setCustomer(Customer customer) {
        this.setCustomer(customer, true);
    }

    /**
     * The dialog is hidden when the list is null or empty, when neither automatic flag applies and
     * manual display is off, or when popupInstructions is false. Both flags are asked of the
     * server on every call, even when the list comes from a cache. Any exception clears the list,
     * so a later resize draws nothing, and is shown in an error dialog.
     */
    public void setCustomer(Customer customer, boolean popupInstructions) {
        try {
            this.userInstructions = this.getUserInstructionsPerScreen(customer);
            this.logger.debug("getUserInstructionsPerScreen in InstructionsScreenDialog setCustomer");
            boolean isAutomUserDisplay = ProxyAppServer.getInstance().getApplicationAccessMgr(this.getDialogInfo()).isAutomaticUserDisplay(customer, this.dialogName);
            boolean isAutomGeneralDisplay = ProxyAppServer.getInstance().getApplicationAccessMgr(this.getDialogInfo()).isAutomaticGeneralDisplay(customer, this.dialogName);
            if (this.userInstructions == null || this.userInstructions.isEmpty() || !this.isAutomaticUserInfo(customer, isAutomUserDisplay, isAutomGeneralDisplay) && !this.bManualDisplay || !popupInstructions) {
                this.logger.debug("InstructionsScreenDialog setCustomer setVisibel(false)");
                this.setVisible(false);
                return;
            }

            // Stored before drawing so that a later resize redraws exactly this content.
            this.shownCustomer = customer;
            this.shownAutomUserDisplay = isAutomUserDisplay;
            this.shownAutomGeneralDisplay = isAutomGeneralDisplay;
            this.repaintInstructionsDlg(customer, isAutomUserDisplay, isAutomGeneralDisplay);
            this.logger.debug("InstructionsScreenDialog repaintInstructionsDlg finished");
            if (customer != null) {
                this.titleFaddingLabel.setText(customer.getNumber() + " " + customer.getName());
            } else {
                this.titleFaddingLabel.setText("");
            }

            this.btnOk.requestFocus();
            // For a modal dialog this call blocks until the dialog is closed.
            this.setVisible(true);
        } catch (Exception e) {
            this.userInstructions = null;
            ExceptionHandler.handleWithDialog(e, "");
        }

    }

    /**
     * A null customer or an id of 0 or less returns a new empty list, which makes setCustomer hide
     * the dialog.
     */
    private List<String> getUserInstructionsPerScreen(Customer customer) {
        if (customer != null && customer.getID() > 0L) {
            if (this.dialogName.equals("InScan")) {
                return this.getUserInstructionPerInscan(customer);
            } else {
                return this.dialogName.equals("OutScan") ? this.getUserInstructionPerOutscan(customer) : this.getUserInstruction(customer);
            }
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * The ruler length follows the scroll pane width minus 100, never below 50. For a 520-pixel
     * pane: 420, (900 + 9 × 420) / 100 = 46.8, truncated to 46, minus 2 gives 44 underscores. At
     * 150 pixels or less (including 0 before layout) it is 11.
     */
    private String getLine() {
        double crtWidth = Math.max(this.scrollPane.getSize().getWidth() - 100.0D, 50.0D);
        int noOf = (int)((900.0D + 9.0D * crtWidth) / 100.0D);
        noOf -= 2;
        StringBuilder line = new StringBuilder("");

        for(int i = 1; i <= noOf; ++i) {
            line.append("_");
        }

        // The trailing "\n\r" puts the next entry on its own line after the ruler.
        line.append("\n\r");
        return line.toString();
    }

    /**
     * Stores the field that dispose re-enables when the dialog closes.
     */
    public void setCodeFieldForScan(JIDCodeFieldNew codeFieldForScan) {
        this.codeFieldForScan = codeFieldForScan;
    }

    public JIDCodeFieldNew getCodeFieldForScan() {
        return this.codeFieldForScan;
    }

    public JABSDialog getDialog() {
        return this.dialog;
    }

    /**
     * Bound to the OK button and to Escape release through linkActionToButton in jbInit.
     */
    protected class ActionClose extends AbstractAction {
        @Override
        public void actionPerformed(ActionEvent e) {
            InstructionsScreenDialog.this.actionClose();
        }
    }
}
