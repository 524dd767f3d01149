/*
 * Tests the zipper from end to end. Each test runs its main method on a background thread with
 * start, then answers its Swing dialogs from the test thread: dialog polls the open windows, find
 * walks their component trees, and choose, press and job click through a run in order. Each test
 * first empties the working directory, so the files made with write and gzip are the only input.
 * Results are read back with read and gunzip.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.security.Permission;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// Drives AllInOneZipper.main as a user would, in the working directory that surefire gives it.
class AllInOneZipperTest {
	/**
	 * The working directory; every relative file name used by the helpers and by the program
	 * resolves against it.
	 */
	private static final File DIR = new File(".").getAbsoluteFile();

	@BeforeEach
	void emptyDirectory() {
		// File.delete fails on a non-empty directory and its result is ignored, so only plain
		// files and empty directories are cleared.
		for (File f : DIR.listFiles())
			f.delete();
	}

	@Test
	void gzipZipsNumberedDatFilesAndKeepsThem() throws Exception {
		// Names 0, 2 and 99999 are expected to be zipped and 100000 not, giving the count of 3 in
		// the message; no 1.dat exists, so 1.gz must not appear.
		write("0.dat", "zero");
		write("2.dat", "two");
		write("99999.dat", "last");
		write("100000.dat", "out of range");
		// Answering No must keep the sources, as the reads of 0.dat and 100000.dat below check.
		assertEquals("GZipper has finished zipping 3 files.", job("GZip", "Do you want the .dat files deleted?", "No"));
		assertEquals("zero", gunzip("0.gz"));
		assertEquals("two", gunzip("2.gz"));
		assertEquals("last", gunzip("99999.gz"));
		assertFalse(new File("1.gz").exists());
		assertFalse(new File("100000.gz").exists());
		assertEquals("zero", read("0.dat"));
		assertEquals("out of range", read("100000.dat"));
	}

	@Test
	void unzipRestoresDatFilesAndDeletesGz() throws Exception {
		gzip("3.gz", "three");
		gzip("7.gz", "seven");
		assertEquals("UnZipper has finished unzipping 2 files.", job("UnZip", "Do you want the .gz files deleted?", "Yes"));
		assertEquals("three", read("3.dat"));
		assertEquals("seven", read("7.dat"));
		assertFalse(new File("3.gz").exists());
		assertFalse(new File("7.gz").exists());
	}

	@Test
	void cancelOrCloseExitsWithNoFileTouched() throws Exception {
		write("1.dat", "one");
		gzip("2.gz", "two");
		// Every permission is allowed except exit, which throws instead. A System.exit call in
		// main then ends only its FutureTask, and the SecurityException becomes the cause that
		// assertExited checks.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			FutureTask<Void> run = start();
			press("Choose one", "Cancel");
			assertExited(run);
			// Each job is chosen in turn, and its delete question is closed by the window's close
			// event rather than answered.
			for (String[] job : new String[][] { { "GZip", ".dat" }, { "UnZip", ".gz" } }) {
				run = start();
				choose(job[0]);
				JDialog question = dialog("Do you want the " + job[1] + " files deleted?");
				SwingUtilities.invokeAndWait(() -> question.dispatchEvent(new WindowEvent(question, WindowEvent.WINDOW_CLOSING)));
				assertExited(run);
			}
		} finally {
			// Restored in finally, so a failed assertion does not leave exits blocked for the
			// tests that follow.
			System.setSecurityManager(null);
		}
		// Exactly the two fixtures remain, so none of the three aborted runs created, changed or
		// deleted a file.
		assertEquals(2, DIR.list().length);
		assertEquals("one", read("1.dat"));
		assertEquals("two", gunzip("2.gz"));
	}

	@Test
	void gzipYesDeletesDatAndReplacesOldGz() throws Exception {
		write("5.dat", "new");
		gzip("5.gz", "old");
		assertEquals("GZipper has finished zipping 1 files.", job("GZip", "Do you want the .dat files deleted?", "Yes"));
		assertEquals("new", gunzip("5.gz"));
		assertFalse(new File("5.dat").exists());
	}

	@Test
	void unzipNoKeepsGzAndReplacesOldDat() throws Exception {
		gzip("4.gz", "new");
		// The old content is longer than "new", so a write that did not truncate 4.dat would leave
		// old bytes after it and fail the read.
		write("4.dat", "a longer old content");
		assertEquals("UnZipper has finished unzipping 1 files.", job("UnZip", "Do you want the .gz files deleted?", "No"));
		assertEquals("new", read("4.dat"));
		assertEquals("new", gunzip("4.gz"));
	}

	private static FutureTask<Void> start() {
		FutureTask<Void> run = new FutureTask<>(() -> {
			AllInOneZipper.main(new String[0]);
			return null;
		});
		// main gets its own thread because its dialogs block until this thread clicks them.
		new Thread(run).start();
		return run;
	}

	private static void assertExited(FutureTask<Void> run) throws Exception {
		// Waits at most ten seconds; a normal return or a timeout fails, because only an
		// ExecutionException is accepted.
		ExecutionException e = assertThrows(ExecutionException.class, () -> run.get(10, TimeUnit.SECONDS));
		assertInstanceOf(SecurityException.class, e.getCause());
	}

	// Waits for the showing option dialog with this message or title.
	private static JDialog dialog(String text) throws InterruptedException {
		// 200 polls of 50 ms give a run about ten seconds to show the dialog.
		for (int tries = 0; tries < 200; tries++) {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					// JOptionPane is not a button, so the empty text is ignored and the first pane
					// found is returned.
					JOptionPane pane = find(w, JOptionPane.class, "");
					// The finished dialog is matched by its title, the others by the pane's
					// message.
					if (pane != null && (text.equals(pane.getMessage()) || text.equals(((JDialog) w).getTitle())))
						return (JDialog) w;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog: " + text);
	}

	private static void choose(String option) throws Exception {
		JDialog d = dialog("Choose one");
		SwingUtilities.invokeAndWait(() -> find(d, JComboBox.class, "").setSelectedItem(option));
		press("Choose one", "OK");
	}

	private static void press(String message, String button) throws Exception {
		JDialog d = dialog(message);
		SwingUtilities.invokeAndWait(() -> find(d, AbstractButton.class, button).doClick());
	}

	// Runs one whole job through its dialogs and returns the final message.
	private static String job(String option, String question, String answer) throws Exception {
		FutureTask<Void> run = start();
		choose(option);
		press(question, answer);
		// The final message is not known beforehand, so the dialog is found by title and its
		// message is then used to press its OK.
		String message = (String) find(dialog("Finished"), JOptionPane.class, "").getMessage();
		press(message, "OK");
		// Waits for main to return; an exception thrown by it fails the test here.
		run.get(10, TimeUnit.SECONDS);
		return message;
	}

	// Finds the component of this type, among the buttons the one with this text.
	private static <T extends Component> T find(Component c, Class<T> type, String text) {
		// Components that are not buttons match on type alone; buttons must also carry exactly
		// this text.
		if (type.isInstance(c) && (!(c instanceof AbstractButton) || text.equals(((AbstractButton) c).getText())))
			return type.cast(c);
		// Depth-first search, so the first match in child order wins.
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents()) {
				T found = find(child, type, text);
				if (found != null)
					return found;
			}
		return null;
	}

	private static void write(String name, String content) throws IOException {
		Files.writeString(new File(name).toPath(), content);
	}

	private static String read(String name) throws IOException {
		return Files.readString(new File(name).toPath());
	}

	private static void gzip(String name, String content) throws IOException {
		try (GZIPOutputStream out = new GZIPOutputStream(new FileOutputStream(name))) {
			// getBytes here and new String in gunzip both use the default charset, so the text
			// survives the round trip.
			out.write(content.getBytes());
		}
	}

	private static String gunzip(String name) throws IOException {
		try (GZIPInputStream in = new GZIPInputStream(new FileInputStream(name))) {
			return new String(in.readAllBytes());
		}
	}
}
