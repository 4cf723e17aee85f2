package com.dortanex.utilities.email.batch;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * 
 *         Takes a directory name and email details from command line and
 *         emails each file in the directory as a separate attachment
 */
@SuppressWarnings("javadoc")
public class BatchFileEmailer {

	public static void main(String[] args) {
		new BatchFileEmailer().run(args);
	}

	/**
	 * Run the processing, exiting with a non-zero status on bad arguments or
	 * failure
	 */
	public void run(String[] args) {
		try {
			// Exactly eight arguments are required, and a wrong count exits with status 1 before
			// any work starts.
			if (args.length != 8) {
				System.err
						.println("Expected: <my email username> <my email password> <subject> <full path to file containing email body> <full path to the directory containing files to attach> <from email address> <to email address> <cc address>");
				System.exit(1);
			}

			logger.log(Level.INFO,
					"Starting email files in directory " + args[4] + " from " + args[5] + " to " + args[6]);

			List<String> toAddresses = new ArrayList<String>();
			// The to and cc arguments each hold a single address and are wrapped in lists only to
			// match doWork().
			toAddresses.add(args[6]);

			List<String> ccAddresses = new ArrayList<String>();
			ccAddresses.add(args[7]);

			doWork(args[0], args[1], args[2], args[3], args[4], args[5], toAddresses, ccAddresses);

		} catch (Exception e) {
			System.err.println("\n** Failure: " + e);
			System.exit(2);
		}
	}

	/**
	 * Does the main work of mailing the attachments
	 * 
	 * @param username
	 * @param password
	 * @param subject
	 * @param bodyFileLocation
	 *            - file whose contents become the email body
	 * @param directoryName
	 * @param from
	 * @param to
	 * @param cc_address
	 * @throws FileNotFoundException
	 */
	public void doWork(String username, String password, String subject, String bodyFileLocation, String directoryName,
			String from, List<String> to, List<String> cc_address) throws FileNotFoundException {

		// get a list of files to attach
		List<File> filesToAttach = getFiles(directoryName);

		logger.log(Level.INFO, "---------------- Processing " + filesToAttach.size() + " files ---------------------");

		// read the whole body file in one go
		String body;
		try (Scanner scanner = new Scanner(new File(bodyFileLocation))) {
			// The "\Z" delimiter makes next() return the whole file as one token; an empty body file
			// makes next() throw NoSuchElementException, which reaches run() and exits with status 2.
			body = scanner.useDelimiter("\\Z").next();
		}

		List<String> failedToSendFiles = new ArrayList<String>();

		int count = 0;
		for (File file : filesToAttach) {
			count++;
			logger.log(Level.INFO, "Sending " + count + " of " + filesToAttach.size());
			boolean result = emailAttachments(subject, body, username, password, file, from, to,
					cc_address);

			// A failed send is only recorded, so one bad file never stops the rest of the batch.
			if (!result) {
				failedToSendFiles.add(file.getName());
				logger.log(Level.INFO, "FILED TO SEND file " + file.getName());
			} else {
				logger.log(Level.INFO, "SENT " + count + " of " + filesToAttach.size());
			}
		}

		logger.log(Level.INFO,
				"-----------------------------------------------------------------------------------------");
		logger.log(Level.INFO,
				"-----------------------------------------------------------------------------------------");
		logger.log(Level.INFO,
				"-----------------------------------------------------------------------------------------");
		logger.log(Level.INFO,
				"---------------- Sending complete -------------------------------------------------------");
		logger.log(Level.INFO,
				"---------------- Total processed " + filesToAttach.size() + " -----------------------------");
		logger.log(Level.INFO, "---------------- Failed to send " + failedToSendFiles.size()
				+ " files (see below for summary of failed files) ---------------------");
		logger.log(Level.INFO,
				"-----------------------------------------------------------------------------------------");
		logger.log(Level.INFO,
				"-----------------------------------------------------------------------------------------");
		logger.log(Level.INFO,
				"-----------------------------------------------------------------------------------------");

		for (String failedToSend : failedToSendFiles) {
			logger.log(Level.INFO, "FAILED: " + failedToSend);
		}
	}

