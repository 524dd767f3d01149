import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.swing.JOptionPane;

public class AllInOneZipper {
	public static void main(String[] args) throws IOException {
		Object[] options = { "GZip", "UnZip" }; // Name the options

		// showInputDialog returns the chosen element of options itself, and equal string literals
		// share one instance, so the == tests below match the choice. It returns null when the
		// dialog is cancelled.
		Object inputValue = JOptionPane.showInputDialog(null, "Choose one", "Input", JOptionPane.PLAIN_MESSAGE, null, options, options[0]); // The message seen in the slot where you choose either GZip or UnZip
		if (inputValue == null) // If no input, exit.
			System.exit(0);

		// GZipper Area
		else if (inputValue == "GZip") { // Main Gzip Code
			int i;
			int Filecount = 0;
			// showConfirmDialog gives 0 for Yes, 1 for No and -1 when the dialog is closed without
			// an answer.
			int n = JOptionPane.showConfirmDialog(null, "Do you want the .dat files deleted?", "Input", JOptionPane.YES_NO_OPTION); // Delete
																																	// .dat
																																	// files?
			if (n == JOptionPane.CLOSED_OPTION) // Exit if no input.
				System.exit(0);

			// Only files named 0.dat through 99999.dat in the working directory are zipped. Other
			// names are ignored, and missing numbers are skipped.
			for (i = 0; i < 100000; i++) { // Move through all the files
				File file = new File("./" + i + ".dat"); // The folder location
															// and file name
															// type

				if (file.exists()) { // If the .dat file exists
					// Delete an existing .gz file so it gets replaced.
					File f = new File("./" + i + ".gz");
					if (f.exists()) {
						f.delete();
					}

					Filecount++;
					FileInputStream in = new FileInputStream(file); // Make a
																	// FileInputStream
																	// to start
																	// the
																	// Zipping
																	// process
																	// with
																	// the
																	// input
																	// file
					GZIPOutputStream out = new GZIPOutputStream(
							new FileOutputStream(i + ".gz")); // Make a
																// GZIPOutputStream
																// to start
																// the Zipping
																// process
																// with the
																// output file

					byte[] buffer = new byte[1024];
					int len;
					while ((len = in.read(buffer)) != -1) { // Put all of the
															// read data to the
															// GZIPOutputStream
														
						out.write(buffer, 0, len);
					}
					in.close();

					// finish writes the gzip trailer. The .gz file is complete only after this
					// step.
					out.finish();
					out.close(); // We are finished zipping.

			

					// If the answer was yes, then delete the origin file
					// the .dat file.
					if (n == JOptionPane.YES_OPTION) {
						// The .dat file is removed only after its .gz has been fully written and
						// closed.
						file.delete();
					}

				}

			}
			JOptionPane.showMessageDialog(null, "GZipper has finished zipping " + Filecount
					+ " files.", "Finished", JOptionPane.INFORMATION_MESSAGE); // Display
																				// the
																				// finished
																				// message
		}

		// End of GZIPPER

		// UnZipper Area
		else if (inputValue == "UnZip") { // If you want UnZipping (using a
											// GZIPInputStream), pick UnZip
			int i;
			int UnZipFileCount = 0;
			int n = JOptionPane.showConfirmDialog(null, "Do you want the .gz files deleted?", "Input", JOptionPane.YES_NO_OPTION); // Ask
																																	// if
																																	// they
																																	// want
																																	// the
																																	// .gz
																																	// files
																																	// deleted.
			if (n == JOptionPane.CLOSED_OPTION) // If no input
				System.exit(0); // Exit

			// Looks for 0.gz through 99999.gz. Each becomes the same number with .dat, replacing
			// any existing .dat of that name.
			for (i = 0; i < 100000; i++) { // Move through all the files
				File file = new File("./" + i + ".gz"); // The folder location
														// and file name type
				if (file.exists()) { // If the file exists
					// A .gz that is corrupt or not gzip data is kept and skipped, its streams closed,
					// and the next files are still unzipped.
					try (FileInputStream instream = new FileInputStream(file);
							GZIPInputStream ginstream = new GZIPInputStream(instream); // Start
																				// initializing
																				// Input
																				// streams
																				// and
																				// all
																				// that.
																				// Finally
																				// creating
																				// the
																				// GZIPInputStream

							FileOutputStream outstream = new FileOutputStream(i
							+ ".dat")) { // The output file for the
											// unzipped data.
					byte[] buf = new byte[1024];
					int len;
					while ((len = ginstream.read(buf)) > 0) { // While still there
															// is data to
															// transfer from
															// in to out.
						outstream.write(buf, 0, len);
					}
					} catch (IOException e) {
						continue;
					}
					UnZipFileCount++;
					// The .gz is deleted only after its content has been written to the .dat file
					// and both streams are closed.
					if (n == JOptionPane.YES_OPTION) { // If yes then..
						file.delete(); // Delete the .gz file
					}

				}

			}
			JOptionPane.showMessageDialog(null, "UnZipper has finished unzipping " + UnZipFileCount 
					+ " files.", "Finished", JOptionPane.INFORMATION_MESSAGE); // Info
																				// on
																				// how
																				// many
																				// files
																				// we
																				// got.
		} // End of UnZIPPER
	}
}
