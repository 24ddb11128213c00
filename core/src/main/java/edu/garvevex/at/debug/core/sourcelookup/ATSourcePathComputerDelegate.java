/*
 * Chooses the one source container used to find the launched program's sources. It is the project
 * or folder that directly contains the program file named in the launch configuration. The whole
 * workspace is used instead when the attribute is missing, when no workspace resource exists at
 * that path, or when the parent is neither a project nor a folder.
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
 * Source Path Computer Delegate for AmbientTalk that uses the project or folder
 * containing the launched program as source container, or the workspace otherwise
 */
public class ATSourcePathComputerDelegate implements ISourcePathComputerDelegate {
	
	public ISourceContainer[] computeSourceContainers(ILaunchConfiguration configuration, IProgressMonitor monitor) throws CoreException {
		
		// With the null default, a missing attribute leaves path null and goes straight to the
		// workspace fallback.
		String path = configuration.getAttribute("at.debugMode.attr.atProgram", (String)null);
		ISourceContainer sourceContainer= null;
		if (path != null) {
			// The path is resolved from the workspace root; findMember returns null when nothing
			// exists there.
			IResource resource= ResourcesPlugin.getWorkspace().getRoot().findMember(new Path(path));
			if (resource != null) {
				IContainer container= resource.getParent();
				if (container.getType() == IResource.PROJECT) {
					// The false flag searches only this project and not the projects it
					// references.
					sourceContainer= new ProjectSourceContainer((IProject) container, false);
				} else if (container.getType() == IResource.FOLDER) {
					// The false flag searches only the folder's direct contents and not its
					// subfolders.
					sourceContainer= new FolderSourceContainer(container, false);
				}
			}
		}
		// Covers every case above that set no container, such as a resource whose parent is the
		// workspace root.
		if (sourceContainer == null) {
			sourceContainer= new WorkspaceSourceContainer();
		}
		return new ISourceContainer[] {sourceContainer};
	}

}