	/**
	 * Sends one email with the given body and a single file attached
	 * 
	 * @param subject
	 * @param body
	 * @param user
	 * @param password
	 * @param attachment
	 * @param from
	 * @param to
	 * @param cc
	 * @return true if the message was sent, false if sending failed
	 */
	public boolean emailAttachments(String subject, String body, final String user, final String password,
			File attachment, String from, List<String> to, List<String> cc) {

		try {

			logger.log(Level.INFO,
					"---------------- Emailing attachment " + attachment.getName() + " files ---------------------");

			//
			// specify the properties for the mail session
			//
			Properties mailProps = new Properties();
			mailProps.put("mail.smtp.from", from);
			mailProps.put("mail.smtp.host", smtpHost);
			mailProps.put("mail.smtp.port", smtpPort);
			mailProps.put("mail.smtp.auth", smtpAuth);
			// This is the socket read timeout in milliseconds, so 60000 is one minute.
			mailProps.put("mail.smtp.timeout", 60000);

			// getDefaultInstance keeps the first Session it creates, so the properties and
			// credentials from the first call apply to every later message in this JVM.
			Session mailSession = Session.getDefaultInstance(mailProps, new Authenticator() {
				@Override
				protected PasswordAuthentication getPasswordAuthentication() {
					return new PasswordAuthentication(user, password);
				}
			});

			//
			// specify the messages envelope (from, to, subject)
			//
			MimeMessage message = new MimeMessage(mailSession);
			message.setFrom(new InternetAddress(from));

			for (int i = 0; i < to.size(); i++) {
				// Addresses are trimmed and lowercased before parsing, and a malformed address
				// throws here and makes this method return false.
				message.addRecipient(Message.RecipientType.TO, new InternetAddress(to.get(i).trim().toLowerCase()));
			}

			for (int i = 0; i < cc.size(); i++) {
				message.addRecipient(Message.RecipientType.CC, new InternetAddress(cc.get(i).trim().toLowerCase()));
			}

			//
			// create the body and any attachments
			//
			message.setSubject(subject, "UTF-8");

			Multipart mp = new MimeMultipart();

			MimeBodyPart mbp = new MimeBodyPart();
			// The text part is added before the attachment so that it comes first in the
			// multipart.
			mbp.setContent(body, "text/plain;charset=utf-8");
			mp.addBodyPart(mbp);

			FileDataSource source = new FileDataSource(attachment);
			BodyPart part = new MimeBodyPart();
			part.setDataHandler(new DataHandler(source));
			// The attachment keeps its name from the directory, without the path.
			part.setFileName(attachment.getName());
			mp.addBodyPart(part);

			message.setContent(mp);

			//
			// send the message
			//
			message.setSentDate(new Date());
			// Each call opens its own connection, sends this one message and closes the connection
			// again.
			Transport.send(message);
			
			return true;
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Yikes failed to email " + attachment.getName(), e);
		}
		return false;
	}

	/**
	 * Lists the plain files (not sub-directories) in the given directory
	 * 
	 * @param directoryName
	 * @return the files to attach
	 */
	public List<File> getFiles(String directoryName) {
		// get a list of the files in the specified directory
		File directory = new File(directoryName);
		// listFiles() returns null when the path is not a readable directory, so the loop below
		// then throws NullPointerException and run() exits with status 2.
		File[] filesInDirectory = directory.listFiles();
		List<File> filesToAttach = new ArrayList<File>();

		// select only the files
		for (File file : filesInDirectory) {
			// Only regular files are kept; sub-directories are skipped, not descended into, and
			// the order is whatever listFiles() returns.
			if (file.isFile()) {
				logger.log(Level.INFO, "Found a file to attach: " + file.getAbsolutePath());
				filesToAttach.add(file);
			}
		}
		return filesToAttach;
	}

	// e.g. smtp.example.com
	private final String smtpHost = System.getProperty("mail.smtp.host", "smtp.mail-relay.example");

	// e.g. 587
	private final String smtpPort = System.getProperty("mail.smtp.port", "587");
	private final String smtpAuth = "true";
	private AtomicReference<Session> sessionReference = new AtomicReference<Session>();

	private final static Logger logger = Logger.getLogger(BatchFileEmailer.class.getName());

}
