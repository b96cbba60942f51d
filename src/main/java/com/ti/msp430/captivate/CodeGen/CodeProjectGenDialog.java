/*
 * Modal settings dialog that lets the user pick a source output directory and then runs the
 * project export. The constructor builds the layout, defaults the directory to the project path
 * plus /src, centers itself on the main frame and shows itself, so constructing it blocks until
 * the dialog closes. All button clicks arrive at actionPerformed, which routes to browsing,
 * exporting or closing. Browsing updates outDir and the read-only text field together, and OK
 * hands outDir to the exporter factory.
 */
package com.ti.msp430.captivate.CodeGen;

import com.ti.msp430.DesignCenter.DesignCenter;
import com.ti.msp430.captivate.CdcBeans.Controller;
import com.ti.msp430.captivate.DataView.CaptivateException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

public class CodeProjectGenDialog extends JDialog implements ActionListener {
	
	private static final long serialVersionUID = 1L;
	/**
	 * Current output directory; it starts at the project's src folder and changes only when the
	 * user approves a folder in the chooser.
	 */
	private File outDir;
	
	private final JButton browseButton;
	/**
	 * Read-only display of outDir; browseForOutputDir keeps the two in step.
	 */
	private final JTextField outDirLabel;
	private final JButton okButton;
	private final JButton cancelButton;

	public CodeProjectGenDialog() {
		super(DesignCenter.getFrame(), "Settings", true);
		
		getContentPane().setLayout(new BorderLayout());
		
		// Main panel placed in the center
	    JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		
		// Panel holding the output directory selection
		JPanel featuresPanel = new JPanel();
		featuresPanel.setBorder(BorderFactory.createTitledBorder("Output Directory"));
		featuresPanel.setLayout(new FlowLayout());
		
		// Output directory field and browse button
		outDir = new File(DesignCenter.instance().getProjectPath() + "/src");
		outDirLabel = new JTextField(outDir.getAbsolutePath());
		outDirLabel.setEditable(false);
		featuresPanel.add(outDirLabel);
		browseButton = new JButton("Browse");
		featuresPanel.add(browseButton);
		browseButton.addActionListener(this);

		panel.add(featuresPanel);
		
		// Bottom button panel
		JPanel buttonPanel = new JPanel();
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		buttonPanel.setLayout(new FlowLayout());

		okButton = new JButton("OK");
		okButton.setPreferredSize(new Dimension(80, 24));
		okButton.addActionListener(this);
		buttonPanel.add(okButton);
		
		cancelButton = new JButton("CANCEL");
		cancelButton.setPreferredSize(new Dimension(80, 24));
		cancelButton.addActionListener(this);
		buttonPanel.add(cancelButton);
		
		getContentPane().add(panel, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		// Pressing Enter in the dialog activates OK.
		getRootPane().setDefaultButton(okButton);

		setResizable(false);
		pack();
		
		//
		// Position the dialog in the center of the main frame
		//
		Rectangle mainBounds = DesignCenter.getFrame().getBounds();
		Dimension dim = getSize();
		setLocation(mainBounds.x + (mainBounds.width - dim.width)/2, 
				    mainBounds.y + (mainBounds.height - dim.height)/2);
		// Because the dialog is modal, this call does not return until the dialog is disposed, so
		// it must stay the constructor's last step.
		setVisible(true);
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == okButton) {
			okButtonHandler();
		}
		if (e.getSource() == cancelButton) {
			dispose();
		}
		if (e.getSource() == browseButton) {
			browseForOutputDir();
		}
	}
	
    private void browseForOutputDir() {
    	// Creates the default directory and any missing parents before the chooser opens, even
    	// though the chooser itself starts at the project path.
    	outDir.mkdirs();
    	final JFileChooser fc = new JFileChooser();
	    fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
	    fc.setFileFilter(new FileFilter() {
			public boolean accept(File f) {
				return f.isDirectory();
			}

			public String getDescription() {
				return "Any folder";
			}
		});
	    fc.setDialogType(JFileChooser.SAVE_DIALOG);
	    fc.setApproveButtonToolTipText("Select the directory where the source shall be written");
	    fc.setDialogTitle("Source output directory");
	    fc.setCurrentDirectory(new File(DesignCenter.instance().getProjectPath()));

	    int returnVal = fc.showDialog(CodeProjectGenDialog.this, "Select");
	    // Cancelling or closing the chooser leaves outDir and the text field unchanged.
	    if (returnVal != JFileChooser.APPROVE_OPTION) {
	    	return;
	    }

	    outDir = fc.getSelectedFile();
		outDirLabel.setText(outDir.getAbsolutePath());
    }
	
	/**
	 * The dialog closes when export succeeds. On a CaptivateException nothing is written: the
	 * message is shown and the dialog stays open. A null exporter means nothing is written.
	 */
	private void okButtonHandler() {
		try {
			// When the factory returns null, export is skipped and the dialog still closes through
			// dispose below.
			ProjectExporter exporter = ProjectExporterFactory.buildProjectExporter(
					outDir, DesignCenter.instance().getProjectName(),
													 Controller.instance());
			if (exporter != null) {
				exporter.export();
			}
		}
		catch (CaptivateException e) {
			JOptionPane.showMessageDialog(this, e.getMessage(), "Generate Source",
					JOptionPane.ERROR_MESSAGE);
			return;
		}

		dispose();
	}
}
