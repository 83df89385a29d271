/*
 * Holds a registry handle for subclasses, lets the class's own code and subclasses read it through
 * getHandle, releases it on dispose or finalization, and attaches data objects to the action as
 * inputs or outputs.
 */
package de.seltarel.binding;

public class NativeObject implements Disposable {
	/**
	 * Subclasses clear this before calling super.dispose, which stops this class from releasing a
	 * handle they have already freed.
	 */
	protected transient boolean owned = true;
	private transient long handle;

	protected NativeObject(final long handle) {
		this.handle = handle;
	}

	protected static long getHandle(final NativeObject obj) {
		return obj == null ? 0 : obj.handle;
	}

	@Override
	@SuppressWarnings("FinalizeDeclaration")
	protected void finalize() {
		dispose();
	}

	@Override
	public synchronized void dispose() {
		if (handle != 0) {
			if (owned) {
				owned = false;
				NativeBridge.releaseObject(handle);
			}
			handle = 0;
		}
	}

	@Override
	public String toString() {
		// After dispose the handle is 0, and describeVertex then fails because the lookup returns
		// null.
		return NativeBridge.describeVertex(handle);
	}

	public final void connectFrom(final Config2 cfg) {
		NativeBridge.addInbound(handle, Config2.handleOf(cfg));
	}

	public final void connectTo(final Config2 cfg) {
		NativeBridge.addOutbound(handle, Config2.handleOf(cfg));
	}

}
