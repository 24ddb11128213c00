/*
 * Tests that the debugger UI turns an actor's inbox and fields into the message view's tree, and
 * that the message tracer and the .at file validator behave as the dialogs and views expect. Each
 * tree test walks elements through one content provider and the shared DebugLabelProvider, and
 * compares the name and value columns as text. The DebugElementModel and MessageTracerModel come
 * from getInstance rather than being constructed. A mocked TreeViewer lets the tracer test count
 * refreshes, and mocked IFile and IFolder objects drive the validator.
 */
package edu.garvevex.at.debug.ui;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;

import edu.garvevex.at.actors.natives.NATRemoteFarRef;
import edu.garvevex.at.debug.core.model.ATMessage;
import edu.garvevex.at.debug.ui.model.*;
import edu.garvevex.at.debug.ui.presentation.DebugLabelProvider;
import edu.garvevex.at.debug.ui.util.DebugElementUtil;
import edu.garvevex.at.debug.ui.util.DialogHelper;
import edu.garvevex.at.objects.ATObject;
import edu.garvevex.at.objects.natives.NATNative;
import edu.garvevex.at.objects.natives.NATNil;
import edu.garvevex.at.objects.natives.NATTable;
import edu.garvevex.debug.commands.utils.DebugMessage;
import edu.garvevex.debug.commands.utils.MessageId;

import java.util.*;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.viewers.TreeViewer;
import org.junit.Test;

/**
 * The message view's model and its content and label providers, on an actor's inbox and fields;
 * the message tracer model; the .at file validator of the dialogs.
 */
public class UiModelTest {

	/**
	 * Shared prefix of far reference descriptions; the suffix appended in each test decides the
	 * element type expected: an object suffix gives a ReferenceDebugGroup, a behaviour far ref
	 * gives far_ref, and an isolate gives a plain element showing the whole text.
	 */
	private static final String PROXY = "<far ref:<farref proxy to ";

	/**
	 * JUnit 4 creates a new test instance per method, so these providers carry no state from one
	 * test to the next.
	 */
	private final DebugContentProvider content = new DebugContentProvider();
	private final DebugLabelProvider labels = new DebugLabelProvider();

	@Test
	public void actorInboxAndFieldsBecomeTheGroupsTheMessageViewShows() {
		DebugElementModel model = DebugElementModel.getInstance();
		List<Object> args = Arrays.<Object>asList(new NATNative("hi"),
				new NATTable(new ATObject[] { new NATNative(1), new NATNative(2) }));
		DebugMessage greet = new DebugMessage(new MessageId(1, 3, 7, 0, "greet"), Arrays.asList("a", "b"), args, "vm1|3");
		model.setMessages(Collections.singletonList(new ATMessage(null, greet, 0)));
		Map<String, Object> fields = new LinkedHashMap<String, Object>();
		fields.put("count", new NATNative(5));
		fields.put("peer", new NATRemoteFarRef(8, PROXY + "<obj:{x}>>"));
		fields.put("remote", new NATRemoteFarRef(9, PROXY + "<far ref:behaviour of <actor>>>"));
		fields.put("other", new NATRemoteFarRef(10, PROXY + "<isolate>>"));
		fields.put("none", NATNil._INSTANCE_);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("flag", new NATNative(true));
		fields.put("map", map);
		// A plain Java string, expected to be left out of the Behavior group below, while the
		// HashMap under "map" is kept and expanded.
		fields.put("javaText", "not an AT value");
		model.setActor(3, fields);

		Object[] roots = content.getElements(model);
		// The first root is the inbox and the second is the actor's fields, which the later
		// lookups rely on by index.
		assertEquals("[Inbox, Behavior]", names(roots));
		Object[] inbox = content.getChildren(roots[0]);
		assertEquals(1, inbox.length);
		assertEquals("greet", labels.getColumnText(inbox[0], DebugLabelProvider.columnName));
		assertEquals("3", labels.getColumnText(inbox[0], DebugLabelProvider.columnValue));
		Object[] greetArgs = content.getChildren(inbox[0]);
		assertEquals("[arg0, arg1]", names(greetArgs));
		// An argument's parent is the very message element it came from, not a copy.
		assertSame(inbox[0], content.getParent(greetArgs[0]));
		assertEquals("\"hi\"", labels.getColumnText(greetArgs[0], DebugLabelProvider.columnValue));
		assertFalse(content.hasChildren(greetArgs[0]));
		// A table shows its class name as value and expands into entries named by index, so
		// table[1] is the second element, 2.
		assertEquals("NATTable", labels.getColumnText(greetArgs[1], DebugLabelProvider.columnValue));
		Object[] table = content.getChildren(greetArgs[1]);
		assertEquals("[0, 1]", names(table));
		assertEquals("2", labels.getColumnText(table[1], DebugLabelProvider.columnValue));

		Object[] behaviour = content.getChildren(roots[1]);
		// Order follows the LinkedHashMap's insertion order, with javaText dropped.
		assertEquals("[count, peer, remote, other, none, map]", names(behaviour));
		assertEquals("5", labels.getColumnText(behaviour[0], DebugLabelProvider.columnValue));
		assertTrue(behaviour[1] instanceof ReferenceDebugGroup);
		assertEquals(DebugElementUtil.object, ((DebugElement) behaviour[1]).getType());
		assertEquals(DebugElementUtil.far_ref, ((DebugElement) behaviour[2]).getType());
		assertFalse(behaviour[3] instanceof DebugGroup);
		assertEquals(PROXY + "<isolate>>", labels.getColumnText(behaviour[3], DebugLabelProvider.columnValue));
		assertEquals("nil", labels.getColumnText(behaviour[4], DebugLabelProvider.columnValue));
		// A map has an empty value column; its contents appear only as children.
		assertEquals("", labels.getColumnText(behaviour[5], DebugLabelProvider.columnValue));
		Object[] mapEntries = content.getChildren(behaviour[5]);
		assertEquals("[flag]", names(mapEntries));
		assertEquals("true", labels.getColumnText(mapEntries[0], DebugLabelProvider.columnValue));
	}

