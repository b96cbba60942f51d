/*
 * Edits one group of tuning parameters: each parameter gets a label and a spinner bounded by its
 * minimum and maximum, kept in two lists whose indices match. A spinner change updates the
 * parameter's current value. It writes that value to the board only between activate(true) and the
 * next deactivate. activate reloads the spinners from the parameters first, so values changed
 * elsewhere show up.
 */
package com.ti.msp430.captivate.CdcBeans;

import com.ti.msp430.captivate.Tuning.TuningParam;

import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.TreeMap;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Edits a group of tuning parameters, one spinner each; while active in tuning mode each change
 * is written to the board.
 */
public class TuningPanel extends JPanel implements ChangeListener {

	private static final long serialVersionUID = 1L;

	private final ArrayList<TuningParam> params = new ArrayList<TuningParam>();
	private final ArrayList<JSpinner> spinners = new ArrayList<JSpinner>();
	private boolean writeToBoard = false;

	public TuningPanel(TreeMap<String, TuningParam> group) {
		JPanel grid = new JPanel(new GridLayout(0, 2, 10, 4));
		for (TuningParam param : group.values()) {
			JLabel label = new JLabel(param.getName());
			label.setToolTipText(param.getDescription());
			JSpinner spinner = new JSpinner(new SpinnerNumberModel(param.getCurrVal(),
					param.getMinVal(), param.getMaxVal(), 1));
			spinner.setToolTipText(param.getDescription());
			spinner.addChangeListener(this);
			grid.add(label);
			grid.add(spinner);
			params.add(param);
			spinners.add(spinner);
		}
		add(grid);
	}

	// **********************************************************************
	// Shows the parameters' current values; in tuning mode later changes go to the board.
	public void activate(boolean tuningMode) {
		// Turning writes off before the reload matters because each setValue fires stateChanged,
		// which then updates the parameter without writing it to the board.
		deactivate();
		for (int i = 0; i < params.size(); i++) {
			spinners.get(i).setValue(params.get(i).getCurrVal());
		}
		writeToBoard = tuningMode;
	}

	public void deactivate() {
		writeToBoard = false;
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		// The index matches params because the constructor fills both lists in the same order.
		int i = spinners.indexOf(e.getSource());
		TuningParam param = params.get(i);
		int value = (Integer) spinners.get(i).getValue();
		if (value != param.getCurrVal()) {
			param.setCurrVal(value);
			if (writeToBoard) {
				param.writeValue();
			}
		}
	}
}
