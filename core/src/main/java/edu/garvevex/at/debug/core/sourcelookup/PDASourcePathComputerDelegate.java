/*
 * Builds the source lookup path for a launch by reading the program's workspace path from the
 * launch configuration and resolving it to a resource. The program's parent project or folder
 * becomes the only search container; if no program path is set, it doesn't resolve, or its parent
 * is of another type, the whole workspace is searched instead.
 */
package edu.garvevex.at.debug.core.sourcelookup;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.sourcelookup.ISourceContainer;
import org.eclipse.debug.core.sourcelookup.ISourcePathComputerDelegate;
import org.eclipse.debug.core.sourcelookup.containers.FolderSourceContainer;
import org.eclipse.debug.core.sourcelookup.containers.ProjectSourceContainer;
import org.eclipse.debug.core.sourcelookup.containers.WorkspaceSourceContainer;

/**
 * Sourcepath computer for Object Oriented Concurrent Programs.
 */
public class PDASourcePathComputerDelegate implements ISourcePathComputerDelegate {

	/**
	 * Make a sourcepath with a single container to search: the program's
	 * parent project or folder, or else the entire workspace.
	 */
	public ISourceContainer[] computeSourceContainers(ILaunchConfiguration configuration, IProgressMonitor monitor)
			throws CoreException {
		
		// Yields null when the configuration lacks this attribute.
		String name = configuration.getAttribute("at.debugMode.attr.atProgram", (String)null);

		ISourceContainer containerToUse = null;
		
		if (name != null) {
			// The name is taken as a path from the workspace root; a missing resource gives null.
			IResource programToLaunch = ResourcesPlugin.getWorkspace().getRoot().findMember(new Path(name));
		
			if (programToLaunch != null) {
				IContainer parentContainer = programToLaunch.getParent();
				if (parentContainer.getType() == IResource.PROJECT ) {
					// Passing false leaves referenced projects out of the search.
					containerToUse = new ProjectSourceContainer((IProject)parentContainer,
						false);
				} else if (parentContainer.getType() == IResource.FOLDER ) {
					// Passing false searches only this folder, not its subfolders.
					containerToUse = new FolderSourceContainer(parentContainer, false);
				}
			}
		}
		
		// if anything goes wrong, use the entire workspace.
		if (containerToUse == null) {
			containerToUse = new WorkspaceSourceContainer();
		}
		
		// The result always holds exactly one container.
		return new ISourceContainer[] { containerToUse };
	}
}
