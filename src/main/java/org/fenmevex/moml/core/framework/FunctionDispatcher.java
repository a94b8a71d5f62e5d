/*
 * Runs script functions declared in MOML documents, within a CallContext. getFunctions resolves a
 * name such as function.path.name to a FunctionGroup in the document container that owns the
 * target frame layout. functionItemExecute runs a function's command through a new
 * CommandExecutor, unless the dispatcher has been destroyed or the calling frame layout has been
 * detached.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.core.MOMLElement;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.ui.MOMLUIContainer;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;

public class FunctionDispatcher {
	
	public MOMLContext momlContext;
	
	public FunctionDispatcher(MOMLContext momlContext) {
		super();
		this.momlContext = momlContext;
	}

	/**
	 * Set once by onDestroy. After that, every execution returns an empty string.
	 */
	private boolean destroyed;
	
	private String executeFunctionCommand(CallContext callContext, MOMLElement function, String command) {
		String target = function.getAttrValue("target");	
		CommandExecutor executer = new CommandExecutor(this.momlContext, callContext, target);
		String result = executer.execute(function.getRelativePath(), command);
		// reset is static and is called after each execution, once the result is in hand.
		CommandExecutor.reset();
		return result;
	}
	
	public final String functionItemExecute(CallContext callContext, FunctionItem function,
			String command) {
		if (destroyed) {
			return "";
		}
		String result = "";
		MOMLUIFrameLayout parent = callContext.getParent();
		// A caller whose parent layout is not the root and has no superView is treated as
		// detached. Its command is skipped and the result is an empty string.
		if (parent != null && !parent.id.equals("root") && parent.superView == null) {
			return result;
    	}
		result = executeFunctionCommand(callContext, function, command);

		return result;
	}
	
	public String getFunctionContainerFullPath(CallContext callContext, String callingAttrValue) {
		String fullPath = callingAttrValue;
		MOMLUIContainer parent = UIViewHost.findDocumentContainer(callContext.getParent());
		if (parent != null) {
			// For example, a container with full id app.main and the value doIt give
			// app.main.doIt. Without a document container the value is returned unchanged.
			fullPath = String.format("%s.%s", parent.getFullId(), callingAttrValue);
		}
		return fullPath;
	}
	
	public FunctionGroup getFunctions(CallContext callContext, String callingAttrValue) {
		MOMLUIFrameLayout callingTarget = callContext.getParent();
		
		String trimmed = callingAttrValue;
		// The prefix function. is nine characters long. So function.main.doIt becomes main.doIt,
		// with main as the target path and doIt as the name. A plain function.doIt looks up doIt
		// in the caller's own container.
		if (callingAttrValue.startsWith("function.")) {
			trimmed = callingAttrValue.substring(9);	
		}
		int lastDot = trimmed.lastIndexOf(".");
		if (lastDot != -1) {
			String targetPath = trimmed.substring(0, lastDot);
			trimmed = trimmed.substring(lastDot + 1);
			
			// An unknown target path gives null rather than falling back to the caller's
			// container.
			callingTarget = UIManager.findFrameLayout(callContext, targetPath, false);
			if (callingTarget == null) {
				return null;
			}
		}
		
		MOMLUIContainer container = UIViewHost.findDocumentContainer(callingTarget);
		if (container == null) return null;
		
		FunctionTable functions = container.getFunctions();
		if (functions == null) return null;
		
		return functions.find(trimmed);
	}

	private String relativePath = "";

	public String getRelativePath() {
		return relativePath;
	}

	public void setRelativePath(String relativePath) {
		// Keeps only the directory part: pages/home/index.xml becomes pages/home. A path without a
		// slash is kept whole, and null leaves the previous value in place.
		if (relativePath != null) {
			if (relativePath.contains("/")) {
				int lastPosition = relativePath.lastIndexOf("/");
				this.relativePath = relativePath.substring(0, lastPosition);
			} else {
				this.relativePath = relativePath;
			}
		}
	}

	public void onDestroy() {
		this.destroyed = true;
	}
}
