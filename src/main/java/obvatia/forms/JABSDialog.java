/*
 * A JDialog base that keeps the DTODialogInfo it is built with, so subclasses can pass it to the
 * proxy; the constructors differ only in owner type.
 */
package obvatia.forms;

import obvatia.bl.applicationaccess.DTODialogInfo;

import java.awt.Dialog;
import java.awt.Frame;

import javax.swing.JDialog;

/** The client's dialog base. It sets no title while constructed: subclasses fill theirs in later. */
public class JABSDialog extends JDialog {
    /**
     * Transient, so it is not serialized with the dialog and reads null after deserialization.
     */
    private final transient DTODialogInfo dialogInfo;

    public JABSDialog(DTODialogInfo dialogInfo, Dialog owner, boolean modal) {
        super(owner, modal);
        this.dialogInfo = dialogInfo;
    }

    public JABSDialog(DTODialogInfo dialogInfo, Frame owner, boolean modal) {
        super(owner, modal);
        this.dialogInfo = dialogInfo;
    }

    public DTODialogInfo getDialogInfo() {
        return this.dialogInfo;
    }
}
