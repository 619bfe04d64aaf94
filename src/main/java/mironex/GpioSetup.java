package mironex;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * <p>
 * Object that sets up pins on the Pi's GPIO base using a Python script.
 * </p>
 *
 */
class GpioSetup {
    
	/** Name of the script file */
	private final String scriptName = "GpioScript.py";
	/** Java File object created using the name of the script */
	private final File scriptFile = new File(scriptName);
	/** Code to set and test the pins required to use the GPIO */
	private final String scriptCode =
              "import RPi.GPIO as GPIO\r\n" +
              "GPIO.setmode(GPIO.BCM)\r\n" +
              "GPIO.setup(25,GPIO.IN)\r\n" +   
              "GPIO.setup(13,GPIO.OUT)\r\n" +
              "GPIO.setup(16,GPIO.IN)\r\n" +
              "GPIO.setup(24,GPIO.IN)\r\n" +  
              "GPIO.setup(5,GPIO.IN)\r\n" +  
              "GPIO.setup(6,GPIO.IN)\r\n" +
              "GPIO.cleanup()";
    
	/**
     * The constructor for {@code GpioSetup}.
     * Creates and runs a script to set up the GPIO.
     * If there's a failure, the user is alerted. The script is always deleted afterwards.
     */
	GpioSetup() {
		// Writing happens before running. The finally block deletes the file whether either step
		// succeeded or failed.
		try {
			writeScript();
			runScript();
		} 
		catch (IOException e) {
			// Only write or launch failures arrive here. Construction still completes, so callers
			// carry on after this warning.
			System.out.println("Warning: There were errors setting up the Ultrasound and certain buttons. You may experience issues using these.");
		}
		finally {
			deleteScript();
		}
	}

	/**
     * Creates the file using the name of the script, writes the script code to it, closes the writer,
     * then makes the file readable and executable by all users and writable by its owner.
	 *
     * @throws IOException Thrown when there's a problem creating or calling methods on the file's Writer
     */
	private void writeScript() throws IOException {
		// A relative name, so the file is created in the process's working directory.
		FileWriter writer = new FileWriter(scriptFile);
		writer.write(scriptCode);
		writer.close();
		// The false flags let all users read and run the script; only the owner may change it.
		scriptFile.setReadable(true, false);
		scriptFile.setWritable(true, true);
		scriptFile.setExecutable(true, false);
	}
	
	/**
     * This method is used to run the Python script after it has been created.
     * @throws IOException Thrown when an input/output error occurs
     */
	private void runScript() throws IOException {
		// Runs python3 from the PATH against the relative script name. waitFor blocks until the
		// script exits, so the delete comes afterwards.
		Process p = Runtime.getRuntime().exec("python3 " + scriptName);
		try {
			p.waitFor();
		} 
		catch (InterruptedException e) {
			// An interrupt is printed, not rethrown; the constructor continues to the delete.
			System.out.println("Error: Failed to wait for Python script completion");
		}
	}
	
	/**
     * Deletes the script file that {@link #runScript() runScript} runs.
     */
	private void deleteScript() {
		scriptFile.delete();
	}
}