	@Test
	public void referenceGroupShowsWaitingOnceThenItsFields() {
		ReferenceDebugGroup peer = new ReferenceDebugGroup(3, "peer", "ref", DebugElementUtil.far_ref);
		peer.addElement(new DebugElement("x", "1", DebugElementUtil.pre_arg));
		// The first getChildren call yields a single waiting placeholder and only the second
		// returns the added field, so the call itself changes the group's state.
		assertEquals("[waiting]", names(content.getChildren(peer)));
		assertEquals("[x]", names(content.getChildren(peer)));
	}

	@Test
	public void messageArgumentsExpandIntoNamedEntries() {
		MessageContentProvider provider = new MessageContentProvider();
		DebugMessage put = new DebugMessage(new MessageId(1, 2, 5, 0, "put"), Arrays.asList("xs", "m", "s"),
				new ArrayList<Object>(), "vm1|2");
		// Before setArguments the children are just the argument names from the message.
		assertEquals("[xs, m, s]", Arrays.toString(provider.getChildren(new ATMessage(null, put, 0))));
		Map<String, Object> arguments = new HashMap<String, Object>();
		arguments.put("xs", Arrays.asList("a", "b"));
		arguments.put("m", new HashMap<String, String>(Collections.singletonMap("k", "v")));
		arguments.put("s", "text");
		provider.setArguments(arguments);
		assertTrue(provider.hasChildren("xs"));
		// A list argument expands into indexed names such as xs[0]; an indexed name has its
		// element value, here b, as its single leaf child.
		assertEquals("[xs[0], xs[1]]", Arrays.toString(provider.getChildren("xs")));
		assertEquals("[b]", Arrays.toString(provider.getChildren("xs[1]")));
		assertFalse(provider.hasChildren("xs[1]"));
		assertEquals("[k]", Arrays.toString(provider.getChildren("m")));
		assertEquals("[text]", Arrays.toString(provider.getChildren("s")));
		// A map yields its keys, a string yields itself, and a name absent from the arguments
		// yields null.
		assertNull(provider.getChildren("unknown"));
	}

	@Test
	public void tracerProviderShowsTheModelsGroupsAndRefreshesTheViewer() {
		TreeViewer viewer = mock(TreeViewer.class);
		MessageTracerModel model = MessageTracerModel.getInstance(viewer);
		DebugGroup sent = new DebugGroup("greet", "3", DebugElementUtil.message);
		sent.addElement(new DebugElement("arg0", "\"hi\"", DebugElementUtil.pre_arg));
		model.addGroup(sent);
		// Adding a group refreshes the viewer exactly once, the default count of verify.
		verify(viewer).refresh();
		MessageTracerContentProvider provider = new MessageTracerContentProvider();
		Object[] roots = provider.getElements(model);
		assertEquals("[greet]", names(roots));
		assertEquals("[arg0]", names(provider.getChildren(roots[0])));
		assertSame(sent, provider.getParent(provider.getChildren(roots[0])[0]));
	}

	@Test
	public void onlyFilesWithTheAtExtensionPassTheDialogsValidator() {
		// ATFileValidator is an inner class, so it needs a DialogHelper instance to be created.
		DialogHelper.ATFileValidator validator = new DialogHelper().new ATFileValidator();
		assertEquals(IStatus.OK, validator.validate(new Object[] { file("at") }).getSeverity());
		// The extension check is case-sensitive, and a null extension, a folder or an empty
		// selection are all errors.
		assertEquals(IStatus.ERROR, validator.validate(new Object[] { file("AT") }).getSeverity());
		assertEquals(IStatus.ERROR, validator.validate(new Object[] { file(null) }).getSeverity());
		assertEquals(IStatus.ERROR, validator.validate(new Object[] { mock(IFolder.class) }).getSeverity());
		assertEquals(IStatus.ERROR, validator.validate(new Object[0]).getSeverity());
	}

	/**
	 * Mocked file whose only stubbed behaviour is the extension; other calls return Mockito's
	 * defaults.
	 */
	private static IFile file(String extension) {
		IFile file = mock(IFile.class);
		when(file.getFileExtension()).thenReturn(extension);
		return file;
	}

	/**
	 * Collects each element's name column and formats it with List.toString, for example "[arg0,
	 * arg1]".
	 */
	private String names(Object[] elements) {
		List<String> names = new ArrayList<String>();
		for (Object element : elements) {
			names.add(labels.getColumnText(element, DebugLabelProvider.columnName));
		}
		return names.toString();
	}
}
