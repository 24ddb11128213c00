/*
 * Wraps an SWT table that fills its layout cell, with one header column per given name. setData
 * clears the rows and adds one row per value, with the value's string in the first column.
 */
package edu.garvevex.at.debug.ui.views;

import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class VariableView {
	
	private Table viewer_;
	private TableColumn column_;
	private TableItem item_;
	
	public VariableView(Composite parent, String[] columnName){
		super();
		viewer_ = new Table(parent, SWT.MULTI | SWT.BORDER);
		viewer_.setHeaderVisible(true);
		viewer_.setLinesVisible(true);
		// GridData fills and grabs space in both directions, so the parent must use a GridLayout.
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		viewer_.setLayoutData(data);
		for (int i = 0; i < columnName.length; i++) {
			column_ = new TableColumn(viewer_, SWT.NONE);
			column_.setText(columnName[i]);
			// pack sizes each column to fit its header text.
			column_.pack();
		}
		
	}
	
	public void setData(Object[] values){
		// Clearing first makes each call replace the rows rather than append to them.
		viewer_.removeAll();
		for (int i = 0; i < values.length; i++) {
			String value = values[i].toString();
			Logger.getLogger("Test " + value);
			item_ = new TableItem(viewer_, SWT.NONE);
			// Only the first column is set. Any other columns stay blank.
			item_.setText(new String[]{value});
		}
	}

}
