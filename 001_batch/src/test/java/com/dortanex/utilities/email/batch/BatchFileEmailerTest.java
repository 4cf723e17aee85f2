/*
 * Checks a command-line batch mailer end to end. Before each test it starts a GreenMail SMTP
 * server on a free port, then launches the mailer in a child JVM pointed at that port. Each test
 * then checks the exit status, the captured standard error and the messages the server received.
 * runProgram is the only way into the program and must run after startServer, because it reads the
 * server's port. It leaves the child's standard error in the stderr field for the assertions that
 * follow it.
 */
package com.dortanex.utilities.email.batch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

/**
 * Runs the program as its own java process, as its users do: GreenMail, in this JVM, and the
 * program cannot share one default mail session.
 */
public class BatchFileEmailerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private GreenMail greenMail;

	/**
	 * Holds the standard error text of the most recent runProgram call; each call overwrites it.
	 */
	private String stderr;

	@Before
	public void startServer() {
		greenMail = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
		greenMail.start();
		// Registers the account whose login and password the tests pass as the first two program
		// arguments.
		greenMail.setUser("sender@example.com", "login", "secret");
	}

	@After
	public void stopServer() {
		greenMail.stop();
	}

	@Test
	public void mailsEachFileOfTheDirectoryAsItsOwnMessage() throws Exception {
		// Arguments run in the order login, password, subject, body file, directory, sender, To
		// and Cc; the directory holds two files and one subdirectory.
		assertEquals(0, runProgram("login", "secret", "Monthly reports", bodyFile(), directoryOfTwoFiles(),
				"sender@example.com", "to@example.com", "cc@example.org"));

		// each message is delivered once to the To and once to the Cc mailbox
		MimeMessage[] messages = greenMail.getReceivedMessages();
		// Two files times two recipient mailboxes gives four stored copies; the two copies of one
		// message share a Message-ID, which is why only two distinct IDs remain at the check
		// below.
		assertEquals(4, messages.length);
		Set<String> messageIds = new HashSet<String>();
		Set<String> attachments = new HashSet<String>();
		for (MimeMessage message : messages) {
			messageIds.add(message.getMessageID());
			assertEquals("Monthly reports", message.getSubject());
			assertEquals(new InternetAddress("sender@example.com"), message.getFrom()[0]);
			assertEquals(new InternetAddress("to@example.com"), message.getRecipients(Message.RecipientType.TO)[0]);
			assertEquals(new InternetAddress("cc@example.org"), message.getRecipients(Message.RecipientType.CC)[0]);
			Multipart parts = (Multipart) message.getContent();
			assertEquals(2, parts.getCount());
			assertEquals("Please find the report attached.", parts.getBodyPart(0).getContent());
			assertEquals(Part.ATTACHMENT, parts.getBodyPart(1).getDisposition());
			attachments.add(parts.getBodyPart(1).getFileName());
		}
		assertEquals(2, messageIds.size());
		// Only the two top-level files appear, so c.csv inside the subdirectory is not mailed.
		assertEquals(Set.of("a.csv", "b.csv"), attachments);
	}

	@Test
	public void badArgumentsAndAMissingDirectoryExitWithTheirStatus() throws Exception {
		// Seven arguments, one short of the eight used above, give exit status 1 and the usage
		// text on standard error.
		assertEquals(1, runProgram("login", "secret", "s", "body.txt", "dir", "sender@example.com", "to@example.com"));
		assertTrue(stderr.contains("Expected: <my email username>"));

		String missing = new File(folder.getRoot(), "missing").getPath();
		// A full argument list naming a directory that does not exist gives exit status 2 and a
		// failure line.
		assertEquals(2, runProgram("login", "secret", "s", bodyFile(), missing, "sender@example.com", "to@example.com",
				"cc@example.org"));
		assertTrue(stderr.contains("** Failure: "));
	}

	@Test
	public void aMalformedRecipientFailsEachMessageAndTheBatchGoesOn() throws Exception {
		// The To address with a doubled at sign cannot be sent, yet the exit status stays 0 and
		// standard error names the count and each failed file.
		assertEquals(0, runProgram("login", "secret", "s", bodyFile(), directoryOfTwoFiles(), "sender@example.com",
				"to@@example.com", "cc@example.org"));
		assertTrue(stderr.contains("Failed to send 2 files"));
		assertTrue(stderr.contains("FAILED: a.csv"));
		assertTrue(stderr.contains("FAILED: b.csv"));
	}

	private int runProgram(String... args) throws Exception {
		List<String> command = new ArrayList<String>(List.of(
				new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), "-Dmail.smtp.host=localhost",
				"-Dmail.smtp.port=" + greenMail.getSmtp().getPort(), BatchFileEmailer.class.getName()));
		command.addAll(List.of(args));
		// Standard output is dropped so only the error stream needs draining; reading that stream
		// to its end before waitFor keeps the child from blocking on a full pipe.
		Process process = new ProcessBuilder(command).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		stderr = new String(process.getErrorStream().readAllBytes(), StandardCharsets.UTF_8);
		return process.waitFor();
	}

	private String bodyFile() throws Exception {
		File body = new File(folder.getRoot(), "body.txt");
		Files.writeString(body.toPath(), "Please find the report attached.");
		return body.getPath();
	}

	/**
	 * The nested sub/c.csv lets the first test show that only files directly in the directory are
	 * mailed.
	 */
	private String directoryOfTwoFiles() throws Exception {
		File directory = folder.newFolder();
		Files.writeString(new File(directory, "a.csv").toPath(), "1,2");
		Files.writeString(new File(directory, "b.csv").toPath(), "3,4");
		new File(directory, "sub").mkdir();
		Files.writeString(new File(directory, "sub/c.csv").toPath(), "5,6");
		return directory.getPath();
	}
}
