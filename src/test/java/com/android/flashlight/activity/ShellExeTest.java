/*
 * Runs real sh commands through ShellExe.execCommand and checks its contract. A zero exit returns
 * 0, and the command's effect is already visible on return. A non-zero exit gives -1, and a
 * program that cannot start throws IOException.
 */
package com.android.flashlight.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShellExeTest {

	@Test
	public void zeroExitReturnsZeroAfterTheCommandRan() throws IOException {
		File gpio = File.createTempFile("gpio", null);
		gpio.deleteOnExit();
		assertEquals(0, ShellExe.execCommand(new String[] { "sh", "-c", "echo 1 >> " + gpio }));
		// Appending to an empty temp file leaves exactly "1\n", which shows the command had
		// finished before the call returned.
		assertEquals("1\n", new String(Files.readAllBytes(gpio.toPath())));
	}

	@Test
	public void failuresReturnMinusOneOrThrow() throws IOException {
		// Exit status 3 is reported as -1, not passed through.
		assertEquals(-1, ShellExe.execCommand(new String[] { "sh", "-c", "exit 3" }));
		assertThrows(IOException.class,
				() -> ShellExe.execCommand(new String[] { "/no/such/program" }));
	}
}
