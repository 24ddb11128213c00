/*
 * Supplies icons and labels for the message tree. The "Messages" node and each IATMessage get the
 * mail icon, "Objects" gets the object icon, and any other string (argument names and values) gets
 * the argument icon. Other elements get no image. Each icon is created once per descriptor and
 * cached. dispose releases every cached icon.
 */
package edu.garvevex.at.debug.ui.presentation;

import edu.garvevex.at.debug.core.model.IATMessage;
import edu.garvevex.at.debug.ui.DebugUIPlugin;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * A label provider that sets the image icon and the string that 
 * will be disply by the viewer.  
 * 
 */
public class MessageLabelProvider extends LabelProvider {
	/**
	 * Keyed by ImageDescriptor. It holds SWT images, which use OS resources and must be disposed
	 * explicitly.
	 */
	private Map imageCache= new HashMap(11); //map containing images 

	public Image getImage(Object element) {
		ImageDescriptor descriptor = null;
		// The exact-label checks must come before the generic String branch, or those nodes would
		// get the argument icon.
		if(element instanceof String && element.toString().equals("Messages")){
			descriptor = DebugUIPlugin.getImageDescriptor("mail.gif");
		}else if(element instanceof IATMessage) {
			descriptor = DebugUIPlugin.getImageDescriptor("mail.gif");
		}else if(element instanceof String && element.toString().equals("Objects")){
			descriptor = DebugUIPlugin.getImageDescriptor("obj.gif");
		}else if(element instanceof String){
			descriptor = DebugUIPlugin.getImageDescriptor("arg.gif");
		}else{
			return null;
		}
		
		Image image = (Image) imageCache.get(descriptor);
		if (image == null) {
			// Runs only on a cache miss, so each descriptor creates at most one Image until
			// dispose.
			image = descriptor.createImage();
			imageCache.put(descriptor, image);
		}
		return image;
	}

	public String getText(Object element) {
		return element.toString();
	}

	public void dispose() {
		// Disposing and clearing the cache means a later getImage call builds fresh images.
		for (Object image : imageCache.values()) {
			((Image) image).dispose();
		}
		imageCache.clear();
		super.dispose();
	}

	/**
	 * An unknown type of result has been found.
	 */
	protected RuntimeException unknownElement(Object element) {
		// Returns the exception instead of throwing it, so the caller decides whether to throw.
		return new RuntimeException("Unknown type of element in tree of type "
				+ element.getClass().getName());
	}

}
