/*
 * Holds one process-wide factory instance that createFactory builds by reflection from a class
 * name. The first successful call sets it, and later calls return at once, even when they pass a
 * different name.
 */
package de.seltarel.itrtech;

public abstract class ITRTechnologyInterfaceFactory {

	/**
	 * This is volatile so that the unsynchronized first check in createFactory sees a fully
	 * constructed object once the field is non-null.
	 */
	protected static volatile ITRTechnologyInterfaceFactory instance = null;

	/*
	Tries to create the singleton if not set before
	*/
	public static void createFactory(String className) throws ClassNotFoundException, IllegalAccessException, InstantiationException {
		if (instance == null) {
			synchronized (ITRTechnologyInterfaceFactory.class) {
				// The second check under the class lock keeps two racing callers from both
				// creating an instance.
				if (instance == null) {
					try {
						// The named class needs an accessible no-argument constructor and must
						// extend this type, or the cast throws ClassCastException.
						instance = (ITRTechnologyInterfaceFactory)Class.forName(className).newInstance();
					} catch (java.lang.ClassNotFoundException e) {
						// Each caught reflective exception is rethrown as a new exception of the
						// same type, with a message naming the class.
						throw new ClassNotFoundException("class " + className + " not in classpath, can't instanciate ITRTechnologyInterfaceFactory");
					} catch (InstantiationException e) {
						throw new InstantiationException("can't instanciate ITRTechnologyInterfaceFactory of type " + className);
					} catch (java.lang.IllegalAccessException e) {
						throw new IllegalAccessException("no access to default constructur of " + className + ", can't instanciate ITRTechnologyInterfaceFactory");
					}
				}
			}
		}
	}

}
