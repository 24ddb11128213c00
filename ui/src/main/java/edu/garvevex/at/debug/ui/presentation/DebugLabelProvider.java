package edu.garvevex.at.debug.ui.presentation;

import edu.garvevex.at.debug.ui.DebugUIPlugin;
import edu.garvevex.at.debug.ui.model.DebugElement;
import edu.garvevex.at.debug.ui.model.DebugGroup;
import edu.garvevex.at.debug.ui.util.DebugElementUtil;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableFontProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

public class DebugLabelProvider implements ITableLabelProvider,
		ITableColorProvider, ITableFontProvider {

	/**
	 * These indexes must match the order in which MessageView creates the Name and Value columns.
	 */
	public final static int columnName = 0;
	public final static int columnValue = 1;
	/**
	 * Static, so every provider shares one Image per descriptor. Rows with the same icon reuse it
	 * instead of creating a new image for each row.
	 */
	private static Map<ImageDescriptor, Image> imageCache_ = new HashMap<ImageDescriptor, Image>();

	/**
	 * Creates the exception for an unknown element.
	 * 
	 * @param element
	 * @return the runtime exception
	 */
	protected RuntimeException unknownElement(Object element) {
		return new RuntimeException(
				"Unknown type of element in tree of type "
						+ element.getClass().getName());
	}

	@Override
	/*
	 * Nothing to do here yet!
	 */
	public Font getFont(Object element, int columnIndex) {
		return null;
	}

	@Override
	/*
	 * Nothing to do here yet!
	 */
	public Color getForeground(Object element, int columnIndex) {
		return null;
	}

	@Override
	/*
	 * Nothing to do here yet!
	 */
	public Color getBackground(Object element, int columnIndex) {
		return null;
	}

	@Override
	/*
	 * Returns the image on the icon column.
	 */
	public Image getColumnImage(Object element, int columnIndex) {
		ImageDescriptor descriptor = null;
		Image image = null;
		// Only the name column gets an icon; the value column returns null.
		if (columnIndex == columnName) {
			// retrieve image descriptor, image is created and cached below
			if (element instanceof DebugGroup) {
				// Types are matched with endsWith against the DebugElementUtil tags. Message
				// groups get mail.gif, the two top-level label groups are told apart by name, and
				// list or object groups get pre.gif.
				if(! ((DebugGroup)element).getType().endsWith(DebugElementUtil.message))
				{
					if(((DebugGroup) element).getType().endsWith(DebugElementUtil.label))
						{
						if(((DebugGroup) element).getName().equals("Inbox")){
			            		descriptor = DebugUIPlugin.getImageDescriptor("msg.gif");
			            	}
			            	else if(((DebugGroup) element).getName().equals("Behavior")){
								
			            		descriptor = DebugUIPlugin.getImageDescriptor("obj.gif");
			            	}
						}
					else
					{
						descriptor = DebugUIPlugin.getImageDescriptor("pre.gif");
					}
				}
				else{	
					descriptor = DebugUIPlugin.getImageDescriptor("mail.gif");
				}
			} else if(element instanceof DebugElement) {
				// This test comes after the DebugGroup test because DebugGroup extends
				// DebugElement. In the other order, groups would get the leaf icon.
				descriptor = DebugUIPlugin.getImageDescriptor("arg.gif");
			} else {
				throw unknownElement(element);
			}
			image = imageCache_.get(descriptor);
			if (image == null) { // cache image if it does not exist yet
				image = descriptor.createImage();
				imageCache_.put(descriptor, image);
			}
		}
		return image;
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {
		// A non-DebugElement input fails here with a ClassCastException.
		DebugElement debugElement = (DebugElement) element;
		String text = "";
		try {
			switch (columnIndex) {
			case columnName:
				text = debugElement.getName();
				break;
			case columnValue:
					// A null value raises an exception that is caught below, leaving the
					// cell text empty. For example, the group made from a map has no value and
					// gets an empty value cell.
					text = debugElement.getValue().toString();
			}
		} catch (NullPointerException e) {
		}
		return text;

	}

	@Override
	/*
	 * Nothing to do here yet!
	 */
	public void addListener(ILabelProviderListener listener) {

	}

	@Override
	/*
	 * Nothing to do here yet!
	 */
	public void dispose() {

	}

	@Override
	/*
	 * Nothing to do here yet!
	 */
	public boolean isLabelProperty(Object element, String property) {
		return false;
	}

	@Override
	/*
	 * Nothing to do here yet!
	 */
	public void removeListener(ILabelProviderListener listener) {

	}

}
