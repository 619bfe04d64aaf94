package mironex;

import java.io.File;

/**
 * <p>
 * Used to make sure only one instance is running at a time, as well as to notify other processes if it is already in use.
 * </p>
 * 
 */
enum LockFile {
	INSTANCE;

	/** Returns a new clone of the enum's values */
	public static LockFile[] allValues() {
		return values().clone();
	}

	/** 
	 * Returns the Enum Item that matches the name of a given parameter
	 * @param name The name of the item to search for
	 * @return The Enum Item matching <code>name</code>
	 */
	public static LockFile fromName(String name) {
		return valueOf(LockFile.class, name);
	}
	
	/**
	 * A fixed path, so every process on the machine checks the same file.
	 */
	final File lockFile = new File("/tmp/sblock");
	
	/**
	 * Creates a lock file
	 * @throws RuntimeException if lock file already exists
	 */
	final void acquire() {
		try {
			// createNewFile checks for the file and creates it as one atomic step, so two
			// processes cannot both acquire the lock.
			if (!lockFile.createNewFile()) {
				throw new Exception("Lock file already exists.");
			}
		}
		catch (Exception e) {
			// An existing lock and an IOException both surface as a RuntimeException that wraps
			// the cause.
			throw new RuntimeException(e);
		}
	}
		
	/**
	 * Attempts to delete the lock file
	 * @throws RuntimeException if file deletion fails
	 */
	final void release() {
		try {
			// A missing file is not an error, so calling release twice does nothing the second
			// time.
			if (lockFile.exists()) {
				if (!lockFile.delete()) {
					throw new Exception("Lockfile may not have been removed! If you are unable to start another instance of the API, please" +
							"restart your bot.");
				}
			}
		}
		catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Checks if the lock file exists
	 * @return True if the lock file exists, false otherwise
	 * @throws RuntimeException if checking for the file fails
	 */
	final boolean isLocked() {
		try {
			// True also when this process holds the lock itself.
			return lockFile.exists();
		}
		catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
}
