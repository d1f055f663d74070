package obvatia.scan.singleread.view;

import javax.swing.JTextField;

/** The field that takes a scanned code. */
public class JIDCodeFieldNew extends JTextField {
}
